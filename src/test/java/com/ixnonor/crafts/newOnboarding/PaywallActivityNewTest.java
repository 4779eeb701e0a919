/*
 * Robolectric tests for PaywallActivityNew, where intent extras decide what opens: the RevenueCat
 * paywall by default, a web page for OfferPageOpen or paywallUrl, or a store subscriptions page
 * for OpenCustomerCenter. The paywall helper builds the activity and drains the main looper so
 * posted work finishes. The next helper pops the class name of the next started activity, or null
 * if there is none. Closing the paywall unpaid leads on to SplashScreen from a launcher start, but
 * only finishes the activity when OpenNewPaywall marks a start from inside the app.
 */
package com.ixnonor.crafts.newOnboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import com.ixnonor.crafts.activity.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The new paywall: RevenueCat's paywall (its stand-in: closed unpaid), the web offer page, the subscriptions page. */
@RunWith(RobolectricTestRunner.class)
public class PaywallActivityNewTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), 0);

    private Activity paywall(Intent intent) {
        Activity activity = Robolectric.buildActivity(PaywallActivityNew.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Returns null when nothing started, so tests can assert that no activity was launched.
     */
    private String next() {
        Intent next = shadowOf(app).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void launcherPaywallClosedUnpaidGoesOnIntoTheApp() {
        paywall(new Intent(app, PaywallActivityNew.class));
        assertEquals(SplashScreen.class.getName(), next());
        // None of the three premium flags may be set after an unpaid close.
        assertFalse(prefs.getBoolean("purchased", false) || prefs.getBoolean("monthlySubscribed", false)
                || prefs.getBoolean("sixMonthSubscribed", false));
    }

    @Test
    public void paywallFromTheAppClosedUnpaidReturnsToIt() {
        Activity activity = paywall(new Intent(app, PaywallActivityNew.class).putExtra("OpenNewPaywall", true));
        // Finishing without starting anything drops the user back to the activity beneath it on
        // the back stack.
        assertTrue(activity.isFinishing());
        assertNull(next());
    }

    @Test
    public void offerPageIsTheLuckyPageWithTheOnboardingLinks() {
        // OfferPageOpen loads the URL stored under luckyPremiumURL exactly, with no query added.
        // Its links go through the onboarding link handling, so an empty skip leads to
        // SplashScreen.
        prefs.edit().putString("luckyPremiumURL", "https://onboarding.example/lucky-premium/index.html").commit();
        Activity activity = paywall(new Intent(app, PaywallActivityNew.class).putExtra("OfferPageOpen", true));
        assertEquals("https://onboarding.example/lucky-premium/index.html",
                shadowOf(NewOnboardingActivityTest.web(activity)).getLastLoadedUrl());
        NewOnboardingActivityTest.link(activity, "https://onboarding.example/skip/%7B%7D");
        assertEquals(SplashScreen.class.getName(), next());

        // paywallUrl is loaded as given.
        activity = paywall(new Intent(app, PaywallActivityNew.class).putExtra("paywallUrl", "https://onboarding.example/offer"));
        assertEquals("https://onboarding.example/offer", shadowOf(NewOnboardingActivityTest.web(activity)).getLastLoadedUrl());
    }

    @Test
    public void customerCenterOpensTheStoreSubscriptions() {
        paywall(new Intent(app, PaywallActivityNew.class).putExtra("OpenCustomerCenter", true));
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The VIEW intent's data is a subscriptions URL naming this package.
        assertTrue(view.getDataString().contains("subscriptions?package=" + app.getPackageName()));
    }
}
