/*
 * Buys the remove-ads product through BillingHelper and, on success, records the purchase in
 * preferences before telling the caller. The product id is read afresh for each purchase.
 */
package app.billing

import android.app.Activity
import android.content.SharedPreferences
import billing.BillingHelper

/** RevenueCat purchase of the remove-ads product; only a paid purchase turns the ads off. */
class PremiumChecker(private val sharedPreferences: SharedPreferences) {

    fun interface PurchaseCallback {
        fun onResult(success: Boolean, message: String?)
    }

    fun productId(): String {
        // The Elvis default covers a null return, so the id is never null.
        return sharedPreferences.getString("remove_ads_premiumId", "new_adsremove_iap_ios4") ?: "new_adsremove_iap_ios4"
    }

    fun launchPurchase(activity: Activity, callback: PurchaseCallback) = purchase(activity, callback)

    fun purchase(activity: Activity, callback: PurchaseCallback) {
        BillingHelper.purchase(activity, productId()) { result ->
            result.onSuccess {
                // Both flags are written before the callback, so any code the callback runs
                // already sees ads as off.
                sharedPreferences.edit().putBoolean("removeAdsPurchased", true).putBoolean("showAds", false).apply()
                callback.onResult(true, null)
            }.onFailure {
                callback.onResult(false, it.message)
            }
        }
    }
}
