/*
 * Exercises CommunityActivity's WebView page: its start URL, the premium upsell dialog and open
 * counter on launch, and how its CommunityWebViewClient turns link URLs into activity launches.
 * Links are passed straight to shouldOverrideUrlLoading, and next() reads the resulting launch,
 * which is the oldest intent Robolectric recorded. A third test starts the activity with
 * openAIPage and follows the PromoDialog's sign-in button to the login launch.
 */
package com.ixnonor.crafts.fragment.community;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.purchase.HotNewPremiumDialog;
import community.CommunityWebViewClient;
import community.PromoDialog;
import jump.rope.training.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The community page (hot & new), its links, its upsell and the signed-out AI page's sign-in prompt. */
@RunWith(RobolectricTestRunner.class)
public class CommunityFragmentTest {
    /**
     * Removes and returns the oldest started intent from the shadow application, or null when none
     * is queued.
     */
    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void pageLoadsWithUpsellAndRoutesItsLinks() {
        // commit() stores the flag synchronously before the activity is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("jump.rope.training", 0).edit().putBoolean("showCommunity", true).commit();
        CommunityActivity a = Robolectric.buildActivity(CommunityActivity.class).setup().get();
        WebView web = a.findViewById(R.id.community_webView);
        // The start URL is a bundled asset page with a query string appended.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("file:///android_asset/onboarding/home.html?"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof HotNewPremiumDialog);
        // The counter reads 1 after this single launch, so opening the page raises
        // "hotAndNewOpenCount" from its default of 0.
        assertEquals(1, a.getSharedPreferences(a.getPackageName(), 0).getInt("hotAndNewOpenCount", 0));
        assertTrue(shadowOf(web).getWebViewClient() instanceof CommunityWebViewClient);
        // A videoPlayerCategory link yields a launch whose "category" extra is the last path
        // segment, here Speed.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://links.example/videoPlayerCategory/Speed");
        Intent i = next();
        assertEquals("Speed", i.getStringExtra("category"));
    }

    // Without the community feed the page lists categories: a category link opens the category's videos.
    @Test
    public void categoryPageLinkOpensTheCategory() {
        CommunityActivity a = Robolectric.buildActivity(CommunityActivity.class).setup().get();
        WebView web = a.findViewById(R.id.community_webView);
        // A videoCategory link instead puts the name in "code" and sets the videofragment flag.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://links.example/videoCategory/Speed");
        Intent i = next();
        assertTrue(i.getBooleanExtra("videofragment", false));
        assertEquals("Speed", i.getStringExtra("code"));
    }

    @Test
    public void signedOutAiPageAsksToSignIn() {
        CommunityActivity a = Robolectric.buildActivity(CommunityActivity.class, new Intent().putExtra("openAIPage", true)).setup().get();
        Dialog promo = ShadowDialog.getLatestDialog();
        assertTrue(promo instanceof PromoDialog);
        // The button is found by position: the content view's first child, then its second child,
        // then that view's second child, so any reorder of the dialog layout breaks this lookup.
        ViewGroup layout = (ViewGroup) ((ViewGroup) promo.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) layout.getChildAt(1)).getChildAt(1).performClick(); // the Sign in button
        // Idling the main looper runs the work the click queued before the launch is read.
        ShadowLooper.idleMainLooper();
        Intent login = next();
        assertEquals("signIn", login.getStringExtra("dataAction"));
        // The login launch carries action signIn and the origin "foodLogger".
        assertEquals("foodLogger", login.getStringExtra("fromWhichPage"));
    }
}
