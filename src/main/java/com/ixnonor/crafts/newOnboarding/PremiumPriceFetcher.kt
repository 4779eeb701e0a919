/*
 * Builds a Play Billing client, connects it and, once setup succeeds, queries the details of one
 * product and turns its pricing into a delimited string passed to a PriceListener.
 * fetchPremiumPrices creates the client and starts the connection. The setup callback calls
 * queryPriceDetails, whose asynchronous result goes to handleProductDetails, which formats the
 * price according to the plan name. The billingClient field links these steps and is replaced on
 * every fetchPremiumPrices call. Purchase updates from the client arrive at onPurchasesUpdated,
 * which logs the outcome.
 */
package com.ixnonor.crafts.newOnboarding

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryProductDetailsResult
import java.io.IOException
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.PurchasesUpdatedListener
import org.json.JSONException

/**
 * Registers itself as the purchase observer through setListener(this) when the client is built, so
 * onPurchasesUpdated receives that client's purchase updates.
 */
class PremiumPriceFetcher(
    private val mContext: Context,
    private val sharedPreferences: SharedPreferences
) : PurchasesUpdatedListener {

    /**
     * Assigned in fetchPremiumPrices before the connection starts, so it is initialized by the
     * time the setup callback reaches queryPriceDetails.
     */
    private lateinit var billingClient: BillingClient

    /**
     * Receives one formatted price string per product, in the format chosen by the plan name in
     * handleProductDetails. An IOException or JSONException thrown from onPriceLoaded is caught by
     * the outer catch in handleProductDetails, which also stops the loop over any remaining
     * products.
     */
    interface PriceListener {
        @Throws(IOException::class, JSONException::class)
        fun onPriceLoaded(price: String)
    }

    /**
     * The client is built from the context argument. premiumSku is the product id that is queried,
     * and iapName chooses both the product type and the price string format.
     */
    fun fetchPremiumPrices(
        context: Context,
        iapName: String,
        premiumSku: String,
        priceListener: PriceListener
    ) {
        // Initialize BillingClient right away
        billingClient = BillingClient.newBuilder(context)
            .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
            .setListener(this)
            .build()

        // Start connection immediately
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // Prices are queried only when responseCode is 0. For any other value the listener is never
                // called.
                if (billingResult.responseCode == 0) {
                    // Exceptions thrown while building or sending the query are printed and
                    // dropped, and the listener is not called.
                    try {
                        queryPriceDetails(premiumSku, iapName, priceListener)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            // A disconnect is only logged and no reconnection is attempted here, so a new query
            // needs another fetchPremiumPrices call.
            override fun onBillingServiceDisconnected() {
                Log.d("NewGetPremium", "Billing service disconnected.")
            }
        })
    }

    companion object {
        /**
         * Returns without calling the listener when responseCode is nonzero or the list is null. Otherwise
         * the listener is called once per product, even if the price stays empty.
         */
        private fun handleProductDetails(
            iapName: String,
            listener: PriceListener,
            billingResult: BillingResult,
            queryProductDetailsResult: QueryProductDetailsResult
        ) {
            try {
                if (billingResult.responseCode != 0) return
                val productDetailsList = queryProductDetailsResult.productDetailsList ?: return
                for (productDetails in productDetailsList) {
                    // Stays empty when the plan name matches no branch, when the branch finds no
                    // offer details, or when the branch throws; the listener still receives "".
                    var price = ""
                    // The price string format depends on the plan type
                    when (iapName.trim()) {
                        "lifetime" -> {
                            try {
                                // For a one-time product, formattedPrice "$9.99" with currency
                                // "USD" gives "$9.99||USD".
                                productDetails.oneTimePurchaseOfferDetails?.let {
                                    price = "${it.formattedPrice}||${it.priceCurrencyCode}"
                                }
                            } catch (e: Exception) {
                                Log.d("billingthdarad", "lifetime crash: ${e.message}")
                                e.printStackTrace()
                            }
                        }
                        "6month" -> {
                            try {
                                val offers = productDetails.subscriptionOfferDetails
                                if (offers != null) {
                                    // Indexing offers[0] throws on an empty offer list; the catch
                                    // below logs it and the price stays "".
                                    val phase1 = offers[0].pricingPhases.pricingPhaseList[0]
                                    if (offers.size > 1) {
                                        val phase2 = offers[1].pricingPhases.pricingPhaseList[0]
                                        // With two offers, the second offer's first phase supplies
                                        // formattedPrice and the last billingPeriod, and the first offer supplies the
                                        // middle billingPeriod. Values A, B and C give "Ac;cBc;cC".
                                        price = "${phase2.formattedPrice}c;c${phase1.billingPeriod}c;c${phase2.billingPeriod}"
                                    } else {
                                        // With a single offer, formattedPrice "$4.99" and
                                        // billingPeriod "P6M" give "$4.99c;cP6M".
                                        price = "${phase1.formattedPrice}c;c${phase1.billingPeriod}"
                                    }
                                }
                            } catch (e: Exception) {
                                Log.d("billingthdarad", "6month crash: ${e.message}")
                                e.printStackTrace()
                            }
                        }
                        "monthly" -> {
                            try {
                                val offers = productDetails.subscriptionOfferDetails
                                if (offers != null) {
                                    // With more than one offer, the second offer's first phase is
                                    // used; otherwise the first offer's is used. For example,
                                    // "$1.99" and "USD" give "$1.99b;bUSD".
                                    val phase = if (offers.size > 1)
                                        offers[1].pricingPhases.pricingPhaseList[0]
                                    else
                                        offers[0].pricingPhases.pricingPhaseList[0]
                                    price = "${phase.formattedPrice}b;b${phase.priceCurrencyCode}"
                                }
                            } catch (e: Exception) {
                                Log.d("billingthdarad", "monthly crash: ${e.message}")
                                e.printStackTrace()
                            }
                        }
                        "sixmonthIntro" -> {
                            try {
                                val offers = productDetails.subscriptionOfferDetails
                                if (offers != null) {
                                    val phase = if (offers.size > 1)
                                        offers[1].pricingPhases.pricingPhaseList[0]
                                    else
                                        offers[0].pricingPhases.pricingPhaseList[0]
                                    // Gives three colon-separated fields, so "$2.99", 2990000
                                    // micros and "P6M" give "$2.99:2990000:P6M".
                                    price = "${phase.formattedPrice}:${phase.priceAmountMicros}:${phase.billingPeriod}"
                                }
                            } catch (e: Exception) {
                                Log.d("billingthdarad", "intro crash: ${e.message}")
                                e.printStackTrace()
                            }
                        }
                    }
                    // This call is inside the outer try, so an exception thrown by the listener
                    // ends the loop over products.
                    listener.onPriceLoaded(price)
                    Log.d("billingthdarad", "$iapName ,get premium prices : $price")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun queryPriceDetails(productId: String, iapName: String, listener: PriceListener) {
        // When isReady is false nothing is queried and the listener is never called.
        if (billingClient.isReady) {
            // "lifetime" is queried as a one-time product ("inapp") and every other plan name as a
            // subscription ("subs"). This matches the branches in handleProductDetails, which read
            // one-time offer details only for "lifetime".
            val productType = if (iapName.trim() == "lifetime") "inapp" else "subs"

            val productList = listOf(
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType(productType)
                    .build()
            )

            val params = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build()

            // The callback runs asynchronously. handleProductDetails lives in the companion
            // object, so it works only from the arguments passed to it and not from this
            // instance's state.
            billingClient.queryProductDetailsAsync(params) { billingResult, queryProductDetailsResult ->
                handleProductDetails(iapName, listener, billingResult, queryProductDetailsResult)
            }
        }
    }


    override fun onPurchasesUpdated(billingResult: BillingResult, list: List<Purchase>?) {
        // In BillingClient's response codes, 0 means OK and 1 means the user canceled.
        if (billingResult.responseCode == 0 && list != null) {
            Log.d("NewGetPremium", "Purchases Updated: ${list.size} items")
            for (purchase in list) {
                purchase.products.size
            }
        } else if (billingResult.responseCode == 1) {
            Log.d("NewGetPremium", "Purchases canceled")
        } else {
            Log.d("NewGetPremium", "Error during purchase update: ${billingResult.debugMessage}")
        }
    }
}
