/*
 * Decides on start whether to show the web onboarding or go straight to SplashScreen. When it
 * shows the onboarding, it builds the address from the stored base URL, the app's query string and
 * an optional page extra. The page runs in a JavaScript-enabled WebView whose client gets this
 * activity and a BillingPremiumChecker. The public methods here carry out that client's requests:
 * permission prompts, the in-app review, a restore, currency symbols and price loading.
 */
package com.ixnonor.crafts.newOnboarding

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.webkit.WebView
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import analytics.AppConfig
import app.billing.PremiumWebViewClient
import com.google.android.play.core.review.ReviewManagerFactory
import com.ixnonor.crafts.activity.SplashScreen
import com.ixnonor.crafts.onboarding_activity.BillingPremiumChecker
import java.util.Currency

/**
 * The new web onboarding (page "newOnboardingURL" sent by the language server) on Play Billing: prices through
 * PremiumPriceFetcher ("monthlyData", "6monthData"), plans bought through BillingPremiumChecker, and the permission,
 * rating and restore requests its page sends (routed by PremiumWebViewClient).
 */
open class NewOnboardingActivity : ComponentActivity() {

    protected lateinit var sharedPreferences: SharedPreferences
    private lateinit var webView: WebView
    private lateinit var billingPremiumChecker: BillingPremiumChecker
    /**
     * Registered while the activity is constructed, as the result API requires before the activity
     * starts. The grant or denial is not acted on.
     */
    private val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sharedPreferences = getSharedPreferences(packageName, Context.MODE_PRIVATE)
        openPage()
    }

    /** The onboarding page; without one, or for a user who owns a plan or already went through it, SplashScreen. */
    protected open fun openPage() {
        val onboardingUrl = sharedPreferences.getString("newOnboardingURL", "") ?: ""
        val page = intent.getStringExtra("openPage")
        // An openPage extra overrides the premium and already-opened checks, so a requested page
        // still shows for a paying user. An empty base URL always leads to SplashScreen.
        if (onboardingUrl.isEmpty() || (page == null && (isPremium() || sharedPreferences.getBoolean("appOpened", false)))) {
            openSplash()
            return
        }
        val query = AppConfig(this, null, null).buildQueryString(this)
        // Leading ? and & are stripped from the query so only one joiner is used: a base that
        // already holds ? gets &, and any other base gets ?. &openPage=page is appended last.
        showPage(onboardingUrl + (if (onboardingUrl.contains("?")) "&" else "?") + query.trimStart('?', '&') +
                (if (page != null) "&openPage=$page" else ""))
    }

    /** Shows [url] in a WebView whose links PremiumWebViewClient routes. */
    protected fun showPage(url: String) {
        // The checker and the WebView are created here rather than in onCreate, so
        // checkSubscriptions and showErrorDialog need showPage to have run first.
        billingPremiumChecker = BillingPremiumChecker(this, this)
        webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = PremiumWebViewClient(this, this, sharedPreferences, billingPremiumChecker)
        setContentView(webView)
        loadBuyPrices()
        webView.loadUrl(url)
    }

    protected fun isPremium(): Boolean = listOf("purchased", "monthlySubscribed", "sixMonthSubscribed", "ConsumablePremiumFullApp")
        .any { sharedPreferences.getBoolean(it, false) }

    protected fun openSplash() {
        // Marks onboarding as seen, so the next launch without an openPage extra skips it.
        sharedPreferences.edit().putBoolean("appOpened", true).apply()
        startActivity(Intent(this, SplashScreen::class.java))
        finish()
    }

    fun showErrorDialog() {
        AlertDialog.Builder(this)
            .setMessage("No internet connection")
            .setCancelable(false)
            .setPositiveButton("Retry") { _, _ -> webView.reload() }
            .show()
    }

    fun requestNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    fun checkCameraPermission() {
        permissionLauncher.launch(Manifest.permission.CAMERA)
    }

    fun checkMicrophonePermission() {
        permissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
    }

    fun requestReview() {
        val manager = ReviewManagerFactory.create(this)
        // The review sheet is launched only when the request succeeds; a failed request is dropped
        // silently.
        manager.requestReviewFlow().addOnCompleteListener { task ->
            if (task.isSuccessful) {
                manager.launchReviewFlow(this, task.result)
            }
        }
    }

    /** Restore: an owned plan sets its flag and goes on to SplashScreen. */
    fun checkSubscriptions() {
        billingPremiumChecker.restorePurchases(this) {
            // onNone may run off the main thread, so the toast is posted to it.
            runOnUiThread {
                Toast.makeText(this, "You don\u2019t have any purchases to restore.", Toast.LENGTH_SHORT).show()
            }
        }
    }

    fun getCurrencySymbol(currencyCode: String): String {
        return try {
            // The code is trimmed first, so " USD " works. An unknown code makes
            // Currency.getInstance throw, and the result is an empty string.
            Currency.getInstance(currencyCode.trim()).symbol
        } catch (e: Exception) {
            ""
        }
    }

    fun loadBuyPrices() {
        // Each plan uses the product id stored in preferences, with a fixed default when none is
        // stored. Its loaded price overwrites monthlyData or 6monthData.
        PremiumPriceFetcher(this, sharedPreferences).fetchPremiumPrices(this, "monthly",
            sharedPreferences.getString("monthly_premiumId", "monthly_premium_ios4") ?: "monthly_premium_ios4",
            object : PremiumPriceFetcher.PriceListener {
                override fun onPriceLoaded(price: String) {
                    sharedPreferences.edit().putString("monthlyData", price).apply()
                }
            })
        PremiumPriceFetcher(this, sharedPreferences).fetchPremiumPrices(this, "6month",
            sharedPreferences.getString("six_month_premiumId", "6month_premium_ios4") ?: "6month_premium_ios4",
            object : PremiumPriceFetcher.PriceListener {
                override fun onPriceLoaded(price: String) {
                    sharedPreferences.edit().putString("6monthData", price).apply()
                }
            })
    }
}
