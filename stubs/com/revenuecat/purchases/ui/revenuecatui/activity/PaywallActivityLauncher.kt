// Stand-in for RevenueCat UI's paywall launcher (com.revenuecat.purchases:purchases-ui, a billing service that
// can't be had here). It shows no paywall: each launch reports, on the main thread, that the user cancelled.
package com.revenuecat.purchases.ui.revenuecatui.activity

import android.os.Handler
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultCallback
import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.Offering
import com.revenuecat.purchases.PurchasesError

sealed class PaywallResult {
    object Cancelled : PaywallResult()
    class Purchased(val customerInfo: CustomerInfo) : PaywallResult()
    class Restored(val customerInfo: CustomerInfo) : PaywallResult()
    class Error(val error: PurchasesError) : PaywallResult()
}

interface PaywallResultHandler : ActivityResultCallback<PaywallResult>

class PaywallActivityLaunchOptions private constructor(
    val offering: Offering?,
    val shouldDisplayDismissButton: Boolean
) {
    class Builder {
        private var offering: Offering? = null
        private var shouldDisplayDismissButton = true

        fun setOffering(offering: Offering?) = apply { this.offering = offering }
        fun setShouldDisplayDismissButton(show: Boolean) = apply { shouldDisplayDismissButton = show }
        fun build() = PaywallActivityLaunchOptions(offering, shouldDisplayDismissButton)
    }
}

/**
 * The activity and the options, including their offering and dismiss-button choice, are ignored
 * here, unlike RevenueCat UI, which shows that offering's paywall.
 */
class PaywallActivityLauncher(private val activity: ComponentActivity, private val resultHandler: PaywallResultHandler) {
    fun launchWithOptions(options: PaywallActivityLaunchOptions) {
        Handler(Looper.getMainLooper()).post { resultHandler.onActivityResult(PaywallResult.Cancelled) }
    }
}
