/*
 * Wraps the Play Billing client for the onboarding pages: each public call opens a fresh
 * connection, runs its query once setup succeeds and reports through a callback or preferences. A
 * purchase finishes at once when the wanted product is already owned or restored. Otherwise it
 * goes through the billing sheet and comes back in onPurchasesUpdated. Both paths end in
 * handlePurchase, which acknowledges the purchase, sets the plan flag chosen by purchaseIapName,
 * logs it and restarts the app at SplashScreen.
 */
package com.ixnonor.crafts.onboarding_activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.common.collect.ImmutableList;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixnonor.crafts.activity.SplashScreen;

import java.util.ArrayList;
import java.util.List;

/**
 * Play Billing subscriptions and lifetime: prices in the formats the onboarding pages take, and the purchase of a
 * plan ("lifetime", "monthly", "6month"). Only a purchase Play reports as PURCHASED sets the plan's flag.
 */
public class BillingPremiumChecker implements PurchasesUpdatedListener {
    private final Context context;
    private final Activity activity;
    private final SharedPreferences prefs;
    /**
     * Always the client of the latest connect call, since only connect assigns it;
     * onPurchasesUpdated hands purchases to this one.
     */
    private BillingClient billingClient;
    /**
     * Set before the billing flow so the later asynchronous purchase callback knows which product
     * to accept and which flag to set. startBillingConnection sets both; restorePurchases also
     * sets purchaseIapName.
     */
    private String purchaseSku = "";
    private String purchaseIapName = "";

    public interface PriceCallback {
        void onPriceReceived(String price);
    }

    public BillingPremiumChecker(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
        this.prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    private interface ClientAction {
        void run(BillingClient client);
    }

    private void connect(Context ctx, ClientAction onReady) {
        // A new client is built on every call and replaces the field, with pending one-time
        // purchases accepted.
        billingClient = BillingClient.newBuilder(ctx).setListener(this)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()).build();
        // The local copy keeps this call's client for the setup callback even if a later connect
        // replaces the field.
        BillingClient client = billingClient;
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // On any setup result other than OK the action never runs, so its callback is
                // never called.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    try {
                        onReady.run(client);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    private void queryProduct(BillingClient client, String productId, String productType, ProductDetailsAction action) {
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(ImmutableList.of(
                QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(productType).build())).build();
        // A failed query or a null list ends silently. Otherwise the action runs once per returned
        // product, and an exception in one is printed without stopping the rest.
        client.queryProductDetailsAsync(params, (billingResult, result) -> {
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || result.getProductDetailsList() == null) {
                return;
            }
            for (ProductDetails details : result.getProductDetailsList()) {
                try {
                    action.run(details);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private interface ProductDetailsAction {
        void run(ProductDetails details);
    }

    private static String productType(String iapName) {
        // The name is trimmed before comparing. Every name other than lifetime, including
        // sixmonthIntroAll, is treated as a subscription.
        return "lifetime".equals(iapName.trim()) ? BillingClient.ProductType.INAPP : BillingClient.ProductType.SUBS;
    }

    /**
     * lifetime: "price||currency code"; monthly and 6month: "price b;b micros c;c period" plus "c;c trial" when an offer has
     * a free phase; sixmonthIntroAll: "price:micros" of the first paid phase, also kept in 6monthIntroprice,
     * 6monthprice and sixmonth_period.
     */
    public void fetchProductPrice(Context ctx, String iapName, String productId, PriceCallback callback) {
        connect(ctx, client -> queryProduct(client, productId, productType(iapName), details -> {
            String price = "";
            if ("lifetime".equals(iapName.trim())) {
                ProductDetails.OneTimePurchaseOfferDetails offer = details.getOneTimePurchaseOfferDetails();
                if (offer != null) {
                    price = offer.getFormattedPrice() + "||" + offer.getPriceCurrencyCode();
                }
            } else {
                List<ProductDetails.SubscriptionOfferDetails> offers = details.getSubscriptionOfferDetails();
                if (offers == null || offers.isEmpty()) {
                    // A subscription with no offers gives no callback at all.
                    return;
                }
                // Scans every phase of every offer in order. The first free phase becomes trial,
                // the first paid phase becomes intro, and the last paid phase seen becomes full,
                // so intro is set whenever full is.
                ProductDetails.PricingPhase intro = null, full = null, trial = null;
                for (ProductDetails.SubscriptionOfferDetails offer : offers) {
                    for (ProductDetails.PricingPhase phase : offer.getPricingPhases().getPricingPhaseList()) {
                        if (phase.getPriceAmountMicros() == 0) {
                            if (trial == null) trial = phase;
                        } else {
                            if (intro == null) intro = phase;
                            full = phase;
                        }
                    }
                }
                // Offers made only of free phases give no callback.
                if (full == null) {
                    return;
                }
                if ("sixmonthIntroAll".equals(iapName.trim())) {
                    // Take an intro phase of $1.99 (1990000 micros) billed P6M and a full phase of
                    // $9.99. The callback gets "$1.99:1990000", 6monthprice becomes
                    // "$9.99:9990000" and sixmonth_period becomes P6M.
                    price = intro.getFormattedPrice() + ":" + intro.getPriceAmountMicros();
                    prefs.edit().putString("6monthIntroprice", price)
                            .putString("6monthprice", full.getFormattedPrice() + ":" + full.getPriceAmountMicros())
                            .putString("sixmonth_period", intro.getBillingPeriod()).apply();
                } else {
                    // A full phase of $9.99 (9990000 micros) over P1M yields
                    // "$9.99b;b9990000c;cP1M". A free P1W phase then adds "c;cP1W". The separators
                    // here carry no spaces.
                    price = full.getFormattedPrice() + "b;b" + full.getPriceAmountMicros() + "c;c" + full.getBillingPeriod();
                    if (trial != null) {
                        price += "c;c" + trial.getBillingPeriod();
                    }
                }
            }
            callback.onPriceReceived(price);
        }));
    }

    /** Buys the plan iapName ("lifetime", "monthly", "6month") with product sku; an owned one is restored instead. */
    public void startBillingConnection(Context ctx, String sku, String iapName) {
        // Stored before connecting, because onPurchasesUpdated, called later by the billing
        // library, matches and flags against these values.
        purchaseSku = sku;
        purchaseIapName = iapName;
        connect(ctx, client -> {
            client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(productType(iapName)).build(),
                    (billingResult, purchases) -> {
                        for (Purchase purchase : purchases) {
                            // An owned, completed purchase of this sku is handled as a restore: it
                            // is flagged at once and no billing sheet opens.
                            if (purchase.getProducts().contains(sku) && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                handlePurchase(client, purchase);
                                return;
                            }
                        }
                        // Otherwise the sku is looked up, and the billing sheet is launched for
                        // the product returned.
                        queryProduct(client, sku, productType(iapName), details -> launch(client, details));
                    });
        });
    }

    /** Restores an owned plan (subscription or lifetime product); onNone runs when nothing is owned. */
    public void restorePurchases(Context ctx, Runnable onNone) {
        connect(ctx, client -> {
            // Subscriptions and one-time products are queried one after the other, the second
            // inside the first's callback, so both lists are in hand before checking.
            client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                    (subsResult, subs) -> client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                            (inappResult, inapps) -> {
                                List<Purchase> owned = new ArrayList<>(subs);
                                owned.addAll(inapps);
                                // Among one-time products, only the one matching this stored
                                // lifetime id counts, or the default id when none is stored; other
                                // one-time purchases are skipped.
                                String lifetimeId = prefs.getString("lifeTime_premiumId", "rstream_premium__iap_ios4");
                                for (Purchase purchase : owned) {
                                    // Only the first product id of each purchase is compared.
                                    String product = purchase.getProducts().get(0);
                                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                                            && (subs.contains(purchase) || product.equals(lifetimeId))) {
                                        // A one-time purchase is lifetime, and a subscription
                                        // whose id contains monthly is monthly. Any other
                                        // subscription, such as 6month_premium_ios4, is 6month.
                                        purchaseIapName = !subs.contains(purchase) ? "lifetime" : product.contains("monthly") ? "monthly" : "6month";
                                        handlePurchase(client, purchase);
                                        return;
                                    }
                                }
                                // Reached only when no completed purchase qualifies; if the
                                // connection fails, neither this nor handlePurchase runs.
                                onNone.run();
                            }));
        });
    }

    private void launch(BillingClient client, ProductDetails details) {
        BillingFlowParams.ProductDetailsParams.Builder params = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details);
        // A subscription is bought with its first offer's token; a lifetime product has no
        // subscription offers and needs none.
        if (details.getSubscriptionOfferDetails() != null && !details.getSubscriptionOfferDetails().isEmpty()) {
            params.setOfferToken(details.getSubscriptionOfferDetails().get(0).getOfferToken());
        }
        // Without an activity the billing sheet cannot be shown, so nothing is launched.
        if (activity != null) {
            client.launchBillingFlow(activity, BillingFlowParams.newBuilder().setProductDetailsParamsList(ImmutableList.of(params.build())).build());
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                // Only completed purchases of the sku being bought are flagged; pending ones set
                // no flag.
                if (purchase.getProducts().contains(purchaseSku) && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    handlePurchase(billingClient, purchase);
                }
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            Bundle bundle = new Bundle();
            // The cancel event records where the purchase started, defaulting to
            // onBoardingPageFirstOpen when nothing was stored.
            bundle.putString("PremiumBuyFrom", prefs.getString("PremiumBuyFrom", "onBoardingPageFirstOpen"));
            FirebaseAnalytics.getInstance(context).logEvent("UserCanceledPremium", bundle);
        }
    }

    private void handlePurchase(BillingClient client, Purchase purchase) {
        if (!purchase.isAcknowledged()) {
            // An unacknowledged purchase is acknowledged here. The result is only logged, and the
            // flags below are set without waiting for it.
            client.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                    result -> Log.d("onAcknowledge", "" + result.getDebugMessage()));
        }
        // lifetime maps to purchased and monthly to monthlySubscribed. Any other name, including
        // an empty one, maps to sixMonthSubscribed.
        String key = "lifetime".equals(purchaseIapName) ? "purchased" : "monthly".equals(purchaseIapName) ? "monthlySubscribed" : "sixMonthSubscribed";
        prefs.edit().putBoolean(key, true).putBoolean("premiumapp", true).putBoolean("appOpened", true).apply();
        Bundle bundle = new Bundle();
        bundle.putString("transaction_id", purchase.getOrderId());
        FirebaseAnalytics.getInstance(context).logEvent("purchase", bundle);
        Intent intent = new Intent(context, SplashScreen.class);
        // NEW_TASK lets the start work from a non-activity context, and CLEAR_TOP drops any
        // activities above an existing SplashScreen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        // The activity given to the constructor is closed, so going back does not return to the
        // purchase page.
        if (activity != null) {
            activity.finish();
        }
    }
}
