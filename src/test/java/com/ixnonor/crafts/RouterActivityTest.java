/*
 * Starts RouterActivity and reports the class of the first activity it launches, one test per
 * route. RevenueCat configuration is awaited before each test, and Purchases.reset() runs after
 * it. Each test sets one pref, or resets Purchases, to choose its branch; the bare first start
 * takes the RCOldOnboardingActivity route. awaitRevenueCat is public and static so the billing
 * test can reuse it.
 */
package com.ixnonor.crafts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;

import com.ixnonor.crafts.newOnboarding.NewOnboardingActivity;
import com.ixnonor.crafts.newOnboarding.PaywallActivityNew;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;
import com.ixnonor.crafts.rc_old_oboarding.RCOldOnboardingActivity;
import com.revenuecat.purchases.Purchases;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The launcher sends each user to the onboarding that the prefs, remote settings and billing store choose. */
@RunWith(RobolectricTestRunner.class)
public class RouterActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), 0);

    /** The Application configures RevenueCat on a thread of its own, then hands it the app instance id. */
    public static void awaitRevenueCat() throws InterruptedException {
        // Polls at most 100 times with a 20 ms sleep, about 2 s in all. It stops early once
        // Purchases is configured and holds the instance-id attribute. Running out of time is not
        // an error here, so a late configuration shows up as a failed route check.
        for (int i = 0; i < 100 && !(Purchases.isConfigured()
                && Purchases.getSharedInstance().getAttributes().containsKey("$firebaseAppInstanceId")); i++) {
            // Lets main-thread work posted by the configuring thread run between polls.
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    @Before
    public void revenueCatConfigured() throws InterruptedException {
        awaitRevenueCat();
    }

    @After
    public void unpaidStore() {
        Purchases.reset();
    }

    private String target() {
        Robolectric.buildActivity(RouterActivity.class).setup();
        // Takes the first started intent. If RouterActivity started nothing, the call returns null
        // and the test fails with a NullPointerException.
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void firstStartOnRevenueCatGetsTheOldOnboarding() {
        assertEquals(RCOldOnboardingActivity.class.getName(), target());
    }

    @Test
    public void remotePaywallSwitchOpensTheNewPaywall() {
        // commit() stores the switch before RouterActivity is created and reads it.
        prefs.edit().putBoolean("ShowRevenuecatPaywall", true).commit();
        assertEquals(PaywallActivityNew.class.getName(), target());
    }

    @Test
    public void withoutRevenueCatThePlayOnboarding() {
        // Reset here, before the router starts, so the route is chosen without a configured
        // Purchases.
        Purchases.reset();
        assertEquals(OnBoardingMainActivity.class.getName(), target());
    }

    @Test
    public void onboardingPageFromTheServerOpensTheNewOnboarding() {
        prefs.edit().putString("newOnboardingURL", "https://onboarding.example/jump-rope/index.html").commit();
        assertEquals(NewOnboardingActivity.class.getName(), target());
    }
}
