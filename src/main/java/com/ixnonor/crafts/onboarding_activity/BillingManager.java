/*
 * Sells and restores two one-time Google Play products, keyed as "removeAds" and "assistant", and
 * records what the user owns in SharedPreferences. checkPremium and fetchPrice each build a new
 * BillingClient with this object as its purchase listener and connect it. On a successful
 * connection, checkPremium restores owned purchases and then launches the purchase flow.
 * fetchPrice instead queries the price and then restores owned purchases. Purchases reach
 * handlePurchase along two paths: the owned-purchase query in refreshPurchases, and
 * onPurchasesUpdated after a billing flow. Both paths match the purchase against SKU strings from
 * resources. handlePurchase acknowledges the purchase, sets entitlement flags, logs Firebase
 * Analytics events and may show a one-time dialog on the UI thread.
 */
package com.ixnonor.crafts.onboarding_activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.google.common.collect.ImmutableList;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixnonor.crafts.activity.SplashScreen;

import java.util.List;

import app.purchase.AssistantPopupDialog;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.PurchasesResponseListener;
import jump.rope.training.R;

/**
 * Every BillingClient built here reports purchase results back to this instance, because both
 * connect methods pass this as the listener.
 */
public class BillingManager implements PurchasesUpdatedListener {
    /**
     * Replaced by each checkPremium or fetchPrice call, so queryPurchaseDetails, checkOwnedItem
     * and handlePurchase always work on the most recently built client, not on the one passed to
     * refreshPurchases.
     */
    private BillingClient billingClient;
    public Context context;
    public Activity activity;
    /**
     * Set true by a successful setup in checkPremium and by an OK purchase result.
     * onPurchasesUpdated clears it on cancel, so showDismissNotify is set only once per connected
     * session.
     */
    boolean connected;
    /**
     * Preferences file named after the package. It stays null when the constructor gets a null
     * context, and almost every method writes through it.
     */
    SharedPreferences prefs;
    /**
     * Rebuilt for each PURCHASED purchase; it only logs the acknowledge result and never retries.
     */
    AcknowledgePurchaseResponseListener acknowledgeListener;
    int source;
    /**
     * Kept from the most recent checkPremium call that passed a non-null value. Passing null later
     * does not clear it.
     */
    RemoveAdsDialog.DismissListener dismissListener = null;
    /**
     * Handed to AfterAdsDialog together with dismissListener when the remove-ads popup is shown.
     */
    RemoveAdsDialog premiumHelper = null;

    /**
     * The constructor does not connect; a connection is made only by checkPremium or fetchPrice.
     */
    public BillingManager(Context context, Activity activity, int source) {
        this.source = source;
        this.context = context;
        this.activity = activity;
        this.connected = false;
        // onPurchasesUpdated reopens this same file by package name to read the language.
        if (context != null) {
            prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        }
    }


    /**
     * Purchase entry point. It connects a fresh client, and on OK setup it restores owned
     * purchases and then asks checkOwnedItem to launch the flow for productId. Both calls only
     * start asynchronous queries, so the order in which their callbacks arrive is not fixed by
     * this method.
     */
    public void checkPremium(Context context, String productId, String productKey, RemoveAdsDialog.DismissListener dismissListener, RemoveAdsDialog premiumHelper) {
        try {
            // Listeners are only overwritten when supplied, so a call with null arguments keeps
            // the ones given earlier.
            if(dismissListener != null){
                this.dismissListener = dismissListener;
            }
            if(premiumHelper != null){
                this.premiumHelper = premiumHelper;
            }
            Log.e("newCheckPremium", " call iap called ");

            // Pending support for one-time products is enabled so that PENDING purchases can be
            // delivered and reach the PENDING branch in handlePurchase.
            billingClient = BillingClient.newBuilder(context)
                    .setListener(this)
                    .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                    .build();

            // onBillingServiceDisconnected does nothing: there is no reconnect, and connected is
            // not reset.
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    // On any non-OK setup code nothing further happens: no restore, no purchase
                    // flow and no listener callback.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        connected = true;
                        try {
                            // Restore is started before the purchase flow so that an already owned
                            // product is granted from Play's owned list as well.
                            refreshPurchases(context, productKey, billingClient);
                            checkOwnedItem(productId, productKey);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Method to fetch price
    public void fetchPrice(Context context, String productKey, String productId, PriceListener priceListener) {
        // fetchPrice replaces the shared billingClient field with a new client. On OK setup it
        // starts the price query and then the restore, each in its own try so that a failure in
        // one still lets the other run.
        Log.e("newCheckPremium", " get price called ");
        billingClient = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases(
                PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
               try {
                   if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                       try {
                           queryPurchaseDetails(productId, priceListener, productKey);
                       } catch (Exception e) {
                           e.printStackTrace();
                       }
                       try {
                           refreshPurchases(context, productKey, billingClient);
                       } catch (Exception e) {
                           e.printStackTrace();
                       }
                   }
               }catch (Exception e){
                   e.printStackTrace();
               }
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });

    }

    /**
     * The query is only started when productId is not blank and the client is ready; otherwise
     * priceListener is never called. A null productId throws, and the outer catch swallows it. The
     * result is cached in prefs and delivered once for each product details entry returned.
     */
    public void queryPurchaseDetails(String productId, PriceListener priceListener, String productKey) {
        Log.e("newCheckPremium", " get purchase details called ");
        try {
            if (!productId.trim().isEmpty() && billingClient.isReady()) {
                ImmutableList<QueryProductDetailsParams.Product> productList = ImmutableList.of(
                        QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(productId)
                                .setProductType(BillingClient.ProductType.INAPP)
                                .build());
                QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();
                billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult productDetailsResult, QueryProductDetailsResult detailsResult) {
                        try {
                            // Non-OK responses return silently without calling priceListener.
                            if (productDetailsResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                return;
                            }
                            List<ProductDetails> productDetailsList = detailsResult.getProductDetailsList();
                            if (productDetailsList == null) {
                                return;
                            }
                            for (ProductDetails productDetails : productDetailsList) {
                                if (productDetails == null) {
                                    continue;
                                }
                                // Stays empty for keys other than "removeAds" or "assistant" and
                                // for products without a one-time offer, so the listener then
                                // receives "".
                                String formattedPrice = "";

                                // The micros value is the price times 1,000,000. For example, a
                                // price of 1.99 is stored as "1990000" next to the localized
                                // formatted string.
                                if ("removeAds".equals(productKey)) {
                                    try {
                                        if (productDetails.getOneTimePurchaseOfferDetails() != null) {
                                            ProductDetails.OneTimePurchaseOfferDetails offerDetails = productDetails.getOneTimePurchaseOfferDetails();
                                            String price = offerDetails.getFormattedPrice();
                                            formattedPrice = price;
                                            Log.d("billingthdarad", productKey + " ,price: " + price);
                                            Log.d("billingthdarad", productKey + " ,macro price: " + offerDetails.getPriceAmountMicros());
                                            // formattedPrice is set before the writes. If prefs is
                                            // null, the inner catch logs the error and the
                                            // listener still receives the price.
                                            prefs.edit().putString("removeAdsPrice", price).apply();
                                            prefs.edit().putString("removeAdsMacroPrice", String.valueOf(offerDetails.getPriceAmountMicros())).apply();
                                        }
                                    } catch (Exception e) {
                                        Log.d("billingthdarad", "removeAds crash: " + e.getMessage());
                                    }
                                } else if ("assistant".equals(productKey)) {
                                    try {
                                        if (productDetails.getOneTimePurchaseOfferDetails() != null) {
                                            ProductDetails.OneTimePurchaseOfferDetails offerDetails = productDetails.getOneTimePurchaseOfferDetails();
                                            String price = offerDetails.getFormattedPrice();
                                            formattedPrice = price;
                                            Log.d("billingassistant", productKey + " ,price: " + price);
                                            Log.d("billingassistant", productKey + " ,macro price: " + offerDetails.getPriceAmountMicros());
                                            prefs.edit().putString("assistantPrice", price).apply();
                                            prefs.edit().putString("assistantMacroPrice", String.valueOf(offerDetails.getPriceAmountMicros())).apply();
                                        }
                                    } catch (Exception e) {
                                        Log.d("billingthdarad", "assistant crash: " + e.getMessage());
                                    }
                                }

                                // Called per details entry. With one productId this is normally
                                // one call, possibly with an empty string.
                                priceListener.onPriceReceived(formattedPrice);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Method to handle purchases
    void handlePurchase(Purchase purchases, String productDetailsId) {
        // handlePurchase grants one purchase for productDetailsId "removeAds" or "assistant". It
        // is called from refreshPurchases for owned items and from onPurchasesUpdated for new
        // ones. This loop only logs each product ID in the purchase.
        for (int k = 0; k < purchases.getProducts().size(); k++) {
            Log.e("newCheckPremium", " onQueryPurchasesResponse purchase.getOrderId(): " + purchases.getProducts().get(k));
        }
        if (productDetailsId.trim().equals("removeAds")) {

        } else if (productDetailsId.trim().equals("assistant")) {

        }

        // Only PURCHASED grants anything. PENDING and other states are only logged and leave prefs
        // untouched.
        if (purchases.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            acknowledgeListener = new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    Log.d("itempurchased", "" + billingResult);
                    Log.d("onAcknowledge", "" + billingResult.getDebugMessage());
                }
            };
            // Restored purchases pass through here on every refresh, so only unacknowledged ones
            // are sent; Play Billing refunds purchases left unacknowledged for three days. The
            // entitlement below is granted whether or not the acknowledge succeeds.
            if (!purchases.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams = null;

                acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchases.getPurchaseToken()).build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgeListener);
            }

            // Remove-ads grants two flags: removeAdsPurchased is set true and showAds is set
            // false. Because this also runs for purchases found by refreshPurchases, the analytics
            // events below are logged on each such refresh too.
            if (productDetailsId.trim().equals("removeAds")) {
                prefs.edit().putBoolean("removeAdsPurchased", true).apply();
                prefs.edit().putBoolean("showAds", false).apply();

                try {
                    if (context != null) {
                        Bundle iap = new Bundle();
                        iap.putString("language", prefs.getString("languageset", "en"));
                        iap.putString("PremiumBuyFrom", "removeAdsCard");
                        iap.putString("currency", prefs.getString("currencyCode", ""));
                        iap.putString("transaction_id", purchases.getOrderId());
                        FirebaseAnalytics.getInstance(context).logEvent("removeAdsPurchased", iap);
                        FirebaseAnalytics.getInstance(context).logEvent("purchase", iap);

                        // total_appload defaults to 1. With a stored value of 3, for example, the
                        // event name becomes "removeAdsBuyCount_3".
                        int cnt = prefs.getInt("total_appload", 1);

                        FirebaseAnalytics.getInstance(context).logEvent("removeAdsBuyCount_" + cnt, iap);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // appOpened is only read here. While it is false, the popup is marked as already
                // shown, so it is suppressed permanently for this purchase path.
                boolean openapp = prefs.getBoolean("appOpened", false);
                if (!openapp) {
                    Log.d("IAPtype", "app not opened ");
                    prefs.edit().putBoolean("adsFinishPopupShown", true).apply();

                } else {
                    Log.d("IAPtype", "app already opened ");
                }

                try {
                    // The dialog appears at most once: the flag checked here is set after a
                    // successful show, or beforehand when appOpened is false.
                    if (!prefs.getBoolean("adsFinishPopupShown", false)) {
                        if (activity != null) {
                            // Posted to the UI thread because the dialog is a view operation, and
                            // this method runs from billing callbacks.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        DisplayMetrics displayMetrics = new DisplayMetrics();
                                        activity.getWindowManager()
                                                .getDefaultDisplay()
                                                .getMetrics(displayMetrics);
                                        // The full display width in pixels is passed to the dialog
                                        // for its own sizing.
                                        int width = displayMetrics.widthPixels;
                                        Dialog alertDialog = new AfterAdsDialog(context, activity, width, dismissListener, premiumHelper);
                                        alertDialog.create();
                                        alertDialog.setCancelable(false);
                                        alertDialog.show();
                                        // The flag is written only after show() returns. If
                                        // creating or showing throws, the flag stays false so a
                                        // later handlePurchase can try again, and dismissListener
                                        // is told to continue instead.
                                        prefs.edit().putBoolean("adsFinishPopupShown", true).apply();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        if (dismissListener != null) {
                                            dismissListener.onDismiss();
                                        }
                                    }
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    Log.d("alerterror", "purchasedjson alert error: " + e.getMessage());
                    e.printStackTrace();
                }
            } else if (productDetailsId.trim().equals("assistant")) {
                // The assistant grant sets only assistantNewPremium; ad flags are left unchanged.
                prefs.edit().putBoolean("assistantNewPremium", true).apply();

                try {
                    if (context != null) {
                        Bundle iap = new Bundle();
                        iap.putString("language", prefs.getString("languageset", "en"));
                        iap.putString("PremiumBuyFrom", "assistantPremiumCard");
                        iap.putString("currency", prefs.getString("currencyCode", ""));
                        iap.putString("transaction_id", purchases.getOrderId());
                        FirebaseAnalytics.getInstance(context).logEvent("assistantPurchased", iap);
                        FirebaseAnalytics.getInstance(context).logEvent("purchase", iap);

                        // Same count suffix as for remove ads, for example "assistantBuyCount_1"
                        // when total_appload was never written.
                        int cnt = prefs.getInt("total_appload", 1);

                        FirebaseAnalytics.getInstance(context).logEvent("assistantBuyCount_" + cnt, iap);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Same suppression rule as remove ads, but with its own assistantPopupShown flag.
                boolean openapp = prefs.getBoolean("appOpened", false);
                if (!openapp) {
                    Log.d("IAPtype", "app not opened ");
                    prefs.edit().putBoolean("assistantPopupShown", true).apply();
                } else {
                    Log.d("IAPtype", "app already opened ");
                }
                try {
                    // Unlike the remove-ads popup, a failure here does not notify dismissListener.
                    if (!prefs.getBoolean("assistantPopupShown", false)) {
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        DisplayMetrics displayMetrics = new DisplayMetrics();
                                        activity.getWindowManager()
                                                .getDefaultDisplay()
                                                .getMetrics(displayMetrics);
                                        int width = displayMetrics.widthPixels;
                                        Dialog alertDialog = new AssistantPopupDialog(context, activity, width);
                                        alertDialog.create();
                                        alertDialog.setCancelable(false);
                                        alertDialog.show();
                                        // Written after show(), so a failed show leaves the popup
                                        // eligible for the next grant.
                                        prefs.edit().putBoolean("assistantPopupShown", true).apply();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    Log.d("alerterror", "purchasedjson alert error: " + e.getMessage());
                    e.printStackTrace();
                }
            }
            else if (productDetailsId.trim().equals("removeAds")) {
                Log.d("removeAds", "in remove ads");
            } else if (productDetailsId.trim().equals("assistant")) {
                Log.d("assistant", "in remove ads");
            } else {

                prefs.edit().putBoolean("appOpened", true).apply();
                Log.d("appppurchased", "yes it is after " + prefs.getBoolean("appOpened", false));
                if (context != null) {
                    Intent intent = new Intent(context, SplashScreen.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                    activity.finish();
                }
            }
            // Logged for each PURCHASED purchase once its branch has run.
            Log.d("purchased", "success");

        } else if (purchases.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            // A pending purchase grants nothing now. Its completion arrives later through
            // onPurchasesUpdated or the next refreshPurchases.
            Log.d("monthlySubedaab", "onemonth ");
        } else {
            Log.d("purchasedListepmty", "else ");
        }
    }


    // Method to check owned items
    public void checkOwnedItem(String productId, String productKey) {
        // checkOwnedItem starts the purchase flow for productId. It first resets showDismissNotify
        // so that only a cancel after this attempt can set it again in onPurchasesUpdated.
        try {
            prefs.edit().putBoolean("showDismissNotify", false).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The client must be ready, as it is when checkPremium calls this after an OK setup.
            // Otherwise nothing is queried and no flow is launched.
            if (billingClient.isReady()) {
                ImmutableList<QueryProductDetailsParams.Product> productList = ImmutableList.of(
                        QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(productId)
                                .setProductType(BillingClient.ProductType.INAPP)
                                .build());
                QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();
                billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult querryProductDetailsResult) {
                        try {
                            // Non-OK responses leave the method without launching anything.
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                List<ProductDetails> productDetailsList = querryProductDetailsResult.getProductDetailsList();
                                if (productDetailsList == null) {
                                    return;
                                }
                                for (ProductDetails productDetails : productDetailsList) {
                                    if (productDetails == null) {
                                        continue;
                                    }
                                    String productDetailsId = productDetails.getProductId();
                                    ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = null;
                                    // The three one-time keys pass the product details alone. Any
                                    // other key is treated as a subscription and needs the first
                                    // offer token.
                                    if ("lifetime".equals(productKey) || "removeAds".equals(productKey) || "assistant".equals(productKey)) {
                                        productDetailsParamsList = ImmutableList.of(
                                                BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).build());
                                    } else {
                                        String offerToken = null;
                                        if (productDetails.getSubscriptionOfferDetails() != null) {
                                            if (!productDetails.getSubscriptionOfferDetails().isEmpty()) {
                                                offerToken = productDetails.getSubscriptionOfferDetails().get(0).getOfferToken();
                                            }
                                        }
                                        // A subscription-style product with no offers is skipped,
                                        // so no flow is launched for it.
                                        if (offerToken == null) {
                                            continue;
                                        }
                                        productDetailsParamsList = ImmutableList.of(
                                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                                        .setProductDetails(productDetails)
                                                        .setOfferToken(offerToken)
                                                        .build());
                                    }
                                    // The flow is launched only for the exact requested product
                                    // ID, and only with an activity to host it. Its outcome comes
                                    // back through onPurchasesUpdated.
                                    if (productId.equals(productDetailsId)) {
                                        if (activity != null) {
                                            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                                    .setProductDetailsParamsList(productDetailsParamsList)
                                                    .build();
                                            billingClient.launchBillingFlow(activity, billingFlowParams);
                                        }

                                        try {
                                            // Set true the first time a matching product is found,
                                            // regardless of whether the flow launches or the user
                                            // buys.
                                            boolean isFirst = prefs.getBoolean("NotBuyLastPageIntro", false);
                                            if (!isFirst) {
                                                prefs.edit().putBoolean("NotBuyLastPageIntro", true).apply();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Method to refresh purchases
    public void refreshPurchases(Context context, String productKey, BillingClient billingClient) {

        // refreshPurchases restores entitlement from Play's list of owned one-time purchases,
        // using the client passed in rather than the field. Only the "removeAds" and "assistant"
        // keys trigger a query; any other or null key does nothing. This log line reads prefs
        // outside the try.
        Log.d("nomoresubscirption", "iapname: " + productKey + " , " + prefs.getBoolean("purchased", false) + " " + prefs.getBoolean("monthlySubscribed", false) + " " + prefs.getBoolean("sixMonthSubscribed", false) + " " + prefs.getBoolean("ConsumablePremiumFullApp", false));


        Log.e("newCheckPremium", " refresh purchase list called ");
        try {
            // The key is trimmed, so " removeAds " also matches.
            if (productKey != null && productKey.trim().equals("removeAds")) {
                billingClient.queryPurchasesAsync(
                        QueryPurchasesParams.newBuilder()
                                .setProductType(BillingClient.ProductType.INAPP)
                                .build(),
                        new PurchasesResponseListener() {
                            @Override
                            public void onQueryPurchasesResponse(
                                    BillingResult billingResult,
                                    List<Purchase> purchases) {
                                try {
                                    // An empty owned list clears removeAdsPurchased, for example
                                    // after a refund, unless the response was
                                    // SERVICE_DISCONNECTED. In that case the empty list does not
                                    // mean "not owned" and the flag is kept. showAds is not
                                    // restored here.
                                    if (purchases.isEmpty()) {
                                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
                                            prefs.edit().putBoolean("removeAdsPurchased", false).apply();
                                        }
                                    }

                                    Log.d("removeAds", "purchase size: " + purchases.size());
                                    Log.d("removeAds", "removeAdsPurchased size: " + purchases.size() + " ,response code: " + billingResult.getResponseCode());

                                    for (Purchase queryPurchase : purchases) {
                                        // Matching checks only the first product ID of each
                                        // purchase, and checks whether it contains the resource
                                        // SKU string rather than equals it.
                                        if (queryPurchase.getProducts().get(0).contains(context.getString(R.string.remove_ads_sku))) {
                                            handlePurchase(queryPurchase, "removeAds");
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        });
            } else if (productKey != null && productKey.trim().equals("assistant")) {
                billingClient.queryPurchasesAsync(
                        QueryPurchasesParams.newBuilder()
                                .setProductType(BillingClient.ProductType.INAPP)
                                .build(),
                        new PurchasesResponseListener() {
                            @Override
                            public void onQueryPurchasesResponse(
                                    BillingResult billingResult,
                                    List<Purchase> purchases) {
                                try {
                                    // The assistant path has no clearing step, so
                                    // assistantNewPremium stays true even when the owned list
                                    // comes back empty.
                                    for (Purchase queryPurchase : purchases) {
                                        if (queryPurchase.getProducts().get(0).contains(context.getString(R.string.premium_assistant_sku))) {
                                            handlePurchase(queryPurchase, "assistant");
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The billing library calls this with the result of launchBillingFlow and with purchases
     * updated outside the app. Each purchase is routed to handlePurchase by SKU, and the response
     * code then drives cancel handling.
     */
    @Override
    public void onPurchasesUpdated(BillingResult purchaseResult, List<Purchase> purchases) {
        try {
            Log.e("newCheckPremium", " on purchase updated called ");
            // The purchase list can be null, for example on cancel or error, so routing is skipped
            // and only the response code below is used.
            if (purchases != null) {
                for (Purchase purchase : purchases) {
                    if (context != null) {

                        // The two checks are independent. A first product ID containing both SKU
                        // strings would be handled under both keys, while one containing neither
                        // is ignored.
                        if (purchase.getProducts().get(0).contains(context.getResources().getString(R.string.remove_ads_sku))) {
                            handlePurchase(purchase, "removeAds");
                        }
                        if (purchase.getProducts().get(0).contains(context.getResources().getString(R.string.premium_assistant_sku))) {
                            handlePurchase(purchase, "assistant");
                        }

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // A user cancel logs an analytics event, lets the caller continue through
            // dismissListener, and may flag the dismissal for later use.
            if (purchaseResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                try {
                    if (context != null) {
                        Bundle iap = new Bundle();
                        iap.putString("language", context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                        iap.putString("app_id", context.getPackageName());
                        // PremiumBuyFrom falls back to "onBoardingPageFirstOpen" when no source
                        // has been stored.
                        iap.putString("PremiumBuyFrom", prefs.getString("PremiumBuyFrom", "onBoardingPageFirstOpen"));
                        FirebaseAnalytics.getInstance(context).logEvent("UserCanceledPremium", iap);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
                // For example, after an OK setup connected is true, so the first cancel sets
                // showDismissNotify and clears connected. A second cancel without a new setup or
                // OK result leaves the flag alone, and checkOwnedItem resets it to false on the
                // next attempt.
                if (connected) {
                    connected = false;
                    try {
                        prefs.edit().putBoolean("showDismissNotify", true).apply();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (purchaseResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                // An OK result re-arms connected, so a later cancel sets showDismissNotify again.
                connected = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the localized formatted price, or an empty string, once for each product details
     * entry returned by queryPurchaseDetails.
     */
    public interface PriceListener {
        void onPriceReceived(String price);
    }

}
