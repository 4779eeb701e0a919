/*
 * Wraps the RevenueCat Purchases SDK for app-wide billing behind callbacks that deliver a Kotlin
 * Result. configure must run first: it sets up the SDK with a key chosen by package name, releases
 * a latch for waiting threads, attaches the Firebase app instance id and prefetches offerings.
 * Successful offerings, customer-info, purchase and restore calls all store their latest result in
 * two shared cache fields. purchase reads the offerings cache and fetches it only when empty.
 * hasProEntitlement reads the customer-info cache with no network call.
 */
package billing

import android.app.Activity
import android.content.Context
import android.util.Log
import com.google.android.gms.tasks.Task
import com.google.firebase.analytics.FirebaseAnalytics
import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.Offerings
import com.revenuecat.purchases.Package
import com.revenuecat.purchases.PurchaseParams
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.PurchasesConfiguration
import com.revenuecat.purchases.PurchasesError
import com.revenuecat.purchases.getCustomerInfoWith
import com.revenuecat.purchases.getOfferingsWith
import com.revenuecat.purchases.models.StoreTransaction
import com.revenuecat.purchases.purchaseWith
import com.revenuecat.purchases.restorePurchasesWith

object BillingHelper {
    
    /**
     * Written only by onOfferingsSuccess, so every successful fetch replaces it; once set,
     * purchase stops fetching and uses whatever was stored last.
     */
    private var cachedOfferings: Offerings? = null
    /**
     * Written by every successful customer-info fetch, purchase and restore; stays null until the
     * first of these, so hasProEntitlement returns false until then.
     */
    private var cachedCustomerInfo: CustomerInfo? = null
    /**
     * Count of one: the first configure drops it to zero for good, and later configure calls leave
     * it there.
     */
    private val configureDone = java.util.concurrent.CountDownLatch(1)

    /** Callers that reach this object as `.instance` (its other name: app.billing.PurchaseManager2). */
    val instance: BillingHelper get() = this
    
    /**
     * Purchases.configure must come before the latch release and before the two steps below,
     * because both use Purchases.sharedInstance.
     */
    fun configure(context: Context) {
        val apiKey = getApiKey(context)
        val configuration = PurchasesConfiguration.Builder(context, apiKey).build()
        Purchases.configure(configuration)
        configureDone.countDown()

        try {
            // appInstanceId returns a Task, and syncAppInstanceId runs when it completes; the try
            // only catches exceptions thrown while the listener is being attached.
            FirebaseAnalytics.getInstance(context).appInstanceId.addOnCompleteListener(::syncAppInstanceId)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            // Prefetch fills cachedOfferings so a later purchase can skip its own fetch; the
            // result is only logged.
            fetchOfferings(::logPrefetchedOfferings)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** Waits, at most [millis], for the configure that AnalyticsApplication starts on a thread of its own. */
    fun awaitConfigure(millis: Long): Boolean = configureDone.await(millis, java.util.concurrent.TimeUnit.MILLISECONDS)

    /**
     * There is no isConfigured check here, unlike fetchCustomerInfo, so this relies on configure
     * having run; a success also updates cachedOfferings.
     */
    fun fetchOfferings(onResult: (Result<Offerings>) -> Unit) {
        Purchases.sharedInstance.getOfferingsWith(
            onError = { error -> onOfferingsError(onResult, error) },
            onSuccess = { offerings -> onOfferingsSuccess(onResult, offerings) }
        )
    }

    fun fetchCustomerInfo(onResult: (Result<CustomerInfo>) -> Unit) {
        try {
            // When the SDK is not configured, the failure is delivered at once, on the calling
            // thread, before any SDK call.
            if (!Purchases.isConfigured) {
                onResult(Result.failure(Exception("RevenueCat not configured")))
                return
            }

            Purchases.sharedInstance.getCustomerInfoWith(
                onError = { error -> onCustomerInfoError(onResult, error) },
                onSuccess = { customerInfo -> onCustomerInfoSuccess(onResult, customerInfo) }
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Yields true only when the fetch succeeds and the active entitlements contain the key "pro";
     * a failed fetch also yields false.
     */
    fun checkPro(callback: (Boolean) -> Unit) {
        fetchCustomerInfo { result -> notifyProStatus(callback, result) }
    }

    /**
     * Same check as checkPro; it calls no restore.
     */
    fun checkRestorablePurchases(callback: (Boolean) -> Unit) = checkPro(callback)

    fun getCustomerInfo(onResult: (Result<CustomerInfo>) -> Unit) = fetchCustomerInfo(onResult)

    /**
     * With an empty cache, offerings are fetched once and onOfferingsForPurchase continues;
     * otherwise the cached offerings go straight to matching.
     */
    fun purchase(activity: Activity, productId: String, onResult: (Result<Pair<String, CustomerInfo>>) -> Unit) {
        val offerings = cachedOfferings
        if (offerings == null) {
            fetchOfferings { offeringsResult -> onOfferingsForPurchase(productId, activity, onResult, offeringsResult) }
        } else {
            purchaseMatchingPackage(productId, activity, onResult, offerings)
        }
    }

    /**
     * Synchronous and cache-only, so it may lag behind the store until a fetch, purchase or
     * restore refreshes cachedCustomerInfo.
     */
    fun hasProEntitlement(): Boolean {
        return cachedCustomerInfo?.entitlements?.active?.containsKey("pro") == true
    }

    fun restorePurchases(onResult: (Result<CustomerInfo>) -> Unit) {
        Purchases.sharedInstance.restorePurchasesWith(
            onError = { error -> onRestoreError(onResult, error) },
            onSuccess = { customerInfo -> onRestoreSuccess(onResult, customerInfo) }
        )
    }

    /**
     * Picks the SDK key by application id; any id not listed falls to the else branch.
     */
    private fun getApiKey(context: Context): String {
        return when (context.packageName) {
            // This app uses the default key
            "men.hairstyle.haircut" -> "<REVENUECAT_API_KEY_DEFAULT>"
            "learn.all.anime.drawing" -> "<REVENUECAT_API_KEY_1>"
            "easy.airfryer.recipes" -> "<REVENUECAT_API_KEY_2>"
            "com.ixnonor.crafts" -> "<REVENUECAT_API_KEY_3>"
            "learn.drums.beginners" -> "<REVENUECAT_API_KEY_4>"
            "manga.anime.toon" -> "<REVENUECAT_API_KEY_5>"
            "academy.learn.piano" -> "<REVENUECAT_API_KEY_6>"
            "violin.learning.lessons.beginners" -> "<REVENUECAT_API_KEY_7>"
            "embroidery.design.app.tutorial" -> "<REVENUECAT_API_KEY_8>"
            "learning.guitar.chords" -> "<REVENUECAT_API_KEY_9>"
            "dance.lessons.children.learning" -> "<REVENUECAT_API_KEY_10>"
            "makeup.app.artist.tips.tutorial" -> "<REVENUECAT_API_KEY_11>"
            "learn.ukulele.beginners" -> "<REVENUECAT_API_KEY_12>"
            "bead.apps.beading.patterns" -> "<REVENUECAT_API_KEY_13>"
            "learn.knitting.Crochet.step" -> "<REVENUECAT_API_KEY_14>"
            "learn.dance.move.step" -> "<REVENUECAT_API_KEY_15>"
            "com.ixnonor.learndrawing" -> "<REVENUECAT_API_KEY_16>"
            "jewellery.maker.making.tutorial" -> "<REVENUECAT_API_KEY_17>"
            "com.ixnonor.piano" -> "<REVENUECAT_API_KEY_18>"
            else -> "<REVENUECAT_API_KEY_DEFAULT>"
        }
    }

    private fun notifyProStatus(callback: (Boolean) -> Unit, result: Result<CustomerInfo>) {
        val isPro = result.getOrNull()?.entitlements?.active?.containsKey("pro") == true
        callback(isPro)
    }

    private fun onCustomerInfoError(onResult: (Result<CustomerInfo>) -> Unit, error: PurchasesError) {
        onResult(Result.failure(Exception(error.message)))
    }

    private fun onCustomerInfoSuccess(onResult: (Result<CustomerInfo>) -> Unit, customerInfo: CustomerInfo) {
        cachedCustomerInfo = customerInfo
        onResult(Result.success(customerInfo))
    }

    private fun onOfferingsError(onResult: (Result<Offerings>) -> Unit, error: PurchasesError) {
        onResult(Result.failure(Exception(error.message)))
    }

    private fun onOfferingsSuccess(onResult: (Result<Offerings>) -> Unit, offerings: Offerings) {
        cachedOfferings = offerings
        onResult(Result.success(offerings))
    }

    /**
     * Sets the attribute only when the task succeeded with a non-null id; the backslash keeps
     * "$firebaseAppInstanceId" literal instead of a string template.
     */
    private fun syncAppInstanceId(task: Task<String>) {
        if (task.isSuccessful) {
            val firebaseAppInstanceId = task.result ?: return
            Purchases.sharedInstance.setAttributes(mapOf("\$firebaseAppInstanceId" to firebaseAppInstanceId))
        }
    }

    private fun logPrefetchedOfferings(result: Result<Offerings>) {
        if (result.isSuccess) {
            // Logs null when there is no current offering; failures log nothing.
            val offeringsId = result.getOrNull()?.current?.identifier
            Log.d("RevenueCatManager", "Offerings pre-fetched: $offeringsId")
        }
    }

    /**
     * offerings is nullable because onOfferingsForPurchase passes getOrNull from its result.
     */
    private fun purchaseMatchingPackage(
        productId: String,
        activity: Activity,
        onResult: (Result<Pair<String, CustomerInfo>>) -> Unit,
        offerings: Offerings?
    ) {
        // substringBefore returns the whole string when there is no ':', so "abc" stays "abc" and
        // "abc:m" becomes "abc".
        val baseProductId = productId.substringBefore(':')
        Log.d("purchaseCheck", productId)

        // A missing current offering gives the same not-found failure as an unmatched id.
        if (offerings?.current == null) {
            onResult(Result.failure(Exception("Product not found: $productId")))
            return
        }

        // Match either the full product id or the part before ':'
        val p = offerings.current?.availablePackages?.find { pkg ->
            pkg.product.id == productId || pkg.product.id.substringBefore(':') == baseProductId
        }

        // find returns the first match in package order. For example, a request for "abc:y" can
        // match a package "abc:m" through the shared base "abc", so the package bought may differ
        // from the one asked for.
        if (p != null) {
            Purchases.sharedInstance.purchaseWith(
                purchaseParams = PurchaseParams.Builder(activity, p).build(),
                onError = { error, userCancelled -> handlePurchaseError(onResult, error, userCancelled) },
                onSuccess = { storeTransaction, customerInfo ->
                    handlePurchaseSuccess(onResult, p, storeTransaction, customerInfo)
                }
            )
        } else {
            onResult(Result.failure(Exception("Product not found: $productId")))
        }
    }

    /**
     * Every purchase error, a user cancel included, reaches onResult as a failure carrying only
     * the error message.
     */
    private fun handlePurchaseError(
        onResult: (Result<Pair<String, CustomerInfo>>) -> Unit,
        error: PurchasesError,
        userCancelled: Boolean
    ) {
        onResult(Result.failure(Exception(error.message)))
    }

    /**
     * Caching here lets hasProEntitlement see the purchase at once. The Pair carries the bought
     * package's own product id, which may differ from the requested one.
     */
    private fun handlePurchaseSuccess(
        onResult: (Result<Pair<String, CustomerInfo>>) -> Unit,
        packageToPurchase: Package,
        storeTransaction: StoreTransaction?,
        customerInfo: CustomerInfo
    ) {
        cachedCustomerInfo = customerInfo
        onResult(Result.success(Pair(packageToPurchase.product.id, customerInfo)))
    }

    /**
     * A fetch error is passed on unchanged; only a success goes on to matching.
     */
    private fun onOfferingsForPurchase(
        productId: String,
        activity: Activity,
        onResult: (Result<Pair<String, CustomerInfo>>) -> Unit,
        offeringsResult: Result<Offerings>
    ) {
        val offeringsError = offeringsResult.exceptionOrNull()
        if (offeringsError == null) {
            purchaseMatchingPackage(productId, activity, onResult, offeringsResult.getOrNull())
        } else {
            onResult(Result.failure(offeringsError))
        }
    }

    private fun onRestoreError(onResult: (Result<CustomerInfo>) -> Unit, error: PurchasesError) {
        onResult(Result.failure(Exception(error.message)))
    }

    /**
     * Caches the restored info so hasProEntitlement reflects restored entitlements.
     */
    private fun onRestoreSuccess(onResult: (Result<CustomerInfo>) -> Unit, customerInfo: CustomerInfo) {
        cachedCustomerInfo = customerInfo
        onResult(Result.success(customerInfo))
    }
}
