/*
 * Wraps the Play Billing client to sell, price and restore one-time in-app products, and records
 * the results in the package-named SharedPreferences. launchPurchaseFlow and connectAndRestore
 * each build a new BillingClient into the shared field, with this object as its purchase listener,
 * and the rest of their work happens in connection callbacks. Purchases that arrive in
 * onPurchasesUpdated or come from restorePurchases are matched by their first product id against
 * string resources and passed to handlePurchase. handlePurchase logs analytics, appends each new
 * token to a JSON list, stores a purchase date, and then consumes and acknowledges the purchase
 * through the billingClient field. loadProductDetails and handlePurchase both use that field, so
 * they depend on a client that has already connected, which is the case when they are reached
 * through connectAndRestore or the purchase callbacks.
 */
package app.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.common.collect.ImmutableList;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jump.rope.training.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class PurchaseManager implements PurchasesUpdatedListener {
    /**
     * Screen passed to launchBillingFlow and used for the analytics instance in
     * launchPurchaseFlow.
     */
    Activity activity;
    /**
     * Source of the package-named preferences, the product-id string resources and analytics in
     * every method except launchPurchaseFlow's analytics call.
     */
    Context context;
    /**
     * Replaced on each call to launchPurchaseFlow or connectAndRestore; handlePurchase and
     * loadProductDetails use whichever client was built last.
     */
    private BillingClient billingClient;
    /**
     * Reassigned for each purchase in handlePurchase; its callback only logs the result.
     */
    AcknowledgePurchaseResponseListener acknowledgeListener;
    int counter = 0;
    boolean enabled = true;
    boolean active = true;

    public PurchaseManager(Activity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    /**
     * iapType is the Play product id to buy, and iapName is a logical name ("articles" or
     * "fullAppConsumable") that picks the analytics event; other names log nothing but still start
     * the flow.
     */
    public void launchPurchaseFlow(String iapType, String iapName) {
        try {
            Bundle bundle = new Bundle();
            // This reads the "lang" preference, while the other methods here read "languageset";
            // both default to "en".
            bundle.putString("lang", context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("lang", "en"));
            bundle.putString("iapName", iapName);
            if (iapName != null && iapName.trim().equals("articles")) {
                FirebaseAnalytics.getInstance(activity).logEvent("ArticlePremiumBuying", bundle);
            }else if (iapName != null && iapName.trim().equals("fullAppConsumable")) {
                FirebaseAnalytics.getInstance(activity).logEvent("fullAppConsumablePremiumBuying", bundle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // A fresh client is built on each purchase attempt; enabling pending purchases for
            // one-time products is needed before the library will build it.
            billingClient = BillingClient.newBuilder(context)
                    .setListener(this)
                    .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                    .build();
            // The id is copied into a local so the connection callback can build its query from
            // it.
            String productId = iapType;

            Log.d("consumeClient", "iapType : " + iapType);
            Log.d("consumeClient", "iapName : " + iapName);
            billingClient.startConnection(new BillingClientStateListener() {

                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    int responseCode = billingResult.getResponseCode();
                    // Only a successful setup goes on to query the product; any other code, or a
                    // disconnect, ends the attempt silently with no purchase screen.
                    if (responseCode == BillingClient.BillingResponseCode.OK) {
                        ImmutableList<QueryProductDetailsParams.Product> products = ImmutableList.of(
                                QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(BillingClient.ProductType.INAPP).build()
                        );

                        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(products).build();

                        billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
                            @Override
                            public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult productDetails) {
                                try {
                                    // 0 is the OK response code, so the flow is launched only when
                                    // the details query succeeded.
                                    if (billingResult.getResponseCode() == 0) {
                                        List<ProductDetails> list = productDetails.getProductDetailsList();
                                        if (list != null) {
                                            for (ProductDetails productDetails1 : list) {
                                                if (productDetails1 == null) {
                                                    continue;
                                                }
                                                String productId = productDetails1.getProductId();
                                                // Built for every product in the list but used only
                                                // by the one whose id matches iapType below.
                                                ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                                                        ImmutableList.of(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails1).build());
                                                // Only the exact product requested is bought;
                                                // because the query named a single id, the list
                                                // normally holds at most one entry.
                                                if (iapType.equals(productId)) {
                                                    BillingFlowParams billingFlowParams =
                                                            BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList).build();
                                                    // The result of the purchase is not returned here;
                                                    // it reaches onPurchasesUpdated on this object,
                                                    // which was set as the client's listener.
                                                    billingClient.launchBillingFlow(activity, billingFlowParams);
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
                }

                @Override
                public void onBillingServiceDisconnected() {
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Connects a new client and, once setup succeeds, starts both the price lookup and the
     * restore; the two run asynchronously and independently of each other.
     */
    public void connectAndRestore(String iapType, String iapName) {
        try {
            billingClient = BillingClient.newBuilder(context)
                    .setListener(this)
                    .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                    .build();
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    // A null result or a code other than OK skips both steps, so prices and
                    // restores are simply not refreshed.
                    if (billingResult != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        Log.d("consumeClient", "billing responsecode okay ");
                        loadProductDetails(iapType, iapName);
                        // Passes the same client that was just connected, so restorePurchases and
                        // handlePurchase work on one connection.
                        restorePurchases(context, billingClient);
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

    /**
     * Makes two async requests on the connected client: the owned INAPP purchases, used to
     * back-fill missing purchase dates, and the details of product iapType, used to cache its
     * price; iapName picks which preference keys receive that price.
     */
    public void loadProductDetails(String iapType, String iapName) {
        try {
            // Define a list of product IDs to query
            ImmutableList<QueryProductDetailsParams.Product> products = ImmutableList.of(
                    QueryProductDetailsParams.Product.newBuilder().setProductId(iapType).setProductType(BillingClient.ProductType.INAPP).build()
            );

            QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(products).build();

            // Asks for the currently owned one-time purchases; the answer is used only to fill in
            // dates and does not consume, acknowledge or record tokens.
            billingClient.queryPurchasesAsync(
                    QueryPurchasesParams.newBuilder()
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build(),
                    new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {

                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                if (list != null && !list.isEmpty()) {
                                    for (Purchase purchase : list) {
                                        Log.d("consumeClient", "Purchase: " + purchase.getOriginalJson());
                                        try {
                                            JSONObject purchaseObject = new JSONObject(purchase.getOriginalJson());
                                            // The list of product ids is compared by exact match
                                            // against the configured resource ids; the articles
                                            // product is checked first, and the else-if means a
                                            // purchase is dated for only one product.
                                            List<String> productIds = purchase.getProducts();

                                            if (productIds.contains(context.getResources().getString(R.string.premium_articles))) {
                                                // A date is written only when none is stored yet, so
                                                // a date that handlePurchase saved earlier is kept.
                                                if (context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("articlePurchaseDate", "").isEmpty()) {
                                                    long purchaseTime = purchase.getPurchaseTime();
                                                    // Convert purchaseTime to a date format
                                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                                                    // purchaseTime is in epoch milliseconds and is
                                                    // formatted in the device's default time zone and
                                                    // locale, e.g. "2020-01-31 14:05:09".
                                                    String formattedPurchaseDate = sdf.format(new Date(purchaseTime)); // the date the user purchased this article

                                                    context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putString("articlePurchaseDate", formattedPurchaseDate).apply();
                                                }
                                            } else if (productIds.contains(context.getResources().getString(R.string.premium_full_app_consumable))) {
                                                // Follows the same only-if-empty rule as the
                                                // articles branch, under its own key.
                                                if (context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("fullAppConsumablePurchaseDate", "").isEmpty()) {
                                                    long purchaseTime = purchase.getPurchaseTime();
                                                    // Convert purchaseTime to a date format
                                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                                                    String formattedPurchaseDate = sdf.format(new Date(purchaseTime)); // the date the user made this purchase

                                                    context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putString("fullAppConsumablePurchaseDate", formattedPurchaseDate).apply();

                                                    // The raw purchase JSON is logged only when a date
                                                    // was actually written.
                                                    Log.d("consumeDays", "PurchaseFull: " + purchaseObject);

                                                }
                                            }

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }
                    });

            // Runs at the same time as the purchases query above, so the two callbacks can finish
            // in either order; each one writes to different keys.
            billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult productDetailsResult) {
                    try {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            List<ProductDetails> list = productDetailsResult.getProductDetailsList();
                            // A null list ends the callback with nothing stored.
                            if (list == null) return;
                            for (ProductDetails productDetails : list) {
                                if (productDetails == null) continue;
                                // iapName picks the key prefix: "articles", "fullAppConsumable"
                                // and "freezes" each store the formatted price under "<name>Price"
                                // and a JSON summary under "<name>PriceJSON"; any other name
                                // stores nothing.
                                if ("articles".equals(iapName)) {
                                    try {
                                        // Products without a one-time offer (for example,
                                        // subscriptions) are skipped, so their keys keep any
                                        // earlier value.
                                        if (productDetails.getOneTimePurchaseOfferDetails() != null) {
                                            ProductDetails.OneTimePurchaseOfferDetails offerDetails = productDetails.getOneTimePurchaseOfferDetails();
                                            String formattedPrice = offerDetails.getFormattedPrice();
                                            context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putString("articlesPrice", formattedPrice).apply();

                                            // Save the raw data in JSON
                                            JSONObject productJson = new JSONObject();
                                            productJson.put("productId", productDetails.getProductId());
                                            productJson.put("type", productDetails.getProductType());
                                            productJson.put("title", productDetails.getTitle());
                                            productJson.put("name", productDetails.getName());
                                            productJson.put("description", productDetails.getDescription());

                                            productJson.put("price", offerDetails.getFormattedPrice()); // Formatted price for display
                                            // Micros are millionths of the currency unit, so
                                            // 1990000 means 1.99 in the currency given by the next
                                            // field.
                                            productJson.put("price_amount_micros", offerDetails.getPriceAmountMicros()); // Price in micros
                                            productJson.put("price_currency_code", offerDetails.getPriceCurrencyCode()); // Currency code like USD

                                            Log.d("consumeClient", "articles json: " + productJson);
                                            context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putString("articlesPriceJSON", productJson.toString()).apply();
                                        }
                                    } catch (Exception e) {
                                        // An error in one product is logged and the loop moves on
                                        // to the next product.
                                        Log.d("billingthdarad", "articles crash: " + e.getMessage());
                                    }
                                } else if ("fullAppConsumable".equals(iapName)) {
                                    try {
                                        if (productDetails.getOneTimePurchaseOfferDetails() != null) {
                                            ProductDetails.OneTimePurchaseOfferDetails offerDetails = productDetails.getOneTimePurchaseOfferDetails();
                                            String formattedPrice = offerDetails.getFormattedPrice();
                                            // The price is written on its own before the JSON, so
                                            // if building the JSON fails, the plain price is still
                                            // saved.
                                            context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putString("fullAppConsumablePrice", formattedPrice).apply();

                                            // Save the raw data in JSON
                                            JSONObject productJson = new JSONObject();
                                            productJson.put("productId", productDetails.getProductId());
                                            productJson.put("type", productDetails.getProductType());
                                            productJson.put("title", productDetails.getTitle());
                                            productJson.put("name", productDetails.getName());
                                            productJson.put("description", productDetails.getDescription());

                                            productJson.put("price", offerDetails.getFormattedPrice()); // Formatted price for display
                                            productJson.put("price_amount_micros", offerDetails.getPriceAmountMicros()); // Price in micros
                                            productJson.put("price_currency_code", offerDetails.getPriceCurrencyCode()); // Currency code like USD

                                            Log.d("billingclient", "fullAppConsumable json: " + productJson);
                                            // The JSON is stored as a string and has to be parsed
                                            // again with JSONObject by whoever reads it.
                                            context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putString("fullAppConsumablePriceJSON", productJson.toString()).apply();
                                        }
                                    } catch (Exception e) {
                                        Log.d("billingthdarad", "fullAppConsumable crash: " + e.getMessage());
                                    }
                                } else if ("freezes".equals(iapName)) {
                                    try {
                                        if (productDetails.getOneTimePurchaseOfferDetails() != null) {
                                            ProductDetails.OneTimePurchaseOfferDetails offerDetails = productDetails.getOneTimePurchaseOfferDetails();
                                            String formattedPrice = offerDetails.getFormattedPrice();
                                            // Only this method writes the "freezes" keys; none of
                                            // the purchase handlers here check for a freezes
                                            // product.
                                            context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putString("freezesPrice", formattedPrice).apply();

                                            // Save the raw data in JSON
                                            JSONObject productJson = new JSONObject();
                                            productJson.put("productId", productDetails.getProductId());
                                            productJson.put("type", productDetails.getProductType());
                                            productJson.put("title", productDetails.getTitle());
                                            productJson.put("name", productDetails.getName());
                                            productJson.put("description", productDetails.getDescription());

                                            productJson.put("price", offerDetails.getFormattedPrice()); // Formatted price for display
                                            productJson.put("price_amount_micros", offerDetails.getPriceAmountMicros()); // Price in micros
                                            productJson.put("price_currency_code", offerDetails.getPriceCurrencyCode()); // Currency code like USD

                                            Log.d("consumeClient", "freezes json: " + productJson);
                                            context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putString("freezesPriceJSON", productJson.toString()).apply();
                                        }
                                    } catch (Exception e) {
                                        Log.d("billingthdarad", "freezes crash: " + e.getMessage());
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * iapType here is the logical name ("articles" or "fullAppConsumable"), not the Play product
     * id; only PURCHASED purchases are processed, and pending or unspecified ones are left
     * untouched.
     */
    void handlePurchase(Purchase purchase, String iapType) {
        try {
            Log.d("consumeClient", "handlePurchase");
            switch (purchase.getPurchaseState()) {
                case Purchase.PurchaseState.PURCHASED:
                    // All state lives in the package-named preferences shared with the dialog and
                    // loadProductDetails.
                    SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                    Log.d("consumeClient", "purchaseTokenList: " + prefs.getString("purchaseTokenList", ""));
                    Log.d("consumeClientnew", "getPurchaseTime: " + purchase.getPurchaseTime() + " , order ID: " + purchase.getOrderId());

                    // Analytics
                    try {
                        Bundle bundle = new Bundle();
                        bundle.putString("language", prefs.getString("languageset", "en"));
                        bundle.putString("app_id", context.getPackageName());
                        // PremiumBuyFrom is set elsewhere to the screen that started the purchase;
                        // when it is absent, "onBoardingPageFirstOpen" is reported.
                        bundle.putString("PremiumBuyFrom", prefs.getString("PremiumBuyFrom", "onBoardingPageFirstOpen"));

                        if (iapType.trim().equals("articles")) {
                            FirebaseAnalytics.getInstance(context).logEvent("ArticlePremiumPurchased", bundle);
                            // The event name carries the app-load count, e.g. a total_appload of 3
                            // gives "ArticleBuyCount_3"; when the count is missing it defaults to
                            // 1.
                            FirebaseAnalytics.getInstance(context).logEvent("ArticleBuyCount_" + prefs.getInt("total_appload", 1), bundle); // get total app load in int and ArticleBuyCount
                        }else if (iapType.trim().equals("fullAppConsumable")) {
                            FirebaseAnalytics.getInstance(context).logEvent("fullAppConsumablePurchased", bundle);
                            FirebaseAnalytics.getInstance(context).logEvent("fullAppConsumableBuyCount_" + prefs.getInt("total_appload", 1), bundle); // get total app load in int and fullAppConsumableBuyCount
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The duplicate check looks for the token as a substring of the stored JSON
                    // text, so a purchase seen again on restore skips the list and the date but is
                    // still consumed and acknowledged below.
                    if (!prefs.getString("purchaseTokenList", "").contains(purchase.getPurchaseToken())) {
                        // Save purchase token in the list
                        // 1. Create a json array of the purchase tokens
                        // 2. When another purchase comes with a different token, add it to the array
                        try {
                            // An empty string means no list exists yet, so a new array is started;
                            // otherwise the stored text is parsed and extended.
                            if (prefs.getString("purchaseTokenList", "").equals("")) {
                                // 1. Create a json array of the purchase tokens
                                JSONArray purchaseTokenListJsonArray = new JSONArray();
                                JSONObject purchaseTokenItem = new JSONObject();
                                // Positions count from 1 in the order the tokens were first seen.
                                purchaseTokenItem.put("position", 1); // position 1 is for the first purchase
                                purchaseTokenItem.put("purchaseToken", purchase.getPurchaseToken());
                                purchaseTokenItem.put("purchaseId", purchase.getOrderId());
                                purchaseTokenItem.put("purchaseTime", purchase.getPurchaseTime());
                                purchaseTokenListJsonArray.put(purchaseTokenItem); // Add the first purchase token to the array

                                prefs.edit().putString("purchaseTokenList", purchaseTokenListJsonArray.toString()).apply(); // save the purchase token list to shared preferences
                            } else {
                                JSONArray purchaseTokenListJsonArray = new JSONArray(prefs.getString("purchaseTokenList", ""));
                                JSONObject purchaseTokenItem = new JSONObject();
                                // With two stored entries the new one gets position 3; positions
                                // come from the array length, so they stay in sequence only while
                                // entries are only ever appended.
                                purchaseTokenItem.put("position", purchaseTokenListJsonArray.length() + 1); // for other purchases, just add 1 to the length of the existing array
                                purchaseTokenItem.put("purchaseToken", purchase.getPurchaseToken());
                                purchaseTokenItem.put("purchaseId", purchase.getOrderId());
                                purchaseTokenItem.put("purchaseTime", purchase.getPurchaseTime());
                                purchaseTokenListJsonArray.put(purchaseTokenItem); // Add the new purchase token to the array

                                prefs.edit().putString("purchaseTokenList", purchaseTokenListJsonArray.toString()).apply(); // save the purchase token list to shared preferences
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        Log.d("articleLog", "purchaseTokenList: " + prefs.getString("purchaseTokenList", ""));
                        // The stored date is the time of handling, not the Play purchase time, and
                        // it replaces any date that loadProductDetails had back-filled.
                        if (iapType.equals("articles")) {
                            // get current date and save in shared prefs
                            Date date = Calendar.getInstance().getTime();
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                            String purchaseDate = formatter.format(date);
                            prefs.edit().putString("articlePurchaseDate", purchaseDate).apply();
                            Log.d("articleLog", "articlePurchaseDate: " + prefs.getString("articlePurchaseDate", ""));
                        }else if (iapType.equals("fullAppConsumable")) {
                            // get current date and save in shared prefs
                            Date date = Calendar.getInstance().getTime();
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                            String purchaseDate = formatter.format(date);
                            prefs.edit().putString("fullAppConsumablePurchaseDate", purchaseDate).apply();
                            Log.d("fullAppConsumableLog", "fullAppConsumablePurchaseDate: " + prefs.getString("fullAppConsumablePurchaseDate", ""));
                        }
                    }

                    // Every PURCHASED purchase is consumed, including tokens already in the list,
                    // which lets a one-time product be bought again.
                    ConsumeParams consumeParams =
                            ConsumeParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();

                    // The callback only logs on success; a failed consume is neither retried nor
                    // recorded.
                    ConsumeResponseListener listener = new ConsumeResponseListener() {
                        @Override
                        public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                            if (billingResult.getResponseCode() == 0) {
                                Log.d("consumeClient", "onConsumeResponse code ok: " + purchase.getOriginalJson()); //after consuming
                            }
                        }
                    };

                    // This uses the billingClient field rather than any client passed to
                    // restorePurchases, so it depends on that field holding a connected client.
                    billingClient.consumeAsync(consumeParams, listener);

                    // Acknowledge purchase
                    try {
                        acknowledgeListener = new AcknowledgePurchaseResponseListener() {
                            @Override
                            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                Log.d("itempurchased", billingResult + "");
                                Log.d("onAcknowledge", "" + billingResult.getDebugMessage());
                            }
                        };
                        // Acknowledgement is sent only for unacknowledged purchases; its response
                        // is only logged by acknowledgeListener.
                        if (!purchase.isAcknowledged()) {
                            AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                            billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgeListener);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                // Unspecified and pending states do nothing here; a pending purchase will be
                // handled once it reaches PURCHASED through a later update or restore.
                case Purchase.PurchaseState.UNSPECIFIED_STATE:
                    break;
                case Purchase.PurchaseState.PENDING:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles each owned one-time purchase through handlePurchase; the billingClient parameter is
     * used only for this query, while handlePurchase consumes through the field.
     */
    public void restorePurchases(Context context, BillingClient billingClient) {
        try {
            billingClient.queryPurchasesAsync(
                    QueryPurchasesParams.newBuilder()
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build(),
                    new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                            try {
                                // A null purchases list throws here, and the exception is caught
                                // and logged, so nothing is restored.
                                Log.d("consumeClient", "purchase size: " + purchases.size());
                                for (Purchase purchase : purchases) {
                                    // Only the first product id of each purchase is checked, and
                                    // by substring; the two checks are separate ifs, not an
                                    // else-if chain.
                                    if (purchase.getProducts().get(0).contains(context.getString(R.string.premium_articles))) {
                                        handlePurchase(purchase, "articles");
                                    }

                                    if (purchase.getProducts().get(0).contains(context.getString(R.string.premium_full_app_consumable))) {
                                        handlePurchase(purchase, "fullAppConsumable");
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the result of every billing flow launched by a client built here; an OK result with
     * a list handles each matching purchase, a cancellation logs an event, and any other code is
     * ignored.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        try {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                for (Purchase purchase : purchases) {
                    Log.d("consumeClient", "purchases: " + purchase.getOriginalJson());

                    // Like restorePurchases, this matches on the first product id by substring;
                    // purchases for other products, such as freezes, are logged but not handled.
                    if (purchase.getProducts().get(0).contains(context.getResources().getString(R.string.premium_articles))) {
                        handlePurchase(purchase, "articles");
                    } else if (purchase.getProducts().get(0).contains(context.getResources().getString(R.string.premium_full_app_consumable))) {
                        handlePurchase(purchase, "fullAppConsumable");
                    }
                }
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                // Track the cancellation
                try {
                    SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                    Bundle bundle = new Bundle();
                    bundle.putString("language", prefs.getString("languageset", "en"));
                    bundle.putString("app_id", context.getPackageName());
                    bundle.putString("PremiumBuyFrom", prefs.getString("PremiumBuyFrom", "onBoardingPageFirstOpen"));

                    // The same cancel event is logged whichever product was being bought, since
                    // the cancelled purchase is not identified here.
                    FirebaseAnalytics.getInstance(context).logEvent("UserCanceledArticlePremium", bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
