/*
 * Hosts a WebView that shows the local onboarding, paywall, assistant and recipe pages, and routes
 * each launch to one of them. onCreate runs in a fixed order. It applies the saved language,
 * builds the page URLs and starts billing, then fetches remote configuration, product IDs and
 * content lists. Nearly every result is cached in the package-named shared preferences, and each
 * cache is refreshed at most once per calendar day by comparing a stored date string with today.
 * handleLaunchIntent reads the launch extras to pick a page or forward the user to
 * LanguageActivity or SplashScreen. Prices from the billing helpers are then pushed into the page
 * through JavaScript setIAPValues calls. Back presses, pause and resume react to the
 * premiumPageShown flag of the installed web client.
 */
package com.ixnonor.crafts.onboarding_activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.common.collect.ImmutableList;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SplashScreen;

import cz.msebera.android.httpclient.Header;

import analytics.AppConfig;

import jump.rope.training.R;

import app.purchase.PremiumDialog;
import app.purchase.PurchaseManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PurchasesUpdatedListener so that queryProductDetails can pass this activity to each
 * BillingClient it builds. Results of network and billing calls are written to shared preferences
 * rather than returned, and other screens read them from there.
 */
public class OnBoardingMainActivity extends AppCompatActivity implements PurchasesUpdatedListener {
    /**
     * Assigned early in onCreate from getSharedPreferences(getPackageName(), MODE_PRIVATE). Every
     * helper and callback reads this field, so none of them may run before that assignment. Some
     * methods open the same file directly with getSharedPreferences and see the same data.
     */
    SharedPreferences prefs;

    /**
     * Reassigned to FirebaseRemoteConfig.getInstance() by loadRemoteConfig, loadPage and the retry
     * button. Completion callbacks read the field when the fetch ends, and every assignment is the
     * same default instance.
     */
    FirebaseRemoteConfig remoteConfig;

    /**
     * The one page host, taken from the layout in onCreate. Every page load and every call to
     * setIAPValues, askQuestion or handleSkip goes through it.
     */
    WebView webView;
    /**
     * Built at the end of handleLaunchIntent or in the premium-category path of onCreate, and null
     * until then. Its premiumPageShown flag drives onBackPressed, onPause and onResume.
     */
    OnboardingWebClient webClient;
    /**
     * The four page URLs are assembled in onCreate from a page name, build parameters, dark-mode
     * flags and, where a plan is saved, the prefsPlan value. handleLaunchIntent picks one of them
     * by the launch extras and reassigns premiumUrl in the assistant and notification branches.
     */
    String onboardingUrl;
    String premiumUrl;
    String changePrefsUrl;
    String planUrl;
    /**
     * Created in onCreate before any URL is built. It supplies the buildParams and
     * buildQueryString suffixes, the shared async HTTP client and adManager, so every loader that
     * uses it must run after that line.
     */
    AppConfig networkHelper;

    /**
     * Created in onCreate only when notLangLoaded is already false, and otherwise at the start of
     * handleLaunchIntent. In the premium-category path with notLangLoaded still true it stays
     * null. A premium-ID response arriving then makes loadPurchasePrices throw inside that
     * callback's catch.
     */
    BillingPremiumChecker purchaseManager;
    /**
     * Set by initBilling only when the network check passes, so offline launches hand null to
     * OnboardingWebClient. onDestroy clears its context and activity references.
     */
    BillingManager billingManager = null;
    /**
     * Read in onCreate from onboardingskip, which loadPremiumIds writes from the server's
     * onboarding value.
     */
    Boolean onboardingSkipped = false;
    /**
     * Created in onCreate before handleLaunchIntent runs, because the lifetime price callback in
     * that method puts its value into this map.
     */
    HashMap<String,String> prices;

    /**
     * Set when handleLaunchIntent opens a premium or notification page directly from the launch
     * extras. While it is true, back press navigates normally and onPause does not post the
     * dismiss notification.
     */
    private boolean premiumOpened = false;

    /**
     * The link extra of the launching intent, or empty when there is none. It is passed to
     * OnboardingWebClient and, on the returning-user path, forwarded to SplashScreen.
     */
    String pendingLink = "";

    /**
     * Cleared by the two assistant branches of handleLaunchIntent. When it is false, the paywall
     * price requests at the end of that method are skipped for that launch.
     */
    boolean showPaywall = true;

    /**
     * Registered in a field initializer, so registration happens before the activity reaches
     * STARTED, as the Activity Result API requires. The callback records the request, so onCreate
     * does not launch it again.
     */
    private ActivityResultLauncher<String> permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(),
            isGranted -> onNotificationPermissionResult(isGranted)
    );



    /**
     * Records that the question was asked whether or not permission was granted, so onCreate stops
     * asking. It opens the preferences file itself instead of using the prefs field.
     */
    private void onNotificationPermissionResult(Boolean isGranted) {
        try {
            SharedPreferences prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
            prefs.edit().putBoolean("NotifyPermissionAsked", true).apply();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }





    /**
     * Returns the first entry of the configuration's locale list, or null if reading it throws.
     * applyLocale treats null as a reason to change nothing.
     */
    private Locale getPrimaryLocale(Configuration config) {
        try
        {
            return config.getLocales().get(0);
        }catch (Exception e)
        {
            e.printStackTrace();
            return null;

        }



    }

    /**
     * Splits the price string from BillingPremiumChecker on "c;c" into price, billing period and
     * trial. Example: "Xc;cYc;cZ" stores 6month=X, 6month_period=Y, 6month_trial=Z. String.split
     * drops trailing empty parts, so "Xc;cY" and "Xc;cYc;c" both yield two parts, and the trial
     * key is then cleared to "" instead of keeping an older value.
     */
    private void saveSixMonthPrice(String price)
    {
        try {
            String[] values = price.split("c;c");
            // Each part is written in its own try, so a failure on one part does not stop the
            // others.
            try {
                if(values[0]!=null) {
                    prefs.edit().putString("6month", values[0]).apply();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            try {
                if(values.length>1) {
                    if(values[1]!=null) {
                        prefs.edit().putString("6month_period", values[1]).apply();
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            try {
                if(values.length>2) {
                    if (values[2] != null) {
                        prefs.edit().putString("6month_trial", values[2]).apply();
                    }
                }
                else
                {
                    // An empty 6month_trial is what onCreate and onBackPressed test to choose
                    // weight.html and the page's skip handler over the other pages and
                    // PremiumDialog.
                    prefs.edit().putString("6month_trial", "").apply();

                }
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same "c;c" split as saveSixMonthPrice but keeps only price and period. When the
     * string has a single part, the period key keeps its earlier value because nothing clears it.
     */
    private void saveMonthlyPrice(String price)
    {
        try {
            String[] values = price.split("c;c");
            try {
                if(values[0]!=null) {
                    prefs.edit().putString("monthly", values[0]).apply();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            try {
                if(values.length>1) {
                    if(values[1]!=null) {
                        prefs.edit().putString("monthly_period", values[1]).apply();
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Stores the whole callback string without splitting, unlike the two subscription savers.
     * queryProductDetails and the paywall callback write the same lifetime key, so whichever
     * finishes last wins.
     */
    private void saveLifetimePrice(String price)
    {
        try {
            prefs.edit().putString("lifetime", price).apply();

        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Switches to the requested locale only when the current primary locale differs from it and
     * its language is English. Example: a configuration in en-US asked for fr switches to French,
     * while one in de asked for fr stays unchanged. Both Locale.getDefault and the resources'
     * configuration change. That also changes the month names in the dd-MMM-yyyy date seeds used
     * for the daily refreshes.
     */
    public void  applyLocale(Context context, Locale locale)
    {
        try {
            Locale newLocale = locale;
            Resources res = context.getResources();
            Configuration config = res.getConfiguration();
            Locale savedLocale = getPrimaryLocale(config);

            if (savedLocale!=null &&!savedLocale.equals(locale)) {
                if(savedLocale.getLanguage().equals(new Locale("en").getLanguage())) {


                    Locale.setDefault(newLocale);
                    // A copy of the configuration is changed and then pushed back through
                    // updateConfiguration together with the current display metrics.
                    config = new Configuration(config);
                    // The else branch covers releases below API 17, which have no setLocale and
                    // use the public locale field instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        config.setLocale(newLocale);
                    } else {
                        config.locale = newLocale;
                    }
                    res.updateConfiguration(config, res.getDisplayMetrics());
                }

            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Requests festival data and caches the trimmed body as festivalDatas. onCreate calls it when
     * that cache is empty or once per calendar day. A failed request writes nothing, so the
     * previous cache stays in use.
     */
    public void loadFestivalData()
    {
        try {

            String festivalUrl = "https://api.example/festival-api.php" + networkHelper.buildQueryString(this);
            Log.e("jsonfestival","json from server "+ festivalUrl);
            AsyncHttpClient httpClient = networkHelper.getAsyncClient();
            httpClient.get(this, festivalUrl, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    try {
                        String festivalsString = new String(bytes);
                        prefs.edit().putString("festivalDatas", festivalsString.trim()).apply();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

                }
            });
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Requests the home JSON array and passes the raw text to adManager.saveJson under "main". It
     * then stores the category field of one randomly chosen element as randomCategory.
     */
    void loadRandomCategory(String url, Boolean settingRequired)
    {
        try {
            AsyncHttpClient client = networkHelper.getAsyncClient();
            client.get(this, url, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    try {
                        String res = new String(bytes);

                        JSONArray tagsArrayVals = new JSONArray(res);


                        networkHelper.adManager.saveJson(res, "main");
                        try {
                            int length = tagsArrayVals.length();
                            // The index falls in [0, length), so an array of 5 gives 0 to 4. An
                            // empty array makes nextInt throw. The fallback then reads element 0,
                            // which throws too and lands in the outer catch, leaving
                            // randomCategory unchanged.
                            Random r = new Random();
                            int i1 = r.nextInt(length);

                            JSONObject val = tagsArrayVals.getJSONObject(i1);
                            String category = val.getString("category");
                            prefs.edit().putString("randomCategory", category).apply();

                        }catch (Exception e)
                        {
                            // Also reached when the chosen element has no category field, in which
                            // case the first element's category is stored instead.
                            JSONObject val = tagsArrayVals.getJSONObject(0);
                            String category = val.getString("category");
                            prefs.edit().putString("randomCategory", category).apply();
                            e.printStackTrace();
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

                }
            });
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Requests the language list from a string-resource URL, the package name and the query
     * string. For the four package names in the condition nothing is stored, and their
     * appLanguages value comes from loadPremiumIds. For other apps the raw body is saved before
     * parsing, so a malformed body is still cached and only the flag step fails. multiplelanguages
     * is set true when the languages array has more than one entry, and it is never set back to
     * false here.
     */
    void loadLanguages()
    {
        try {

            String url = getString(R.string.language_url)+getPackageName()+ networkHelper.buildQueryString(this);
            Log.d("premiumidVals", "2 val is: "+ url ) ;
            AsyncHttpClient client  = networkHelper.getAsyncClient();
            client.get(this, url, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    try {
                        String res = new String(bytes);
                        if(getPackageName().equals("academy.learn.piano")|| getPackageName().equals("learn.crafts.diy.arts")||getPackageName().equals("meditate.sleep.relax.app")||getPackageName().equals("animedrawing.tutorial.stepbystep")) {

                        }
                        else {
                            prefs.edit().putString("appLanguages", res).apply();
                            JSONObject obj = new JSONObject(res);
                            JSONArray langArray = obj.getJSONArray("languages");
                            if (langArray.length() > 1) {
                                prefs.edit().putBoolean("multiplelanguages", true).apply();
                            }
                        }
                    } catch (Exception e) {
                        Log.d("premiumidVals", "4 error is: "+e.getMessage() ) ;
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

                }
            });
        }catch (Exception e)
        {
            e.printStackTrace();
        }

    }



    /**
     * Creates the BillingManager and requests the remove-ads and assistant prices, storing each
     * raw string. Product IDs come from preferences written by loadPremiumIds, with built-in IDs
     * used on runs before that response has been saved. onCreate calls this only when the network
     * check passes.
     */
    public void initBilling()
    {
        billingManager = new BillingManager(this, this, 1);

        billingManager.fetchPrice(this, "removeAds", prefs.getString("remove_ads_premiumId", "new_adsremove_iap_ios4"), new BillingManager.PriceListener() {
            @Override
            public void onPriceReceived(String price) {
                try {
                    prefs.edit().putString("removeAdsPrice", price).apply();
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });


        billingManager.fetchPrice(this, "assistant", prefs.getString("assistant_premiumId", "assistant_premium_iap_ios4"), new BillingManager.PriceListener() {
            @Override
            public void onPriceReceived(String price) {
                try {
                    prefs.edit().putString("assistantPrice", price).apply();
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Requests sub-section data and stores the raw body as OtherCategories. The build parameters
     * from buildParams are appended to a URL that already carries a query. onCreate calls this
     * when the cache is empty or the otherCatSeed date is not today.
     */
    public void loadOtherCategories()
    {
        try {
            String categoriesUrl = "https://api.example/sub-section-console/get-sub-sections-api.php?appname=com.ixnonor.crafts" +networkHelper.buildParams(this);
            AsyncHttpClient httpClient = networkHelper.getAsyncClient();
            httpClient.get(this, categoriesUrl, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    try {
                        String categoriesString = new String(bytes);
                        prefs.edit().putString("OtherCategories", categoriesString).apply();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

                }
            });
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Stores the response only while ketoMayaStories is empty. Once stories are cached, the daily
     * request from onCreate does not replace them.
     */
    void loadStories(String url)
    {
        try {
            Log.d("thepremiumval","success here: "+ url );

            AsyncHttpClient client = networkHelper.getAsyncClient();
            client.get(this, url, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    try {
                        String res = new String(bytes);
                        if(prefs.getString("ketoMayaStories","").equals("")) {
                            prefs.edit().putString("ketoMayaStories", res).apply();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

                }
            });
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Requests the remote app configuration and copies its parts into preferences: the raw JSON,
     * onboarding and introductory flags, bot name, product IDs for each plan and add-on,
     * introductory product IDs and course languages. Each key has its own try, so a missing field
     * leaves only that preference untouched. The method finishes by requesting plan prices with
     * the new IDs.
     */
    void loadPremiumIds(String url) {
        try {
            Log.d("premiumidVals", "1 val is: "+ url ) ;
            AsyncHttpClient client = networkHelper.getAsyncClient();
            client.get(this,url, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    try {
                        String res = new String(bytes);
                        Log.d("premiumidUrl", "values: " + res);
                        JSONObject obj = new JSONObject(res);
                        // Parsed before anything is saved. Without a premiumIds object the whole
                        // response is dropped, premiumidJson included, so onCreate requests it
                        // again on the next launch.
                        JSONObject ids = obj.getJSONObject("premiumIds");
                        try {
                            if (!res.equals(""))
                                prefs.edit().putString("premiumidJson", res).apply();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        try {
                            // Android's getString also turns a JSON boolean true into "true", so
                            // both forms enable the flag. Any other value stores false, and a
                            // missing key throws and keeps the old value.
                            if (obj.getString("onboarding").equals("true")) {
                                prefs.edit().putBoolean("onboardingskip", true).apply();
                            } else {
                                prefs.edit().putBoolean("onboardingskip", false).apply();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            if(obj.has("botName"))
                            {
                                prefs.edit().putString("botName",obj.getString("botName")).apply();
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        try {
                            // The key is read as spelled, indtroductory, with the same rule as the
                            // onboarding flag.
                            if (obj.getString("indtroductory").equals("true")) {
                                prefs.edit().putBoolean("introductoryshow", true).apply();
                            } else {
                                prefs.edit().putBoolean("introductoryshow", false).apply();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try
                        {
                            if(ids.has("RemoveAds"))
                            {
                                prefs.edit().putString("remove_ads_premiumId",ids.getString("RemoveAds")).apply();
                            }
                        }catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        try
                        {
                            if(ids.has("assistant"))
                            {
                                prefs.edit().putString("assistant_premiumId",ids.getString("assistant")).apply();
                            }
                        }catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        try {
                            // sixMonth, monthly and lifetime are read without a has() check. A
                            // missing key throws into its own catch and keeps the previously saved
                            // ID.
                            prefs.edit().putString("six_month_premiumId",ids.getString("sixMonth")).apply();
                        }catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        try {
                            prefs.edit().putString("monthly_premiumId",ids.getString("monthly")).apply();
                        }catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        try {
                            prefs.edit().putString("lifeTime_premiumId",ids.getString("lifetime")).apply();
                        }catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        try
                        {
                            if(ids.has("article"))
                            {
                                prefs.edit().putString("articles_premiumId",ids.getString("article")).apply();
                            }
                        }catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        try {
                            if(ids.has("fullAppSevenDay"))
                            {
                                prefs.edit().putString("fullAppConsumable_premiumId",ids.getString("fullAppSevenDay")).apply();
                            }
                        }catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        try {
                            // The introductory IDs come from a separate object. If that object is
                            // missing, all three intro keys keep their earlier values.
                            JSONObject introValues = obj.getJSONObject("premiumIdsIntroductory");
                            try {

                                prefs.edit().putString("six_month_premiumId_intro", introValues.getString("sixMonth")).apply();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                prefs.edit().putString("monthly_premiumId_intro", introValues.getString("monthly")).apply();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                prefs.edit().putString("lifeTime_premiumId_intro", introValues.getString("lifetime")).apply();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        try {
                            if (obj.has("coursesSupported")) {
                                Log.d("premiumidVals", "coursesSupported " + obj.getJSONArray("coursesSupported"));
                                // Stored for every app. The four listed packages also derive
                                // appLanguages from this response, because loadLanguages stores
                                // nothing for them.
                                prefs.edit().putString("courseLangs", obj.getJSONArray("coursesSupported").toString()).apply();
                                if (getPackageName().equals("academy.learn.piano")|| getPackageName().equals("learn.crafts.diy.arts")||getPackageName().equals("meditate.sleep.relax.app")||getPackageName().equals("animedrawing.tutorial.stepbystep")) {
                                    String langJsonArray = obj.toString();
                                    if (langJsonArray.contains("coursesSupported")) {
                                        Log.d("premiumidVals", "langJsonArray: " + langJsonArray) ;
                                        // The whole response text is copied with every occurrence
                                        // of "coursesSupported" renamed to "languages". The stored
                                        // JSON then holds a languages array, the shape
                                        // loadLanguages stores for the other apps.
                                        langJsonArray = langJsonArray.replace("coursesSupported", "languages");
                                        prefs.edit().putString("appLanguages", langJsonArray).apply();
                                        JSONArray languagesArray = obj.getJSONArray("coursesSupported");
                                        if (languagesArray.length() > 1) {
                                            prefs.edit().putBoolean("multiplelanguages", true).apply();

                                        }
                                        Log.d("premiumidVals", "6 multiplelanguages: "+ prefs.getBoolean("multiplelanguages", false)) ;


                                    }
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Reached only when premiumIds was parsed, so prices are requested with
                        // the IDs just saved.
                        loadPurchasePrices();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

                }
            });
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Only logs. Purchase updates from the BillingClients built in queryProductDetails arrive here
     * and are not acted on.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        Log.e("billingclient", "purchase updated here");
    }

    /**
     * Opens a new BillingClient and, once connected, queries one product and writes its price to
     * preferences. Lifetime is stored as price and currency, monthly as price and period, and
     * 6month as price, period and trial. Response code 0 is the library's OK code.
     * handleLaunchIntent calls this three times for returning users, each call with its own
     * client.
     */
    public void queryProductDetails(String premiumId, String category)
    {
        try {

            BillingClient client = BillingClient.newBuilder(this)
                    .enablePendingPurchases(PendingPurchasesParams.newBuilder()
                            .enableOneTimeProducts()
                            .build())
                    .setListener(this)
                    .build();
            client.startConnection(new BillingClientStateListener() {
                 @Override
                public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                    // Both an OK setup result and isReady are required. Otherwise the callback
                    // does nothing and no preference changes.
                    if (billingResult.getResponseCode() == 0 && client.isReady()) {
                        // Query for subscription and in-app product details
                        ImmutableList<QueryProductDetailsParams.Product> productList;
                         // Only the category lifetime selects an in-app product. Every other
                         // category, null included, is queried as a subscription.
                         if (category != null && category.trim().equals("lifetime")) {
                            productList = ImmutableList.of(
                                    QueryProductDetailsParams.Product.newBuilder()
                                            .setProductId(premiumId)
                                            .setProductType("inapp")
                                            .build());
                        } else {
                            productList = ImmutableList.of(
                                    QueryProductDetailsParams.Product.newBuilder()
                                            .setProductId(premiumId)
                                            .setProductType("subs")
                                            .build());
                        }

                        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                                .setProductList(productList)
                                .build();

                        client.queryProductDetailsAsync(queryProductDetailsParams,new ProductDetailsResponseListener() {
                             @Override
                            public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull QueryProductDetailsResult purchaseDetailsList) {
                                try {
                                    if(billingResult.getResponseCode()==0) {
                                        List<ProductDetails> productDetailsList = purchaseDetailsList.getProductDetailsList();
                                        if (productDetailsList != null) {
                                        for (ProductDetails productDetails : productDetailsList) {
                                            try {
                                                if (productDetails != null) {
                                                    String offerPrice = "";
                                                    String durationVal = "";
                                                    String trialDuration = "";
                                                    try {
                                                        if ("lifetime".equals(category)) {
                                                            // IN-APP PRODUCT LOGIC
                                                            if (productDetails.getOneTimePurchaseOfferDetails() != null) {
                                                                ProductDetails.OneTimePurchaseOfferDetails newProductDetails = productDetails.getOneTimePurchaseOfferDetails();
                                                                offerPrice = newProductDetails.getFormattedPrice();
                                                                durationVal = newProductDetails.getPriceCurrencyCode();

                                                                // Stored as formatted price, "||", currency code.
                                                                // Example: a product priced 9,99 € in EUR is saved
                                                                // as "9,99 €||EUR", overwriting the lifetime value
                                                                // saveLifetimePrice writes in its own form.
                                                                String inAppVal = offerPrice + "||" + durationVal;
                                                                prefs.edit().putString("lifetime", inAppVal).apply();

                                                            }
                                                        } else {
                                                            if (productDetails.getSubscriptionOfferDetails() != null && !productDetails.getSubscriptionOfferDetails().isEmpty()) {
                                                                List<ProductDetails.SubscriptionOfferDetails> subscriptionOffers = productDetails.getSubscriptionOfferDetails();
                                                                // With two or more offers, price and period come
                                                                // from the second offer's first pricing phase and
                                                                // the trial period from the first offer's first
                                                                // phase. With one offer, that offer gives price and
                                                                // period and the trial stays "". Example: offers [A,
                                                                // B] give B's price and period such as P6M, and A's
                                                                // period such as P1W as the trial.
                                                                int lastOfferIndex = subscriptionOffers.size() > 1 ? 1 : 0;
                                                                ProductDetails.SubscriptionOfferDetails intgrodOffer = subscriptionOffers.get(lastOfferIndex);

                                                                List<ProductDetails.PricingPhase> pricingPhases = intgrodOffer.getPricingPhases().getPricingPhaseList();
                                                                ProductDetails.PricingPhase phase = pricingPhases.get(0);
                                                                offerPrice = phase.getFormattedPrice();
                                                                durationVal = phase.getBillingPeriod();

                                                                if (subscriptionOffers.size() > 1) {
                                                                    List<ProductDetails.PricingPhase> trialPhases = subscriptionOffers.get(0).getPricingPhases().getPricingPhaseList();
                                                                    ProductDetails.PricingPhase trialPhase = trialPhases.get(0);
                                                                    trialDuration = trialPhase.getBillingPeriod();
                                                                }
                                                            }
                                                        }
                                                    } catch (Exception e2) {
                                                        e2.printStackTrace();
                                                    }
                                                    try {
                                                        // Other categories write nothing here, and lifetime
                                                        // was already stored above.
                                                        if ("monthly".equals(category)) {
                                                            prefs.edit().putString("monthly", offerPrice).apply();
                                                            prefs.edit().putString("monthly_period", durationVal).apply();
                                                        } else if ("6month".equals(category)) {
                                                            prefs.edit().putString("6month", offerPrice).apply();
                                                            prefs.edit().putString("6month_period", durationVal).apply();
                                                            prefs.edit().putString("6month_trial", trialDuration).apply();
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }

                                            }catch (Exception e)
                                            {
                                                e.printStackTrace();
                                            }
                                        }
                                        }
                                    }

                                }catch (Exception e)
                                {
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
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns at once when purchased is true. Otherwise it asks BillingPremiumChecker for the
     * lifetime, monthly and six-month prices and stores each through its save helper, using saved
     * IDs or built-in defaults.
     */
    public void loadPurchasePrices()
    {
        boolean purchased = prefs.getBoolean("purchased", false);
        if (purchased) {
            return;
        }
        else {
            purchaseManager.fetchProductPrice(this, "lifetime", prefs.getString("lifeTime_premiumId", "rstream_premium__iap_ios4"), new BillingPremiumChecker.PriceCallback() {
                @Override
                public void onPriceReceived(String price) {
                    saveLifetimePrice(price);
                }
            });

            purchaseManager.fetchProductPrice(this, "monthly", prefs.getString("monthly_premiumId", "monthly_premium_ios4"), new BillingPremiumChecker.PriceCallback() {
                @Override
                public void onPriceReceived(String price) {
                    saveMonthlyPrice(price);
                }
            });

            purchaseManager.fetchProductPrice(this, "6month", prefs.getString("six_month_premiumId", "6month_premium_ios4"), new BillingPremiumChecker.PriceCallback() {
                @Override
                public void onPriceReceived(String price) {
                    saveSixMonthPrice(price);
                }
            });
        }
    }


    /**
     * Restores the article and seven-day full-app consumables through PurchaseManager, using IDs
     * saved by loadPremiumIds or built-in defaults. onCreate calls it only when online.
     */
    public void checkConsumablePurchases()
    {
        try {
            PurchaseManager manager = new PurchaseManager(this,this);
            manager.connectAndRestore(prefs.getString("articles_premiumId","article_premium_iap_ios4"),"articles");
            manager.connectAndRestore(prefs.getString("fullAppConsumable_premiumId","unlockappfull_7_iap_ios4"),"fullAppConsumable");
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }




    /**
     * Requests the course list and caches it as courseVisibility. loadPage and the retry button
     * decide when it runs.
     */
    public void loadCourseVisibility()
    {
        try {
            String courseUrl = "https://api.example/app-console/get-learn-series-apps-list-api.php?appname=list" +networkHelper.buildParams(this);
            courseUrl +="&appname=list";
            AsyncHttpClient httpClient = networkHelper.getAsyncClient();
            httpClient.get(this, courseUrl, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    try {
                        String coursesString = new String(bytes);
                        getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putString("courseVisibility", coursesString).apply();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

                }
            });
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Sets a one-hour minimum fetch interval, then fetches and activates. On success it copies
     * each listed key into preferences in its own try. The listener is registered with this
     * activity, so the Task API drops it when the activity stops and a later result is not
     * written. onCreate calls this once per calendar day while online.
     */
    public void loadRemoteConfig()
    {
        try {
            remoteConfig = FirebaseRemoteConfig.getInstance();
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(3600)
                    .build();
            remoteConfig.setConfigSettingsAsync(configSettings);
            remoteConfig.fetchAndActivate()
                    .addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
                        @Override
                        public void onComplete(@NonNull Task<Boolean> task) {
                            if (task.isSuccessful()) {
                                try {
                                    prefs.edit().putBoolean("showSevenDayFullAppConsumable", remoteConfig.getBoolean("showSevenDayFullAppConsumable")).apply();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try
                                {
                                    prefs.edit().putString("AiPageUrl", remoteConfig.getString("AiPageUrl")).apply();
                                }catch (Exception e)
                                {
                                    e.printStackTrace();
                                }

                                try
                                {
                                    prefs.edit().putBoolean("showHomeCardAnimation",remoteConfig.getBoolean("showHomeCardAnimation")).apply();

                                }catch (Exception e)
                                {
                                    e.printStackTrace();
                                }


                                try {
                                    // If reading removePremiumCard throws, the flag is forced to
                                    // true rather than keeping its old value.
                                    Log.d("removePremiumCard",remoteConfig.getBoolean("removePremiumCard")+"");
                                    prefs.edit().putBoolean("removePremiumCard",remoteConfig.getBoolean("removePremiumCard")).apply();

                                }catch (Exception e)
                                {
                                    prefs.edit().putBoolean("removePremiumCard",true).apply();
                                    Log.d("removePremiumCard",e.getMessage()+"");

                                    e.printStackTrace();
                                }
                                try
                                {
                                    prefs.edit().putBoolean("showCommunity",remoteConfig.getBoolean("showCommunity")).apply();

                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }


                                try {
                                    // Remote config returns a long, and the cast keeps its low 32
                                    // bits, so any value within int range is stored unchanged.
                                    int remLimit = (int) remoteConfig.getLong("AnimeImageGenerateCount");
                                    prefs.edit().putInt("AnimeImageGenerateCount", remLimit).apply();
                                }catch (Exception e)
                                {
                                    e.printStackTrace();
                                }


                                try {
                                    prefs.edit().putBoolean("ShowRemoveAdsLaterButton", remoteConfig.getBoolean("ShowRemoveAdsLaterButton")).apply();

                                }catch (Exception e)
                                {
                                    e.printStackTrace();
                                }

                                try {
                                    prefs.edit().putBoolean("ShowRevenuecatPaywall", remoteConfig.getBoolean("ShowRevenuecatPaywall")).apply();

                                }catch (Exception e)
                                {
                                    e.printStackTrace();
                                }

                                try {
                                    prefs.edit().putString("assistantUrl",remoteConfig.getString("AssistantUrl")).apply();
                                }catch (Exception e)
                                {
                                    Log.d("remoteCon","Config params error: "+e.getMessage());
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
        }catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Uses the deprecated getActiveNetworkInfo. It returns false when no network is active, and
     * true when the lookup itself throws, so callers then behave as if online.
     */
    public boolean isNetworkAvailable(Context context) {

        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

            return activeNetwork != null && activeNetwork.isConnected();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;

    }


    /**
     * When online, it loads the URL and then runs two date-gated refreshes: remote config once per
     * day through remoteAssistantSeed, and course visibility when its cache is empty or
     * CourseVisibleSeed is not today. When offline, it shows the blocking no-connection dialog
     * instead.
     */
    public void loadPage(WebView webView, String url, Context context)
    {
        try {

            if(isNetworkAvailable(context))
            {
                webView.loadUrl(url);

                // Today formatted as dd-MMM-yyyy in the default locale is compared with the stored
                // string. The first call on a day differs, writes the new string and fetches, and
                // later calls that day match and skip. Month names follow the default locale, so a
                // language change can alter the string and cause one extra fetch on the same day.
                Date c = Calendar.getInstance().getTime();

                SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                String formattedDate = df.format(c);

                String seedVal = prefs.getString("remoteAssistantSeed", "");

                if (!seedVal.equals(formattedDate)) {
                    // The seed is written before the fetch starts, so a failed fetch is not
                    // retried until the next day.
                    prefs.edit().putString("remoteAssistantSeed", formattedDate).apply();
                    try {
                        remoteConfig = FirebaseRemoteConfig.getInstance();
                        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                                .setMinimumFetchIntervalInSeconds(3600)
                                .build();
                        remoteConfig.setConfigSettingsAsync(configSettings);
                        // This copy writes fromEnterPremium and does not write removePremiumCard,
                        // unlike loadRemoteConfig.
                        remoteConfig.fetchAndActivate()
                                .addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Boolean> task) {
                                        if (task.isSuccessful()) {
                                            try {
                                                prefs.edit().putBoolean("showSevenDayFullAppConsumable", remoteConfig.getBoolean("showSevenDayFullAppConsumable")).apply();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            try
                                            {

                                                prefs.edit().putString("AiPageUrl", remoteConfig.getString("AiPageUrl")).apply();

                                            }
                                            catch (Exception e)
                                            {
                                                e.printStackTrace();
                                            }

                                            try
                                            {
                                                prefs.edit().putBoolean("showHomeCardAnimation",remoteConfig.getBoolean("showHomeCardAnimation")).apply();

                                            }catch (Exception e){
                                                e.printStackTrace();
                                            }

                                            try
                                            {
                                                prefs.edit().putString("fromEnterPremium",remoteConfig.getString("fromEnterPremium")).apply();


                                            }
                                            catch (Exception e)
                                            {
                                                Log.d("remoteCon","Config params error: "+e.getMessage());

                                                e.printStackTrace();
                                            }
                                            try
                                            {
                                                prefs.edit().putBoolean("showCommunity",remoteConfig.getBoolean("showCommunity")).apply();

                                            }
                                            catch (Exception e)
                                            {
                                                e.printStackTrace();
                                            }


                                            try {
                                                int remLimit = (int) remoteConfig.getLong("AnimeImageGenerateCount");
                                                prefs.edit().putInt("AnimeImageGenerateCount", remLimit).apply();
                                            }catch (Exception e)
                                            {
                                                e.printStackTrace();
                                            }


                                            try {
                                                prefs.edit().putBoolean("ShowRemoveAdsLaterButton", remoteConfig.getBoolean("ShowRemoveAdsLaterButton")).apply();

                                            }catch (Exception e)
                                            {
                                                e.printStackTrace();
                                            }

                                            try {
                                                prefs.edit().putBoolean("ShowRevenuecatPaywall", remoteConfig.getBoolean("ShowRevenuecatPaywall")).apply();
                                            }catch (Exception e)
                                            {
                                                e.printStackTrace();
                                            }

                                            try {
                                                prefs.edit().putString("assistantUrl",remoteConfig.getString("AssistantUrl")).apply();
                                            }catch (Exception e)
                                            {
                                                Log.d("remoteCon","Config params error: "+e.getMessage());
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                });
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                String courseSeedVal = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("courseVisibility", "");


                // With an empty cache the fetch runs without recording the seed. The first call
                // after the cache fills fetches once more and then records the date.
                if (courseSeedVal.equals("")) {
                    loadCourseVisibility();

                } else {
                    Date courseSeed = Calendar.getInstance().getTime();

                    SimpleDateFormat courseDf = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                    String courseformattedDate = courseDf.format(courseSeed);

                    String courseSeedVal2 = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("CourseVisibleSeed", "");


                    if (!courseSeedVal2.equals(courseformattedDate)) {
                        getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putString("CourseVisibleSeed", courseformattedDate).apply();

                        loadCourseVisibility();
                    }
                }
            }
            else
            {
                buildNoConnectionDialog(context,url,webView).show();
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Builds a dialog that cannot be cancelled. Retry repeats loadPage's online work for the same
     * URL and view, or shows a fresh dialog if still offline. Cancel finishes the activity behind
     * the given context, so that context must be an Activity. If building fails the method returns
     * null, and the caller's show() then throws into loadPage's catch.
     */
    private AlertDialog buildNoConnectionDialog(Context context, String url,WebView webView) {
        try {
            return new AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setTitle(getString(R.string.no_connection))
                    .setMessage(getString(R.string.no_internet))
                    .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            try {
                                if (isNetworkAvailable(context)) {
                                    webView.loadUrl(url);

                                    Date c = Calendar.getInstance().getTime();

                                    SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                                    String formattedDate = df.format(c);

                                    String seedVal = prefs.getString("remoteAssistantSeed", "");

                                    // Shares the remoteAssistantSeed key with loadPage, so a
                                    // refresh already done today from either place is not
                                    // repeated.
                                    if (!seedVal.equals(formattedDate)) {
                                        prefs.edit().putString("remoteAssistantSeed", formattedDate).apply();
                                        try {
                                            remoteConfig = FirebaseRemoteConfig.getInstance();
                                            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                                                    .setMinimumFetchIntervalInSeconds(3600)
                                                    .build();
                                            remoteConfig.setConfigSettingsAsync(configSettings);
                                            remoteConfig.fetchAndActivate()
                                                    .addOnCompleteListener(OnBoardingMainActivity.this, new OnCompleteListener<Boolean>() {
                                                        @Override
                                                        public void onComplete(@NonNull Task<Boolean> task) {
                                                            if (task.isSuccessful()) {
                                                                try {
                                                                    prefs.edit().putBoolean("showSevenDayFullAppConsumable", remoteConfig.getBoolean("showSevenDayFullAppConsumable")).apply();
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }
                                                                try
                                                                {

                                                                    prefs.edit().putString("AiPageUrl", remoteConfig.getString("AiPageUrl")).apply();

                                                                }
                                                                catch (Exception e)
                                                                {
                                                                    e.printStackTrace();
                                                                }

                                                                try
                                                                {
                                                                    prefs.edit().putBoolean("showHomeCardAnimation",remoteConfig.getBoolean("showHomeCardAnimation")).apply();

                                                                }catch (Exception e){
                                                                    e.printStackTrace();
                                                                }

                                                                try
                                                                {
                                                                    prefs.edit().putString("fromEnterPremium",remoteConfig.getString("fromEnterPremium")).apply();


                                                                }
                                                                catch (Exception e)
                                                                {
                                                                    Log.d("remoteCon","Config params error: "+e.getMessage());

                                                                    e.printStackTrace();
                                                                }
                                                                try
                                                                {
                                                                    prefs.edit().putBoolean("showCommunity",remoteConfig.getBoolean("showCommunity")).apply();

                                                                }
                                                                catch (Exception e)
                                                                {
                                                                    e.printStackTrace();
                                                                }

                                                                try {
                                                                    int remLimit = (int) remoteConfig.getLong("AnimeImageGenerateCount");
                                                                    prefs.edit().putInt("AnimeImageGenerateCount", remLimit).apply();
                                                                }catch (Exception e)
                                                                {
                                                                    e.printStackTrace();
                                                                }


                                                                try {
                                                                    prefs.edit().putBoolean("ShowRemoveAdsLaterButton", remoteConfig.getBoolean("ShowRemoveAdsLaterButton")).apply();

                                                                }catch (Exception e)
                                                                {
                                                                    e.printStackTrace();
                                                                }
                                                                try {
                                                                    prefs.edit().putBoolean("ShowRevenuecatPaywall", remoteConfig.getBoolean("ShowRevenuecatPaywall")).apply();

                                                                }catch (Exception e)
                                                                {
                                                                    e.printStackTrace();
                                                                }

                                                                try {
                                                                    prefs.edit().putString("assistantUrl",remoteConfig.getString("AssistantUrl")).apply();
                                                                }catch (Exception e)
                                                                {
                                                                    Log.d("remoteCon","Config params error: "+e.getMessage());
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        }
                                                    });
                                        }catch (Exception e)
                                        {
                                            e.printStackTrace();
                                        }
                                    }

                                    String courseSeedVal = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("courseVisibility", "");


                                    if (courseSeedVal.equals("")) {
                                        loadCourseVisibility();

                                    } else {
                                        Date courseSeed = Calendar.getInstance().getTime();

                                        SimpleDateFormat courseDf = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                                        String courseformattedDate = courseDf.format(courseSeed);

                                        String courseSeedVal2 = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("CourseVisibleSeed", "");


                                        if (!courseSeedVal2.equals(courseformattedDate)) {
                                            getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putString("CourseVisibleSeed", courseformattedDate).apply();

                                            loadCourseVisibility();
                                        }
                                    }

                                } else {
                                    // Each Retry pressed without a connection shows a new dialog.
                                    buildNoConnectionDialog(context, url, webView).show();
                                }
                            }catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            try {
                                ((Activity) context).finish();
                            }catch (Exception e)
                            {
                                e.printStackTrace();
                            }                                                }
                    }).create();
        }catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Starts the system speech recognizer with the free-form model, the default locale and a
     * 10-second silence length. An empty text uses the speak_now prompt. The result comes back in
     * onActivityResult under request code 2378.
     */
    public void startVoiceRecognition(String text) {
        try {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
            intent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, 10000);
            if(text.equals("")) {
                intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.speak_now));
            }
            else
            {
                intent.putExtra(RecognizerIntent.EXTRA_PROMPT, text);

            }
            try {
                startActivityForResult(intent, 2378);
            } catch (Exception a) {
                // startActivityForResult throws when no activity can handle recognition, and a
                // toast is shown instead.
                try {
                    Toast.makeText(this, getString(R.string.speech_not_supported), Toast.LENGTH_SHORT).show();
                    a.printStackTrace();
                }
                catch (Exception ab)
                {
                    ab.printStackTrace();
                }
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Passes recognized speech to the page's askQuestion function on the WebView.
     */
    public void sendVoiceInputToWeb(String voiceText) {
        try {
            // 1. Log the raw text
            Log.d("speeachinput", "from navigate: " + voiceText);

            Log.e("webviewurl", voiceText);

            // 2. Sanitize the input
            // Quote the text as a JavaScript string literal so quotes, backslashes
            // and line breaks in the spoken text cannot break out of the call.
            try {
                // JSONObject.quote returns a double-quoted literal with escapes, which is also a
                // valid JavaScript string. Example: He said "hi" becomes "He said \"hi\"".
                final String safeText = JSONObject.quote(voiceText);

                // 3. Run on UI Thread (Crucial for UI updates)
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The null callback discards whatever askQuestion returns.
                            webView.evaluateJavascript("javascript:askQuestion(" + safeText + ")", null);
                        } catch(Exception a) {
                            a.printStackTrace();
                        }
                    }
                });
            } catch(Exception a) {
                a.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Routes the launch. The fromCardView extra, or changePrefs when that is absent, names a page,
     * and each known value loads a premium, assistant, notification, preferences or plan page and
     * logs an analytics event. Recipe booleans load recipe pages. Without any of these, first-time
     * unpaid users go once to LanguageActivity and then to onboarding, while purchased or
     * returning users have prices refreshed and premiumapp recomputed before moving to
     * SplashScreen. Paywall prices and the WebView client are set up after every branch.
     */
    public void handleLaunchIntent() {
        Log.d("isanythingown","success" +prefs.getBoolean("purchased", false)+" "+prefs.getBoolean("monthlySubscribed", false)+" "+prefs.getBoolean("sixMonthSubscribed", false)+" "+prefs.getBoolean("ConsumablePremiumFullApp", false) );
        Intent intent = getIntent();
        // Needed here because onCreate creates the checker only when notLangLoaded is already
        // false, and the paywall block below calls it for every unpaid user.
        if (purchaseManager == null) purchaseManager = new BillingPremiumChecker(this, this); // also before the language step

        String cardViewVal = intent.getStringExtra("fromCardView");
        Log.d("ewafewaf",cardViewVal+"");
        if (cardViewVal == null) {
            // Both extras feed the same chain, so either key may carry changePrefs or any other
            // routing value.
            cardViewVal = intent.getStringExtra("changePrefs");
        }
        if (cardViewVal != null && cardViewVal.trim().equals("fromCardView")) {
            try {
                Log.d("ewafewaf",premiumUrl+"");
                loadPage(webView, premiumUrl,this);

            } catch (Exception e) {
                e.printStackTrace();

            }
            // With this set, back press walks the page history and onPause skips the dismiss
            // notification.
            premiumOpened = true;
            try {

                // Analytics bundles carry the languageset preference as language, defaulting to
                // en. Only the myplan branch uses the device default language instead.
                Bundle bundle = new Bundle();
                // Log an event with bundle
                bundle.putString("language", getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));

                FirebaseAnalytics.getInstance(this).logEvent("onboardingPremiumPageDirectly", bundle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if(cardViewVal!=null && cardViewVal.trim().startsWith("http://links.example/openurl2/"))
        {
            try{
                // Keeps the text after the marker. Example: a value ending in /openurl2/PATH loads
                // PATH, and a value with nothing after the marker loads nothing.
                String[] val = cardViewVal.split("/openurl2/");
                if(val != null&&val.length>1) {
                    loadPage(webView, val[1],this);
                }
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else if (cardViewVal != null && cardViewVal.trim().equals("fromRemyAssistant")) {
            try {
                // Log an event with bundle
                Bundle bundle = new Bundle();
                bundle.putString("language", getSharedPreferences(getPackageName(),Context.MODE_PRIVATE).getString("languageset","en"));

                FirebaseAnalytics.getInstance(this).logEvent("AssistantOpened", bundle);
            }catch (Exception e)
            {
                e.printStackTrace();
            }
            try {
                // Turns off the paywall price requests at the end of this method for this launch.
                showPaywall = false;
                // Builds the assistant URL in this order: assistantUrl from remote config or a
                // built-in default, the query string, the saved bot name, assesment=1 while
                // assistantOpened is false, and the stored prefsPlan when present, appended as
                // stored.
                premiumUrl = prefs.getString("assistantUrl", "https://assistant.example/today/bots/ketoOrNot/genesisAI.php");
                premiumUrl += networkHelper.buildQueryString(this);
                premiumUrl += "&botName=" + prefs.getString("botName", "");

                if (!prefs.getBoolean("assistantOpened", false)) {
                    premiumUrl += "&assesment=1";
                }
                String prefVal = prefs.getString("prefsPlan", "");
                if (!prefVal.equals("")) {
                    premiumUrl += "&prefs=";
                    premiumUrl += prefs.getString("prefsPlan", "");
                }

                Log.d("ewafewaf", premiumUrl + "");
                loadPage(webView, premiumUrl, this);

            } catch (Exception e) {
                e.printStackTrace();

            }
        } else if (cardViewVal != null && cardViewVal.trim().equals("fromDrawingAIAssistant")) {
            try {
                 Bundle bundle = new Bundle();
                // Log an event with bundle
                bundle.putString("language", getSharedPreferences(getPackageName(),Context.MODE_PRIVATE).getString("languageset","en"));

                FirebaseAnalytics.getInstance(this).logEvent("DrawingAssistantOpened", bundle);
            }catch (Exception e)
            {
                e.printStackTrace();
            }
            try {
                showPaywall = false;

                 // Built like the assistant branch above, but from AiPageUrl and without botName.
                 premiumUrl = prefs.getString("AiPageUrl", "https://drawing.example/gen/learndrawing/frontend/index.html");

                premiumUrl += networkHelper.buildQueryString(this);

                if (!prefs.getBoolean("assistantOpened", false)) {
                    premiumUrl += "&assesment=1";
                }

                String prefVal = prefs.getString("prefsPlan", "");
                if (!prefVal.equals("")) {
                    premiumUrl += "&prefs=";
                    premiumUrl += prefs.getString("prefsPlan", "");
                }

                Log.d("ewafewaf", premiumUrl + "");
                loadPage(webView, premiumUrl, this);

            } catch (Exception e) {
                e.printStackTrace();

            }
        } else if (cardViewVal != null && cardViewVal.trim().equals("fromOneTimeNotification")) {
            try {
                // buildParams follows the "?" directly for these local asset pages.
                premiumUrl = "file:///android_asset/onboarding/newPremium.html?" + networkHelper.buildParams(this);
                Log.d("ewafewaf",premiumUrl+"");
                loadPage(webView, premiumUrl,this);


            } catch (Exception e) {
                e.printStackTrace();

            }
            premiumOpened = true;
            try {
                // Log an event with bundle
                Bundle bundle = new Bundle();
                bundle.putString("language", getSharedPreferences(getPackageName(),Context.MODE_PRIVATE).getString("languageset","en"));


                FirebaseAnalytics.getInstance(this).logEvent("premium_notification_page_open", bundle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if(cardViewVal !=null && cardViewVal.trim().equals("fromCardNotifyPremium"))
        {
            try {
                premiumUrl = "file:///android_asset/onboarding/premium_notification.html?" + networkHelper.buildParams(this);
                Log.d("ewafewaf",premiumUrl+"");
                loadPage(webView, premiumUrl,this);


            } catch (Exception e) {
                e.printStackTrace();

            }
            premiumOpened = true;
            try {
                // Log an event with bundle
                Bundle bundle = new Bundle();
                bundle.putString("language", getSharedPreferences(getPackageName(),Context.MODE_PRIVATE).getString("languageset","en"));


                FirebaseAnalytics.getInstance(this).logEvent("premium_notification_page_open", bundle);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if(cardViewVal!=null && cardViewVal.trim().equals("fromCardLeo"))
        {
            try {
                premiumUrl = "file:///android_asset/onboarding/premiumleo.html?" + networkHelper.buildParams(this);
                Log.d("ewafewaf",premiumUrl+"");
                loadPage(webView, premiumUrl,this);


            } catch (Exception e) {
                e.printStackTrace();

            }
            premiumOpened = true;
            try {
                // Log an event with bundle
                Bundle bundle = new Bundle();
                bundle.putString("language", getSharedPreferences(getPackageName(),Context.MODE_PRIVATE).getString("languageset","en"));


                FirebaseAnalytics.getInstance(this).logEvent("premiumleoOpen", bundle);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if(cardViewVal!=null && cardViewVal.trim().equals("fromCardLifetime"))
        {
            try {
                premiumUrl = "file:///android_asset/onboarding/premiumsamnew.html?" + networkHelper.buildParams(this);
                Log.d("ewafewaf",premiumUrl+"");
                loadPage(webView, premiumUrl,this);


            } catch (Exception e) {
                e.printStackTrace();

            }
            premiumOpened = true;
            try {

                Bundle bundle = new Bundle();
                // Log an event with bundle
                bundle.putString("language", getSharedPreferences(getPackageName(),Context.MODE_PRIVATE).getString("languageset","en"));

                FirebaseAnalytics.getInstance(this).logEvent("onboardingPremiumPageDirectly", bundle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (cardViewVal != null && cardViewVal.trim().equals("changePrefs")) {
            try {
                loadPage(webView, changePrefsUrl,this);

            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Log an event with bundle
                Bundle bundle = new Bundle();
                bundle.putString("language", getSharedPreferences(getPackageName(),Context.MODE_PRIVATE).getString("languageset","en"));


                FirebaseAnalytics.getInstance(this).logEvent("onboardingChangePrefPageDirectly", bundle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (cardViewVal != null && cardViewVal.trim().equals("myplan")) {
            try {
                loadPage(webView, planUrl,this);

            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Log an event with bundle
                Bundle bundle = new Bundle();
                // The language comes from Locale.getDefault rather than languageset.
                bundle.putString("language", Locale.getDefault().getLanguage());

                FirebaseAnalytics.getInstance(this).logEvent("OnboardingMyplan", bundle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (intent.getBooleanExtra("fromRecipe", false)) {
            try {
                String url = intent.getStringExtra("recipe_code");
                Log.d("planselected", "url is " + url);
                if (url != null) {
                    try {
                        loadPage(webView, url,this);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (intent.getBooleanExtra("fromBabyLedRecipe", false)) {
            try {
                String val = intent.getStringExtra("recipe_code");
                // Builds a recipe-detail URL with the code, nopremium and a fixed appname.
                // datanew=1 is added only when ItemPremium is explicitly false, since its default
                // is true.
                String url = "file:///android_asset/onboarding/recipeDetail.html?" + networkHelper.buildParams(this);
                url = url + "&code=" + val;
                url = url + "&nopremium";
                url = url + "&appname=baby.led.weaning.cookbook_ingredients";

                if(!intent.getBooleanExtra("ItemPremium",true))
                {
                    url = url + "&datanew=1";
                }

                Log.d("planselected","url is " +url);
                loadPage(webView,url,this);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        else {
            Log.d("appisopenedbbb",prefs.getBoolean("appOpened",false)+" running "+prefs.getBoolean("purchased",false));
            // First-run path, with neither purchased nor appOpened set. notLangLoaded defaults to
            // true, so the first launch goes to LanguageActivity and clears the flag, and the next
            // launch through here loads onboarding.
            if (!prefs.getBoolean("purchased", false) && !prefs.getBoolean("appOpened", false)) {
                Log.d("appisopened",prefs.getBoolean("appOpened",false)+" here");

                if (prefs.getBoolean("notLangLoaded", true))
                {
                    prefs.edit().putBoolean("notLangLoaded", false).apply();
                    Intent intent2 = new Intent(this, com.ixnonor.crafts.fragment.lanugage.LanguageActivity.class);
                    intent2.putExtra("fromOnBoarding", true);
                    // finish() closes this activity but does not end the method. The paywall block
                    // and the web client setup below still run.
                    intent2.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent2);
                    finish();

                }
                else {
                    try {
                        loadPage(webView, onboardingUrl, this);

                        try {
                            Bundle bundle = new Bundle();
                            // Log an event with bundle
                            bundle.putString("language", getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));

                            FirebaseAnalytics.getInstance(this).logEvent("onboardingLoaded", bundle);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {

                try {
                    // Each call opens its own billing connection and writes prices as they arrive.
                    // loadPurchasePrices below returns at once when purchased is true.
                    queryProductDetails(prefs.getString("lifeTime_premiumId", "rstream_premium__iap_ios4"), "lifetime");
                    queryProductDetails(prefs.getString("monthly_premiumId", "monthly_premium_ios4"), "monthly");
                    queryProductDetails(prefs.getString("six_month_premiumId", "6month_premium_ios4"), "6month");
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

                loadPurchasePrices();

                try {

                    // premiumapp is true when any of the four entitlement flags is set, and is
                    // reset to false otherwise. Example: sixMonthSubscribed true with purchased
                    // false still gives true.
                    if (prefs.getBoolean("purchased",false) || prefs.getBoolean("monthlySubscribed",false) || prefs.getBoolean("sixMonthSubscribed",false) || prefs.getBoolean("ConsumablePremiumFullApp",false))
                    {
                        prefs.edit().putBoolean("premiumapp",true).apply();
                    }
                    else
                    {
                        prefs.edit().putBoolean("premiumapp",false).apply();
                    }
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
                Log.d("appisopenedbbb","premiumapp : "+prefs.getBoolean("premiumapp",false));

                Intent intent2 = new Intent(this, SplashScreen.class);
                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                try {
                    // Forwards the launch link to SplashScreen under the same extra name when one
                    // was given.
                    if (pendingLink != null && !pendingLink.isEmpty()) {
                        intent2.putExtra("link", pendingLink);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                startActivity(intent2);
                finish();
            }
            Log.d("itsheretogo","hahayes third, ");

        }

        // notification defaults to true. It is only logged here, and onPause reads it again before
        // posting.
        boolean notificationShown = prefs.getBoolean("notification", true);
        if (notificationShown) {
            Log.d("firebasemessagecome","running");
        } else {
            Log.d("firebasemessagecome","walking");
        }
        // Runs after every branch above, including those that called finish(), as long as the user
        // has not purchased and no assistant branch cleared showPaywall.
        if(!prefs.getBoolean("purchased", false)&&showPaywall) {

            // Fetch prices asynchronously
            purchaseManager.fetchProductPrice(this, "sixmonthIntroAll", prefs.getString("six_month_premiumId_intro", "6month_premium_introductory"), new BillingPremiumChecker.PriceCallback() {
                // The callback is empty, so this activity does not use the introductory price
                // itself.
                @Override
                public void onPriceReceived(String price) {
                }
            });
            purchaseManager.fetchProductPrice(this, "lifetime", prefs.getString("lifeTime_premiumId", "rstream_premium__iap_ios4"), new BillingPremiumChecker.PriceCallback() {
                @Override
                public void onPriceReceived(String price) {
                    try {
                        prefs.edit().putString("lifetime", price).apply();

                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    // prices must exist before this callback fires, which onCreate ensures by
                    // creating it before handleLaunchIntent.
                    prices.put("lifetime", price);
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            // A javascript: URL runs the call in the current page. It is posted so
                            // that the WebView is touched on its own thread.
                            webView.loadUrl("javascript:setIAPValues('lifetime','" + price + "')");

                        }
                    });
                    Log.d("pricewhensending", "lifetime : " + price);
                }
            });

            purchaseManager.fetchProductPrice(this, "monthly", prefs.getString("monthly_premiumId", "monthly_premium_ios4"), new BillingPremiumChecker.PriceCallback() {
                @Override
                public void onPriceReceived(String price) {
                    try {
                        // The string has "c;c" between price and period, and the price part may
                        // itself hold "b;b" between a display price and a second value.
                        String[] values = price.split("c;c");
                        try {
                            if (values.length > 0)
                                if (values[0] != null)
                                    prefs.edit().putString("monthly", values[0]).apply();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        try {
                            if (values.length > 1)
                                if (values[1] != null)
                                    prefs.edit().putString("monthly_period", values[1]).apply();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (values.length > 0)
                                        if (values[0] != null) {
                                            // Example: "Ab;bBc;cC" gives values ["Ab;bB","C"]. The
                                            // page then receives setIAPValues('monthly','A',B)
                                            // with B unquoted, so B must be a valid JavaScript
                                            // expression such as a number, and then 'C' as
                                            // monthly_period. Without "b;b" the monthly price call
                                            // is skipped.
                                            String[] val = values[0].split("b;b");

                                            if(val.length>1)
                                                webView.loadUrl("javascript:setIAPValues('monthly','" + val[0] + "'," + val[1] + ")");
                                        }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    if (values.length > 1)
                                        if (values[1] != null) {
                                            webView.loadUrl("javascript:setIAPValues('monthly_period','" + values[1] + "')");
                                        }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });

            purchaseManager.fetchProductPrice(this, "6month", prefs.getString("six_month_premiumId", "6month_premium_ios4"), new BillingPremiumChecker.PriceCallback() {
                @Override
                public void onPriceReceived(String price) {
                    // Follows the monthly layout plus a third part for the trial, and clears
                    // 6month_trial when there is no third part, as saveSixMonthPrice does.
                    final String[] values = price.split("c;c");
                    try {
                        if (values[0] != null) {
                            prefs.edit().putString("6month", values[0]).apply();
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    try {
                        if (values.length > 1) {
                            if (values[1] != null) {
                                prefs.edit().putString("6month_period", values[1]).apply();

                            }
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    try {
                        if (values.length > 2) {
                            if (values[2] != null) {
                                prefs.edit().putString("6month_trial", values[2]).apply();

                            }
                        } else {
                            prefs.edit().putString("6month_trial", "").apply();
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Uses the same "b;b" split as the monthly callback:
                                // setIAPValues('6month', first, second) with the second part
                                // unquoted, then period and trial as quoted strings when present.
                                if (values[0] != null) {
                                    String[] val = values[0].split("b;b");
                                    if(val.length>1)
                                        webView.loadUrl("javascript:setIAPValues('6month','" + val[0]+"'," +val[1]+ ")");

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                            try {
                                if (values.length > 1)
                                    if (values[1] != null) {
                                        webView.loadUrl("javascript:setIAPValues('6month_period','" + values[1] + "')");
                                    }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                if (values.length > 2)
                                    if (values[2] != null) {
                                        webView.loadUrl("javascript:setIAPValues('6month_trial','" + values[2] + "')");
                                    }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });

        }

        // The else branch covers a null link, which getStringExtra returns when the extra holds no
        // string. Both branches build the same client.
        if (pendingLink != null) {
            webClient = new OnboardingWebClient(this, this, prefs, pendingLink, billingManager);
        }else {
            webClient = new OnboardingWebClient(this, this, prefs, "", billingManager);
        }

        webView.setWebViewClient(webClient);


    }

    /**
     * Handles only request code 2378 from startVoiceRecognition and leaves every other result to
     * the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        // ── VOICE INPUT ──
        if (requestCode == 2378) {
            if (data != null) {
                try {
                    ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    // Only the first, most likely recognition result is sent. An empty list throws
                    // here and is caught, so nothing reaches the page.
                    String voiceText = result.get(0);
                    Log.d("speeachinput", "voiceText: " + voiceText);
                    sendVoiceInputToWeb(voiceText);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Normal back handling, which walks the WebView history first, applies when there is no web
     * client, the client has not flagged the premium page, or that page was opened directly.
     * Otherwise back on the paywall sets appOpened, so handleLaunchIntent skips the first-run path
     * next time. It then calls the page's handleSkip('back'), or shows PremiumDialog for
     * non-English users with a stored six-month trial.
     */
    @Override
    public void onBackPressed() {
        try {
            if (webClient == null || !webClient.premiumPageShown || premiumOpened) {

                if (webView != null && webView.canGoBack()) {

                    webView.goBack();
                } else {
                    super.onBackPressed();
                }
            } else {
                prefs.edit().putBoolean("appOpened", true).apply();

                if(getSharedPreferences(getPackageName(),Context.MODE_PRIVATE).getString("languageset","en").equals("en")) {
                    try {
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl("javascript:handleSkip('back')");

                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                else {
                    if(getSharedPreferences(getPackageName(),Context.MODE_PRIVATE).getString("6month_trial","").equals(""))
                    {
                        try {
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    webView.loadUrl("javascript:handleSkip('back')");

                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    else {
                        try {
                            // Get the DisplayMetrics instance
                            DisplayMetrics displayMetrics = new DisplayMetrics();
                            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                            // Get the width in pixels
                            int displayWidth = displayMetrics.widthPixels;
                            // The display width in pixels, taken from the default display's
                            // metrics, is passed to the dialog.
                            PremiumDialog exitDialog = new PremiumDialog(this, this, displayWidth);

                            exitDialog.create();

                            exitDialog.show();
                        } catch (Exception e) {
                            try {
                                e.printStackTrace();
                            }
                            catch (Exception ab)
                            {
                                ab.printStackTrace();
                            }
                        }
                    }



                }
            }
        }catch (Exception e)
        {
           try {
               e.printStackTrace();
           }catch (Exception ab)
           {
               ab.printStackTrace();
           }
            // Any exception above falls back to the default back behaviour.
            super.onBackPressed();
        }

    }

    /**
     * The steps run in a fixed order: locale before super.onCreate, window features before
     * setContentView, prefs before any helper, and networkHelper before any URL. Billing,
     * configuration and cache loads then start. Finally either a premium-category page loads or
     * handleLaunchIntent routes the launch.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // ── LANGUAGE LOADING ──
        try {
            String lang = getSharedPreferences(getPackageName(),Context.MODE_PRIVATE).getString("languageset","en");

            Locale myLocale = Locale.forLanguageTag(lang);

            // English is not applied, leaving the device configuration as it is.
            if(!lang.equals("en"))
                applyLocale(this,myLocale);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        super.onCreate(savedInstanceState);

        try
        {
            // requestWindowFeature must come before setContentView or Android throws, and the
            // catch keeps that from stopping creation.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            EdgeToEdge.enable(OnBoardingMainActivity.this);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }


        setContentView(R.layout.activity_main_onboarding);
        Log.d("PageLoad","webview");
        webView = (WebView) findViewById(R.id.webView);

        RelativeLayout relativeLayout = findViewById(R.id.web_container);
        // Pads the container by the system bar insets at top and bottom only, keeping its own side
        // padding, because edge-to-edge content can draw under the bars.
        ViewCompat.setOnApplyWindowInsetsListener(relativeLayout, (v, insets) -> {
            Insets all = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(v.getPaddingLeft(), all.top, v.getPaddingRight(), all.bottom); // Apply top and bottom padding

            return insets;


        });
        prefs=getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        try {
            // Asks only on API 33 and higher, where POST_NOTIFICATIONS is a runtime permission,
            // and only until the callback has recorded the request.
            if (ContextCompat.checkSelfPermission(OnBoardingMainActivity.this, Manifest.permission.POST_NOTIFICATIONS)!= PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    boolean notificationCheck = prefs.getBoolean("NotifyPermissionAsked", false);

                    if(!notificationCheck) {
                        permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
                    }
                }

                Log.d("notifycheck","no permission granted");

            }
            else {
                Log.d("notifycheck","permission granted");
            }

        }catch (Exception e)
        {
            e.printStackTrace();
        }


        Log.d("PaywallRegular","onboarding activity");
        try {

            // Expires the seven-day consumable. The saved purchase date is parsed as yyyy-MM-dd
            // HH:mm:ss and elapsed time is divided into whole days. Example: 6 days 23 hours gives
            // 6, which keeps both flags true, while exactly 7 days gives 7 and clears them. A
            // parse failure leaves both flags unchanged.
            String purchaseDate = prefs.getString("fullAppConsumablePurchaseDate", "");
            if(!purchaseDate.equals(""))
            {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                Date pDate = sdf.parse(purchaseDate);

                long currentTimeMillis = System.currentTimeMillis();
                long purchaseTimeMillis = (pDate != null) ? pDate.getTime() : 0;

                long timeDifference = currentTimeMillis - purchaseTimeMillis;

                // Convert milliseconds to days
                long days = timeDifference / (24 * 60 * 60 * 1000);

                if (days < 7) {
                    prefs.edit().putBoolean("ConsumablePremiumFullApp", true).apply();
                    prefs.edit().putBoolean("premiumapp", true).apply();

                }
                else {
                    prefs.edit().putBoolean("ConsumablePremiumFullApp", false).apply();
                    prefs.edit().putBoolean("premiumapp", false).apply();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }


        try {
            if (isNetworkAvailable(this)) {
                Date c = Calendar.getInstance().getTime();

                SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                String formattedDate = df.format(c);

                // Remote config is loaded from here at most once per calendar day, keyed by
                // remoteRemoveCardSeed. The seed is written before loading, so a failed load is
                // not retried that day.
                String seedVal = prefs.getString("remoteRemoveCardSeed", "");
                if (!seedVal.equals(formattedDate)) {
                    prefs.edit().putString("remoteRemoveCardSeed", formattedDate).apply();
                    loadRemoteConfig();
                }


            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        try
        {

            // Read before handleLaunchIntent, which forwards it to SplashScreen and to the web
            // client.
            if (getIntent().hasExtra("link")) {
                pendingLink = getIntent().getStringExtra("link");
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        try {
            Bundle bundle = new Bundle();
            // Log an event with bundle
            bundle.putString("language", getSharedPreferences(getPackageName(),Context.MODE_PRIVATE).getString("languageset","en"));


            // Logged on every creation, before any routing.
            FirebaseAnalytics.getInstance(this).logEvent("onboardingActivityCalled",bundle);

        } catch (Exception e) {
            e.printStackTrace();
        }


        // Must exist before the buildParams calls below.
        networkHelper = new AppConfig(this,null,null);


        // The package-name test chooses between two sets of asset pages. Only the first branch
        // assigns planUrl, adding pageType=plan, any saved prefsPlan and the #plan fragment.
        if (getPackageName().contains("keto")) {
            onboardingUrl="file:///android_asset/onboarding/onboarding_2020.html?" + networkHelper.buildParams(this)+"&appname=keto.weightloss.diet.plan";
            premiumUrl="file:///android_asset/onboarding/premium2020.html?" + networkHelper.buildParams(this)+"&appname=keto.weightloss.diet.plan";
            changePrefsUrl = "file:///android_asset/onboarding/changePref.html?" + networkHelper.buildParams(this)+"&appname=keto.weightloss.diet.plan";
            planUrl = "file:///android_asset/onboarding/weight.html?" + networkHelper.buildParams(this)+"&appname=keto.weightloss.diet.plan";
            planUrl+="&pageType=plan";
            String prefVal = prefs.getString("prefsPlan", "");
            if (!prefVal.equals("")) {
                planUrl+="&prefs=";
                planUrl += prefs.getString("prefsPlan", "");
            }
            planUrl +="#plan";
        }
        else {
            onboardingUrl = "file:///android_asset/onboarding/onboardingsamnew.html?" + networkHelper.buildParams(this);
            premiumUrl = "file:///android_asset/onboarding/premiumsamnew.html?" + networkHelper.buildParams(this);
            changePrefsUrl = "file:///android_asset/onboarding/changePref.html?"+networkHelper.buildParams(this);
        }

        try
        {
            // Masking uiMode keeps only the night bits, and night mode appends &android&dark to
            // every URL. The block below replaces all four URLs for English and replaces
            // onboardingUrl and premiumUrl for every other language, so the dark flags survive
            // only where a URL is not replaced.
            int currentNightMode = this.getResources().getConfiguration().uiMode
                    & Configuration.UI_MODE_NIGHT_MASK;
            switch (currentNightMode) {
                case Configuration.UI_MODE_NIGHT_NO:
                    // Night mode is not active, we are in day mode
                    break;

                case Configuration.UI_MODE_NIGHT_YES:
                    premiumUrl += "&android";
                    premiumUrl +="&dark";
                    onboardingUrl += "&android";
                    onboardingUrl +="&dark";
                    changePrefsUrl += "&android";
                    changePrefsUrl +="&dark";
                    planUrl += "&android";
                    planUrl +="&dark";

                    // Night mode is active, we're using dark theme
                    break;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        try {
            // For English every page is weight.html with a pageType. The premium page opens at
            // #slide6, change at #change and plan at #plan, and a saved prefsPlan is added to
            // change and plan. Other languages use weight.html for onboarding and premium when no
            // six-month trial is stored, and the other two asset pages when one is.
            if(getSharedPreferences(getPackageName(),Context.MODE_PRIVATE).getString("languageset","en").equals("en"))
            {
                onboardingUrl="file:///android_asset/onboarding/weight.html?" + networkHelper.buildParams(this);
                premiumUrl="file:///android_asset/onboarding/weight.html?" + networkHelper.buildParams(this);
                changePrefsUrl="file:///android_asset/onboarding/weight.html?" + networkHelper.buildParams(this);
                planUrl="file:///android_asset/onboarding/weight.html?" + networkHelper.buildParams(this);

                onboardingUrl+="&pageType=onboarding";
                premiumUrl+="&pageType=premium";
                premiumUrl +="#slide6";

                changePrefsUrl+="&pageType=change";
                String prefVal = prefs.getString("prefsPlan", "");
                if (!prefVal.equals("")) {
                    changePrefsUrl+="&prefs=";
                    changePrefsUrl += prefs.getString("prefsPlan", "");
                }
                changePrefsUrl +="#change";

                planUrl+="&pageType=plan";
                prefVal = prefs.getString("prefsPlan", "");
                if (!prefVal.equals("")) {
                    planUrl+="&prefs=";
                    planUrl += prefs.getString("prefsPlan", "");
                }
                planUrl +="#plan";
            }
            else
            {
                String trialVal = getSharedPreferences(getPackageName(),Context.MODE_PRIVATE).getString("6month_trial","");
                if(trialVal.equals(""))
                {
                    onboardingUrl="file:///android_asset/onboarding/weight.html?" + networkHelper.buildParams(this);
                    onboardingUrl+="&pageType=onboarding";
                    premiumUrl="file:///android_asset/onboarding/weight.html?" + networkHelper.buildParams(this);
                    premiumUrl+="&pageType=premium";
                    premiumUrl +="#slide6";
                }
                else
                {
                    onboardingUrl = "file:///android_asset/onboarding/onboardingsamnew.html?" + networkHelper.buildParams(this);
                    premiumUrl = "file:///android_asset/onboarding/premiumsamnew.html?" + networkHelper.buildParams(this);

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Onboarding opens at its third slide. No branch above adds a fragment to onboardingUrl,
        // so this is the only one.
        if (getIntent().getBooleanExtra("fromNotEnter", false)) {
            onboardingUrl += "#slide3";
        }





        try {
            if (isNetworkAvailable(this)) {
                // Only when online. Offline launches leave billingManager null for the web client.
                initBilling();
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }


        try {
            prices = new HashMap<>();


            try {
                // Premium IDs are requested when none are cached, and otherwise once per calendar
                // day through PremiumIdSeed.
                String premiumVal = prefs.getString("premiumidJson", "");
                if (premiumVal.equals(""))
                    loadPremiumIds("https://config.example/app/grid.php?page=isLang&type=isLang&versionCode=" + AppConfig.versionCode + networkHelper.buildParams(this) + "&account=rstream");
                else {

                    try {
                        Date c = Calendar.getInstance().getTime();

                        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                        String formattedDate = df.format(c);

                        String seedVal = prefs.getString("PremiumIdSeed", "");
                        if (!seedVal.equals(formattedDate)) {
                            prefs.edit().putString("PremiumIdSeed", formattedDate).apply();

                            loadPremiumIds("https://config.example/app/grid.php?page=isLang&type=isLang&versionCode=" + AppConfig.versionCode + networkHelper.buildParams(this) + "&account=rstream");

                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                }

            }
            catch (Exception e)
            {
                Log.d("thepremiumval","here error "+ e.getMessage()) ;
                e.printStackTrace();
            }


            try {
                loadLanguages();
            }catch (Exception e)
            {
                e.printStackTrace();
            }

            // Created here only once the language step is done. handleLaunchIntent creates it when
            // still missing.
            if(!prefs.getBoolean("notLangLoaded", true))
            {
                purchaseManager = new BillingPremiumChecker(this,this);
            }





            WebSettings settings = webView.getSettings();
            // JavaScript must be on for the pages themselves and for the setIAPValues, askQuestion
            // and handleSkip calls made into them.
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);

            try {
                onboardingSkipped = prefs.getBoolean("onboardingskip", false);
            } catch (Exception e) {
                e.printStackTrace();
            }

            boolean fromRegular = false;

            try {
                fromRegular = getIntent().getBooleanExtra("frompremiumcategory", false);
            }catch (Exception e)
            {
                e.printStackTrace();
            }

            // Premium-category launch. The page URL is the premiumCategory extra plus build
            // parameters, with "&data=1" removed and a fixed versioncode appended.
            // handleLaunchIntent is skipped, so neither its routing nor its paywall price pushes
            // run, and the local premiumUrl shadows the field.
            if(fromRegular) {

                String premiumUrl = getIntent().getStringExtra("premiumCategory") + networkHelper.buildParams(this);
                Log.d("itcamehere", " url = " + premiumUrl);

                premiumUrl = premiumUrl.replace("&data=1", "");
                premiumUrl += "&versioncode=255";
                Log.d("itcamehere", " url = " + premiumUrl);


                try {
                    loadPage(webView, premiumUrl,this);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The client gets an empty link and the current billingManager, which is null when
                // offline.
                webClient = new OnboardingWebClient(this, this, prefs, "", billingManager);

                webView.setWebViewClient(webClient);
            }
            else {
                handleLaunchIntent();
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }


        try {

            if (isNetworkAvailable(this)) {
                checkConsumablePurchases();
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }


        // The random category request runs on every launch, without the network check used by the
        // loaders below.
        String api = getString(R.string.homeurl);
        try {

            loadRandomCategory(api + "?versionCode=" + AppConfig.versionCode + networkHelper.buildParams(this), false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (isNetworkAvailable(this)) {

            // Sub-sections, festivals and stories share one rule: fetch when the cache is empty,
            // otherwise at most once per day through otherCatSeed, FestivalSeed or StoriesSeed.
            if (prefs.getString("OtherCategories", "").equals("")) {
                loadOtherCategories();
            } else {

                try {
                    Date c = Calendar.getInstance().getTime();

                    SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                    String formattedDate = df.format(c);

                    String seedVal = prefs.getString("otherCatSeed", "");
                    if (!seedVal.equals(formattedDate)) {
                        prefs.edit().putString("otherCatSeed", formattedDate).apply();

                        loadOtherCategories();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


        if (isNetworkAvailable(this)) {

            if (prefs.getString("festivalDatas", "").equals("")) {
                loadFestivalData();
            } else {

                try {
                    Date c = Calendar.getInstance().getTime();

                    SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                    String formattedDate = df.format(c);

                    String seedVal = prefs.getString("FestivalSeed", "");
                    if (!seedVal.equals(formattedDate)) {
                        prefs.edit().putString("FestivalSeed", formattedDate).apply();
                        loadFestivalData();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }



        try {

            if (isNetworkAvailable(this)) {

                if (prefs.getString("ketoMayaStories", "").equals("")) {
                    // Because loadStories writes only into an empty cache, the daily request here
                    // leaves existing stories in place.
                    loadStories("https://api.example/story-console/get-stories-api.php?page=home&type=home");
                } else {

                    Date c = Calendar.getInstance().getTime();

                    SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                    String formattedDate = df.format(c);

                    String seedVal = prefs.getString("StoriesSeed", "");
                    if (!seedVal.equals(formattedDate)) {
                        prefs.edit().putString("StoriesSeed", formattedDate).apply();

                        loadStories("https://api.example/story-console/get-stories-api.php?page=home&type=home");
                    }
                }


            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Clears the manager's context and activity references and drops the field, so the manager no
     * longer holds this destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (billingManager != null) {

                billingManager.context = null;
                billingManager.activity = null;
                billingManager = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a notification that opens MainActivity with enterFreeOnboarding set. Title and body
     * are chosen at random from string resources.
     */
    private void showDismissNotification()
    {
        try {
            Log.d("enterLastPage","notification top");

            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // The extra travels in a PendingIntent with request code 100 and FLAG_UPDATE_CURRENT,
            // which replaces the extras of one already created with that code. FLAG_IMMUTABLE is
            // required from API 31.
            intent.putExtra("enterFreeOnboarding",true);

            /* Pending intent to handle launch of Activity in intent above*/
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 100,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            Random rand = new Random();

            // n is 0 to 2 and m is 0 to 3. n=2 and m=3 keep the defaults set before the ifs, so
            // the three titles and four bodies are equally likely.
            int n = rand.nextInt(3);
            int m = rand.nextInt(4);

            String notifyTitle=getResources().getString(R.string.enjoy_free_access)+"\uD83D\uDD13";
            if(n==0)
                notifyTitle=getResources().getString(R.string.exclusive_free_access)+"\uD83D\uDD13";
            else if(n==1)
                notifyTitle=getResources().getString(R.string.free_access_for_you)+"\uD83D\uDD13";

            String notifyBody=getResources().getString(R.string.unlocked_free_sessions);
            if(m==0)
                notifyBody=getResources().getString(R.string.unlock_our_sessions);
            else if(m==1)
                notifyBody=getResources().getString(R.string.enjoy_free_access_now);
            else if(m==2)
                notifyBody=getResources().getString(R.string.now_freely_enjoy);


            // Channels exist from API 26. Creating one on every call with the same ID does not add
            // a second channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String NOTIFICATION_CHANNEL_ID = "16466";
                CharSequence name = "Notification";

                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance);

                notificationManager.createNotificationChannel(notificationChannel);
            }

            // With the fixed ID 1, a new notification replaces the previous one.
            notificationManager.notify(1 /* ID of notification */, new NotificationCompat.Builder(this,
                    "16466").setSmallIcon(R.drawable.ic_stat_name)
                    .setContentTitle(notifyTitle)
                    .setContentText(notifyBody)
                    .setColor(Color.RED)
                    .setAutoCancel(true)
                    .setSound(soundUri)
                    .setContentIntent(pendingIntent)
                    .setWhen(System.currentTimeMillis())
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .build());
            Log.d("enterLastPage","notification endgame");

        }catch (Exception e)
        {
            Log.d("enterLastPage","notification error: "+ e.getMessage());

            e.printStackTrace();
        }
    }

    /**
     * Posts the dismiss notification when leaving while the web client shows the premium page and
     * that page was not opened directly. showDismissNotify (default true), the notification
     * permission and the notification preference must all allow it.
     */
    @Override
    protected void onPause() {
        try {
            if ((webClient != null&&webClient.premiumPageShown)&&!premiumOpened&&prefs.getBoolean("showDismissNotify",true)) {
                if (ContextCompat.checkSelfPermission(OnBoardingMainActivity.this, Manifest.permission.POST_NOTIFICATIONS)== PackageManager.PERMISSION_GRANTED) {
                    if(prefs.getBoolean("notification",true))
                    {
                        showDismissNotification();

                    }
                }
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        super.onPause();
    }

    /**
     * Sets showDismissNotify back to true whenever the activity resumes with the premium page
     * shown.
     */
    @Override
    protected void onResume() {
        try {
            if((webClient != null&&webClient.premiumPageShown)) {
                prefs.edit().putBoolean("showDismissNotify",true).apply();
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        super.onResume();
    }
}
