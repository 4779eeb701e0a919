/*
 * Exercises RCOldOnboardingActivity with RevenueCat's Purchases and a local server that is started
 * once for the class. Before each test it waits for RevenueCat and commits three product-ID keys.
 * After each test it resets Purchases so granted entitlements and armed purchases do not carry
 * over. The onboarding helper clears notLangLoaded, builds the activity and returns its WebView.
 * link hands a URL to that WebView's client, as the page's own links would, and drains the main
 * looper. Assertions read the preferences, the next started activity and the latest alert dialog.
 */
package com.ixnonor.crafts.rc_old_oboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;

import com.ixnonor.crafts.RouterActivityTest;
import com.ixnonor.crafts.activity.SplashScreen;
import com.ixnonor.crafts.camera.GeminiWebActivity;
import com.ixnonor.crafts.fragment.lanugage.LanguageActivity;
import com.ixnonor.crafts.newOnboarding.PaywallActivityNew;
import com.revenuecat.purchases.Purchases;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import jump.rope.training.R;

/** The RevenueCat onboarding: language first, then the quiz page with the store's prices; skip, buy, restore. */
@RunWith(RobolectricTestRunner.class)
public class RCOldOnboardingActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), 0);

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the whole class, not per test.
        standin.server.StandInServer.start();
    }

    @Before
    public void revenueCatConfiguredAndServerIdsKnown() throws InterruptedException {
        // Waits through RouterActivityTest's helper until RevenueCat is ready. commit() then
        // writes the IDs synchronously, so they are in place before any activity is built.
        RouterActivityTest.awaitRevenueCat();
        prefs.edit().putString("monthly_premiumId", "jumprope_monthly").putString("six_month_premiumId", "jumprope_six_month")
                .putString("six_month_premiumId_intro", "jumprope_six_month_intro").commit();
    }

    @After
    public void unpaidStore() {
        Purchases.reset();
    }

    private WebView onboarding() {
        return onboarding(new Intent(app, RCOldOnboardingActivity.class));
    }

    private WebView onboarding(Intent intent) {
        // Writing false makes the build go straight to the page. The first test builds without
        // this and is sent to LanguageActivity instead.
        prefs.edit().putBoolean("notLangLoaded", false).commit();
        RCOldOnboardingActivity activity = Robolectric.buildActivity(RCOldOnboardingActivity.class, intent).setup().get();
        return activity.findViewById(R.id.webView);
    }

    private void link(WebView web, String url) {
        // Calls the client's String overload of shouldOverrideUrlLoading directly, as if the page
        // navigated, then runs whatever that queued on the main looper.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void firstStartAsksTheLanguageThenShowsTheQuizWithTheStorePrices() {
        // Built without the helper, so notLangLoaded is not written and the activity opens
        // LanguageActivity, marked fromOnBoarding.
        Robolectric.buildActivity(RCOldOnboardingActivity.class).setup();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LanguageActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("fromOnBoarding", false));

        WebView web = onboarding();
        // The last script sent to the page is the lifetime price. The stored entries below come
        // from the same start-up.
        assertEquals("javascript:setIAPValues('lifetime','$49.99')", shadowOf(web).getLastLoadedUrl());
        // The trailing number equals 9.99 × 1,000,000, the price in micro-units. 6month_trial
        // holds the ISO-8601 period P3D, three days. In 6monthIntroprice, 14.99 × 1,000,000 =
        // 14990000 follows the colon.
        assertEquals("$9.99 b;b 9990000", prefs.getString("monthly", ""));
        assertEquals("P3D", prefs.getString("6month_trial", ""));
        assertEquals("$1.99", prefs.getString("removeAdsPrice", ""));
        assertEquals("$14.99:14990000", prefs.getString("6monthIntroprice", ""));
    }

    @Test
    public void skipGoesOnToTheAppUnpaid() {
        link(onboarding(), "http://appbridge.example/skip");
        assertEquals(SplashScreen.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(prefs.getBoolean("appOpened", false));
        assertFalse(prefs.getBoolean("premiumapp", false));
    }

    @Test
    public void planIsBoughtOnlyWhenTheStoreSaysPaid() {
        WebView web = onboarding();
        // With nothing armed, the monthly link, written here as plain JSON, leaves
        // monthlySubscribed false. Only the second try, after setNextPurchaseSucceeds, subscribes
        // and shows the congratulations alert.
        link(web, "http://appbridge.example/premium/{\"iap\":\"monthly\"}");
        assertFalse(prefs.getBoolean("monthlySubscribed", false));

        Purchases.setNextPurchaseSucceeds(true);
        link(web, "http://appbridge.example/premium/{\"iap\":\"monthly\"}");
        assertTrue(prefs.getBoolean("monthlySubscribed", false));
        assertEquals("Congrats! You're a Premium user.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void ownerIsOfferedTheRestoreInsteadOfASecondPurchase() {
        // The pro entitlement is already held, so the 6-month link offers a restore dialog.
        // Accepting it sets premiumapp without a six-month subscription and moves on to
        // SplashScreen.
        Purchases.grantEntitlement("pro");
        WebView web = onboarding();
        link(web, "http://appbridge.example/premium/{\"iap\":\"6month\"}");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(prefs.getBoolean("premiumapp", false));
        assertFalse(prefs.getBoolean("sixMonthSubscribed", false));
        assertEquals(SplashScreen.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void assistantPageBuysTheAssistantOnlyWhenPaid() {
        // With fromRemyAssistant the premium link buys the assistant. A failed try leaves
        // purchased false, and a paid one sets it and opens SplashScreen.
        WebView web = onboarding(new Intent(app, RCOldOnboardingActivity.class).putExtra("fromCardView", "fromRemyAssistant"));
        link(web, "http://appbridge.example/premium");
        assertFalse(prefs.getBoolean("purchased", false));

        Purchases.setNextPurchaseSucceeds(true);
        link(web, "http://appbridge.example/premium");
        assertTrue(prefs.getBoolean("purchased", false));
        assertEquals(SplashScreen.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void afterTheOnboardingTheConsolePagesLoadFromTheirHostsAndPremiumOpensThePaywall() {
        WebView quiz = onboarding();  // the onboarding stores the console's values
        // A premium link with no plan payload opens PaywallActivityNew with OfferPageOpen set,
        // rather than buying in place, and no paid flag is set.
        link(quiz, "http://appbridge.example/premium");
        Intent paywall = shadowOf(app).getNextStartedActivity();
        assertEquals(PaywallActivityNew.class.getName(), paywall.getComponent().getClassName());
        assertTrue(paywall.getBooleanExtra("OfferPageOpen", false));
        assertFalse(prefs.getBoolean("purchased", false) || prefs.getBoolean("premiumapp", false));

        GeminiWebActivity drawing = Robolectric.buildActivity(GeminiWebActivity.class,  // as the home's drawing-AI card opens it
                new Intent(app, GeminiWebActivity.class).putExtra("fromCardView", "fromDrawingAIAssistant")).setup().get();
        // Only the prefix up to '?' is compared, since a query string follows it.
        assertTrue(shadowOf((WebView) drawing.findViewById(R.id.geminiWebView)).getLastLoadedUrl()
                .startsWith("https://drawing.example/gen/learndrawing/frontend/index.html?"));
        // The same activity given fromRemyAssistant loads the assistant page instead of the quiz.
        WebView assistant = onboarding(new Intent(app, RCOldOnboardingActivity.class).putExtra("fromCardView", "fromRemyAssistant"));
        assertTrue(shadowOf(assistant).getLastLoadedUrl().startsWith("https://assistant.example/today/bots/ketoOrNot/genesisAI.php?"));
    }
}
