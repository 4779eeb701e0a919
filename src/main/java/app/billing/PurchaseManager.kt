/*
 * Starts in-app purchases for two product IDs read from SharedPreferences, through
 * BillingHelper.purchase. Each product has a listener-based entry that wraps a lambda-based one.
 * On success, the lambda path stores a timestamp under a product-specific key before reporting
 * true. On failure, it reports false with the error message.
 */
package app.billing

import android.app.Activity
import android.content.SharedPreferences
import android.util.Log
import billing.BillingHelper

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class PurchaseManager(private val sharedPreferences: SharedPreferences) {

    // Helper to get Article ID
    fun getArticlePremiumId(): String {
        // The stored ID wins; the fallback covers both a missing key and a stored null.
        return sharedPreferences.getString("articles_premiumId", "article_premium_iap_ios4") ?: "article_premium_iap_ios4"
    }

    // Helper to get Full App ID
    fun getFullAppConsumableId(): String {
        return sharedPreferences.getString("fullAppConsumable_premiumId", "unlockappfull_7_iap_ios4") ?: "unlockappfull_7_iap_ios4"
    }

    // --- Article Purchase ---

    interface PurchaseListener {
        /**
         * message is null on success; on failure it is the error's message, which may itself be
         * null.
         */
        fun onPurchaseResult(success: Boolean, message: String?)
    }

    fun purchaseArticle(activity: Activity, listener: PurchaseListener) {
        // Adapts the interface callback to the lambda form, so both entry points share one
        // purchase path.
        launchArticlePurchase(activity) { success, message ->
            listener.onPurchaseResult(success, message)
        }
    }

    fun launchArticlePurchase(activity: Activity, onResult: (Boolean, String?) -> Unit) {
        val id = getArticlePremiumId()
        BillingHelper.purchase(activity, id) { result ->
            result.onSuccess {
                // In-app purchase successful
                val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                // Formatted in local time with the default locale.
                val formattedDate = sdf.format(Calendar.getInstance().time)

                // apply() updates the in-memory preferences at once, so readers see the date
                // before onResult runs.
                sharedPreferences.edit().putString("articlePurchaseDate", formattedDate).apply()

                // Call success
                onResult(true, null)
            }.onFailure {
                // Handle failure
                onResult(false, it.message)
            }
        }
    }

    // --- Full App Consumable Purchase ---

    fun purchaseFullAppConsumable(activity: Activity, listener: PurchaseListener) {
        launchFullAppConsumablePurchase(activity) { success, message ->
            listener.onPurchaseResult(success, message)
        }
    }

    fun launchFullAppConsumablePurchase(activity: Activity, onResult: (Boolean, String?) -> Unit) {
        val id = getFullAppConsumableId()
        BillingHelper.purchase(activity, id) { result ->
            result.onSuccess {
                // In-app purchase successful
                val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                val formattedDate = sdf.format(Calendar.getInstance().time)

                // Same timestamp rule as the article purchase, under its own key.
                sharedPreferences.edit().putString("fullAppConsumablePurchaseDate", formattedDate).apply()

                onResult(true, null)
            }.onFailure {
                Log.e("sevenDayCheck", "Error: ${it.message}")
                onResult(false, it.message)
            }
        }
    }

    companion object

}
