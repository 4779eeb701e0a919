/*
 * Checks that PrivacyAndTerms loads the right legal page into its WebView. The page is chosen
 * either by an intent extra or by the host of an ACTION_VIEW link. Without a network it loads
 * nothing and shows a retry dialog. The shown helper builds the activity through Robolectric's
 * full lifecycle and returns the last URL its WebView loaded. The offline test takes the
 * ConnectivityManager's active network away, then puts it back before clicking retry.
 */
package com.ixnonor.crafts.onboarding_activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import jump.rope.training.R;

/** Privacy or terms by extra (the apps' links) or by a deep link's host; offline it asks to retry. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyAndTermsTest {
    private final Context app = RuntimeEnvironment.getApplication();

    private String shown(Intent intent) {
        // Setting the component on the caller's intent lets both extra-based and deep-link intents
        // reach PrivacyAndTerms. setup() carries the activity through create, start and resume
        // before the URL is read.
        WebView web = Robolectric.buildActivity(PrivacyAndTerms.class, intent.setClass(app, PrivacyAndTerms.class)).setup().get()
                .findViewById(R.id.privacyandtermsWebview);
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void showsThePageChosenByExtraOrLink() {
        // Only prefixes are compared because a query string follows the '?'. The last check shows
        // that query carries an apptitle parameter.
        assertTrue(shown(new Intent().putExtra("privacy", "privacy")).startsWith("https://legal.example/wellness/privacy.php?"));
        assertTrue(shown(new Intent().putExtra("termsofuse", "termsofuse")).startsWith("https://legal.example/wellness/terms.php?"));
        assertTrue(shown(new Intent(Intent.ACTION_VIEW, Uri.parse("app://terms"))).startsWith("https://legal.example/wellness/terms.php?"));
        assertTrue(shown(new Intent(Intent.ACTION_VIEW, Uri.parse("app://privacy"))).contains("&apptitle="));
    }

    @Test
    public void offlineItOffersRetry() {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // Kept so the same network can be restored before the retry click.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the activity see no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        PrivacyAndTerms a = Robolectric.buildActivity(PrivacyAndTerms.class,
                new Intent(app, PrivacyAndTerms.class).putExtra("privacy", "privacy")).setup().get();
        WebView web = a.findViewById(R.id.privacyandtermsWebview);
        // Nothing has been loaded while offline.
        assertNull(shadowOf(web).getLastLoadedUrl());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.no_connection), shadowOf(dialog).getTitle().toString());

        // The network is back before the positive button is pressed. The looper is then idled so
        // work the click queued on the main thread runs before the URL is read.
        shadowOf(cm).setActiveNetworkInfo(online);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://legal.example/wellness/privacy.php?"));
    }
}
