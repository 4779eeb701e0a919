/*
 * Gathers app-wide settings and device facts when it is constructed, and shares most of them
 * through static fields. The constructor reads stored values from the SharedPreferences file named
 * after the package and works out premium state. It also applies the chosen locale and looks up
 * installed packages, version, SIM country, device type, memory and network type, catching
 * failures around most of these steps. buildParams and buildQueryString turn those values into URL
 * parameters, and trackEvent sends content events to the stored tracker and to Firebase. Each
 * construction overwrites the static fields, so the static helpers that read tracker, appContext
 * or packageName only do their work after a constructor has run.
 */
package analytics;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.SyncHttpClient;

import ads.AdManager;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

import tracking.EventBuilder;
import tracking.AnalyticsTracker;
import tracking.ParamBuilder;

import jump.rope.training.R;

public class AppConfig {

    public static boolean hdOut;
    public static boolean premium;
    /**
     * Eight index-aligned colour pairs filled by the constructor: mainColors.get(i) goes with
     * lightColors.get(i), and the main entries carry one more leading hex pair than the light
     * ones.
     */
    public static ArrayList<String> mainColors;
    public static ArrayList<String> lightColors;
    public static int versionCode;
    /**
     * This default and effectAdFrequency's hold only until the constructor replaces them from the
     * "photoad" and "effectad" keys, whose own defaults are also 2.
     */
    public static int photoAdFrequency = 2;
    public static int effectAdFrequency = 2;
    private static FirebaseAnalytics firebaseAnalytics;
    /**
     * Kept as text, and only the exact string "true" counts, as the constructor's equals check
     * shows.
     */
    public static String admobOverride = "false";
    public static String showExitInterstitial = "true";
    public static int appLoadCount;
    public static String currentUrl = "";
    private static String packageName = "";
    private static AnalyticsTracker tracker;
    private static String connectionType = "unknown";
    /**
     * Starts at 3, so the first getNetworkType2 call (made by the first constructor) passes the
     * threshold and queries the system instead of returning "unknown".
     */
    private static int networkCheckCounter = 3;
    private static Context appContext;
    public AdManager adManager;
    public static String simCountry = "US";
    public static String premiumProductId = "rstream_premium__iap";
    public static String monthlyPrice = "0";
    public static boolean facebookInstalled;
    public static String priceMacro = "0";
    /**
     * Stays "p" unless the constructor finds the is_phone boolean resource false, in which case it
     * becomes "t".
     */
    public static String devType = "p";

    public String versionName = "";
    public String language = "en";
    public String inputLanguage = "";
    public String referrer = "";
    public String country = "US";
    SyncHttpClient syncClient;
    AsyncHttpClient asyncClient;
    private static boolean isOnline;
    /**
     * Starts above the threshold of 5, but isOnline starts false, so the first checkConnectivity
     * call queries anyway.
     */
    private static int onlineCheckCounter = 6;
    private SharedPreferences prefs = null;
    private int memoryClass = 100;
    private String pushMessage = "";
    private boolean lowMemoryCached = false;
    long totalMemory = 0;
    private long availableMemory = 0;
    /**
     * Set once in the constructor to "true" or "false"; both URL builders add &lowmemory only for
     * "true".
     */
    public String lowMemory = "false";

    public AppConfig(Context context, AnalyticsTracker tracker, FirebaseAnalytics firebaseAnalytics) {

        appContext=context.getApplicationContext();
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

        // These stored values are read outside any try block and before the other steps, so the
        // static frequencies, override flags and load count are set even if a later step fails.
        appLoadCount = prefs.getInt("total_appload", 0);
        photoAdFrequency = prefs.getInt("photoad", 2);
        admobOverride = prefs.getString("admobOverride", "false");
        showExitInterstitial = prefs.getString("showExitInter", "true");
        effectAdFrequency = prefs.getInt("effectad", 2);
        pushMessage = prefs.getString("push_message", "none");


        try {
            // Premium is worked out again on every construction: any of the four purchase flags
            // sets "premiumapp" true, and otherwise it is cleared. The result is read back just
            // below, and apply() updates the in-memory preferences at once, so that read sees the
            // new value.
            if (prefs.getBoolean("purchased", false) || prefs.getBoolean("monthlySubscribed", false)

                    || prefs.getBoolean("sixMonthSubscribed", false)
                    || prefs.getBoolean("ConsumablePremiumFullApp", false)
                    ) {
                prefs.edit().putBoolean("premiumapp", true).apply();
            } else {
                prefs.edit().putBoolean("premiumapp", false).apply();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        premium = prefs.getBoolean("premiumapp", false);
        hdOut = prefs.getBoolean("HDout", false);
        monthlyPrice = prefs.getString("monthlyPrice", "0");
        priceMacro = prefs.getString("price_macro", "0");

        syncClient = new SyncHttpClient();

        syncClient.setTimeout(30000);
        asyncClient = new AsyncHttpClient();

        asyncClient.setTimeout(30000);

        mainColors = new ArrayList<String>();
        lightColors = new ArrayList<String>();

        mainColors.add("#BF3f51b5");
        lightColors.add("#d9dcf0");

        mainColors.add("#BF673ab7");
        lightColors.add("#e1d8f1");

        mainColors.add("#BF9c27b0");
        lightColors.add("#ebd4ef");

        mainColors.add("#BFe91e63");
        lightColors.add("#fbd2e0");

        mainColors.add("#BFdb4437");
        lightColors.add("#f8dad7");

        mainColors.add("#BFff9800");
        lightColors.add("#ffeacc");

        mainColors.add("#BF009688");
        lightColors.add("#cceae7");

        mainColors.add("#BF00bcd4");
        lightColors.add("#ccf2f6");


        language = prefs.getString("languageset", "en");

        try {

            // Any stored language other than en (ignoring case) is parsed as a BCP 47 tag, so
            // "pt-BR" gives Portuguese with region BR. For en the device's default locale is
            // applied instead.
            if (!language.toLowerCase().equals("en")) {
                Locale locale = Locale.forLanguageTag(language);
                Configuration config = new Configuration();
                config.locale = locale;
                context.getApplicationContext().getResources().updateConfiguration(config, null);
            } else {
                new Locale(Locale.getDefault().getLanguage());
                Configuration config = new Configuration();
                config.locale = Locale.getDefault();
                context.getApplicationContext().getResources().updateConfiguration(config, null);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }



        try
        {
            facebookInstalled = isPackageInstalled("com.facebook.katana", context);

            try
            {

                // When admobOverride is exactly "true", the detected install result is thrown away
                // and facebookInstalled is forced to false.
                if (admobOverride != null && admobOverride.equals("true")) {

                    facebookInstalled = false;

                }

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }




        try {
            // Flags 0 asks only for basic package info. If the lookup fails, versionName stays ""
            // and versionCode keeps its earlier static value.
            final PackageInfo pInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(),
                    0
            );
            versionName = pInfo.versionName;
            versionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        packageName = context.getPackageName();

        try {
            Configuration config = context.getResources().getConfiguration();
            // country is the region code of the resources' locale, which can be empty, and does
            // not depend on the SIM.
            country = config.locale.getCountry();
        }catch (Exception e) {
            e.printStackTrace();
        }

        // A missing key reads as "en". Both that case and a stored "en" trigger the telephony
        // lookup, which can return null; any other stored value is used as it is.
        if(prefs.getString("simcountry101","en").equals("en")) {
            simCountry = getSimCountry(context);
        }else{
            simCountry = prefs.getString("simcountry101","en");
        }


        inputLanguage = Locale.getDefault().getLanguage();
        try {
            // devType becomes "t" only when the is_phone resource is false; if the resource is
            // missing, the default "p" stays.
            if (!context.getResources().getBoolean(R.bool.is_phone)) {
               devType = "t";
            }
        }catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        try {
            if (adManager == null) {
                adManager = new AdManager(context);

                adManager.initialize();
            }
        }catch (Exception e){
            e.printStackTrace();
        }


        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // memoryClass keeps its default of 100 if the service call fails.
            memoryClass = activityManager.getMemoryClass();
        }catch (Exception e) {
            e.printStackTrace();
        }

        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(mi);

            totalMemory = mi.totalMem;
            availableMemory = mi.availMem;

            try {

                // Any one test marks low memory: the system flag, free memory below 15% of total,
                // total under 2 GiB, or power-save mode. For example, a 4 GiB device (4294967296
                // bytes) counts as low once available memory drops below about 644245094 bytes,
                // and a 1.5 GiB device always counts as low.
                if (mi.lowMemory || availableMemory < totalMemory * 0.15 || totalMemory<2147483648L || isPowerSaving(context)) {

                    lowMemory = "true";
                } else {
                    lowMemory = "false";
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Sets the static tracker and firebaseAnalytics that trackEvent reads, so a later
            // construction replaces them for every caller.
            this.tracker = tracker;
            this.firebaseAnalytics = firebaseAnalytics;
        }catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Fills the cached connectionType that later getNetworkType2 calls may return without
            // querying.
            connectionType = getNetworkType2(context);
        }catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns true only when the package manager finds the package; a NameNotFoundException or any
     * other failure gives false.
     */
    private boolean isPackageInstalled(String packagename, Context context) {

        try {
            PackageManager pm = context.getPackageManager();
            try {
                pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns the cached connectionType when context is null, on calls that skip the query, or
     * when the lookup throws, for example when getActiveNetworkInfo returns null because there is
     * no active network. A successful lookup stores and returns "wifi", "2G", "3G" or "4G". It
     * gives "Unknown" for a mobile subtype not listed and lowercase "unknown" for any connection
     * that is neither wifi nor mobile.
     */
    private String getNetworkType2(Context context) {

        if (context != null) {
            try {
                // Only every third call queries the network again; the others return the cached type
                networkCheckCounter++;

                // Trace from 0 after a query: the next calls raise it to 1 and 2 and return the
                // cache, and the third raises it to 3 and queries again.
                if (networkCheckCounter < 3)
                    return connectionType;

                String connectionType1 = "unknown";

                try {
                    // Reset before the query, so a query that fails also waits three calls before
                    // the next try.
                    networkCheckCounter = 0;
                    ConnectivityManager connectivityManager = (ConnectivityManager)
                            context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

                    if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI)
                        connectionType1 = "wifi";
                    else if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        TelephonyManager telephonyManager = (TelephonyManager)
                                context.getSystemService(Context.TELEPHONY_SERVICE);

                        switch (telephonyManager.getNetworkType()) {
                            case TelephonyManager.NETWORK_TYPE_GPRS:
                            case TelephonyManager.NETWORK_TYPE_EDGE:
                            case TelephonyManager.NETWORK_TYPE_CDMA:
                            case TelephonyManager.NETWORK_TYPE_IDEN:
                            case TelephonyManager.NETWORK_TYPE_1xRTT:
                                connectionType1 = "2G";
                                break;
                            case TelephonyManager.NETWORK_TYPE_UMTS:
                            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                            case TelephonyManager.NETWORK_TYPE_EHRPD:
                            case TelephonyManager.NETWORK_TYPE_HSDPA:
                            case TelephonyManager.NETWORK_TYPE_HSUPA:
                            case TelephonyManager.NETWORK_TYPE_HSPA:
                            case TelephonyManager.NETWORK_TYPE_HSPAP:
                                connectionType1 = "3G";
                                break;
                            case TelephonyManager.NETWORK_TYPE_LTE:
                                connectionType1 = "4G";
                                break;
                            default:
                                connectionType1 = "Unknown";
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return connectionType;
                }

                connectionType = connectionType1;
                return connectionType;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return connectionType;
            }
        }
        return connectionType;
    }

    /**
     * Prefers the SIM's ISO code and, on phones that are not CDMA, falls back to the network's
     * code. Either must be exactly two characters and is lowercased, so "US" becomes "us". Returns
     * null when neither qualifies or the lookup throws.
     */
    private String getSimCountry(Context context)
    {

        try
        {
            TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            final String simCountry = telephonyManager.getSimCountryIso();
            if (simCountry != null && simCountry.length() == 2)
            {
                return simCountry.toLowerCase(Locale.US);
            }
            else if (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA)
            {
                String networkCountry = telephonyManager.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2)
                { // network country code is available
                    return networkCountry.toLowerCase(Locale.US);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reports the system power-save mode. Exceptions are not caught here; the constructor's
     * surrounding try block handles them.
     */
    private boolean isPowerSaving(Context context) {

        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (powerManager.isPowerSaveMode()) {

            return true;
        }
        return false;
    }

    /**
     * A fresh check stores its result in isOnline and resets the counter to 0; otherwise the
     * counter goes up by one and isOnline is returned. Any exception, for example from a null
     * context, makes the method report true.
     */
    public  static boolean checkConnectivity(Context context, boolean forceCheck)
    {
        ConnectivityManager connectivityManager = null;
        NetworkInfo activeNetworkInfo = null;

        try
        {
            // The cached state is only used while the counter is at least 5 and the last check was online
            if (forceCheck || onlineCheckCounter < 5 || !isOnline) {
                connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

                // trackEvent reads this stored value to label events online or offline.
                isOnline = activeNetworkInfo != null && activeNetworkInfo.isConnected();
                onlineCheckCounter = 0;
                return activeNetworkInfo != null && activeNetworkInfo.isConnected();

            } else {
                onlineCheckCounter++;
                return isOnline;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();

            return true;
        }
    }

    /**
     * Matches the default time zone ID by prefix against a fixed list of zone names, plus an exact
     * match on "W-SU". The prefix test also accepts any ID that merely starts with one of those
     * names.
     */
    public static boolean isRussianTimezone() {
        String tzName = TimeZone.getDefault().getID();
        if (tzName.startsWith("Europe/Moscow")
                || tzName.startsWith("Europe/Kaliningrad")
                || tzName.startsWith("Europe/Samara")
                || tzName.startsWith("Asia/Yekaterinburg")
                || tzName.startsWith("Asia/Novosibirsk")
                || tzName.startsWith("Asia/Krasnoyarsk")
                || tzName.startsWith("Asia/Irkutsk")
                || tzName.startsWith("Asia/Vladivostok")
                || tzName.startsWith("Asia/Sakhalin")
                || tzName.startsWith("Asia/Kamchatka")
                || tzName.startsWith("Asia/Anadyr")
                || "W-SU".equals(tzName)) {
            return true;
        }
        return false;
    }

    /**
     * Sends to two sinks, each in its own try block, so a failure in one does not stop the other.
     * A sink that no constructor has set yet is skipped.
     */
    public static void trackEvent(String contentId, String contentName, String contentType, boolean complete) {

        try {

            if (tracker!=null) {

                try {
                    tracker.setPage(currentUrl);
                    String status = "online";
                    if(!isOnline){
                        status = "offline";
                    }
                    // For complete events a screen view is sent first, with the package name in
                    // dimension 0 and the online/offline status in dimension 2. If that throws, a
                    // plain screen view without dimensions is sent instead.
                    if (complete) {
                        try {
                            tracker.setScreenName(contentId);
                            ParamBuilder paramBuilder = new ParamBuilder()
                                    .setDimension(0, packageName)
                                    .setDimension(2, status);
                            tracker.send(paramBuilder.build());

                        } catch (Exception e) {
                            tracker.setScreenName(contentId);
                            ParamBuilder paramBuilder = new ParamBuilder();
                            tracker.send(paramBuilder.build());
                            e.printStackTrace();
                        }
                    }

                    // The content event is sent whether or not complete is set.
                    EventBuilder eventBuilder = new EventBuilder()
                            .setContentId(contentId)
                            .setContentName(contentName)
                            .setContentType(contentType);
                    tracker.send(eventBuilder.build());

                }catch (Exception e){
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (firebaseAnalytics != null) {
                try {
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, contentId);
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, contentName);
                    // The stored firebaseAnalytics only decides whether this branch runs; the
                    // event goes through the instance for appContext, and contentType is left out
                    // of the bundle.
                    FirebaseAnalytics.getInstance(appContext).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a fragment in which every parameter starts with "&", for appending to a URL that
     * already has a query. For a non-premium user with default assistant flags it begins
     * "&is-premium-active=0&assistantPremium=0&appname=". Each call also advances the network
     * counter, so it may trigger a fresh network lookup.
     */
    public String buildParams(Context context) {
        String extra = "";

        if (premium) {
            extra += "&data=1" + "&datanew=1" + "&is-premium-active=1";
        } else {
            extra += "&is-premium-active=0";
        }
        Log.d("newAssistant",""+prefs.getBoolean("newAssistantParameter", true));

        // The assistant parameter is added unless "newAssistantParameter" is stored as false.
        if(prefs.getBoolean("newAssistantParameter", true)){
            if(prefs.getBoolean("assistantNewPremium", false)){
                extra += "&assistantPremium=1";
            }else{
                extra += "&assistantPremium=0";
            }
        }

        // Only the network value is URL-encoded; the other values go in as they are, and a null
        // simCountry shows up as the text null.
        extra += "&appname=" + packageName +
                "&country=" + country +
                "&simcountry=" + simCountry +
                "&version=" + versionName +
                "&versioncode=" + versionCode +
                "&lang=" + language +
                "&inputlang=" + inputLanguage +

                "&network=" + URLEncoder.encode(getNetworkType2(context)) +
                "&loadcount=" + appLoadCount +
                "&devtype=" +devType+
                "&totalmem="+totalMemory +
                "&availablemem="+availableMemory+
                "&n2021&android&account=rstream&luckyPremiumSupported";

        if(lowMemory.equals("true"))
            extra += "&lowmemory";

        return extra;
    }

    /**
     * Holds the same values as buildParams but starts with "?", and each leading group ends in "&"
     * so appname follows directly, for example "?is-premium-active=0&assistantPremium=0&appname=".
     * Changes to the parameter set have to be made in both methods to keep them matching.
     */
    public String buildQueryString(Context context) {
        String str = "";

        if (premium) {
            str = "?data=1" + "&datanew=1" + "&is-premium-active=1" + "&";
        } else {
            str =  "?is-premium-active=0"+"&";
        }

        Log.d("newAssistant",""+prefs.getBoolean("newAssistantParameter", true));

        if(prefs.getBoolean("newAssistantParameter", true)){
            if(prefs.getBoolean("assistantNewPremium", false)){
                str += "assistantPremium=1"+"&";
            }else{
                str += "assistantPremium=0"+"&";
            }
        }


        str += "appname=" + packageName +
                "&country=" + country +
                "&simcountry=" + simCountry +
                "&version=" + versionName +
                "&versioncode=" + versionCode +
                "&lang=" + language +
                "&inputlang=" + inputLanguage +

                "&network=" + URLEncoder.encode(getNetworkType2(context)) +
                "&loadcount=" + appLoadCount +
                "&devtype=" +devType+
                "&totalmem="+totalMemory +
                "&availablemem="+availableMemory+
                "&n2021&android&account=rstream&luckyPremiumSupported";

        if(lowMemory.equals("true"))
            str += "&lowmemory";

        return str;

    }

    public AsyncHttpClient getAsyncClient(){
        return asyncClient;
    }

    /**
     * Raises the shared static count and stores it under "total_appload", the key the constructor
     * reads, so the count survives restarts.
     */
    public void incrementLoadCount() {
        appLoadCount++;
        prefs.edit().putInt("total_appload",appLoadCount).apply();
    }

    /**
     * True when the course list fetched into "courseVisibility" is empty for this app.
     */
    public static boolean shouldHideCourses() {
        // Returns false before any constructor has set appContext, and also when the key is
        // missing, since the "" default never equals "[]".
        return appContext != null && appContext.getSharedPreferences(appContext.getPackageName(), Context.MODE_PRIVATE)
                .getString("courseVisibility", "").equals("[]");
    }
}
