/*
 * Robolectric tests that build one SettingsActivity per test and check what each settings row does
 * when clicked: which activity it starts, which dialog it shows or which preference it changes.
 * The tap helper clicks a view, drains the main looper so posted work runs, then pops the next
 * activity the application recorded as started. The target helper reduces that intent to the
 * component's short class name. The login tests return a result to the same activity and read the
 * login label afterwards.
 */
package com.ixnonor.crafts.fragment.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import jump.rope.training.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The settings rows, as SettingsActivity shows them to a free, signed-out user. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    /**
     * JUnit creates a fresh test instance for each test method, so every test gets its own fully
     * set-up activity, and all helpers act on it.
     */
    private SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();

    /**
     * Each call consumes one recorded start. It returns null if the click started nothing, so
     * callers that dereference the result rely on the row starting an activity.
     */
    private Intent tap(int id) {
        screen.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private String target(int id) {
        // This throws for an intent without a component, so the share, rate and more-apps rows are
        // read through tap instead.
        return tap(id).getComponent().getShortClassName();
    }

    @Test
    public void rowsOpenTheirScreens() {
        // Only a non-empty class name is required here; the message argument shows the actual name
        // if the check fails.
        assertTrue(target(R.id.RemoveAds), target(R.id.RemoveAds).length() > 0);
        // The subscription row is identified by the OpenCustomerCenter extra it sets, not by its
        // target class.
        assertTrue(tap(R.id.ManageSubscription).getBooleanExtra("OpenCustomerCenter", false));
        assertTrue(target(R.id.changePrefs).endsWith("Activity"));
        assertTrue(target(R.id.changelanguage).endsWith("LanguageActivity"));
        assertTrue(target(R.id.privacyPolicy).endsWith("PrivacyAndTerms"));
        assertTrue(target(R.id.TermsOfUse).endsWith("PrivacyAndTerms"));
        assertTrue(target(R.id.favs).endsWith("FavoriteActivity"));
        assertTrue(target(R.id.newCategory).endsWith("SignupActivity"));
        Intent share = tap(R.id.tellFriendRelative);
        // The share row's intent wraps another intent in EXTRA_INTENT, as a chooser does. The
        // shared text is read from that inner intent.
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("jump.rope.training"));
        assertTrue(tap(R.id.RateApp).getData().toString().contains("jump.rope.training"));
        assertTrue(tap(R.id.moreappsRelative).getData().toString().contains("developer"));
    }

    @Test
    public void signInThroughTheLoginScreen() {
        Intent login = tap(R.id.cardLogin);
        assertEquals("signIn", login.getStringExtra("dataAction"));
        assertEquals("fromSettings", login.getStringExtra("fromWhichPage"));
        // This hands back an OK result whose status is signInSuccess, as if the login screen had
        // returned. The label must switch to the log-out string.
        shadowOf(screen).receiveResult(login, Activity.RESULT_OK, new Intent().putExtra("status", "signInSuccess"));
        assertEquals(screen.getString(R.string.log_out), ((TextView) screen.findViewById(R.id.cardLoginText)).getText().toString());
    }

    @Test
    public void aLoginResultWithoutStatusLeavesTheLabel() {
        // Without a status extra, the label keeps the login-or-signup text even though the result
        // code is OK.
        shadowOf(screen).receiveResult(tap(R.id.cardLogin), Activity.RESULT_OK, new Intent());
        assertEquals(screen.getString(R.string.login_signup), ((TextView) screen.findViewById(R.id.cardLoginText)).getText().toString());
    }

    @Test
    public void darkThemeIsAnUpsellForFreeUsersAndNotificationsToggle() {
        // This is the preferences file named after the package, opened in private mode (0).
        SharedPreferences prefs = screen.getSharedPreferences(screen.getPackageName(), 0);
        tap(R.id.darkTheme);
        AlertDialog upsell = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.discovered_premium), shadowOf(upsell).getTitle().toString());
        // A default of -1 means the key must stay absent: for a free user, the dark-theme tap
        // shows only the premium dialog and stores no theme.
        assertEquals(-1, prefs.getInt("themeOfApp", -1));
        // Two taps flip the notification flag on and then off. Each default is the opposite of the
        // expected value, so a missing key fails the check.
        tap(R.id.autoMay);
        assertTrue(prefs.getBoolean("notification", false));
        tap(R.id.autoMay);
        assertFalse(prefs.getBoolean("notification", true));
    }

    @Test
    public void tenTapsOnTheVersionShowTheNotificationInfo() {
        // Exactly ten clicks are made, and the dialog is checked right after without draining the
        // looper.
        for (int i = 0; i < 10; i++) screen.findViewById(R.id.version).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
