// Part of the Play Billing stand-in (see BillingClient.java): the local store it sells from. Not a Play
// Billing class. The catalogue holds the products and prices a query can find; purchases are owned only
// when a test's own call adds one or lets the next purchase flow succeed.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class LocalCatalog {
    private static final Map<String, ProductDetails> products = new LinkedHashMap<>();
    private static final List<Purchase> owned = new ArrayList<>();
    private static boolean nextPurchaseSucceeds;
    private static int tokens;

    static {
        addDefaults();
    }

    private LocalCatalog() {}

    /** The products under the ids the app's code and prefs name by default, so its pages show prices. */
    private static void addDefaults() {
        addInApp("rstream_premium__iap_ios4", "Lifetime", "Premium for life", "$49.99", 49990000, "USD");
        addInApp("new_adsremove_iap_ios4", "Remove ads", "No more ads", "$1.99", 1990000, "USD");
        addInApp("assistant_premium_iap_ios4", "Assistant", "The AI assistant", "$4.99", 4990000, "USD");
        addInApp("article_premium_iap_ios4", "Articles", "All articles for 10 days", "$0.99", 990000, "USD");
        addInApp("unlockappfull_7_iap_ios4", "Full app, 7 days", "Everything for a week", "$2.99", 2990000, "USD");
        addSubscription("monthly_premium_ios4", "Monthly", "Premium monthly", "USD",
                new long[]{9990000}, new String[][]{{"$9.99", "P1M"}});
        addSubscription("6month_premium_ios4", "Six months", "Premium for six months", "USD",
                new long[]{0, 29990000}, new String[][]{{"Free", "P3D"}, {"$29.99", "P6M"}});
        for (String id : new String[]{"6month_premium_introductory", "6month_premium_yearly_annual_india"}) {
            addSubscription(id, "Six months (intro)", "Premium for six months", "USD",
                    new long[]{14990000, 29990000}, new String[][]{{"$14.99", "P6M"}, {"$29.99", "P6M"}});
        }
    }

    /** A one-time product, e.g. addInApp("remove_ads", "Remove ads", "No more ads", "$1.99", 1990000, "USD"). */
    public static synchronized ProductDetails addInApp(String productId, String title, String description,
                                                      String formattedPrice, long priceMicros, String currency) {
        ProductDetails d = new ProductDetails(productId, BillingClient.ProductType.INAPP, title, description,
                new ProductDetails.OneTimePurchaseOfferDetails(formattedPrice, priceMicros, currency), null);
        products.put(productId, d);
        return d;
    }

    /** A subscription with one offer per phase given (each {formattedPrice, ISO-8601 period}), all in one currency. */
    public static synchronized ProductDetails addSubscription(String productId, String title, String description,
                                                             String currency, long[] micros, String[][] offers) {
        List<ProductDetails.SubscriptionOfferDetails> list = new ArrayList<>();
        for (int i = 0; i < offers.length; i++) {
            List<ProductDetails.PricingPhase> phases = new ArrayList<>();
            phases.add(new ProductDetails.PricingPhase(offers[i][0], micros[i], currency, offers[i][1]));
            list.add(new ProductDetails.SubscriptionOfferDetails(productId + ":offer" + i, new ProductDetails.PricingPhases(phases)));
        }
        ProductDetails d = new ProductDetails(productId, BillingClient.ProductType.SUBS, title, description, null, list);
        products.put(productId, d);
        return d;
    }

    public static synchronized List<ProductDetails> getProducts() {
        return new ArrayList<>(products.values());
    }

    /** For a test's own call only: the next purchase flow ends paid instead of cancelled. */
    public static synchronized void setNextPurchaseSucceeds(boolean succeeds) {
        nextPurchaseSucceeds = succeeds;
    }

    /** For a test's own call only: the user owns this product (state PURCHASED, not yet acknowledged). */
    public static synchronized Purchase addOwnedPurchase(String productId, String productType) {
        Purchase p = newPurchase(productId, productType);
        owned.add(p);
        return p;
    }

    /** Back to the default store and a user who owns nothing. */
    public static synchronized void reset() {
        products.clear();
        owned.clear();
        nextPurchaseSucceeds = false;
        addDefaults();
    }

    static synchronized ProductDetails find(String productId, String productType) {
        ProductDetails d = products.get(productId);
        return d != null && d.getProductType().equals(productType) ? d : null;
    }

    static synchronized List<Purchase> ownedPurchases(String productType) {
        List<Purchase> list = new ArrayList<>();
        for (Purchase p : owned) if (p.type.equals(productType)) list.add(p);
        return Collections.unmodifiableList(list);
    }

    static synchronized Purchase completePurchase(ProductDetails details) {
        if (!nextPurchaseSucceeds) return null;
        nextPurchaseSucceeds = false;
        Purchase p = newPurchase(details.getProductId(), details.getProductType());
        owned.add(p);
        return p;
    }

    static synchronized boolean acknowledge(String token) {
        for (int i = 0; i < owned.size(); i++) {
            Purchase p = owned.get(i);
            if (p.getPurchaseToken().equals(token)) {
                owned.set(i, p.withAcknowledged());
                return true;
            }
        }
        return false;
    }

    static synchronized boolean consume(String token) {
        for (Purchase p : owned) {
            if (p.getPurchaseToken().equals(token) && p.type.equals(BillingClient.ProductType.INAPP)) return owned.remove(p);
        }
        return false;
    }

    private static Purchase newPurchase(String productId, String productType) {
        int n = ++tokens;
        try {
            JSONObject json = new JSONObject()
                    .put("orderId", "LOCAL.0000-" + n)
                    .put("productId", productId)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("purchaseToken", "local-token-" + n)
                    .put("acknowledged", false);
            return new Purchase(json.toString(), "", productType);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
