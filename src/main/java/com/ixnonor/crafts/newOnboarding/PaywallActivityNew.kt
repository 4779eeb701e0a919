package com.ixnonor.crafts.newOnboarding

import android.content.Intent
import android.net.Uri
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
 * ("OpenCustomerCenter"; RouterActivity's start, with no extras, also opens the native paywall) or the web offer page
 * ("paywallUrl", else "OfferPageOpen" with the "luckyPremiumURL" page; its links routed by PremiumWebViewClient).
 * Only a purchase or restore with the "pro" entitlement sets a plan flag.
 */
class PaywallActivityNew : NewOnboardingActivity(), PaywallResultHandler {

    lateinit var rcNativePaywallLauncher: PaywallActivityLauncher

    /** Started by RouterActivity (the "new paywall" branch), with no extras: closing it goes on into the app. */
    private val fromLauncher get() = intent.extras == null

    override fun openPage() {
        rcNativePaywallLauncher = PaywallActivityLauncher(this, this)
        when {
            fromLauncher && (isPremium() || sharedPreferences.getBoolean("appOpened", false)) -> openSplash()
            intent.getBooleanExtra("OpenCustomerCenter", false) -> {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions?package=$packageName")))
                finish()
            }
            intent.getBooleanExtra("OpenNewPaywall", false) || fromLauncher -> {
                lifecycleScope.launch { launchPaywall(PaywallActivityLaunchOptions.Builder().build()) }
            }
            else -> showPage(intent.getStringExtra("paywallUrl")
                ?: sharedPreferences.getString("luckyPremiumURL", "https://onboarding.example/premium") ?: "")
        }
    }

    override fun onActivityResult(result: PaywallResult) {
        when (result) {
            is PaywallResult.Purchased -> grant(result.customerInfo)
            is PaywallResult.Restored -> grant(result.customerInfo)
            else -> if (fromLauncher) openSplash() else finish()
        }
    }

    private fun grant(customerInfo: CustomerInfo) {
        val pro = customerInfo.entitlements.active["pro"]
        if (pro == null) {
            if (fromLauncher) openSplash() else finish()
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
