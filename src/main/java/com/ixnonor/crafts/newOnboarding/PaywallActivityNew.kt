package com.ixnonor.crafts.newOnboarding

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.ixnonor.crafts.activity.SplashScreen
import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.ui.revenuecatui.activity.PaywallActivityLaunchOptions
import com.revenuecat.purchases.ui.revenuecatui.activity.PaywallActivityLauncher
import com.revenuecat.purchases.ui.revenuecatui.activity.PaywallResult
import com.revenuecat.purchases.ui.revenuecatui.activity.PaywallResultHandler
import kotlinx.coroutines.launch

/**
 * The new paywall: RevenueCat's native paywall ("OpenNewPaywall"), the subscription management page
 * ("OpenCustomerCenter") or the web offer page ("paywallUrl", else "OfferPageOpen" with the "luckyPremiumURL" page).
 * Only a purchase or restore with the "pro" entitlement sets a plan flag.
 */
class PaywallActivityNew : AppCompatActivity(), PaywallResultHandler {

    lateinit var rcNativePaywallLauncher: PaywallActivityLauncher
    private lateinit var sharedPreferences: SharedPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sharedPreferences = getSharedPreferences(packageName, Context.MODE_PRIVATE)
        rcNativePaywallLauncher = PaywallActivityLauncher(this, this)
        when {
            intent.getBooleanExtra("OpenCustomerCenter", false) -> {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions?package=$packageName")))
                finish()
            }
            intent.getBooleanExtra("OpenNewPaywall", false) -> {
                lifecycleScope.launch { launchPaywall(PaywallActivityLaunchOptions.Builder().build()) }
            }
            else -> {
                val url = intent.getStringExtra("paywallUrl")
                    ?: sharedPreferences.getString("luckyPremiumURL", "https://onboarding.example/premium") ?: ""
                val webView = WebView(this)
                webView.settings.javaScriptEnabled = true
                setContentView(webView)
                webView.loadUrl(url)
            }
        }
    }

    override fun onActivityResult(result: PaywallResult) {
        when (result) {
            is PaywallResult.Purchased -> grant(result.customerInfo)
            is PaywallResult.Restored -> grant(result.customerInfo)
            else -> finish()
        }
    }

    private fun grant(customerInfo: CustomerInfo) {
        val pro = customerInfo.entitlements.active["pro"]
        if (pro == null) {
            finish()
            return
        }
        val product = pro.productIdentifier
        sharedPreferences.edit().apply {
            when {
                product.contains("monthly") -> putBoolean("monthlySubscribed", true)
                product.contains("6month") -> putBoolean("sixMonthSubscribed", true)
                else -> putBoolean("purchased", true)
            }
            putBoolean("appOpened", true)
        }.apply()
        startActivity(Intent(this, SplashScreen::class.java))
        finish()
    }
}
