// Stand-in for the RevenueCat SDK (com.revenuecat.purchases), a billing service that can't be had here.
// It keeps a local store: offerings come from setCatalog (by default the app's plans, see defaultPackages), every purchase ends as a
// user cancellation and no entitlement is active, unless a test's own call (grantEntitlement,
// setNextPurchaseSucceeds) says otherwise.
package com.revenuecat.purchases

import android.app.Activity
import android.content.Context
import com.revenuecat.purchases.interfaces.UpdatedCustomerInfoListener
import com.revenuecat.purchases.models.Period
import com.revenuecat.purchases.models.Price
import com.revenuecat.purchases.models.PricingPhase
import com.revenuecat.purchases.models.StoreProduct
import com.revenuecat.purchases.models.SubscriptionOption
import com.revenuecat.purchases.models.StoreTransaction

class PurchasesConfiguration private constructor(val context: Context, val apiKey: String) {
    class Builder(private val context: Context, private val apiKey: String) {
        fun build() = PurchasesConfiguration(context, apiKey)
    }
}

class PurchasesError(val code: Int, val message: String)

class EntitlementInfo(val identifier: String, val productIdentifier: String, val isActive: Boolean = true)

class EntitlementInfos(val all: Map<String, EntitlementInfo>) {
    val active: Map<String, EntitlementInfo> get() = all.filterValues { it.isActive }
    operator fun get(identifier: String): EntitlementInfo? = all[identifier]
}

class CustomerInfo(val entitlements: EntitlementInfos, val activeSubscriptions: Set<String>)

class Package(val identifier: String, val product: StoreProduct)

class Offering(val identifier: String, val availablePackages: List<Package>) {
    val lifetime: Package? get() = availablePackages.firstOrNull { it.identifier == "\$rc_lifetime" }
    val annual: Package? get() = availablePackages.firstOrNull { it.identifier == "\$rc_annual" }
    val sixMonth: Package? get() = availablePackages.firstOrNull { it.identifier == "\$rc_six_month" }
    val monthly: Package? get() = availablePackages.firstOrNull { it.identifier == "\$rc_monthly" }
    val weekly: Package? get() = availablePackages.firstOrNull { it.identifier == "\$rc_weekly" }

    /** As the SDK: throws NoSuchElementException when the offering has no such package. */
    fun getPackage(identifier: String): Package = availablePackages.first { it.identifier == identifier }
}

class Offerings(val current: Offering?, val all: Map<String, Offering>)

class PurchaseParams private constructor(val activity: Activity, val packageToPurchase: Package) {
    class Builder(private val activity: Activity, private val packageToPurchase: Package) {
        fun build() = PurchaseParams(activity, packageToPurchase)
    }
}

interface ReceiveCustomerInfoCallback {
    fun onReceived(customerInfo: CustomerInfo)
    fun onError(error: PurchasesError)
}

class Purchases private constructor(val configuration: PurchasesConfiguration) {
    val attributes = mutableMapOf<String, String?>()
    var preferredUILocaleOverride: String? = null
        private set

    /** Told of the customer info at once when set (as the SDK does with its cache) and after each purchase. */
    var updatedCustomerInfoListener: UpdatedCustomerInfoListener? = null
        set(value) {
            field = value
            value?.onReceived(customerInfo())
        }

    /** The paywall's language: kept, as there is no paywall to show it. */
    fun overridePreferredUILocale(localeString: String?): Boolean {
        val changed = preferredUILocaleOverride != localeString
        preferredUILocaleOverride = localeString
        return changed
    }

    fun setAttributes(attributes: Map<String, String?>) {
        this.attributes.putAll(attributes)
    }

    internal fun customerInfo(): CustomerInfo {
        val all = entitlements.associateWith { EntitlementInfo(it, purchasedProducts.firstOrNull() ?: it) }
        return CustomerInfo(EntitlementInfos(all), purchasedProducts.toSet())
    }

    internal fun offerings(): Offerings {
        val current = Offering("default", catalog.toList())
        return Offerings(current, mapOf(current.identifier to current))
    }

    companion object {
        private var instance: Purchases? = null
        private val catalog = mutableListOf<Package>()
        private val entitlements = mutableSetOf<String>()
        private val purchasedProducts = mutableListOf<String>()
        private var nextPurchaseSucceeds = false

        init { catalog.addAll(defaultPackages()) }

        /**
         * The store's offering for this app: its products under the ids the app's server names for it
         * (stubs/standin/data/grid.json, "premiumIds"; the assistant under the code's default id): the plans its pages
         * price (monthly, six months with a 3-day trial, lifetime), the six-month intro offer, remove-ads, the
         * assistant, the article pass and the 7-day full app.
         */
        private fun defaultPackages(): List<Package> {
            fun usd(micros: Long) = Price(if (micros == 0L) "Free" else "$" + "%.2f".format(micros / 1e6), micros, "USD")
            fun phase(iso: String, micros: Long) = PricingPhase(Period.create(iso), usd(micros))
            fun sub(pkg: String, id: String, vararg phases: PricingPhase) = Package(pkg,
                StoreProduct(id, phases.last().price, phases.last().billingPeriod, SubscriptionOption(id, phases.toList())))
            fun inApp(pkg: String, id: String, micros: Long) = Package(pkg, StoreProduct(id, usd(micros)))
            return listOf(
                sub("\$rc_monthly", "jumprope_monthly", phase("P1M", 9_990_000)),
                sub("\$rc_six_month", "jumprope_six_month", phase("P3D", 0), phase("P6M", 29_990_000)),
                inApp("\$rc_lifetime", "jumprope_lifetime", 49_990_000),
                sub("six_month_intro", "jumprope_six_month_intro", phase("P6M", 14_990_000), phase("P6M", 29_990_000)),
                inApp("remove_ads", "jumprope_remove_ads", 1_990_000),
                inApp("assistant", "assistant_premium_iap_ios4", 4_990_000),
                inApp("articles", "jumprope_articles", 990_000),
                inApp("full_app_7_days", "jumprope_full_app_7_days", 2_990_000)
            )
        }

        @JvmStatic
        val isConfigured: Boolean get() = instance != null

        @JvmStatic
        val sharedInstance: Purchases
            get() = instance ?: throw IllegalStateException("There is no singleton instance. Make sure you configure Purchases before trying to get the default instance.")

        @JvmStatic
        fun configure(configuration: PurchasesConfiguration): Purchases =
            Purchases(configuration).also { instance = it }

        /** The products the store sells (a test's or the app's catalogue), each in a package named by its period. */
        @JvmStatic
        fun setCatalog(products: List<StoreProduct>) {
            setPackages(products.map { Package(packageIdFor(it), it) })
        }

        /** The current offering's packages, under the identifiers the app looks up (`\$rc_monthly`, ...). */
        @JvmStatic
        fun setPackages(packages: List<Package>) {
            catalog.clear(); catalog.addAll(packages)
        }

        private fun packageIdFor(product: StoreProduct): String = when (product.period?.iso8601) {
            "P1W" -> "\$rc_weekly"
            "P1M" -> "\$rc_monthly"
            "P2M" -> "\$rc_two_month"
            "P3M" -> "\$rc_three_month"
            "P6M" -> "\$rc_six_month"
            "P1Y" -> "\$rc_annual"
            else -> product.id
        }

        /** For a test's own call only: makes the entitlement active. */
        @JvmStatic
        fun grantEntitlement(identifier: String) { entitlements.add(identifier) }

        /** For a test's own call only: the next purchase is paid and grants "pro". */
        @JvmStatic
        fun setNextPurchaseSucceeds(succeeds: Boolean) { nextPurchaseSucceeds = succeeds }

        /** Back to an unpaid user with the default store. */
        @JvmStatic
        fun reset() {
            instance = null; catalog.clear(); entitlements.clear(); purchasedProducts.clear(); nextPurchaseSucceeds = false
            catalog.addAll(defaultPackages())
        }

        internal fun completePurchase(product: StoreProduct): Boolean {
            if (!nextPurchaseSucceeds) return false
            nextPurchaseSucceeds = false
            purchasedProducts.add(product.id)
            entitlements.add("pro")
            return true
        }
    }
}

fun Purchases.getOfferingsWith(onError: (PurchasesError) -> Unit = {}, onSuccess: (Offerings) -> Unit) {
    onSuccess(offerings())
}

fun Purchases.getCustomerInfoWith(onError: (PurchasesError) -> Unit = {}, onSuccess: (CustomerInfo) -> Unit) {
    onSuccess(customerInfo())
}

fun Purchases.restorePurchasesWith(onError: (PurchasesError) -> Unit = {}, onSuccess: (CustomerInfo) -> Unit) {
    onSuccess(customerInfo())
}

fun Purchases.purchaseWith(
    purchaseParams: PurchaseParams,
    onError: (PurchasesError, Boolean) -> Unit = { _, _ -> },
    onSuccess: (StoreTransaction?, CustomerInfo) -> Unit
) {
    val product = purchaseParams.packageToPurchase.product
    if (Purchases.completePurchase(product)) {
        val info = customerInfo()
        onSuccess(StoreTransaction(product.id, "standin-" + System.currentTimeMillis()), info)
        updatedCustomerInfoListener?.onReceived(info)
    } else {
        onError(PurchasesError(1, "Purchase was cancelled."), true)
    }
}
