/*
 * Loads the current RevenueCat offering, caches it in memory and writes each available plan's
 * display price with its micros into shared preferences. The monthly, six-month and lifetime
 * purchases then buy their package from that cached offering, fetching it first when nothing is
 * cached yet.
 */
package billing

import android.app.Activity
import android.content.SharedPreferences
import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.Offerings
import com.revenuecat.purchases.Package
import com.revenuecat.purchases.PurchaseParams
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.purchaseWith

/**
 * RevenueCat plans of the regular paywall: keeps the current offering's prices in prefs ("monthly", "6month":
 * "price b;b micros"; "lifetime": "price||micros") and buys a plan by its package.
 */
class RegularRevenueCatManager(private val sharedPreferences: SharedPreferences) {

    private var offerings: Offerings? = null

    fun fetchOfferings(onDone: (Offerings?) -> Unit = {}) {
        BillingHelper.fetchOfferings { result ->
            offerings = result.getOrNull()
            val current = offerings?.current
            val editor = sharedPreferences.edit()
            current?.monthly?.let { editor.putString("monthly", "${it.product.price.formatted} b;b ${it.product.price.amountMicros}") }
            sixMonthPackage()?.let { editor.putString("6month", "${it.product.price.formatted} b;b ${it.product.price.amountMicros}") }
            current?.lifetime?.let { editor.putString("lifetime", "${it.product.price.formatted}||${it.product.price.amountMicros}") }
            editor.apply()
            onDone(offerings)
        }
    }

    // getPackage throws when the offering has no such package, so the annual fallback is looked up by hand.
    private fun sixMonthPackage(): Package? = offerings?.current?.let { o -> o.availablePackages.firstOrNull { it.identifier == "\$rc_six_month" } ?: o.annual }

    fun purchaseMonthly(activity: Activity, onResult: (Result<CustomerInfo>) -> Unit) = purchasePackage(activity, { offerings?.current?.monthly }, onResult)

    fun purchaseSixMonth(activity: Activity, onResult: (Result<CustomerInfo>) -> Unit) = purchasePackage(activity, { sixMonthPackage() }, onResult)

    fun purchaseLifetime(activity: Activity, onResult: (Result<CustomerInfo>) -> Unit) = purchasePackage(activity, { offerings?.current?.lifetime }, onResult)

    fun purchaseProduct(activity: Activity, productId: String, onResult: (Result<CustomerInfo>) -> Unit) {
        // Keeps only the second element of the pair BillingHelper returns, the customer info; a
        // failure passes through unchanged.
        BillingHelper.purchase(activity, productId) { result -> onResult(result.map { it.second }) }
    }

    private fun purchasePackage(activity: Activity, pick: () -> Package?, onResult: (Result<CustomerInfo>) -> Unit) {
        val buy = { pkg: Package? ->
            if (pkg == null) {
                onResult(Result.failure(Exception("Package not found")))
            } else {
                // The user-cancelled flag is ignored, so a cancel also reaches the caller as a
                // failure carrying the error's message.
                Purchases.sharedInstance.purchaseWith(
                    PurchaseParams.Builder(activity, pkg).build(),
                    onError = { error, _ -> onResult(Result.failure(Exception(error.message))) },
                    onSuccess = { _, customerInfo -> onResult(Result.success(customerInfo)) }
                )
            }
        }
        // pick is a function rather than a package, so it reads the offering only after any fetch
        // has completed. If that fetch also fails, pick yields null and the caller gets a Package
        // not found failure.
        if (offerings == null) fetchOfferings { buy(pick()) } else buy(pick())
    }
}
