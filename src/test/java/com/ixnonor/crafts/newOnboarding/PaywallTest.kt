/*
 * Robolectric tests for the two WebView paywalls, PaywallActivityIntro and PaywallRegularActivity,
 * running on RevenueCat's Purchases through the app's BillingHelper. Before each test, the main
 * looper is drained and Purchases is reset and filled with four packages: monthly, six-month,
 * lifetime and an introductory six-month. Offerings are then fetched, the app goes online, and
 * preferences store the intro price and period with alarmset true. Tests drive each page's
 * WebViewClient through route, which advances the looper 1.1 seconds and returns the next started
 * activity. A purchase is recorded only after setNextPurchaseSucceeds(true), and the premium flags
 * in preferences follow that result.
 */
package com.ixnonor.crafts.newOnboarding

import android.Manifest
import android.app.Activity
import android.app.AlarmManager
import android.content.Intent
import android.os.Looper
import android.webkit.WebView
import billing.BillingHelper
import com.ixnonor.crafts.Screens.request
import com.ixnonor.crafts.activity.SplashScreen
import com.ixnonor.crafts.onboarding_activity.PrivacyAndTerms
import com.ixnonor.crafts.onboarding_activity.oneTime.sendNotification
import com.revenuecat.purchases.Package
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.models.Period
import com.revenuecat.purchases.models.Price
import com.revenuecat.purchases.models.StoreProduct
import jump.rope.training.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The intro and regular paywalls on RevenueCat's stand-in: a plan is paid only when the test lets the purchase succeed. */
@RunWith(RobolectricTestRunner::class)
class PaywallTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences(app.packageName, 0)

    /**
     * The lifetime product passes a null period, so Period.create is skipped for it.
     */
    private fun product(id: String, price: String, micros: Long, period: String?) =
        StoreProduct(id, Price(price, micros, "USD"), period?.let { Period.create(it) })

    @Before
    fun setUp() {
        // Drains work left on the main looper before the Purchases state is reset.
        shadowOf(Looper.getMainLooper()).idle()
        Purchases.reset()  // a new store user each test
        BillingHelper.configure(app)
        // The backslash stops Kotlin from reading $rc_… as a string template. Prices such as
        // "$9.99" need no escape, because a template name cannot start with a digit.
        Purchases.setPackages(listOf(
            Package("\$rc_monthly", product("monthly_premium_ios4", "$9.99", 9990000, "P1M")),
            Package("\$rc_six_month", product("6month_premium_ios4", "$29.99", 29990000, "P6M")),
            Package("\$rc_lifetime", product("rstream_premium__iap_ios4", "$49.99", 49990000, null)),
            Package("intro", product("6month_premium_introductory", "$14.99", 14990000, "P6M"))))
        // Offerings are fetched with an empty callback, so they are requested before any paywall
        // is built.
        BillingHelper.fetchOfferings { }
        com.ixnonor.crafts.Screens.online()
        // alarmset true stops the intro paywall from only scheduling its daily offer and
        // finishing, as the test that sets it false shows. The intro price is stored as the
        // display price and the micros, joined by a colon.
        prefs.edit().putBoolean("alarmset", true).putString("6monthIntroprice", "$14.99:14990000")
            .putString("sixmonth_period", "P6M").apply()
    }

    @After
    fun tearDown() {  // leave no purchase to the next tests
        Purchases.reset()
        BillingHelper.configure(app)
    }

    private fun web(a: Activity, id: Int): WebView = a.findViewById(id)

    /**
     * idleFor advances the looper clock by 1100 ms, so work posted with shorter delays runs before
     * the started activity is read.
     */
    private fun route(a: Activity, id: Int, url: String): Intent? {
        shadowOf(web(a, id)).webViewClient.shouldOverrideUrlLoading(web(a, id), request(url))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        return shadowOf(app).nextStartedActivity
    }

    private fun intro() = Robolectric.buildActivity(PaywallActivityIntro::class.java).setup().get()

    @Test
    fun introPaywallShowsTheOfferAndRoutesItsLinks() {
        val a = intro()
        val web = web(a, R.id.paywallIntroWebview)
        assertTrue(shadowOf(web).lastLoadedUrl.startsWith("file:///android_asset/introductory/newPremium.html?"))
        // onPageFinished is called by hand, because Robolectric's WebView loads no page. The page
        // then receives the intro period through setIAPValues with an empty third argument.
        shadowOf(web).webViewClient.onPageFinished(web, shadowOf(web).lastLoadedUrl)
        assertEquals("setIAPValues('6month_intro_period','P6M',\"\")", shadowOf(web).lastEvaluatedJavascript)
        // The privacy link starts an activity with privacy as its privacy extra, and the terms
        // link starts PrivacyAndTerms. Restore starts nothing and shows a toast with a straight
        // apostrophe. Skip sets appOpened and starts SplashScreen.
        assertEquals("privacy", route(a, R.id.paywallIntroWebview, "http://paywall.example/privacy")!!.getStringExtra("privacy"))
        assertEquals(PrivacyAndTerms::class.java.name, route(a, R.id.paywallIntroWebview, "http://paywall.example/terms")!!.component!!.className)
        assertNull(route(a, R.id.paywallIntroWebview, "http://paywall.example/restore"))
        assertEquals("You don't have any purchases to restore.", ShadowToast.getTextOfLatestToast())
        assertEquals(SplashScreen::class.java.name, route(a, R.id.paywallIntroWebview, "http://paywall.example/skip")!!.component!!.className)
        assertTrue(prefs.getBoolean("appOpened", false))
    }

    @Test
    fun introOfferIsPaidOnlyWhenThePurchaseSucceedsAndCanBeRestored() {
        var a = intro()
        // Without a successful purchase, the intro link starts nothing and leaves
        // sixMonthSubscribed unset, but onTimeOfferViewed is still set.
        assertNull(route(a, R.id.paywallIntroWebview, "http://paywall.example/introductory"))
        assertFalse(prefs.getBoolean("sixMonthSubscribed", false))
        assertTrue(prefs.getBoolean("onTimeOfferViewed", false))

        Purchases.setNextPurchaseSucceeds(true)
        // After a successful purchase, sixMonthSubscribed is set and SplashScreen starts.
        assertEquals(SplashScreen::class.java.name, route(a, R.id.paywallIntroWebview, "http://paywall.example/introductory")!!.component!!.className)
        assertTrue(prefs.getBoolean("sixMonthSubscribed", false))

        // This clears every preference, including the intro price, but leaves the Purchases state
        // alone, so restore finds the earlier purchase.
        prefs.edit().clear().putBoolean("alarmset", true).apply()  // a reinstall: restore brings the plan back
        a = intro()
        route(a, R.id.paywallIntroWebview, "http://paywall.example/restore")
        assertTrue(prefs.getBoolean("sixMonthSubscribed", false))
    }

    @Test
    fun firstIntroOpenOnlySchedulesTheDailyOffer() {  // scheduled for users who can be notified
        // With alarmset false and notification permission granted, the intro activity finishes at
        // once.
        prefs.edit().putBoolean("alarmset", false).apply()
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        assertTrue(intro().isFinishing)
        // The remaining alarm repeats daily, and its PendingIntent targets sendNotification.
        val alarm = shadowOf(app.getSystemService(AlarmManager::class.java)).nextScheduledAlarm!!
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval)
        assertEquals(sendNotification::class.java.name, shadowOf(alarm.operation).savedIntent.component!!.className)
    }

    private fun regular(card: String? = null) = Robolectric.buildActivity(PaywallRegularActivity::class.java,
        Intent(app, PaywallRegularActivity::class.java).putExtra("fromCardView", card)).setup().get()

    @Test
    fun regularPaywallPagesPricesAndLinks() {
        // The fromCardLifetime card loads premiumnovanew.html. With no card, the URL ends with the
        // premium pageType and the slide6 anchor.
        assertTrue(shadowOf(web(regular("fromCardLifetime"), R.id.paywallRegularWebview)).lastLoadedUrl
            .startsWith("file:///android_asset/onboarding/premiumnovanew.html?"))
        val a = regular()
        val web = web(a, R.id.paywallRegularWebview)
        assertTrue(shadowOf(web).lastLoadedUrl.endsWith("&pageType=premium#slide6"))
        // Building the paywall stores the monthly display price and micros in this exact format.
        // setIAPValues then receives the price with a trailing space, followed by the micros.
        assertEquals("$9.99 b;b 9990000", prefs.getString("monthly", ""))
        shadowOf(web).webViewClient.onPageFinished(web, shadowOf(web).lastLoadedUrl)
        assertEquals("setIAPValues('monthly','$9.99 ', 9990000)", shadowOf(web).lastEvaluatedJavascript)
        // The lucky-page link starts an intent with OfferPageOpen set to true.
        assertTrue(route(a, R.id.paywallRegularWebview, "http://paywall.example/open-a-lucky-premium-page")!!.getBooleanExtra("OfferPageOpen", false))
        assertNull(route(a, R.id.paywallRegularWebview, "http://paywall.example/restore"))
        assertEquals("You don't have any purchases to restore.", ShadowToast.getTextOfLatestToast())
        // The skip path carries percent-encoded answers; food veg is stored under the key f.
        val skip = route(a, R.id.paywallRegularWebview, "http://paywall.example/skip/%7B%22gender%22%3A%22male%22%2C%22food%22%3A%22veg%22%7D")
        assertEquals(SplashScreen::class.java.name, skip!!.component!!.className)
        assertEquals("veg", prefs.getString("f", ""))
    }

    @Test
    fun regularPaywallBuysOnlyPaidPlansAndClearsLapsedFlags() {
        // This flag is not backed by any active purchase, so building the activity must clear it.
        prefs.edit().putBoolean("monthlySubscribed", true).apply()  // no longer active at the store
        val a = regular()
        assertFalse(prefs.getBoolean("monthlySubscribed", true))
        // The monthly purchase fails, so nothing starts and no flag is set.
        assertNull(route(a, R.id.paywallRegularWebview, "http://paywall.example/premium/%7B%22iap%22%3A%22monthly%22%7D"))
        assertFalse(prefs.getBoolean("monthlySubscribed", false))

        Purchases.setNextPurchaseSucceeds(true)  // a lifetime purchase sets "purchased"
        assertEquals(SplashScreen::class.java.name,
            route(a, R.id.paywallRegularWebview, "http://paywall.example/premium/%7B%22iap%22%3A%22lifetime%22%7D")!!.component!!.className)
        assertTrue(prefs.getBoolean("purchased", false))
    }
}
