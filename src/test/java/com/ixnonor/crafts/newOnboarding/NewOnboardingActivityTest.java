/*
 * Robolectric tests for NewOnboardingActivity, which loads the page stored under the
 * newOnboardingURL preference and reacts to the links that page follows. Before each test, the
 * page URL and two subscriptions are added to LocalCatalog; afterwards the catalog is reset. The
 * link helper passes a URL straight to the WebView's client and drains the looper. Results are
 * read from requested permissions, evaluated JavaScript, preferences, toasts and the next started
 * activity. The static web and link helpers are also used by PaywallActivityNewTest.
 */
package com.ixnonor.crafts.newOnboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.android.billingclient.api.LocalCatalog;
import com.ixnonor.crafts.Screens;
import com.ixnonor.crafts.activity.SplashScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;


/** The new web onboarding: its page's permission, rating, price, skip, premium and restore links. */
@RunWith(RobolectricTestRunner.class)
public class NewOnboardingActivityTest {
    static final String PAGE = "https://onboarding.example/jump-rope/index.html";
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), 0);

    @Before
    public void storeAndPage() {
        // commit writes synchronously, before the activity is built in the test.
        prefs.edit().putString("newOnboardingURL", PAGE).commit();
        // Prices are in micros, so 9990000 is $9.99. The six-month plan has two phases: a free P3D
        // trial, then $29.99 over P6M. The refresh test reads both values.
        LocalCatalog.addSubscription("monthly_premium_ios4", "Monthly", "Premium monthly", "USD",
                new long[]{9990000}, new String[][]{{"$9.99", "P1M"}});
        LocalCatalog.addSubscription("6month_premium_ios4", "Six months", "Premium", "USD",
                new long[]{0, 29990000}, new String[][]{{"Free", "P3D"}, {"$29.99", "P6M"}});
    }

    @After
    public void emptyStore() {
        // Products are added through static calls, so they would carry over to the next test
        // unless reset here.
        LocalCatalog.reset();
    }

    static WebView web(Activity activity) {
        // The WebView is taken as the first child of the content frame, so the activity must set
        // it as its root view or the cast fails.
        return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Hands [url] to the page's WebViewClient, as the page's link would. */
    static void link(Activity activity, String url) {
        WebView web = web(activity);
        // Screens.request wraps the URL in the request object the client callback takes. Idling
        // lets posted handling finish before the caller checks results.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, Screens.request(url));
        ShadowLooper.idleMainLooper();
    }

    private Activity onboarding() {
        return Robolectric.buildActivity(NewOnboardingActivity.class).setup().get();
    }

    @Test
    public void pageAsksForPermissionsAndRating() {
        Activity activity = onboarding();
        // The activity loads PAGE with a query string appended.
        assertTrue(shadowOf(web(activity)).getLastLoadedUrl().startsWith(PAGE + "?"));
        // Each request-…-permission link triggers one runtime permission request; the check reads
        // the first name in the latest request.
        link(activity, "https://onboarding.example/request-notification-permission");
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        link(activity, "https://onboarding.example/request-camera-permission");
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        link(activity, "https://onboarding.example/request-microphone-permission");
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The rating link must leave the activity open.
        link(activity, "https://onboarding.example/request-rating-permission");
        assertFalse(activity.isFinishing());
    }

    @Test
    public void refreshSendsTheStorePricesIntoThePage() {
        Activity activity = onboarding();
        // The refresh link calls setSubscriptionDetails with a JSON string: monthlyPrice 9.99, the
        // six-month $29.99 as yearlyPrice, and a trial of 3 from P3D. Six months at 9.99 cost
        // 59.94, and 29.99 is about half of that, which matches the savings of 50.
        link(activity, "https://onboarding.example/refresh");
        String js = shadowOf(web(activity)).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("javascript:setSubscriptionDetails('"));
        assertTrue(js, js.contains("\"monthlyPrice\":\"9.99\"") && js.contains("\"yearlyPrice\":\"29.99\""));
        assertTrue(js, js.contains("\"yearlySavingsPercentage\":\"50\"") && js.contains("\"trialDuration\":\"3\""));
    }

    @Test
    public void skipSavesTheAnswersAndGoesOn() {
        // The path after skip/ is a percent-encoded JSON set of answers. Gender female is stored
        // under the key g, appOpened is set, and SplashScreen starts.
        link(onboarding(), "https://onboarding.example/skip/%7B%22gender%22%3A%22female%22%7D");
        assertEquals("female", prefs.getString("g", ""));
        assertTrue(prefs.getBoolean("appOpened", false));
        assertEquals(SplashScreen.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cancelledPlanAndEmptyRestoreLeaveTheUserUnpaid() {
        Activity activity = onboarding();
        // Choosing the monthly sku does not complete a purchase here, so monthlySubscribed stays
        // false and nothing starts.
        link(activity, "https://onboarding.example/premium/%7B%22premiumSkuIdSelectedByUser%22%3A%22monthly_premium_ios4%22%7D");
        assertFalse(prefs.getBoolean("monthlySubscribed", false));
        assertNull(shadowOf(app).getNextStartedActivity());
        link(activity, "https://onboarding.example/restore");
        // With nothing owned, restore shows this toast, which uses a typographic apostrophe; the
        // paywall tests expect a straight one.
        assertEquals("You don\u2019t have any purchases to restore.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void userWhoWentThroughItGoesStraightOn() {
        // When appOpened is already set, the activity hands straight on to SplashScreen.
        prefs.edit().putBoolean("appOpened", true).commit();
        onboarding();
        assertEquals(SplashScreen.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
