package com.ixnonor.crafts.newOnboarding

import androidx.lifecycle.withStarted
import com.revenuecat.purchases.ui.revenuecatui.activity.PaywallActivityLaunchOptions

 /**
  * Public entry point; suspends until the activity is STARTED, then launches once.
  */
 suspend fun PaywallActivityNew.launchPaywall(options: com.revenuecat.purchases.ui.revenuecatui.activity.PaywallActivityLaunchOptions) = launchPaywallCoroutine(options)

// Internal helper that waits until the activity is at least STARTED, then
// launches the RevenueCat paywall.
private suspend fun PaywallActivityNew.launchPaywallCoroutine(
    options: com.revenuecat.purchases.ui.revenuecatui.activity.PaywallActivityLaunchOptions
) {
    // Wait until the activity is at least STARTED; throws if it is destroyed first.
    lifecycle.withStarted {
        // The block runs synchronously on the main thread and cannot suspend.
        rcNativePaywallLauncher.launchWithOptions(options)
    }
}
