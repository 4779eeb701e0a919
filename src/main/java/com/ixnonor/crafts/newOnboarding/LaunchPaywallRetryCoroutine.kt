package com.ixnonor.crafts.newOnboarding

import androidx.lifecycle.withStarted
import com.revenuecat.purchases.ui.revenuecatui.activity.PaywallActivityLaunchOptions

 /**
  * Same behavior as launchPaywall: one launch once the activity reaches STARTED.
  */
 suspend fun PaywallActivityNew.launchPaywallWithRetry(options: com.revenuecat.purchases.ui.revenuecatui.activity.PaywallActivityLaunchOptions) = launchPaywallRetryCoroutine(options)

// Internal helper that waits until the activity is at least STARTED, then
// launches the RevenueCat paywall.
private suspend fun PaywallActivityNew.launchPaywallRetryCoroutine(
    options: com.revenuecat.purchases.ui.revenuecatui.activity.PaywallActivityLaunchOptions
) {
    // Throws if the lifecycle reaches DESTROYED before STARTED.
    lifecycle.withStarted {
        rcNativePaywallLauncher.launchWithOptions(options)
    }
}
