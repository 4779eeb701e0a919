/*
 * Runs the app's main tabbed screen and most of its start-up logic. onCreate works through a fixed
 * sequence: theme and locale from the package-named SharedPreferences, an in-app update check,
 * premium flags recomputed from stored purchase keys, WorkManager reminders, deep-link intake, a
 * choice among several bottom-bar or side-drawer menus by package and form factor, then Play
 * Billing, remote fetches and optional paywall, promo or assistant launches. Nearly all state is
 * shared through that preferences file and static fields here and in AppConfig, so a value one
 * step writes (appOpenedtime, showAds, premiumapp) steers later steps and later launches. Links
 * are routed inline in onCreate or by handleDeepLink, purchases end in handlePurchase or
 * queryPurchases, and the inner SplashTask fetches a promo dialog and stores remote switches.
 */
package com.ixnonor.crafts.activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.util.Log;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import analytics.AppConfig;
import com.android.billingclient.api.Purchase;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixnonor.crafts.work_manager.WmPremiumNewNotify;
import com.ixnonor.crafts.work_manager.WmPremiumlNotify;
import com.ixnonor.crafts.work_manager.WmStreakNotify;

import cz.msebera.android.httpclient.Header;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import jump.rope.training.R;

import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryPurchasesParams;

import org.json.JSONArray;
import org.json.JSONObject;

import com.koushikdutta.ion.builder.Builders;

import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import androidx.activity.EdgeToEdge;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.PurchasesUpdatedListener;
import tracking.AnalyticsTracker;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.firebase.messaging.FirebaseMessaging;
import com.ixnonor.crafts.AnalyticsApplication;
import com.ixnonor.crafts.camera.GeminiWebActivity;
import com.ixnonor.crafts.fragment.community.CommunityActivity;
import com.ixnonor.crafts.fragment.newAI.NewAIActivity;
import com.ixnonor.crafts.newOnboarding.PaywallActivityIntro;
import com.ixnonor.crafts.newOnboarding.PaywallActivityNew;
import com.ixnonor.crafts.newOnboarding.PaywallRegularActivity;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;
import com.ixnonor.crafts.onboarding_activity.PrivacyAndTerms;
import com.ixnonor.crafts.others.VideoDetails;
import analytics.BillingUtils;
import java.net.URLDecoder;
import java.util.Random;
import tracking.EventLogger;
import android.app.Activity;
import android.graphics.Typeface;
import android.widget.Toast;
import com.google.android.gms.ads.MobileAds;
import androidx.core.view.ViewCompat;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import analytics.UrlPatterns;
import app.billing.PurchaseManager;
import android.graphics.Paint;
import android.view.MenuItem;
import android.view.Window;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.ui.NavigationUI;
import com.google.android.material.navigation.NavigationBarView;
import com.ixnonor.crafts.recipe_analyser.RecipeExploreActivity;
import com.ixnonor.crafts.sparkles.SparkleWebActivity;
import android.app.LocaleManager;
import android.os.Build;
import android.os.LocaleList;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.google.common.collect.ImmutableList;
import com.loopj.android.http.AsyncHttpClient;
import com.ixnonor.crafts.work_manager.OnboardingNotifications;
import analytics.PremiumLauncher;
import localization.LocaleWrapper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import androidx.annotation.Nullable;
import com.ixnonor.crafts.fragment.CategoryFragment;
import java.util.Arrays;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import androidx.preference.PreferenceManager;
import app.streak.RewardAchieveDialog;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class MainActivity extends AppCompatActivity implements PurchasesUpdatedListener {

    /**
     * Controller of the main_content_fragment host, looked up in onCreate right after
     * setContentView. The course and home routing, the deep-link branches, onBackPressed and
     * onResume all call navigate on it directly, so any code that runs before that lookup must not
     * touch it.
     */
    public NavController navigator;
    /**
     * The package-named preferences file, assigned once, partway through onCreate. Steps that run
     * before that assignment call getSharedPreferences directly instead; queryPurchases,
     * loadProductPrices, fetchLanguages, fetchAppLanguages, handlePurchase and SplashTask all
     * write or read through this field, so they depend on that assignment having happened.
     */
    SharedPreferences prefs;
    public ArrayList<String> selectedLanguages = new ArrayList<>();
    /**
     * Built once in onCreate from the tracker and Firebase instance. fetchAppLanguages,
     * fetchLanguages, fetchAcdValue, fetchNotifications, fetchCourseVisibility and SplashTask read
     * its query-string builders or its HTTP client, and onDestroy releases its ad manager, so if
     * construction fails each of those calls throws and only logs.
     */
    public AppConfig analytics = null;
    public JsonObject languageConfig = null;
    /**
     * Filled from the launching intent's "link" extra. The routing chain in onCreate matches
     * substrings of it, and an empty value means no link, which matters to the
     * splash-versus-dialog decision and to the paywall rotation's check for a PageArticle link.
     */
    public String deepLink = "";
    /**
     * Holds the chosen splash entry's "unlimited" value as text; the value "true" lets a splash
     * whose message is already recorded in messageSplash be shown again.
     */
    String premiumStatus = "false";
    /**
     * Copy of getPackageName() taken in onCreate after setUpNavigation; the tab listeners
     * installed there read it only when a tab is tapped, so the later assignment is in place by
     * then.
     */
    String packageKey = "";
    boolean destroyed = false;
    String searchQuery = "";
    String prevUrl = "";
    String currentTitle = "";
    String currentCategory = "";
    String currentUrl = "";
    String currentId = "";
    String selectedIndex = "0";
    boolean firstRun = true;
    private FirebaseAnalytics analytics2;
    /**
     * Last Runnable posted by openArticlePage, openVideoItem or onBackPressed; each call replaces
     * the reference held here.
     */
    Runnable pendingAction;
    /**
     * The promo dialog built by SplashTask; onPause dismisses it if it is still showing, and the
     * SplashTask click and close handlers cancel it.
     */
    public Dialog activeDialog;
    /**
     * Whichever BottomNavigationView variant onCreate picks from the layout. Almost every later
     * step calls it without a null check and depends on the surrounding try/catch, and on tablets
     * it is kept but hidden by setUpNavigation.
     */
    BottomNavigationView bottomNav;

    /**
     * Result callback handed to PurchaseManager.purchaseFullAppConsumable by the fullAppConsumable
     * deep link. A false result posts the "Try again later" toast to the UI thread so the toast is
     * created there whichever thread reports the result; a true result does nothing here.
     */
    private void postRefresh(boolean cupcakes, String halfcake) {
        if (cupcakes == false)
        {
            runOnUiThread(() -> {
                showTryAgainLater();
            });
        }
    }

    /**
     * Runs its body once per install: newPremiumNotify defaults to true and is cleared before
     * anything is queued. It computes the minutes until the next 10:00 local time and enqueues a
     * 24-hour periodic WmPremiumNewNotify job with that delay. Example: at 14:30 today's 10:00 has
     * passed, so the target moves to 10:00 tomorrow and the delay is 19 h 30 min, i.e. 1170
     * minutes.
     */
    private void schedulePremiumNotify() {
        if(getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("newPremiumNotify", true))
        {
            getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putBoolean("newPremiumNotify", false).apply();
            Calendar currentDate = Calendar.getInstance();
            Calendar dueDate = Calendar.getInstance();
            dueDate.set(Calendar.HOUR_OF_DAY, 10);
            dueDate.set(Calendar.MINUTE, 0);
            dueDate.set(Calendar.SECOND, 0);
            dueDate.set(Calendar.MILLISECOND, 0);
            // At exactly 10:00:00.000 after() is false, so the delay becomes zero and the first
            // run is immediate; one millisecond later the target jumps a full day ahead.
            if (currentDate.after(dueDate)) {
                dueDate.add(Calendar.DAY_OF_MONTH, 1);
            }
            long diff = dueDate.getTimeInMillis() - currentDate.getTimeInMillis();
            // toMinutes truncates, so up to 59 seconds of the gap are dropped and the first run
            // can arrive just before 10:00.
            long minutesDiff = TimeUnit.MILLISECONDS.toMinutes(diff);

            // The 24-hour period repeats from the first run, so later runs stay near 10:00 within
            // WorkManager's scheduling flexibility.
            PeriodicWorkRequest saveRequest = new PeriodicWorkRequest.Builder(WmPremiumNewNotify.class, 24, TimeUnit.HOURS)
                    .setInitialDelay(minutesDiff, TimeUnit.MINUTES)
                    .addTag("newPremiumNotify")
                    .build();


            // KEEP means a job already queued under this unique name is left untouched, so a
            // second call cannot shift its timing.
            WorkManager
                    .getInstance(this)
                    .enqueueUniquePeriodicWork("newPremiumNotifyPeriodicWork", ExistingPeriodicWorkPolicy.KEEP, saveRequest);
        }
    }

    /**
     * Static, so it is true at process start and keeps its value across activity instances.
     * onCreate turns it on for one-time notification, one-time article and promo launches and
     * turns it off whenever introductoryshow is set; the intro paywall step runs only while it is
     * true.
     */
    public static boolean adsEnabled = true;

    /**
     * Opens a link with ACTION_VIEW in a new task, which lets callers pass a non-activity context.
     * Links containing the app's own scheme marker are skipped without any action. Any failure,
     * such as no app to handle the URI, is only logged; a null appUrl throws at contains() before
     * the try and reaches the caller.
     */
    public static void openUrl(String appUrl, Context mContext) {
        if (!appUrl.contains("nailartexample://app"))
        {
            try
            {
                Intent intent = new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(appUrl)
                );
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            } catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Guarded by its own once-only flag, premiumNotifyEvening, which is cleared before enqueueing.
     * The WmPremiumlNotify job repeats every 3 days with its first run 2 days out; it is enqueued
     * without a unique name, so that flag is what keeps a second copy from being added on later
     * launches.
     */
    private void schedulePremiumEveningNotify() {
        try
        {
            if(getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("premiumNotifyEvening", true))
            {

                getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putBoolean("premiumNotifyEvening", false).apply();
                // Constraints.NONE lets the job run with no network, charging or idle requirement.
                PeriodicWorkRequest saveRequest = new PeriodicWorkRequest.Builder(WmPremiumlNotify.class, 3, TimeUnit.DAYS)
                        .setInitialDelay(2, TimeUnit.DAYS)
                        // Additional configuration
                        .setConstraints(Constraints.NONE)
                        .addTag("premiumNotifyEvening").build();

                WorkManager.getInstance(this).enqueue(saveRequest);
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Static counter shared by openArticlePage and openVideoItem; each call increments it and,
     * where it is checked, a multiple of 3 clears adPending. Starting from 2, the first checked
     * call sees 2 (adPending true), the next 3 (false), the next 4 (true).
     */
    public static int articleClickCount = 2;
    private ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    /**
     * The loaded interstitial, stored by the load callback through setConsentManager and cleared
     * to null on a failed load. A null value sends showInterstitialOrNavigate straight to
     * openVideoItem.
     */
    private InterstitialAd consentManager;
    public boolean backEnabled = true;

    /**
     * Sends text as text/plain through ACTION_SEND. The literal identifier "share" opens the
     * system chooser; any other value is used as the target package, and if that app is absent the
     * ActivityNotFoundException is caught and logged, so nothing opens. A null identifier throws
     * at equals() and is caught by the outer handler.
     */
    public static void shareToApp(Context context, String identifier, String text) {
        try
        {

            Intent waIntent = new Intent();
            waIntent.setAction(Intent.ACTION_SEND);
            waIntent.putExtra(Intent.EXTRA_TEXT, text);
            waIntent.setType("text/plain");
            try
            {
                // The chooser title is a fixed English string, not a resource, so it is not
                // translated.
                if (identifier.equals("share"))
                {
                    context.startActivity(Intent.createChooser(waIntent, "Share Lune"));
                } else
                {
                    waIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    waIntent.setPackage(identifier);
                    context.startActivity(waIntent);
                }
            } catch (ActivityNotFoundException ex)
            {
                ex.printStackTrace();
            }

        } catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Builds a custom share sheet: it lists every activity that accepts ACTION_SEND, drops
     * packages whose names contain certain substrings, and wraps each remaining one in an explicit
     * LabeledIntent so its own label and icon show. The first entry of the finished list becomes
     * the chooser's base intent and the rest go into EXTRA_INITIAL_INTENTS. Any exception,
     * including an empty list, is only logged and no sheet opens.
     */
    public static void shareWithChooser(Context context, String text) {
        try
        {
            Resources resources = context.getResources();


            Intent emailIntent = new Intent();
            emailIntent.setAction(Intent.ACTION_SEND);

            emailIntent.setType("text/plain");

            PackageManager pm = context.getPackageManager();
            // Queries with a bare ACTION_SEND and text/plain type; flag 0 applies no extra match
            // filtering, so every exported share target is returned.
            List<ResolveInfo> resInfo = pm.queryIntentActivities(emailIntent, 0);
            List intentList = new ArrayList();

            // Each ResolveInfo names one activity, so an app with two share activities produces
            // two entries with the same package name.
            for (int i = 0; i < resInfo.size(); i++)
            {
                ResolveInfo ri = resInfo.get(i);
                String packageName = ri.activityInfo.packageName;

                // Packages whose names contain any of these three substrings are skipped before an
                // intent is built for them.
                if (packageName.contains("examplecorp")
                        || packageName.contains("translate") || packageName.contains("nfc"))
                {
                    continue;
                }

                // An explicit component makes each LabeledIntent open that exact activity rather
                // than asking the resolver again.
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                intent.setAction(Intent.ACTION_SEND);

                // Payload per package: two social targets get plain text, two mail clients get the
                // text plus a fixed subject with type message/rfc822, and every other target gets
                // plain text.
                if (packageName.contains("facebook") || packageName.contains("twitter"))
                {
                    intent.setType("text/plain");

                    intent.putExtra(Intent.EXTRA_TEXT, text);
                } else if (packageName.contains("android.apps.inbox") || packageName.contains("android.gm"))
                {
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_TEXT, text);
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Check out this app");
                    intent.setType("message/rfc822");
                } else
                {
                    try
                    {
                        intent.setType("text/plain");
                    } catch (Exception ex)
                    {
                        intent.setType("text/plain");
                        ex.printStackTrace();
                    }
                    intent.putExtra(Intent.EXTRA_TEXT, text);
                }
                // Order rules: each bluetooth match is inserted at index 0, so if any exists the
                // chooser's base intent is a bluetooth share. Messengers go to index 1, but only
                // once the list is non-empty, which keeps add(1, …) from throwing; a messenger
                // found first is appended instead. Each later messenger pushes earlier ones back,
                // e.g. [A] then M1 gives [A, M1], then M2 gives [A, M2, M1]. Everything else is
                // appended.
                if (packageName.contains("bluetooth"))
                {
                    intentList.add(0, new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
                } else if (intentList.size() > 0 && (packageName.contains("messaging") || packageName.contains("whatsapp") || packageName.contains("android.talk")
                        || packageName.contains("com.facebook.orca") || packageName.contains("telegram.messenger") || packageName.contains("com.bsb.hike")
                        || packageName.contains("viber.voip") || packageName.contains("com.tencent.mm") || packageName.contains("line.android")
                        || packageName.contains(".android.talk")))
                {
                    // messengers go right after the first entry
                    intentList.add(1, new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
                } else
                {
                    intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
                }
            }

            // convert intentList to array
            Intent openInChooser = Intent.createChooser((Intent) intentList.get(0), resources.getString(R.string.share_with_friends));

            // Entry 0 has just become the chooser's target, so it is removed to avoid listing it
            // twice among the initial intents. With no entries, the earlier get(0) has already
            // thrown and the outer catch only logs.
            intentList.remove(0);
            LabeledIntent[] extraIntents = (LabeledIntent[]) intentList
                    .toArray(new LabeledIntent[intentList.size()]);

            openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
            context.startActivity(openInChooser);
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Maps a platform keyword to a fixed package name and hands off to shareToApp; "all" and any
     * unmatched keyword fall back to shareWithChooser. A Referral analytics event tagged with the
     * keyword follows the dispatch, and is sent even when shareToApp could not find the app, since
     * that failure is caught inside it.
     */
    public static void shareToPlatform(Context context, String platform,
                                       String text) {
        try
        {
            // switch on a String matches case-sensitively, so "Twitter" goes to the chooser rather
            // than the app; a null platform throws here, skipping both the share and the event.
            switch (platform)
            {
                case "twitter":
                    shareToApp(context, "com.twitter.android", text);
                    break;
                case "tumbler":
                    shareToApp(context, "com.tumblr", text);
                    break;
                case "pinterest":
                    shareToApp(context, "com.pinterest", text);
                    break;
                case "vk":
                    shareToApp(context, "com.vkontakte.android", text);
                    break;
                case "BBM":
                    shareToApp(context, "com.bbm", text);
                    break;
                case "facebook":
                    shareToApp(context, "com.facebook.katana", text);
                    break;
                case "flicker":
                    shareToApp(context, "com.yahoo.mobile.client.android.flickr", text);
                    break;
                case "gmail":
                    shareToApp(context, "com.google.android.gm", text);
                    break;
                case "hangout":
                    shareToApp(context, "com.google.android.talk", text);
                    break;
                case "imo":
                    shareToApp(context, "com.imo.android.imoim", text);
                    break;
                case "instagram":
                    shareToApp(context, "com.instagram.android", text);
                    break;
                case "kick":
                    shareToApp(context, "kik.android", text);
                    break;
                case "line":
                    shareToApp(context, "jp.naver.line.android", text);
                    break;
                case "messenger":
                    shareToApp(context, "com.facebook.orca", text);
                    break;
                case "plus":
                    shareToApp(context, "com.google.android.apps.plus", text);
                    break;
                case "skype":
                    shareToApp(context, "com.skype.raider", text);
                    break;
                case "snapchat":
                    shareToApp(context, "com.snapchat.android", text);
                    break;
                case "telegram":
                    shareToApp(context, "org.telegram.messenger", text);
                    break;
                case "viber":
                    shareToApp(context, "com.viber.voip", text);
                    break;
                case "wechat":
                    shareToApp(context, "com.tencent.mm", text);
                    break;
                case "whatsapp":
                    shareToApp(context, "com.whatsapp", text);
                    break;
                case "all":
                    shareWithChooser(context, text);
                    break;
                default:
                    shareWithChooser(context, text);
                    break;
            }

            // The event is sent from a static AppConfig method, so it does not need an instance of
            // this activity.
            try
            {
                AppConfig.trackEvent("Referral",
                        "User shared referal url", platform, false);
            } catch (Exception ex)
            {
                ex.printStackTrace();
            }

        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Runs at most once per calendar day. Today's date as dd-MMM-yyyy in the default locale is
     * compared with streakNotifySeed; when they differ the seed is stored and a one-shot
     * WmStreakNotify job is queued 24 hours out.
     */
    private void scheduleStreakNotify() {
        try
        {
            Date currentDate = Calendar.getInstance().getTime();
            DateFormat dateFormat;
            dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
            String dateText = dateFormat.format(currentDate);
            // The date text depends on the default locale, so a locale change on the same day
            // produces a different string and schedules again.
            if(!getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("streakNotifySeed", "").equals(dateText))
            {
                getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putString("streakNotifySeed", dateText).apply();

                OneTimeWorkRequest saveRequest = new OneTimeWorkRequest.Builder(WmStreakNotify.class)
                        .setInitialDelay(24, TimeUnit.HOURS)
                        // Additional configuration
                        .setConstraints(Constraints.NONE)
                        .addTag("StreakNotify").build();

                // REPLACE cancels the pending request each new day, so the job fires only if no
                // launch on a later calendar day happens within 24 hours of the last scheduling.
                // Example: opened at 09:00 day 1 and 08:00 day 2, the day-1 job is replaced by one
                // for 08:00 day 3.
                WorkManager.getInstance(this).enqueueUniqueWork("uniqueStreakNotify", ExistingWorkPolicy.REPLACE, saveRequest);
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Static accessor used inside SplashTask's image callback to read the drawer menu of the given
     * instance.
     */
    static NavigationView getNavigationView(MainActivity a) {
        return a.navigationView;
    }

    /**
     * Returns billingConnected, which onPause sets true and onResume sets false; SplashTask shows
     * its dialog only while this reads false.
     */
    static boolean isBillingReady(MainActivity a) {
        return a.billingConnected;
    }

    /**
     * Called from the interstitial load callback with the loaded ad, or with null after a failed
     * load.
     */
    static void setConsentManager(MainActivity a, InterstitialAd cm) {
        a.consentManager = cm;
    }

    /**
     * Used by the billing connection callback to run queryPurchases once the client reports OK.
     */
    static void triggerPurchaseCheck(MainActivity a) {
        a.queryPurchases();
    }

    /**
     * When true, loadInterstitialAd skips loading. It is set true on a successful load and false
     * on a failure, both through setLanguageChecked, and being static it keeps its value across
     * activity instances.
     */
    private static boolean adLoaded;

    static void setLanguageChecked(boolean v) {
        adLoaded = v;
    }

    /**
     * Must be false for showInterstitialOrNavigate to show the interstitial; in this class it is
     * written only through setUpdateChecked.
     */
    private static boolean firstAdShown;

    static void setUpdateChecked(boolean v) {
        firstAdShown = v;
    }

    /**
     * Asks Play Billing for owned one-time purchases. For each purchased item whose first product
     * ID contains "premium" it stores premiumapp, sets AppConfig.premium and, the first time
     * premium is found in this process with premiumrestart unset, shows a welcome dialog whose OK
     * restarts through SplashScreen. onCreate calls it directly, which can happen before the
     * asynchronous connection started just above has finished, and the connection callback calls
     * it again after an OK setup.
     */
    private void queryPurchases() {
        try
        {
            final boolean[] purchaseFound = {false};

            QueryPurchasesParams params =
                    QueryPurchasesParams.newBuilder()
                            .setProductType("inapp")
                            .build();
            // The callback writes through the prefs field, so prefs must already be assigned when
            // the response arrives; onCreate assigns it before starting billing.
            billingClient.queryPurchasesAsync(params, new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult billingResult,
                                                  List<Purchase> list) {
                    // The "Premium user open the app" event at the end of the loop body is logged
                    // once for every returned purchase, whatever its state or product.
                    for(Purchase purchase : list)
                    {
                        // Only the first product ID of each purchase is examined.
                        String purchaseVal = purchase.getProducts().get(0);
                        // 1 is Purchase.PurchaseState.PURCHASED; pending purchases fall through
                        // and only trigger the event.
                        if (purchase.getPurchaseState() == 1)
                        {
                            if (purchaseVal != null && !purchaseVal.isEmpty() && purchaseVal.contains("premium"))
                            {
                                try
                                {
                                    purchaseFound[0] = true;
                                    prefs.edit().putBoolean("premiumapp", true).apply();

                                    // The welcome dialog can appear only when premium was not yet
                                    // set in this process and "premiumrestart" is not yet set, so it is shown once.
                                    if (!AppConfig.premium)
                                    {
                                        AppConfig.premium = true;
                                        if (!prefs.getBoolean("premiumrestart", false))
                                        {
                                            try
                                            {
                                                // premiumrestart is written before the dialog is
                                                // built, so a later process will not show the dialog
                                                // again even if this one is dismissed without
                                                // pressing OK.
                                                prefs.edit().putBoolean("premiumrestart", true).apply();
                                            } catch (Exception e)
                                            {
                                                e.printStackTrace();
                                            }

                                            new AlertDialog.Builder(MainActivity.this)
                                                    .setCancelable(true).setTitle(R.string.welcome_premium_back)
                                                    .setMessage(R.string.welcome_premium_message)
                                                    .setPositiveButton(getString(R.string.ok_button), new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            try
                                                            {
                                                                // OK relaunches from SplashScreen with target
                                                                // "none"; finish() runs first so this instance
                                                                // closes, and NEW_TASK with CLEAR_TOP starts the
                                                                // splash on top of a cleared stack.
                                                                Intent reload = new Intent(MainActivity.this, SplashScreen.class);
                                                                reload.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                reload.putExtra("target", "none");
                                                                finish();
                                                                startActivity(reload);
                                                            } catch (Exception ex)
                                                            {
                                                                ex.printStackTrace();
                                                            }
                                                        }
                                                    })
                                                    .create().show();

                                        }
                                    }

                                    AppConfig.premium = true;

                                } catch (Exception ex)
                                {
                                    ex.printStackTrace();
                                }
                            }
                        }
                        try
                        {
                            AppConfig.trackEvent("Premium user open the app", AppConfig.simCountry,
                                    "PREMIUM", false);
                        } catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public boolean languageDialogShown = false;
    public static boolean adPending;
    public boolean resumeEnabled = true;


    /**
     * Registers two channels, "BeautyTips" and "Others", on API 26 and above and does nothing
     * below that. Creating a channel that already exists only updates its name and description and
     * keeps the user's settings, so calling this on every onCreate does not reset user choices.
     */
    private void createNotificationChannels() {
        try
        {
            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
            {
                CharSequence name = "Tips and Suggestions";
                String description = "Weekely Tips";
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel channel = new NotificationChannel("BeautyTips", name, importance);
                channel.setDescription(description);
                // Register the channel with the system; you can't change the importance
                // or other notification behaviors after this
                NotificationManager notificationManager = getSystemService(NotificationManager.class);
                notificationManager.createNotificationChannel(channel);
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }

        // A separate try means a failure while creating the first channel still lets the second be
        // registered.
        try
        {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
            {
                CharSequence name = "Others";
                String description = "All other notifications";
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel channel = new NotificationChannel("Others", name, importance);
                channel.setDescription(description);
                // Register the channel with the system; you can't change the importance
                // or other notification behaviors after this
                NotificationManager notificationManager = getSystemService(NotificationManager.class);
                notificationManager.createNotificationChannel(channel);
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Clears any notification this app posted with id 1823 each time the main screen is created.
     */
    private void cancelNotification() {
        try
        {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null)
                notificationManager.cancel(1823);
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Fetches a language list for a fixed package identifier rather than this app's own, and
     * stores the "languages" array as text under aerobicLangs only when it has more than one
     * entry. A missing key, a one-entry list or any failure leaves the stored value untouched;
     * onCreate calls this only for one package and only while online.
     */
    private void fetchLanguages() {
        try
        {
            String callLangUrl = getString(R.string.language_url) + "aerobics.workout.weightloss";
            Log.d("thelangval", "success url: " + callLangUrl);

            analytics.getAsyncClient().get(MainActivity.this, callLangUrl, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] hd, byte[] resp) {
                    try
                    {
                        // new String(byte[]) decodes with the platform default charset, which is
                        // UTF-8 on Android.
                        String answer = new String(resp);
                        Log.d("thelangval", "success val: " + answer);
                        JSONObject details = new JSONObject(answer);
                        if (details.has("languages"))
                        {
                            JSONArray languages = details.getJSONArray("languages");
                            if(languages.length() > 1) {
                                Log.d("thelangval", "success languages: " + languages.toString());
                                prefs.edit().putString("aerobicLangs", languages.toString()).apply();
                            }
                        }
                    } catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }

                // A failed request is ignored, so an earlier stored list stays in use.
                public void onFailure(int i, Header[] hd, byte[] resp, Throwable error)
                {
                }
            });
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Loads this app's language config through Ion as a JSON object. For any package outside the
     * four excluded names, the whole result is stored under appLanguages and multiplelanguages is
     * set true when its "languages" array has more than one entry; this method never sets it back
     * to false. A null result, from a network or parse failure, leaves prefs unchanged.
     */
    private void fetchAppLanguages() {
        try
        {
            String callLangUrl = getString(R.string.language_url) + getPackageName() + analytics.buildQueryString(this);
            Builders.Any.B beeLang = (Builders.Any.B) Ion.with(this).load(callLangUrl);
            beeLang.asJsonObject().setCallback(new FutureCallback<JsonObject>() {
                @Override
                public void onCompleted(Exception e, JsonObject result) {
                    try
                    {
                        // Ion passes a null result with a non-null exception on failure, so this
                        // check alone decides whether anything is stored.
                        if(result != null) {
                            if (!getPackageName().equals("academy.learn.piano")
                                    && !getPackageName().equals("learn.crafts.diy.arts")
                                    && !getPackageName().equals("meditate.sleep.relax.app")
                                    && !getPackageName().equals("animedrawing.tutorial.stepbystep")) {
                                prefs.edit().putString("appLanguages", result.toString()).apply();
                                JSONObject resultObject = new JSONObject(result.toString());
                                JSONArray langArray = resultObject.getJSONArray("languages");
                                // A one-language response still replaces appLanguages above but
                                // leaves multiplelanguages as it was.
                                if (langArray.length() > 1) {
                                    prefs.edit().putBoolean("multiplelanguages", true).apply();
                                }
                            }
                        }
                    } catch (Exception ex) {
                        try
                        {
                            ex.printStackTrace();
                        } catch (Exception ex2)
                        {
                            ex2.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }


    /**
     * Returns the first locale of the configuration, or null when the lookup throws; applyLocale
     * treats null as no change.
     */
    private Locale getPrimaryLocale(Configuration configuration) {
        try
        {
            return configuration.getLocales().get(0);
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Created in onCreate only when the stored updateVersionCode differs from the running version;
     * onResume checks it for null before asking about an update in progress.
     */
    AppUpdateManager appUpdateManager = null;

    /**
     * Starts an immediate update flow (AppUpdateType 1) with request code 167 when an update is
     * available, then stores the running versionCode under updateVersionCode. Because the stored
     * value then equals the running version, onCreate skips the update check on later launches of
     * this same version, so the prompt is offered at most once per installed version. The store
     * happens even if starting the flow threw.
     */
    private void startUpdateFlow(final int versionCode, final AppUpdateInfo appUpdateInfo) {
        // 2: an update is available
        if (appUpdateInfo.updateAvailability() == 2) {
            try
            {
                appUpdateManager.startUpdateFlowForResult(
                        appUpdateInfo,
                        1,
                        this, 167);
            } catch (Exception ex)
            {
                ex.printStackTrace();
            }

            try
            {
                // Only reached when an update was available; with no update nothing is stored and
                // onCreate checks again on the next launch.
                getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putInt("updateVersionCode", versionCode).apply();
            } catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Static, so it survives activity recreation within the process: once a SplashTask has been
     * started it stays true and onCreate does not start another until the process restarts.
     */
    static boolean adsDisabled;

    /**
     * Acknowledgement callback passed to acknowledgePurchase in handlePurchase; the returned
     * result is not inspected.
     */
    AcknowledgePurchaseResponseListener purchaseListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {

        }
    };

    /**
     * Created in onCreate with this activity as its PurchasesUpdatedListener. queryPurchases and
     * handlePurchase call it without a null check, relying on their try/catch; loadProductPrices
     * checks it first.
     */
    private BillingClient billingClient = null;
    /**
     * Toggled only by onPause (true) and onResume (false); the billing connection callbacks never
     * change it. Read through isBillingReady.
     */
    private boolean billingConnected = false;

    /**
     * Registered as a field initializer because Activity Result launchers must be registered
     * before the activity reaches STARTED; the result callback ignores whether permission was
     * granted.
     */
    private ActivityResultLauncher<String> permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> { });
    boolean permissionRequested = false;

    String lastTag = "";
    /**
     * From the is_phone boolean resource: true selects the bottom bar and false the side drawer in
     * onCreate, setUpNavigation and the menu edits. It is read again in onConfigurationChanged and
     * onResume.
     */
    boolean isPhone = true;

    /**
     * Set on the first back press on the home tab; after that, onBackPressed shows the exit dialog
     * directly instead of posting it. It is never reset here.
     */
    boolean dialogShown = false;

    /**
     * Start-up sequence. Theme and locale are applied before super.onCreate so the first inflation
     * uses them, and setContentView must precede every findViewById and the NavController lookup.
     * Each block has its own try/catch so one failure does not stop later steps; several blocks
     * call bottomNav and navigationView without null checks and depend on those catches. Some
     * branches start other activities while onCreate keeps running, and one branch returns early,
     * skipping the region paywall that follows it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // for setting premium theme
        try {
            // The theme uses premiumapp as stored by earlier runs; the recomputation of premiumapp
            // further down happens after the theme is already fixed, so a change there shows up on
            // the next creation.
            if (getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("premiumapp", false)) {
                setTheme(R.style.Base_Theme_JuneDesignPremium);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // for setting premium theme

        // for changing language to the theme
        try {
            // Only a stored language other than "en" triggers applyLocale, which itself acts only
            // when the current configuration is English. Example: stored "fr" on an English device
            // switches to French; stored "fr" on a German device leaves German.
            String languageToLoad = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en");
            Locale locale = Locale.forLanguageTag(languageToLoad);
            if (!languageToLoad.equals("en"))
                applyLocale(MainActivity.this, locale);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // for changing language to the theme
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(MainActivity.this);// edge-to-edge display

        setContentView(R.layout.activity_main_fragmented);
        Log.d("pageOpen", "Mainactivity");


        // for in app update

        try {
            // The int versionCode is compared with updateVersionCode, which startUpdateFlow writes
            // once it has offered an update for this version.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String versionName = packageInfo.versionName;
            int versionCode = packageInfo.versionCode;
            int storedVersionCode = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getInt("updateVersionCode", 0);

            // An update manager exists only when no prompt has been offered for the running
            // version; otherwise appUpdateManager stays null and onResume skips its check.
            if (storedVersionCode != versionCode) {
                appUpdateManager = AppUpdateManagerFactory.create(this);
                appUpdateManager.getAppUpdateInfo().addOnSuccessListener(
                        appUpdateInfo -> startUpdateFlow(versionCode, appUpdateInfo));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // for in app update
        cancelNotification();
        // for setting premiumFromSetting to false
        try {
            // premiumFromSettings is reset to false on every creation of this screen.
            getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("premiumFromSettings", false).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // for setting premiumFromSetting to false

        // assistant checking
        Log.d("InstalledDate", getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("appInstalledDate", "haha"));
        // One-time migration: the flag defaults to true and is cleared at once, so on the first
        // run exactly one of assistantNewPremium or newAssistantParameter is set, depending on
        // whether any of the four stored purchase flags is true.
        boolean isOldUser = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("makeOldUserPurchaseCheck", true);
        if (isOldUser) {
            getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("makeOldUserPurchaseCheck", false).apply();
            if (getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("purchased", false) ||
                    getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("monthlySubscribed", false) ||
                    getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("sixMonthSubscribed", false) ||
                    getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("ConsumablePremiumFullApp", false)
            ) {
                getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("assistantNewPremium", true).apply();
            } else {
                getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("newAssistantParameter", true).apply();
            }
        }
        // assistant checking
        // for setting is_phone
        try {
            isPhone = getResources().getBoolean(R.bool.is_phone);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // for setting is_phone


        // for ads initiation
        try {
            // Ads start only when showAds, stored by SplashTask from the remote response, is true
            // and none of the five purchase flags, removeAdsPurchased included, is set; the
            // purchase branch is left empty on purpose of skipping ads.
            if (getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("showAds", false)) {
                if (getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("purchased", false) ||
                        getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("monthlySubscribed", false) ||
                        getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("sixMonthSubscribed", false) ||
                        getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("ConsumablePremiumFullApp", false) ||
                        getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("removeAdsPurchased", false)
                ) {

                } else {
                    // Chain: a 3-second delay on the main looper, then startAdsInitialization
                    // moves SDK start-up to a new thread, and the completion callback loads an
                    // interstitial back on the UI thread.
                    Handler adTriggerHandler = new Handler(Looper.getMainLooper());
                    adTriggerHandler.postDelayed(() -> {
                        startAdsInitialization();
                    }, 3000);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // for ads initiation


        // for resetting full app consumable purchase after 7 days.

        try {
            // fullAppConsumablePurchaseDate holds the 7-day pass purchase time as yyyy-MM-dd
            // HH:mm:ss; whole days elapsed decide whether the pass is active. Example: 6 days 23
            // hours ago divides by 86,400,000 ms to 6, which is below 7, so the pass stays on; at
            // exactly 7 days the result is 7 and both flags are cleared.
            String installedDate = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("fullAppConsumablePurchaseDate", "");
            if (!installedDate.equals("")) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                Date date = dateFormat.parse(installedDate);

                Calendar calendar = Calendar.getInstance();
                // If parse returned null the time counts as 0, giving a huge day count that clears
                // the pass; an unparsable string throws instead and the catch leaves both flags as
                // they were.
                long installedTime = date != null ? date.getTime() : 0L;
                long ONE_DAY_MILLIS = 24L * 60 * 60 * 1000;
                long daysPassed = (calendar.getTimeInMillis() - installedTime) / ONE_DAY_MILLIS;
                // premiumapp is rewritten here from the pass alone on every creation; a later
                // billing callback that finds a premium purchase sets it true again.
                if (daysPassed < 7L) {
                    getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("ConsumablePremiumFullApp", true).apply();
                    getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("premiumapp", true).apply();
                } else {
                    getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("ConsumablePremiumFullApp", false).apply();
                    getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("premiumapp", false).apply();
                }
            } else {
                getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("ConsumablePremiumFullApp", false).apply();
                getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("premiumapp", false).apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // for resetting full app consumable purchase after 7 days.

        // schedule notification
        try {
            // Each scheduler guards itself with its own preference, so calling all three on every
            // creation queues work no more often than its own rule allows.
            schedulePremiumNotify();
            schedulePremiumEveningNotify();
            scheduleStreakNotify();

            // premiumTaken mirrors the four purchase flags and is computed after the pass check
            // above, so a pass that has just lapsed counts as not purchased.
            if (getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("purchased", false) ||
                    getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("monthlySubscribed", false) ||
                    getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("sixMonthSubscribed", false) ||
                    getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("ConsumablePremiumFullApp", false)
            ) {
                getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("premiumTaken", true).apply();
            } else {
                getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("premiumTaken", false).apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // schedule notification

        // for deeplink
        if (getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getInt("TempAppOpenedtime", 0) != 0) {
            Log.d("deeplinkCheck", "fromPromoOneTime- appOpenedTime " + getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getInt("appOpenedtime", 0));
            int tempAppOpenedTime = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getInt("TempAppOpenedtime", 1);
            getSharedPreferences(getPackageName(), Context.MODE_PRIVATE)
                    .edit()
                    .putInt("appOpenedtime", tempAppOpenedTime)
                    .apply();
            getSharedPreferences(getPackageName(), Context.MODE_PRIVATE)
                    .edit()
                    .putInt("TempAppOpenedtime", 0)
                    .apply();
        }
        // Only the URI path of the intent data is matched; host and scheme are not checked, so any
        // link delivered to this activity with one of these two paths triggers the branch.
        if (getIntent().getData() != null) {
            Uri deeplinkUri = getIntent().getData();
            String path = deeplinkUri.getPath();

            // Log full deeplink details
            Log.d("deeplinkCheck", "host: " + deeplinkUri.getHost() + " , path: " + deeplinkUri.getPath());

            // Check the path instead of query parameters
            if (path != null && path.equals("/promoOneTime")) {
                Log.d("deeplinkCheck", "deeplink path matches: ");
                // Parks the current count, forces appOpenedtime to 1 and relaunches this activity
                // with fromPromoOneTime, which later turns adsEnabled on. finish() does not stop
                // this onCreate, so the remaining steps still run in the finishing instance with
                // the forced count, which the increment below turns into 2.
                int appOpenedTime = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getInt("appOpenedtime", 1);
                getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putInt("appOpenedtime", 1).apply();
                getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putInt("TempAppOpenedtime", appOpenedTime).apply();
                // restart the main activity flagged as coming from the promo one-time link
                Intent mainFromPromoOneTime = new Intent(this, MainActivity.class);
                mainFromPromoOneTime.putExtra("fromPromoOneTime", true);
                startActivity(mainFromPromoOneTime);
                finish();
            } else if (path != null && path.equals("/privacyPage")) {
                Log.d("deeplinkCheck", "deeplink path matches: ");
                Intent privacyPage = new Intent(this, PrivacyAndTerms.class);
                privacyPage.putExtra("privacy", "privacy");
                startActivity(privacyPage);
            }
        }

        Log.d("deeplinkCheck", "appOpenedtime " + getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getInt("appOpenedtime", 0));

        //  seting the appOpened to true in shared ref if they come from enter free app in onboarding.
        try {
            // enterFreeOnboarding marks appOpened; the two fromEnterPremium extras only log a
            // NotificationfromPremium event carrying the device language and which screen the user
            // came from.
            boolean isEnterPremium = getIntent().getBooleanExtra("enterFreeOnboarding", false);
            if (isEnterPremium) {
                getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("appOpened", true).apply();
            }

            boolean fromEnterPremiumIntro = getIntent().getBooleanExtra("fromEnterPremiumIntro", false);
            if (fromEnterPremiumIntro) {
                try {
                    Bundle mainact = new Bundle();
                    String languageset = Locale.getDefault().getLanguage();
                    mainact.putString("language", languageset);
                    mainact.putString("fromEnterPremium", "Intro");
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
                    mFirebaseAnalytics.logEvent("NotificationfromPremium", mainact);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.d("enterintroPage", "fromEnterPremiumIntro");
            }
            boolean fromEnterPremiumHome = getIntent().getBooleanExtra("fromEnterPremiumHome", false);
            if (fromEnterPremiumHome) {
                try {
                    Bundle mainact = new Bundle();
                    String languageset = Locale.getDefault().getLanguage();
                    mainact.putString("language", languageset);
                    mainact.putString("fromEnterPremium", "Home");

                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
                    mFirebaseAnalytics.logEvent("NotificationfromPremium", mainact);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.d("enterintroPage", "fromEnterPremiumHome");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            // Depends on setContentView having inflated the NavHost; each navigate call later in
            // onCreate uses this controller.
            navigator = Navigation.findNavController(this, R.id.main_content_fragment);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("isphone", getResources().getBoolean(R.bool.is_phone) + "");
        // The drawer toggle exists only on non-phone layouts and is created with no toolbar;
        // syncState aligns its indicator with the drawer's current open state.
        if (!isPhone) {
            //for side navigation.
            drawerLayout = findViewById(R.id.drawer_layout);
            drawerToggle = new ActionBarDrawerToggle(
                    this,
                    drawerLayout,
                    null,
                    R.string.navigation_drawer_open,
                    R.string.navigation_drawer_close
            );
            drawerLayout.addDrawerListener(drawerToggle);
            drawerToggle.syncState();
            //for side navigation.
        }
        String packageName = getPackageName();
        View rootView = findViewById(R.id.main_content_fragment);
        try {
            // randomIndex 0 to 2 picks the menu variant for non-premium users. For the listed
            // packages it is forced to 0; for any other package a result of 1 or 2 (two chances in
            // three) selects the premium-variant menus. Example: a non-listed free user drawing 1
            // gets nav_view_premium; drawing 0 falls to the package-specific branch below.
            int randomIndex = new Random().nextInt(3);
            if (packageName.equals("academy.learn.piano") || packageName.equals("learn.crafts.diy.arts")
                    || packageName.equals("meditate.sleep.relax.app") || packageName.equals("learn.ukulele.beginners")
                    || packageName.equals("learn.drums.beginners") || packageName.equals("learn.knitting.Crochet.step")
                    || packageName.equals("embroidery.design.app.tutorial") || packageName.equals("sing.songs.learn.singing")
                    || packageName.equals("jewellery.maker.making.tutorial") || packageName.equals("manga.anime.toon")
                    || packageName.equals("learning.guitar.chords") || packageName.equals("animedrawing.tutorial.stepbystep")
                    || packageName.equals("baby.led.weaning.cookbook") || packageName.equals("learn.all.anime.drawing")
                    || packageName.equals("com.ixnonor.hairstyles") || packageName.equals("com.ixnonor.haircare")
                    || packageName.equals("men.hairstyle.haircut") || packageName.equals("makeup.app.artist.tips.tutorial")
                    || packageName.equals("korean.skin.care.face.routine") || packageName.equals("com.ixnonor.beautyvideos")
                    || packageName.equals("com.ixnonor.beautycare") || packageName.equals("men.grooming.tips.skincare")
                    || packageName.equals("face.yoga.glowing.skin") || packageName.equals("short.hairstyles.steps")
                    || packageName.equals("african.braids.hairstyle") || packageName.equals("easy.airfryer.recipes")
                    || packageName.equals("beauty.skin.care.app")) {
                randomIndex = 0;
            }

            // Free users (none of the four purchase flags) with a non-zero draw get the
            // premium-variant pair, and the keto and default widgets for the current form factor
            // are hidden.
            if (!getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("purchased", false) &&
                    !getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("monthlySubscribed", false) &&
                    !getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("sixMonthSubscribed", false) &&
                    !getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("ConsumablePremiumFullApp", false)
                    && randomIndex != 0) {
                bottomNav = findViewById(R.id.nav_view_premium);
                navigationView = findViewById(R.id.navigation_view_premium);
                Log.d("fwefwea", "when premium isPhone: " + isPhone);
                if (isPhone) {
                    bottomNav.setVisibility(View.VISIBLE);
                } else {
                    navigationView.setVisibility(View.VISIBLE);
                }
                try {
                    if (isPhone) {
                        BottomNavigationView bottomNav2 = findViewById(R.id.nav_view_keto);
                        bottomNav2.setVisibility(View.GONE);
                        BottomNavigationView bottomNav3 = findViewById(R.id.nav_view);
                        bottomNav3.setVisibility(View.GONE);
                    } else {
                        NavigationView navigationView2 = findViewById(R.id.navigation_view_keto);
                        navigationView2.setVisibility(View.GONE);
                        navigationView2 = findViewById(R.id.navigation_view);
                        navigationView2.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Four packages use their own menu pair; their community tab is removed unless
                // showNewAndHot is true.
                if (packageName.equals("academy.learn.piano") || packageName.equals("learn.crafts.diy.arts") ||
                        packageName.equals("meditate.sleep.relax.app") ||
                        packageName.equals("animedrawing.tutorial.stepbystep")) {
                    try {
                        bottomNav = findViewById(R.id.nav_view_athul);
                        navigationView = findViewById(R.id.navigation_view_athul);
                        if (isPhone) {
                            bottomNav.setVisibility(View.VISIBLE);
                        } else {
                            navigationView.setVisibility(View.VISIBLE);
                        }
                        if (!getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("showNewAndHot", false)) {
                            if (isPhone)
                                bottomNav.getMenu().removeItem(R.id.communityFragment);
                            else
                                navigationView.getMenu().removeItem(R.id.communityFragment);//remove community navigation.

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (packageName.equals("baby.led.weaning.cookbook")) {
                    bottomNav = findViewById(R.id.nav_view_baby);
                    navigationView = findViewById(R.id.navigation_view_baby);
                    if (isPhone) {
                        bottomNav.setVisibility(View.VISIBLE);
                    } else {
                        navigationView.setVisibility(View.VISIBLE);
                    }
                    String languageset = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en");
                    if (!languageset.equals("en")) {
                        if (isPhone)
                            bottomNav.getMenu().removeItem(R.id.babyLed);//remove babyLed navigation.
                        else
                            navigationView.getMenu().removeItem(R.id.babyLed);//remove babyLed navigation.

                    }
                    if (!getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("showNewAndHot", false)) {
                        if (isPhone)
                            bottomNav.getMenu().removeItem(R.id.communityFragment);//remove community navigation.
                        else
                            navigationView.getMenu().removeItem(R.id.communityFragment);//remove community navigation.
                    }
                    Log.d("fwefwea", "babyled view");
                } else if (packageName.equals("learn.all.anime.drawing") || packageName.equals("beauty.skin.care.app") || packageName.equals("com.ixnonor.haircare") || packageName.equals("learn.drums.beginners") || packageName.equals("learn.knitting.Crochet.step") || packageName.equals("embroidery.design.app.tutorial") || packageName.equals("sing.songs.learn.singing") || packageName.equals("jewellery.maker.making.tutorial") || packageName.equals("manga.anime.toon") || packageName.equals("learn.ukulele.beginners") || packageName.equals("learning.guitar.chords") || packageName.equals("com.ixnonor.hairstyles") || packageName.equals("makeup.app.artist.tips.tutorial") || packageName.equals("korean.skin.care.face.routine") || packageName.equals("com.ixnonor.beautyvideos") || packageName.equals("com.ixnonor.beautycare") || packageName.equals("men.grooming.tips.skincare") || packageName.equals("face.yoga.glowing.skin") || packageName.equals("short.hairstyles.steps") || packageName.equals("african.braids.hairstyle") || (packageName.equals("easy.airfryer.recipes") && getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "").equals("en")) || packageName.equals("men.hairstyle.haircut")) {
                    // The packages in this condition use the sparkle menus, one of them only when
                    // its language is "en". Unlike the sibling branches it removes no tabs itself
                    // and leaves the community check to the common block below.
                    bottomNav = findViewById(R.id.nav_view_sparkle);
                    navigationView = findViewById(R.id.navigation_view_sparkle);
                    if (isPhone) {
                        bottomNav.setVisibility(View.VISIBLE);
                    } else {
                        navigationView.setVisibility(View.VISIBLE);
                    }
                    String itemName = "bottom navigation view";
                    Log.d("itemName", itemName);
                    Log.d("fwefwea", "babyled view");
                } else {
                    // Every other package falls back to the keto menus.
                    bottomNav = findViewById(R.id.nav_view_keto);
                    navigationView = findViewById(R.id.navigation_view_keto);
                    if (isPhone) {
                        bottomNav.setVisibility(View.VISIBLE);
                    } else {
                        navigationView.setVisibility(View.VISIBLE);
                    }
                    if (!getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("showNewAndHot", false)) {
                        if (isPhone)
                            bottomNav.getMenu().removeItem(R.id.communityFragment);//remove community navigation.
                        else
                            navigationView.getMenu().removeItem(R.id.communityFragment);
                    }
                    Log.d("fwefwea", "keto view");
                }
                // hide the default navigation and the community tab when it is disabled
                try {
                    // Hides the default widget for the current form factor and repeats the
                    // showNewAndHot check; removeItem on an id that was already removed has no
                    // effect.
                    if (isPhone) {
                        BottomNavigationView defaultBottomNav = findViewById(R.id.nav_view);
                        defaultBottomNav.setVisibility(View.GONE);
                    } else {
                        NavigationView defaultNavigationView = findViewById(R.id.navigation_view);
                        defaultNavigationView.setVisibility(View.GONE);
                    }
                    if (!getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("showNewAndHot", false)) {
                        if (isPhone)
                            bottomNav.getMenu().removeItem(R.id.communityFragment);
                        else
                            navigationView.getMenu().removeItem(R.id.communityFragment);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            //  for adjusting padding in screen and bottomNav height, icon height
            try {
                // Posted so it runs after the current layout pass, when bottomNav has normally
                // been measured, because adjustNavigationPadding reads its height.
                bottomNav.post(() -> adjustNavigationPadding(rootView));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Must run after bottomNav and navigationView are chosen, since it binds both to the
            // NavController and hides the one that does not fit the form factor.
            setUpNavigation();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The searchFragment2 tab is kept only for three packages; every other package loses
            // it here.
            if (!packageName.equals("com.ixnonor.beautyvideos") && !packageName.equals("com.ixnonor.crafts")
                    && !packageName.equals("com.ixnonor.hairstyles")) {
                if (isPhone)
                    bottomNav.getMenu().removeItem(R.id.searchFragment2);//remove searchFragment navigation.
                else
                    navigationView.getMenu().removeItem(R.id.searchFragment2);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // courseLangs is a stored list of languages that have courses; a substring match
            // against languageset decides whether the course tab, dietListFragment, is kept.
            String courseLang = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("courseLangs", "");
            Log.d("courseLangs", "coursesSupported: " + courseLang);
            // For the four course packages the course tab is selected and opened first, and the
            // newTrackHomeFragment tab is removed.
            if (packageName.equals("academy.learn.piano") || packageName.equals("learn.crafts.diy.arts") ||
                    packageName.equals("meditate.sleep.relax.app") ||
                    packageName.equals("animedrawing.tutorial.stepbystep")) {
                bottomNav.setSelectedItemId(R.id.dietListFragment);//set main page as breeze tab.
                navigationView.getMenu().findItem(R.id.dietListFragment).setChecked(true);
                if (isPhone) {
                    bottomNav.getMenu().removeItem(R.id.newTrackHomeFragment);//remove new home navigation.
                } else {
                    navigationView.getMenu().removeItem(R.id.newTrackHomeFragment);
                }
                navigator.navigate(R.id.dietListFragment, null);
            } else if (packageName.equals("baby.led.weaning.cookbook")) {
                Log.d("fwefwea", "babyled");
                bottomNav.setSelectedItemId(R.id.babyLed);//set main page as breeze tab.
                navigationView.getMenu().findItem(R.id.babyLed).setChecked(true);
                navigator.navigate(R.id.babyLed, null);
            } else if ((!courseLang.contains(getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en")) || AppConfig.shouldHideCourses())) {
                // Other packages drop the course tab when their language is not found in
                // courseLangs or AppConfig.shouldHideCourses() is true. Because this is
                // contains(), "en" also matches inside a longer entry.
                if (isPhone)
                    bottomNav.getMenu().removeItem(R.id.dietListFragment);//remove breezer navigation.
                else
                    navigationView.getMenu().removeItem(R.id.dietListFragment);//remove breezer navigation.
            }
            //  opening the page requested by the notification.
            Log.d("OpeningPage", "" + getIntent().getBooleanExtra("showCalorieTracker", false));
            // Notification extras choose an assistant screen to open on top; only the first extra
            // found in this order acts. showAssistantPage also passes assistantMessage when it is
            // present.
            if (getIntent().getBooleanExtra("showCalorieTracker", false)) {
                try {
                    Log.d("OpeningPage", "main actviity");
                    Intent assistantIntent = new Intent(this, NewAIActivity.class);
                    assistantIntent.putExtra("openAIPage", true);
                    startActivity(assistantIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (getIntent().getBooleanExtra("openNewAssistant", false)) {
                Intent sparkleIntent = new Intent(this, NewAIActivity.class);
                sparkleIntent.putExtra("openTo", "NewAssistant");
                startActivity(sparkleIntent);
            } else if (getIntent().getBooleanExtra("showAssistantPage", false)) {
                String assistantMsg = getIntent().getStringExtra("assistantMessage");
                Intent sparkleIntent = new Intent(this, NewAIActivity.class);
                sparkleIntent.putExtra("openTo", "NewAssistant");
                if (assistantMsg != null) {
                    sparkleIntent.putExtra("assistantMessage", assistantMsg);
                }
                startActivity(sparkleIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            EventLogger.getInstance(this).logEvent("Reached_Mainactivity");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // for hiding search and articleRead navigation tabs if language is not english or the app is listed.
        String languageset = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en");
        // The long package list is a keep-list: for "en" and a package not listed, nothing is
        // removed. Otherwise search is removed and articleRead usually goes too.
        if (languageset.equals("en") && !packageName.equals("com.recipes.cookingvideos") && !packageName.equals("jump.rope.training") &&
                !packageName.equals("learn.instruments.free") && !packageName.equals("learn.magic.trick") &&
                !packageName.equals("tasty.cake.recipe.book") && !packageName.equals("boxing.training.timer.workout") &&
                !packageName.equals("rstream.scarf.hijabs") && !packageName.equals("learn.languages.free")
                && !packageName.equals("songs.music.videos.stream") && !packageName.equals("live.stream.games.esports") &&
                !packageName.equals("gameplay.guides.reviews.tips") && !packageName.equals("comics.manga.reviews.toon") &&
                !packageName.equals("manga.comics.music.toon") && !packageName.equals("speak.spanish.learning.apps") &&
                !packageName.equals("learn.drawing.tattoos") && !packageName.equals("outfit.planner.ideas.fashion") &&
                !packageName.equals("short.hairstyles.steps") && !packageName.equals("diy.recycled.craft.ideas") && !packageName.equals("cocktails.mixed.drinks") &&
                !packageName.equals("com.ixnonor.travel") && !packageName.equals("watch.memes.funny.videos") && !packageName.equals("book.summaries.read.novel") &&
                !packageName.equals("draw.anime.girl.ideas") && !packageName.equals("car.racing.videos.bike") && !packageName.equals("learn.draw.princess.step") && !packageName.equals("speak.learn.french.apps") &&
                !packageName.equals("guided.meditation.for.work") && !packageName.equals("app.guided.meditation.focus") && !packageName.equals("com.ixnonor.booksummaries")
                && !packageName.equals("speak.learn.korean.apps") && !packageName.equals("ketorecipes.vegetarian") && !packageName.equals("learn.japanese.language.speak")
                && !packageName.equals("salad.recipes.weightloss") && !packageName.equals("yoga.weightloss.workout") && !packageName.equals("funny.animal.videos")
                && !packageName.equals("healthy.recipes.mealplans") && !packageName.equals("kitty.funny.cat.videos") && !packageName.equals("dance.weightloss.workout")
                && !packageName.equals("learn.english.speaking.today") && !packageName.equals("dance.workouts.cardio.aerobic") && !packageName.equals("low.carb.weightloss.plan") &&
                !packageName.equals("aerobics.workout.weightloss") && !packageName.equals("workout.for.women.female.fitness") && !packageName.equals("com.ixnonor.crockpotrecipes")
                && !packageName.equals("home.diy.idea") && !packageName.equals("easyworkout.workoutforwomen.homegym.beginnerexercise") &&
                !packageName.equals("summaries.self.help.books") && !packageName.equals("comics.toon.superheros.daily") &&
                !packageName.equals("draw.glow.mandalas") && !packageName.equals("learn.crafts.diy.arts") && !packageName.equals("com.ixnonor.lifehacks")) {

        } else {
            try {
                if (isPhone) {
                    bottomNav.getMenu().removeItem(R.id.searchFragment2);
                } else {
                    navigationView.getMenu().removeItem(R.id.searchFragment2);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // articleRead survives only for two packages in specific languages. Example: a
                // ketorecipes build in "fr" loses search but keeps articleRead; the same build in
                // "de" loses both. Any listed package in "en" lands in default and loses
                // articleRead.
                switch (packageName) {
                    case "com.ixnonor.ketorecipes":
                        if (!(languageset.equals("ar") || languageset.equals("ru") || languageset.equals("fr") ||
                                languageset.equals("es") || languageset.equals("pl"))) {
                            if (isPhone)
                                bottomNav.getMenu().removeItem(R.id.articleRead);
                            else
                                navigationView.getMenu().removeItem(R.id.articleRead);
                        }
                        break;
                    case "learn.all.anime.drawing":
                        if (!(languageset.equals("ar") || languageset.equals("th") || languageset.equals("fr"))) {
                            if (isPhone)
                                bottomNav.getMenu().removeItem(R.id.articleRead);
                            else
                                navigationView.getMenu().removeItem(R.id.articleRead);
                        }
                        break;
                    default:
                        if (isPhone) {
                            bottomNav.getMenu().removeItem(R.id.articleRead);
                        } else {
                            navigationView.getMenu().removeItem(R.id.articleRead);
                        }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // for hiding search and articleRead navigation tabs if language is not english or the app is listed.

        // for hiding groupingFragment navigation tab if there is no grouping datas.
        try {
            // The grouping tab stays only when groupingDatas parses and holds home.groups with at
            // least one element. An empty string, a missing "home" or "groups" key, or an empty
            // array removes it; malformed JSON throws before any removal, so the tab stays.
            String groupingData = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("groupingDatas", "");
            if (!groupingData.equals("")) {
                JSONObject responseObj = new JSONObject(getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("groupingDatas", ""));
                if (responseObj.has("home")) {
                    JSONObject homeObj = responseObj.getJSONObject("home");
                    if (homeObj.has("groups")) {
                        JSONArray groupsArr = homeObj.getJSONArray("groups");
                        if (groupsArr.length() <= 0) {
                            if (isPhone)
                                bottomNav.getMenu().removeItem(R.id.groupingFragment);
                            else
                                navigationView.getMenu().removeItem(R.id.groupingFragment);
                        }
                    } else {
                        if (isPhone)
                            bottomNav.getMenu().removeItem(R.id.groupingFragment);
                        else
                            navigationView.getMenu().removeItem(R.id.groupingFragment);
                    }
                } else {
                    if (isPhone)
                        bottomNav.getMenu().removeItem(R.id.groupingFragment);
                    else
                        navigationView.getMenu().removeItem(R.id.groupingFragment);
                }

            } else {
                if (isPhone)
                    bottomNav.getMenu().removeItem(R.id.groupingFragment);
                else
                    navigationView.getMenu().removeItem(R.id.groupingFragment);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // for hiding groupingFragment navigation tab if there is no grouping datas.

        // setting main fragment to breeze for course.
        if (getIntent().getBooleanExtra("fromCourseSelect", false)) {
            // fromCourseSelect selects the course tab in both widgets and navigates to it.
            bottomNav.setSelectedItemId(R.id.dietListFragment);//set main page as breeze tab.
            navigator.navigate(R.id.dietListFragment, null);//load navigation content view.
            navigationView.getMenu().findItem(R.id.dietListFragment).setChecked(true);

            navigator.navigate(R.id.dietListFragment, null);//load navigation content view.
            Log.d("afawefaw", "inside bottom");
        }

        // for checking whether to open playActivity or not.
        try {
            // Any of the three one-time extras turns adsEnabled on for this launch, which can
            // reopen the intro paywall step even after the introductoryshow step below turned it
            // off earlier in the process.
            if (getIntent().getBooleanExtra("fromOneTimeNotifiacation", false)) {
                adsEnabled = true;
            }
            if (getIntent().getBooleanExtra("fromOneTimeArticle", false)) {
                adsEnabled = true;
            }
            if (getIntent().getBooleanExtra("fromPromoOneTime", false)) {
                adsEnabled = true;
            }
            // Every creation increments appOpenedtime; the paywall, splash and assistant rules
            // that follow read the new value.
            int count = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getInt("appOpenedtime", 0);
            count = count + 1;
            getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putInt("appOpenedtime", count).apply();
            boolean removeAdsPuchased = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("removeAdsPurchased", false);
            Log.d("adsCheck", "removeAdsPurchased: " + removeAdsPuchased);
            Log.d("appopenedCheck", "count: " + getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getInt("appOpenedtime", 0));
            // The intro paywall needs, in this order, adsEnabled, an active network,
            // introductoryshow set, premiumapp unset and none of the four purchase flags.
            if (adsEnabled) {
                if (isNetworkConnected(this)) {
                    if (getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("introductoryshow", false)) {
                        if (!getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("premiumapp", false)) {
                            try {
                                boolean isBuyed = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("purchased", false) || getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("monthlySubscribed", false) || getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("sixMonthSubscribed", false) || getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("ConsumablePremiumFullApp", false)
                                        ? true : false;
                                int count2 = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getInt("appOpenedtime", 0);
                                if (!isBuyed) {
                                    // Opens on the 1st, 2nd and 5th counted creation (counts 1, 2
                                    // and 5 after the increment). Example: the finishing instance
                                    // of a /promoOneTime launch has count 2 and can open it.
                                    if (count2 < 3 || count2 == 5) {
                                        Intent i = new Intent();
                                        // Both ternary branches create the same
                                        // PaywallActivityIntro intent, so the billing checks do
                                        // not change the target; the one-time extras are forwarded
                                        // to it.
                                        Intent intentPlay2 = BillingUtils.isPlayBillingAvailable(this) || BillingUtils.isPaywallEnabled(this)
                                                ? new Intent(this, PaywallActivityIntro.class) :
                                                new Intent(this, PaywallActivityIntro.class);
                                        i = intentPlay2;
                                        if (getIntent().getBooleanExtra("fromOneTimeNotifiacation", false)) {
                                            i.putExtra("fromOneTimeNotifiacation", true);
                                        }
                                        if (getIntent().getBooleanExtra("fromOneTimeArticle", false)) {
                                            i.putExtra("fromOneTimeArticle", true);
                                        }
                                        startActivity(i);
                                        try {
                                            Bundle bundle = new Bundle();
                                            String languageset2 = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en");
                                            bundle.putString("language", languageset2);
                                            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
                                            mFirebaseAnalytics.logEvent("oneTimeNotificationOpened", bundle);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception g) {
                g.printStackTrace();
            }
        }
        // for checking whether to open playActivity or not.
        try {
            // introductoryshow turns the static adsEnabled off for the rest of the process, so the
            // paywall step above reopens on later creations only when a launch carries one of the
            // three one-time extras.
            if (getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("introductoryshow", false)) {
                adsEnabled = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Set after setUpNavigation, whose listeners read packageKey only when a tab is tapped.
        packageKey = getPackageName();
        //Checks whether coming from deeplink or not.
        try {
            // deepLink comes from the "link" extra, not from the intent data handled earlier; it
            // drives the routing chain further down.
            if (getIntent().hasExtra("link")) {
                deepLink = getIntent().getStringExtra("link");
            }
            Log.d("shareitems", deepLink + " is link ");
        } catch (Exception ef) {
            ef.printStackTrace();
        }

        try {
            if (getIntent().hasExtra("tag")) {
                getIntent().getStringExtra("tag");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Assigned here, after many steps that read preferences directly; billing, purchase
            // checks and SplashTask depend on this field being set.
            prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Pending one-time purchases are enabled so they reach onPurchasesUpdated, where
        // handlePurchase shows the pending-purchase dialog. A disconnect later is not retried
        // because onBillingServiceDisconnected is empty.
        try {
            // Initialize billing client.
            billingClient = BillingClient.newBuilder(this)
                    .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                    .setListener(this)
                    .build();

            // Request billing setup to connect billing client to google play.
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingServiceDisconnected() {

                }

                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    // Only an OK setup runs the purchase query and price load; a failed setup
                    // leaves AppConfig.monthlyPrice unset, which keeps showPremiumDialog from
                    // showing.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        try {
                            MainActivity.triggerPurchaseCheck(MainActivity.this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            loadProductPrices();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            createNotificationChannels();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The tracker and Firebase instance go into the AppConfig constructor; either may still be
        // null if its lookup threw.
        AnalyticsTracker t = null;
        try {
            AnalyticsApplication application = (AnalyticsApplication) this.getApplication();
            t = application.getTracker();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            analytics2 = FirebaseAnalytics.getInstance(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Built only when not yet set; if this throws, analytics stays null and every later
            // call through it fails into its own catch.
            if (analytics == null)
                analytics = new AppConfig(MainActivity.this, t, analytics2);
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            analytics.incrementLoadCount();
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            fetchAppLanguages();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // for calling dex one time in a day
        try {
            // Once per yyyy-MM-dd day: when today differs from dexLastCalledDate, fetchAcdValue
            // runs if online, and the date is stored either way, so an offline first launch skips
            // that day's fetch.
            String todayDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
            if (!todayDate.equals(getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("dexLastCalledDate", ""))) {
                Log.d("dexUrl", "not equal");

                if (isNetworkConnected(this)) {
                    fetchAcdValue();
                }
                getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putString("dexLastCalledDate", todayDate).apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // for calling dex one time in a day
        // function to fetch what data to show and hide in homePage once in a day

        try {
            if (isNetworkConnected(this)) {
                // Course visibility is fetched on every online launch until something is cached,
                // then at most once per dd-MMM-yyyy day. The seed is stored before the request, so
                // a failed request is not retried that day.
                if (getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("courseVisibility", "").equals("")) {
                    fetchCourseVisibility();
                } else {
                    Date currentTime = Calendar.getInstance().getTime();
                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                    String nowDate = sdf.format(currentTime);
                    if (!getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("CourseVisibleSeed", "").equals(nowDate)) {
                        getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putString("CourseVisibleSeed", nowDate).apply();
                        fetchCourseVisibility();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //function to fetch what data to show and hide in homePage once in a day

        // for scheduling all the notifications in notification manager.
        try {
            // Runs once per install, guarded by allNotifyWorkScheduled; the unique KEEP work
            // inside scheduleOnboardingNotifications would also prevent duplicates.
            if (!getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("allNotifyWorkScheduled", false)) {
                scheduleOnboardingNotifications();
                getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("allNotifyWorkScheduled", true).apply();
            }
            // fetching the notification json data
            if (isNetworkConnected(this)) {
                // Same daily pattern as course visibility, keyed by NotificationListSeed; an empty
                // cache forces a fetch on each online launch.
                if (getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("notificationListData", "").isEmpty()) {
                    fetchNotifications();
                } else {
                    Date currentTime = Calendar.getInstance().getTime();
                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                    String nowDate = sdf.format(currentTime);
                    if (!getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("NotificationListSeed", "").equals(nowDate)) {
                        getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putString("NotificationListSeed", nowDate).apply();
                        fetchNotifications();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // for scheduling all the notifications in notification manager.
        // for fetching languageList for splash screen icons
        try {
            if (isNetworkConnected(this)) {
                if (packageName.equals("learn.dance.move.step")) {
                    fetchLanguages();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // for fetching languageList for splash screen icons
        //  for notifications
        try {
            // Runs once, guarded by subscribed: general topics, a package_language topic also
            // saved as subscribedTopic, a SIM-country topic and a version-code topic, plus an
            // unsubscribe from the bare package topic. A later language change does not
            // resubscribe here because the guard is already set.
            if (!prefs.getBoolean("subscribed", false)) {
                FirebaseMessaging.getInstance().subscribeToTopic("all");
                FirebaseMessaging.getInstance().subscribeToTopic("apppromotion");
                FirebaseMessaging.getInstance().subscribeToTopic(getPackageName() + "_" + prefs.getString("languageset", "en"));
                SharedPreferences.Editor e = prefs.edit();
                e.putString("subscribedTopic", getPackageName() + "_" + prefs.getString("languageset", "en"));
                e.apply();
                FirebaseMessaging.getInstance().unsubscribeFromTopic(getPackageName());
                FirebaseMessaging.getInstance().subscribeToTopic("sim_" + AppConfig.simCountry);
                e = prefs.edit();
                e.putBoolean("subscribed", true);
                e.apply();
                FirebaseMessaging.getInstance().subscribeToTopic(String.valueOf(AppConfig.versionCode));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //  for notifications


        try {
            // This direct query can run before the asynchronous connection started above has
            // finished; the connection callback runs it again after an OK setup.
            queryPurchases();
        } catch (Exception e) {
            e.printStackTrace();

        }


        try {
            AppConfig.trackEvent("Main Activity", "started", "", true);
        } catch (Exception e) {
            e.printStackTrace();
        } //send event to analytics
        try {
            SharedPreferences prefs2 = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);

            // The welcome paywall needs ShowRevenuecatPaywall on, WelcomePaywallShown off, and
            // none of the four purchase flags.
            boolean isRevenueCatEnabled = prefs2.getBoolean("ShowRevenuecatPaywall", false);
            boolean alreadyShown = prefs2.getBoolean("WelcomePaywallShown", false);

            boolean isPremium =
                    prefs2.getBoolean("purchased", false) ||
                            prefs2.getBoolean("monthlySubscribed", false) ||
                            prefs2.getBoolean("sixMonthSubscribed", false) ||
                            prefs2.getBoolean("ConsumablePremiumFullApp", false);


            // If RevenueCat paywall enabled + not shown yet + user NOT premium → show the welcome paywall once
            if (isRevenueCatEnabled && !alreadyShown && !isPremium) {
                // Written before the 500 ms delay, so the welcome paywall is attempted at most
                // once even if this activity is gone when the post runs. Since it is already true
                // when the rotation check below runs, that check can fire in this same launch.
                prefs2.edit().putBoolean("WelcomePaywallShown", true).apply();
                Handler adTriggerHandler = new Handler(Looper.getMainLooper());
                adTriggerHandler.postDelayed(() -> {
                    openPaywall();
                }, 500);
            }
        } catch (Exception e) {e.printStackTrace();}




        try {
            getIntent().getStringExtra("home");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The in-app web page that the referral, openurl, openurl2 and feedback links of handleDeepLink ask for.
        try {
            if ("webview".equals(getIntent().getStringExtra("fragment"))) navigator.navigate(R.id.webviewMainactivityFragment, getIntent().getBundleExtra("args"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // deep link handling
        try {
            // The branches test substrings of deepLink in a fixed order and only the first match
            // acts; most successful routes also log an event tagged with the app language.
            if (deepLink != null && deepLink.contains("/articles")) {

                openArticlePage("", true);//from link
                try {
                    String languageset2 = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en");
                    Bundle bundle3 = new Bundle();
                    bundle3.putString("language", languageset2);
                    FirebaseAnalytics.getInstance(this).logEvent("notificationArticlesOpened", bundle3);
                } catch (Exception e) {
                    e.printStackTrace();
                }


            } else if (deepLink != null && deepLink.contains("/courses/")) {

                // A course link opens the course tab only when the app language appears in
                // courseLangs; otherwise it opens the home tab and logs a home-page event instead.
                String courseLang = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("courseLangs", "");
                //  setting the course page in notification.
                String appLanguage = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en");
                if (courseLang.contains(appLanguage)) {
                    bottomNav.setSelectedItemId(R.id.dietListFragment);//set main page as breeze tab.
                    navigationView.getMenu().findItem(R.id.dietListFragment).setChecked(true);
                    navigator.navigate(R.id.dietListFragment, null);//load navigation content view.
                    try {
                        String languageset2 = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en");
                        Bundle bundle3 = new Bundle();
                        bundle3.putString("language", languageset2);
                        FirebaseAnalytics.getInstance(this).logEvent("notificationCourseOpened", bundle3);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    bottomNav.setSelectedItemId(R.id.newTrackHomeFragment);//set main page as home tab.
                    navigationView.getMenu().findItem(R.id.newTrackHomeFragment).setChecked(true);
                    navigator.navigate(R.id.newTrackHomeFragment, null);//load navigation content view.


                    try {
                        String languageset2 = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en");
                        Bundle bundle3 = new Bundle();
                        bundle3.putString("language", languageset2);
                        FirebaseAnalytics.getInstance(this).logEvent("notificationHomePageOpened", bundle3);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } else if (deepLink != null && deepLink.contains("/homePage")) {

                bottomNav.setSelectedItemId(R.id.newTrackHomeFragment);//set main page as home tab.
                navigationView.getMenu().findItem(R.id.newTrackHomeFragment).setChecked(true);
                navigator.navigate(R.id.newTrackHomeFragment, null);//load navigation content view.

                try {
                    String languageset2 = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en");
                    Bundle bundle3 = new Bundle();
                    bundle3.putString("language", languageset2);
                    FirebaseAnalytics.getInstance(this).logEvent("notificationHomePageOpened", bundle3);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (deepLink != null && deepLink.contains("/PageArticle")) {
                bottomNav.setSelectedItemId(R.id.articleRead);//set main page as article tab.
                navigationView.getMenu().findItem(R.id.articleRead).setChecked(true);
                navigator.navigate(R.id.articleRead, null);//load navigation content view.
                try {
                    String languageset2 = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en");
                    Bundle bundle3 = new Bundle();
                    bundle3.putString("language", languageset2);
                    FirebaseAnalytics.getInstance(this).logEvent("notificationArticlPageOpened", bundle3);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (deepLink != null && deepLink.contains("/fullAppConsumable")) {
                // Shows the 7-day pass dialog, which does nothing when AppConfig.premium is
                // already true.
                showPremiumDialog();
                try {
                    String languageset2 = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en");
                    Bundle bundle3 = new Bundle();
                    bundle3.putString("language", languageset2);
                    FirebaseAnalytics.getInstance(this).logEvent("fullAppConsumableDeeplink", bundle3);
                } catch (Exception e) {
                    e.printStackTrace();
                }


            } else if (deepLink != null && deepLink.contains("/article/")) {
                // The ID is the text after the first "article/". Example: "…/article/123" gives
                // "123". If nothing follows the marker the split yields one element, index 1
                // throws, the ID becomes empty and openArticlePage gets "".
                String articleId = deepLink;
                try {
                    articleId = articleId.split("article/")[1];
                } catch (Exception e) {
                    e.printStackTrace();
                    articleId = "";
                }
                if (articleId != null && !articleId.isEmpty()) {

                    openArticlePage(articleId, true);//from link
                } else {
                    openArticlePage("", true);//from link
                }

                try {
                    String languageset2 = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en");
                    Bundle bundle3 = new Bundle();
                    bundle3.putString("language", languageset2);
                    FirebaseAnalytics.getInstance(this).logEvent("notificationArticleOpened", bundle3);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (deepLink != null && deepLink.contains("/hotAndNew")) {

                try {
                    startActivity(new Intent(MainActivity.this, CommunityActivity.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (deepLink != null && !deepLink.isEmpty() && deepLink.contains("deeplink.example")) {
                // Links on the app's own link host are routed by path: tags and category decode
                // the segment after their marker and open that list, with show true only for tags;
                // video opens a player; anything else goes to handleDeepLink with the "push"
                // title.
                if (deepLink.contains("/tags")) {

                    // URLDecoder turns "+" into a space and %XX escapes into characters, e.g.
                    // "home%20decor" becomes "home decor"; both name arguments receive the decoded
                    // value.
                    String tagName = URLDecoder.decode(deepLink.split("/tags/")[1]);

                    showInterstitialOrNavigate(tagName, tagName, true, true);//from link
                    try {
                        String languageset2 = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en");
                        Bundle bundle33 = new Bundle();
                        bundle33.putString("language", languageset2);
                        FirebaseAnalytics.getInstance(this).logEvent("notificationTagsOpened", bundle33);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (deepLink.contains("/category")) {
                    String categoryDecoded = URLDecoder.decode(deepLink.split("/category/")[1]);
                    showInterstitialOrNavigate(categoryDecoded, categoryDecoded, false, true);

                    try {
                        String languageset2 = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en");
                        Bundle bundle33 = new Bundle();
                        bundle33.putString("language", languageset2);
                        FirebaseAnalytics.getInstance(this).logEvent("notificationCategoryOpened", bundle33);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                } else if (deepLink.contains("/video")) {
                    // Only the video ID comes from the link; title and channel extras are whatever
                    // a new VideoDetails returns for fields that were never set.
                    String videoId = URLDecoder.decode(deepLink.split("/video/")[1]);

                    try {
                        VideoDetails video;
                        video = new VideoDetails();
                        video.setVideoId(videoId);
                        Intent intent = new Intent(this, SecondMainActivity.class);
                        intent.putExtra("playerfragment", true);
                        intent.putExtra("code", video.getVideoId());
                        intent.putExtra("title", video.getTitle());
                        intent.putExtra("channel", video.getChannelName());
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    handleDeepLink(deepLink, "push", this);

                    try {
                        String languageset2 = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en");
                        Bundle bundle33 = new Bundle();
                        bundle33.putString("language", languageset2);
                        FirebaseAnalytics.getInstance(this).logEvent("notificationDeeplinkOpened", bundle33);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (deepLink != null && deepLink.contains("http://openurl.example/openurl2/")) {
                // This host is passed to handleDeepLink, which rewrites it to the canonical host
                // and routes it as an openurl2 link.
                handleDeepLink(deepLink, "", this);

                try {
                    String languageset2 = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en");
                    Bundle bundle33 = new Bundle();
                    bundle33.putString("language", languageset2);
                    FirebaseAnalytics.getInstance(this).logEvent("notificationDeeplinkOpened", bundle33);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }


        // full app consumable dialog or splash task
        try {
            Log.d("total_appload", getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getInt("total_appload", 1) + "");
            // No splash and no 7-day dialog on a one-time notification launch, when appOpenedtime
            // is exactly 2, or when any deep link is present. Example: the finishing instance of a
            // /promoOneTime launch has count 2 and skips both.
            if (getIntent().getBooleanExtra("fromOneTimeNotifiacation", false) || getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getInt("appOpenedtime", 0) == 2
                    || (deepLink != null && !deepLink.isEmpty())) {
                Log.d("notshowingsplash", "true " + getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getInt("appOpenedtime", 0));

                //Checks whether coming from onetime payment notification. if yes, ignore showing splash ad & premium dialog
            } else {
                // For free users the 7-day pass dialog appears on every third total_appload value
                // (3, 6, 9, …) while showSevenDayFullAppConsumable allows it; otherwise the splash
                // promo path below may run.
                if (!getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("purchased", false) &&
                        !getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("monthlySubscribed", false) &&
                        !getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("sixMonthSubscribed", false) &&
                        !getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("ConsumablePremiumFullApp", false)
                        && getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getInt("total_appload", 1) % 3 == 0
                        && getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("showSevenDayFullAppConsumable", true)
                ) {
                    //for full app consumable dialog purchase one rupee 7 days.
                    try {
                        String languageset2 = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en");
                        Bundle mainact = new Bundle();
                        mainact.putString("language", languageset2);
                        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
                        mFirebaseAnalytics.logEvent("fullAppPopupShowed", mainact);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    showPremiumDialog();
                } else {
                    try {
                        // The splash request starts once per process (adsDisabled) and only while
                        // a home-type tab is selected: newHome or babyLed for one package, newHome
                        // or the course tab for the four course packages, newHome for the rest.
                        switch (packageName) {
                            case "baby.led.weaning.cookbook":
                                if (!adsDisabled) {
                                    if (bottomNav.getSelectedItemId() == R.id.newHome || bottomNav.getSelectedItemId() == R.id.babyLed || navigationView.getMenu().findItem(R.id.newHome).isChecked() || navigationView.getMenu().findItem(R.id.babyLed).isChecked()) {
                                        new SplashTask().execute();
                                        adsDisabled = true;
                                    }
                                }
                                break;
                            case "academy.learn.piano":
                            case "learn.crafts.diy.arts":
                            case "meditate.sleep.relax.app":
                            case "animedrawing.tutorial.stepbystep":
                                if (!adsDisabled) {
                                    if (bottomNav.getSelectedItemId() == R.id.newHome || bottomNav.getSelectedItemId() == R.id.dietListFragment || navigationView.getMenu().findItem(R.id.newHome).isChecked() || navigationView.getMenu().findItem(R.id.dietListFragment).isChecked()) {
                                        new SplashTask().execute();
                                        adsDisabled = true;
                                    }
                                }
                                break;
                            default:
                                if (!adsDisabled) {
                                    if (bottomNav.getSelectedItemId() == R.id.newHome || navigationView.getMenu().findItem(R.id.newHome).isChecked()) {
                                        new SplashTask().execute();
                                        adsDisabled = true;
                                    }
                                }
                                break;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

        } catch (
                Exception e) {
            e.printStackTrace();
        }


        String fromCardSource = "";
        if (getIntent().getStringExtra("fromCardView") != null) {
            fromCardSource = getIntent().getStringExtra("fromCardView");
        }

        // AI assistant page model page open.
        try {
            // appOpenedtime is the value incremented earlier in this call; OpenToAIPageCount is
            // read as a threshold that defaults to 0.
            int appOpenedtime = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getInt("appOpenedtime", 0);
            int appOpenedTimeRemote = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getInt("OpenToAIPageCount", 0);
            Log.d("showAIPage1", "1.appOpenedtime : " + appOpenedtime);
            // && binds tighter than ||, so this is true for any package outside the listed ones,
            // and for a listed package when the count is at most 0, at or above the threshold, or
            // exactly 2. Example: threshold 5, count 3, listed package gives false, so the else
            // branch opens NewAIActivity; with the default threshold 0 it is always true.
            if (!packageName.equals("com.ixnonor.hairstyles") && !packageName.equals("beauty.skin.care.app") && !packageName.equals("men.hairstyle.haircut") && !packageName.equals("makeup.app.artist.tips.tutorial") && !packageName.equals("korean.skin.care.face.routine") && !packageName.equals("com.ixnonor.beautyvideos") && !packageName.equals("com.ixnonor.beautycare") && !packageName.equals("men.grooming.tips.skincare") && !packageName.equals("face.yoga.glowing.skin") && !packageName.equals("short.hairstyles.steps") && !packageName.equals("african.braids.hairstyle") && !packageName.equals("com.ixnonor.haircare") && !packageName.equals("book.summaries.read.novel") && !packageName.equals("summaries.self.help.books") || appOpenedtime <= 0 || appOpenedtime >= appOpenedTimeRemote || appOpenedtime == 2) {

                // The same precedence applies: false only for one of the two drawing packages, in
                // one of the nine listed languages, with the count outside that rule, which opens
                // GeminiWebActivity instead.
                if (!(getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").equals("en") ||
                        getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").equals("de") ||
                        getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").equals("it") ||
                        getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").equals("fr") ||
                        getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").equals("ru") ||
                        getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").equals("nl") ||
                        getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").equals("es") ||
                        getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").equals("da") ||
                        getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").equals("ar"))
                        || !packageName.equals("com.ixnonor.learndrawing") && !packageName.equals("learn.all.anime.drawing")
                        || appOpenedtime <= 0 || appOpenedtime >= appOpenedTimeRemote || appOpenedtime == 2) {
                    // Rotating paywall on even counts above 2 (4, 6, 8, …) or when launched from
                    // the premium card notification, for free users not opening a PageArticle
                    // link, and only after the welcome paywall has been shown.
                    if ((appOpenedtime > 2 && appOpenedtime % 2 == 0) || fromCardSource.equals("fromCardNotifyPremium")) {
                        if (!getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("purchased", false) &&
                                !getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("monthlySubscribed", false) &&
                                !getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("sixMonthSubscribed", false) &&
                                !getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("ConsumablePremiumFullApp", false) && !deepLink.contains("/PageArticle")) {
                            if (getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("WelcomePaywallShown", false)) { //if welcome paywall shown then show open app dialog
                                // getSimCountryIso returns a lower-case two-letter code, matching
                                // the list; an empty code, as without a SIM, falls to the five-way
                                // branch.
                                TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                                String simCountry = tm.getSimCountryIso();
                                // With ShowRevenuecatPaywall set, the new paywall opens and
                                // onCreate returns here, skipping the region paywall below.
                                if (getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("ShowRevenuecatPaywall", false)) {
                                    Intent intent = new Intent(this, PaywallActivityNew.class);
                                    intent.putExtra("OpenNewPaywall", true);
                                    startActivity(intent);
                                    return;
                                }
                                boolean isPremiumRegion = BillingUtils.isPremiumRegion(this);
                                boolean isBlockedRegion = BillingUtils.isOnboardingBlocked(this);
                                // Premium or onboarding-blocked regions go to the onboarding flow,
                                // all others to the regular paywall.
                                Intent intent2 = isPremiumRegion || isBlockedRegion ? new Intent(this, OnBoardingMainActivity.class) : new Intent(this, PaywallRegularActivity.class);

                                // The SIM country must equal one entry of this comma-separated
                                // list. nextInt(3) splits matching users evenly across the three
                                // source labels.
                                if (Arrays.asList("us, fr, de, gb, pl, it, nl, ch, ca, au, be, in, es, br, mx, jp, ro".split(", ")).contains(simCountry)) {
                                    int randomIndex = new Random().nextInt(3); // 0 to 2
                                    if (randomIndex == 0) {
                                        getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putString("PremiumBuyFrom", "PremiumBuyFromOpenApp").apply();
                                        intent2.putExtra("fromCardView", "fromCardBanner");
                                    } else if (randomIndex == 1) {
                                        getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putString("PremiumBuyFrom", "PremiumBuyFromNotifyPremium").apply();
                                        intent2.putExtra("fromCardView", "fromCardNotifyPremium");
                                    } else {
                                        getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putString("PremiumBuyFrom", "PremiumBuyFromBanner").apply();
                                        intent2.putExtra("fromCardView", "fromCardView");
                                    }

                                } else {
                                    // Outside the listed countries nextInt(5) sends one case in
                                    // five to each of the first two branches and three in five to
                                    // the last, so 60% record PremiumBuyFromOpenApp. The
                                    // PremiumBuyFrom label and the fromCardView extra are paired
                                    // differently here than in the three-way branch.
                                    int randomIndex = new Random().nextInt(5); // 0 to 4
                                    if (randomIndex == 0) {
                                        getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putString("PremiumBuyFrom", "PremiumBuyFromBanner").apply();
                                        intent2.putExtra("fromCardView", "fromCardBanner");
                                    } else if (randomIndex == 1) {
                                        getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putString("PremiumBuyFrom", "PremiumBuyFromNotifyPremium").apply();
                                        intent2.putExtra("fromCardView", "fromCardView");
                                    } else {
                                        getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putString("PremiumBuyFrom", "PremiumBuyFromOpenApp").apply();
                                        intent2.putExtra("fromCardView", "fromCardNotifyPremium");
                                    }

                                }
                                startActivity(intent2);
                            }
                        }
                    }
                } else {
                    try {
                        Bundle bundle3 = new Bundle();
                        String languageset2 = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en");
                        bundle3.putString("language", languageset2);
                        FirebaseAnalytics.getInstance(this).logEvent("DrawingAIPageOpenedMain", bundle3);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        Intent drawingIntent = new Intent(this, GeminiWebActivity.class);
                        drawingIntent.putExtra("fromCardView", "fromDrawingAIAssistant");
                        startActivity(drawingIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                try {
                    Bundle bundle3 = new Bundle();
                    String languageset2 = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en");
                    bundle3.putString("language", languageset2);
                    FirebaseAnalytics.getInstance(this).logEvent("SparkleAssistantOpened", bundle3);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    Intent assistantIntent = new Intent(this, NewAIActivity.class);
                    assistantIntent.putExtra("openAIPage", true);
                    startActivity(assistantIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // AI assistant page model page open.

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    String defaultValue = "";
    private void loadInterstitialOnUiThread() {
        try {
            loadInterstitialAd();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * MobileAds calls this once initialization completes, possibly off the main thread; the
     * interstitial load is moved onto the UI thread.
     */
    private void onAdsInitialized(InitializationStatus initializationStatus) {
        runOnUiThread(() -> loadInterstitialOnUiThread());
    }

    /**
     * Runs on the worker thread created by startAdsInitialization, so SDK start-up does not block
     * the main thread.
     */
    private void initializeMobileAds() {
        try {
            MobileAds.initialize(getApplicationContext(), this::onAdsInitialized);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any failure to start the thread is only logged, and no interstitial is loaded for this
     * launch.
     */
    private void startAdsInitialization() {
        try {
            new Thread(this::initializeMobileAds).start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes bottomNav's height once, when the posted call runs, and installs an insets listener
     * that sets the root's bottom padding to that height and its other padding to 0, whatever
     * insets are reported. On tablets bottomNav is already hidden by then, so the padding normally
     * comes out 0.
     */
    private void adjustNavigationPadding(View root) {
        int navHeight = bottomNav.getHeight();

        Log.d("navCheck", "height = " + navHeight);

        ViewCompat.setOnApplyWindowInsetsListener(root, (v, insets) -> {
            // The captured height is fixed, so later inset changes reapply the same value.
            int navigationInset =  navHeight ;

            Log.d("navCheck", "insets.bottom = " + navigationInset);

            v.setPadding(
                    0,
                    0,
                    0,
                    navigationInset
            );
            return insets;
        });

        // Requests a fresh inset dispatch so the listener runs right away instead of waiting for
        // the next system change.
        ViewCompat.requestApplyInsets(root);
    }

    /**
     * Opens the new paywall with placementId welcome_paywall; onCreate posts this 500 ms after
     * creation for the welcome case only.
     */
    private void openPaywall(){
        try {
            Intent i = new Intent(this, PaywallActivityNew.class);
            i.putExtra("OpenNewPaywall", true);
            i.putExtra("placementId", "welcome_paywall");
            startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same value that startUpdateFlow passes as a literal, so both flows report results under one
     * request code.
     */
    private static final int IMMEDIATE_APP_UPDATE_REQ_CODE = 167;
    /**
     * Called from onResume when onCreate created an update manager. Play Core's availability 3
     * means an update started earlier is still in progress, so the immediate flow (type 1) is
     * resumed.
     */
    private void checkForAppUpdate(AppUpdateInfo appUpdateInfo) {
        try {
            if (appUpdateInfo.updateAvailability() == 3) {
                appUpdateManager.startUpdateFlowForResult(appUpdateInfo,
                        1,
                        MainActivity.this,
                        IMMEDIATE_APP_UPDATE_REQ_CODE);
          }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showTryAgainLater(){
        Toast.makeText(this, "Try again later", Toast.LENGTH_SHORT).show();
    }


    /**
     * Skips loading while the static adLoaded is true. The callback stores the ad in
     * consentManager and sets adLoaded, or clears both on failure so a later call can try again.
     */
    public void loadInterstitialAd() {
        try {
            if (!adLoaded) {
                // Create an ad request.

                AdRequest adRequest = new AdRequest.Builder().build();
                InterstitialAd.load(MainActivity.this,
                        getResources().getString(R.string.interstitial_ad_id),
                        adRequest,
                        new InterstitialAdLoadCallback() {
                            @Override
                            public void onAdLoaded(InterstitialAd interstitialAd) {

                                // Both setters are static helpers that take this instance, so the
                                // callback writes the same fields a direct assignment would.
                                MainActivity.setConsentManager(MainActivity.this, interstitialAd);
                                MainActivity.setLanguageChecked(true);
                                Log.i("showads", "onAdLoaded");
                            }

                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {


                                Log.d("showads", loadAdError.toString());
                                MainActivity.setConsentManager(MainActivity.this, null);
                                MainActivity.setLanguageChecked(false);

                            }

                        });

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rewrites several link prefixes to one canonical host, then dispatches on the path. Links not
     * on that host open through openUrl. Referral, openurl, openurl2 and feedback relaunch this
     * activity with fragment=webview and an args bundle; share goes to shareToPlatform; category
     * and article open lists or articles; fullAppConsumable starts the 7-day purchase; premium
     * paths open the premium screen; review opens the store listing; goback presses back. A split
     * with nothing after its marker throws to the outer catch, which only logs.
     */
    public void handleDeepLink(String deeplink, String url, Context context) {

        try {
            Log.d("shareitems", deeplink + " -url " + url);
            // The three rewrites run in order and each replaces every occurrence, so a link can
            // pass through more than one.
            if (deeplink.contains("http://thecookbk.com/")) {
                deeplink=deeplink.replace("http://thecookbk.com/", "nailartrstream.in/");
            }
            if (deeplink.contains("nailartrstream://app")) {
                deeplink = deeplink.replace("nailartrstream://app", "nailartrstream.in");
            }
            if (deeplink.contains("http://openurl.example")) {
                deeplink = deeplink.replace("http://openurl.example", "nailartrstream.in");
            }
            // title starts as the url argument and becomes the decoded catdisplayname value when
            // present; it is only used as the webview title, falling back to AppConfig.currentUrl
            // when empty.
            String title = url;
            try {
                if (deeplink.contains("catdisplayname=")) {
                    title = URLDecoder.decode(deeplink.split("catdisplayname=")[1]);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                AppConfig.trackEvent("Deeplink", deeplink, AppConfig.simCountry, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // After rewriting, anything not on the canonical host leaves the app through openUrl
            // and no branch below runs.
            if(!deeplink.contains("nailartrstream.in")) {
                 openUrl(deeplink, context);
                return;
            }
            if (deeplink.contains("nailartrstream.in/referralurl/")) {
                // The code treats index 1 of the UrlPatterns split as the text after the path
                // marker; for referral that remainder is the page URL to load.
                String mSplitString[] = UrlPatterns.referralUrlPattern.split(deeplink);
                if (mSplitString != null && mSplitString.length > 1) {
                    Intent intent = new Intent(context, MainActivity.class);
                    intent.putExtra("fragment", "webview");
                    Bundle agruments = new Bundle();
                    agruments.putString("url", mSplitString[1]);
                    try {
                        agruments.putString("title", context.getString(R.string.referFriendsTitle));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A "#noparams" marker anywhere in the target URL sets params to false in the
                    // webview arguments.
                    if (mSplitString[1].contains("#noparams")) {
                        agruments.putBoolean("params", false);
                    } else {
                        agruments.putBoolean("params", true);
                    }
                    agruments.putBoolean("referal", true);
                    // This put replaces the referFriendsTitle value set just above, so the webview
                    // receives the decoded or fallback title.
                    agruments.putString("title", (title == null || title.isEmpty()) ? AppConfig.currentUrl : title);
                    intent.putExtra("args", agruments);
                    context.startActivity(intent);
                } else {
                    throw new Exception();
                }
            } else if (deeplink.contains("nailartrstream.in/share/")) {
                String mSplitString[] = UrlPatterns.sharePattern.split(deeplink);
                if (mSplitString != null && mSplitString.length > 1) {
                    // Share paths have the shape platform/text: the first segment picks the
                    // platform and the rest, with "platform/" removed, is the text. Example:
                    // "whatsapp/Hello there" shares "Hello there". With no slash after the
                    // platform nothing is shared and nothing is thrown.
                    String[] mSplit = mSplitString[1].split("/");
                    if (mSplit != null && mSplit.length > 1) {
                        shareToPlatform(context, mSplit[0], mSplitString[1].replace(mSplit[0] + "/", ""));
                    }
                } else {
                    throw new Exception();
                }
            } else if (deeplink.contains("nailartrstream.in/category/")) {

                String mSplitString[] = UrlPatterns.categoryPattern.split(deeplink);
                if (mSplitString != null && mSplitString.length > 1) {
                    String[] splits = mSplitString[1].split("/");
                    // The category needs at least one more segment after it: "name/x" opens
                    // "name", while a bare "name" is ignored without an error.
                    if (splits != null && splits.length > 1) {
                        String category = splits[0];
                        showInterstitialOrNavigate(category, category, false,true);
                    }
                } else {
                    throw new Exception();
                }
            } else if (deeplink.contains("nailartrstream.in/article/")) {
                String[] mSplitString = UrlPatterns.articlePattern.split(deeplink);

                if (mSplitString != null && mSplitString.length > 1) {
                    String[] splits = mSplitString[1].split("/");
                    // Same shape rule as category: a bare ID with no trailing segment opens
                    // nothing.
                    if (splits != null && splits.length > 1)
                        openArticlePage(splits[0], false);
                } else {
                    throw new Exception();
                }
            }
            else if (deeplink.contains("nailartrstream.in/articles") ) {

                try {
                    openArticlePage("", false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            else if (deeplink.contains("nailartrstream.in/fullAppConsumable")) {
                try {
                    PurchaseManager purchaseManager = new PurchaseManager(getSharedPreferences(getPackageName(), MODE_PRIVATE));

                    // postRefresh receives the purchase result and shows the retry toast on
                    // failure.
                    purchaseManager.purchaseFullAppConsumable(this, this::postRefresh);

                } catch (Exception e) {
                    showTryAgainLater();
                    e.printStackTrace();
                }

                try {
                    Bundle bundle = new Bundle();
                    SharedPreferences sp = getSharedPreferences(getPackageName(), MODE_PRIVATE);
                    String lang = sp.getString("languageset", "en");
                    bundle.putString("language", lang);
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
                    mFirebaseAnalytics.logEvent("fullAppConsumableDeeplinkSplash", bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            else if (deeplink.contains("nailartrstream.in/buypremium") || deeplink.contains("nailartrstream.in/premium")) {
                try {
                    // Records the purchase source and opens the premium screen through
                    // savePremiumSource.
                    savePremiumSource(AppConfig.premiumProductId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else if (deeplink.contains("nailartrstream.in/openurl/")) {
                String mSplitString[] = UrlPatterns.openUrlPattern.split(deeplink);
                if (mSplitString != null && mSplitString.length > 1) {
                    Intent intent = new Intent(context, MainActivity.class);
                    intent.putExtra("fragment", "webview");
                    Bundle agruments = new Bundle();
                    agruments.putString("url", mSplitString[1]);
                    if (mSplitString[1].contains("#noparams")) {
                        agruments.putBoolean("params", false);
                    } else {
                        agruments.putBoolean("params", true);
                    }
                    agruments.putString("title", (title == null || title.isEmpty()) ? AppConfig.currentUrl : title);
                    intent.putExtra("args", agruments);
                    context.startActivity(intent);
                }
                else {
                    throw new Exception();
                }
            }
            else if (deeplink.contains("nailartrstream.in/openurl2/")) {
                String mSplitString[] = UrlPatterns.openUrl2Pattern.split(deeplink);
                if (mSplitString != null && mSplitString.length > 1) {
                    Log.d("shareitems", " mSplitString: " + mSplitString[1]);
                    Intent intent = new Intent(context, MainActivity.class);
                    intent.putExtra("fragment", "webview");
                    Bundle agruments = new Bundle();
                    agruments.putString("url", mSplitString[1]);
                    if (mSplitString[1].contains("#noparams")) {
                        agruments.putBoolean("params", false);
                    } else {
                        agruments.putBoolean("params", true);
                    }
                    agruments.putString("title", (title == null || title.isEmpty()) ? AppConfig.currentUrl : title);
                    intent.putExtra("args", agruments);
                    context.startActivity(intent);
                }
                else {
                    throw new Exception();
                }
            }
            else if (deeplink.contains("nailartrstream.in/openurlexternally/")) {
                String mSplitString[] = UrlPatterns.openUrlExternallyPattern.split(deeplink);
                if (mSplitString != null && mSplitString.length > 1) {

                    openUrl(mSplitString[1], context);
                }
                else {
                    throw new Exception();
                }
            }else if (deeplink.contains("nailartrstream.in/review")) {
                try {
                    // The market scheme targets the store app; the toast shows first, and if no
                    // app handles the link the inner catch swallows the error.
                    Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
                    Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);

                    Toast.makeText(context, context.getString(R.string.review_on_play), Toast.LENGTH_LONG).show();
                    try {
                        context.startActivity(myAppLinkToMarket);
                    } catch (Exception e) {
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
            } else if (deeplink.contains("nailartrstream.in/feedback")) {
                // Feedback mode relaunches this activity with an empty URL, a fixed title and
                // feedback true in the args bundle.
                Intent intent = new Intent(context, MainActivity.class);
                intent.putExtra("fragment", "webview");
                Bundle agruments = new Bundle();
                agruments.putBoolean("feedback", true);
                agruments.putString("url", "");
                agruments.putString("title", "Feedback");
                intent.putExtra("args", agruments);
                context.startActivity(intent);
            }  else if (deeplink.contains("nailartrstream.in/goback")) {
                // Works only when the passed context is an Activity; any other context fails the
                // cast and the error is logged.
                try {
                    ((Activity) context).onBackPressed();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }  else {
                // Canonical-host links with no matching path also go to openUrl.
                openUrl(deeplink, context);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }








    /**
     * Updates the static ad counters, opens SecondMainActivity's article fragment after a 10 ms
     * post, and logs an analytics event. For free users a push link always sets adPending, and a
     * click sets it unless articleClickCount is a multiple of 3; the counter advances on every
     * call, premium or not.
     */
    public void openArticlePage(final String id, final boolean push) {
        try {

            try {
                if (!AppConfig.premium) {
                    if (!push) {
                        if (articleClickCount % 3 == 0) {
                            adPending = false;
                        } else {
                            adPending = true;
                            try {
                                Random rand = new Random();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        adPending = true;

                    }
                }
                articleClickCount++;
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // new Handler() binds to the calling thread's looper, so this must be called from
                // a thread that has one, normally the main thread.
                new Handler().postDelayed(pendingAction = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Log.d("articlePageClick", "5");

                            Intent intent = new Intent(MainActivity.this, SecondMainActivity.class);
                            intent.putExtra("articlefragment", true);
                            intent.putExtra("id", id);
                            intent.putExtra("push", push);
                            startActivity(intent);
                        } catch (Exception e) {
                            Log.d("articlePageClick", "7: " + e.getMessage());
                            e.printStackTrace();

                        }
                    }
                }, 10);


            } catch (Exception e) {
                Log.d("articlePageClick", "6: " + e.getMessage());

                e.printStackTrace();
            }

            try {
                // The event records the article ID with a fixed "category page" label, even for
                // pushed links.
                AppConfig.trackEvent("Article page opened", id, "category page", false);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards both names with show and isfromdeeplink both false.
     */
    public void handleCallback(String first, String second, VideoDetails videoDetails) {
        showInterstitialOrNavigate(first, second, false, false);
    }

    /**
     * Shows the stored interstitial only when one is loaded, firstAdShown is false, showAds is on
     * and none of the five purchase flags is set; the ad's FullScreenAdCallback receives the same
     * arguments. In every other case the list opens directly through openVideoItem.
     */
    public void showInterstitialOrNavigate(String nonLocalizedCatName, final String catName, boolean show, boolean isfromdeeplink) {
        SharedPreferences sp = getSharedPreferences(getPackageName(), MODE_PRIVATE);

        if (consentManager != null) {
            Log.d("showads", "mInterstitialAd not null");
        } else {
            Log.d("showads", "mInterstitialAd is null");
        }
        Log.d("showads", "firstTimeAdsShown: " + !firstAdShown);
        Log.d("showads", "showAds: " + sp.getBoolean("showAds", false));
        if (consentManager != null && !firstAdShown && sp.getBoolean("showAds", false) && !sp.getBoolean("purchased", false) &&
                !sp.getBoolean("monthlySubscribed", false) &&
                !sp.getBoolean("sixMonthSubscribed", false) &&
                !sp.getBoolean("ConsumablePremiumFullApp", false) &&
                !sp.getBoolean("removeAdsPurchased", false)) {
            Log.d("showads","interstetial listeners ");
            // The content callback is attached before show() so it receives every event of this
            // display.
            consentManager.setFullScreenContentCallback(new FullScreenAdCallback(MainActivity.this, nonLocalizedCatName, catName, show, isfromdeeplink));
            consentManager.show(MainActivity.this);
        } else {
            Log.d("showads", "else case");
            openVideoItem(nonLocalizedCatName, catName, show, isfromdeeplink);
        }
    }


    /**
     * Reads the font from assets on each call; a missing asset throws to the caller.
     */
    public Typeface loadRobotoTypeface(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
    }
    String extraValue = "";
    /**
     * Binds both bottomNav and navigationView to the NavHost's controller, hides the one that does
     * not fit the form factor, then for some packages replaces the item listeners so one tab
     * starts an activity instead of navigating. A listener returning false leaves that tab
     * unselected; returning true after onNavDestinationSelected marks the tab selected.
     */
    public void setUpNavigation() {
        try {
            Log.d("NavigationCheck", "set up navigation");
            NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(jump.rope.training.R.id.main_content_fragment);
            NavController navController = navHostFragment.getNavController();
            // setupWithNavController installs an item listener; the custom listeners set below
            // replace it, so their else branches navigate by hand.
            NavigationUI.setupWithNavController(bottomNav, navController);
            NavigationUI.setupWithNavController(navigationView, navController);

            if(isPhone) {
                navigationView.setVisibility(View.GONE);
            } else {
                bottomNav.setVisibility(View.GONE);

                Log.d("fwefwea", "set up navigation");
            }

            // Packages with an AI tab: its item opens RecipeExploreActivity for one package,
            // SparkleWebActivity for a subset, and NewAIActivity for the rest. The bottom bar's
            // subset has one more package than the drawer's, so that package opens a different
            // screen per form factor.
            if (getPackageName().equals("beauty.skin.care.app")
                    || getPackageName().equals("com.ixnonor.hairstyles")
                    || getPackageName().equals("com.ixnonor.haircare")
                    || getPackageName().equals("korean.skin.care.face.routine")
                    || getPackageName().equals("learn.knitting.Crochet.step")

                    || getPackageName().equals("embroidery.design.app.tutorial")

                    || getPackageName().equals("sing.songs.learn.singing")
                    || getPackageName().equals("jewellery.maker.making.tutorial")
                    || getPackageName().equals("manga.anime.toon")
                    || getPackageName().equals("learn.drums.beginners")
                    || getPackageName().equals("com.ixnonor.beautyvideos")
                    || getPackageName().equals("com.ixnonor.beautycare")
                    || getPackageName().equals("men.grooming.tips.skincare")
                    || getPackageName().equals("face.yoga.glowing.skin")
                    || getPackageName().equals("short.hairstyles.steps")
                    || getPackageName().equals("african.braids.hairstyle")
                    || getPackageName().equals("easy.airfryer.recipes")
                    || getPackageName().equals("men.hairstyle.haircut")

            ) {
                Log.d("NavigationCheck", "set custom navigation");
                bottomNav.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                        Log.d("NavigationCheck", "clicked item: " + item.getItemId() + " , sparkle id: " + jump.rope.training.R.id.sparklesFragment);
                        if (item.getItemId() == jump.rope.training.R.id.sparklesFragment) {
                            try {
                                if (packageKey.equals("easy.airfryer.recipes")) {
                                    Intent intent = new Intent(MainActivity.this, RecipeExploreActivity.class);
                                    intent.putExtra("openAIPage", true);
                                    startActivity(intent);
                                } else if (packageKey.equals("learn.knitting.Crochet.step")
                                        || packageKey.equals("embroidery.design.app.tutorial")
                                        || packageKey.equals("sing.songs.learn.singing")
                                        || packageKey.equals("jewellery.maker.making.tutorial")
                                        || packageKey.equals("manga.anime.toon")
                                        || packageKey.equals("learn.drums.beginners")) {
                                    Intent intent = new Intent(MainActivity.this, SparkleWebActivity.class); //Open the web activity instead of the ai activity
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(MainActivity.this, NewAIActivity.class);
                                    intent.putExtra("openAIPage", true);
                                    startActivity(intent);
                                }
                                // false keeps the current tab highlighted, since this item opened
                                // another activity instead of a destination.
                                return false;
                            } catch (Exception e) {
                                Log.d("NavigationCheck", "Error: " + e.getMessage());
                                return true;
                            }
                        } else {
                            // Ordinary items navigate through the NavController, which also
                            // updates the back stack.
                            NavigationUI.onNavDestinationSelected(item, navigator);
                            return true;
                        }
                    }
                });

                navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                        Log.d("NavigationCheck", "1.clicked item: " + item.getItemId() + " , sparkle id: " + jump.rope.training.R.id.sparklesFragment);
                        if (item.getItemId() == jump.rope.training.R.id.sparklesFragment) {
                            try {
                                if (packageKey.equals("easy.airfryer.recipes")) {
                                    Intent intent = new Intent(MainActivity.this, RecipeExploreActivity.class);
                                    intent.putExtra("openAIPage", true);
                                    startActivity(intent);
                                } else if (packageKey.equals("learn.knitting.Crochet.step")
                                        || packageKey.equals("embroidery.design.app.tutorial")
                                        || packageKey.equals("sing.songs.learn.singing")
                                        || packageKey.equals("jewellery.maker.making.tutorial")
                                        || packageKey.equals("manga.anime.toon")) {
                                    Intent intent = new Intent(MainActivity.this, SparkleWebActivity.class); //Open the web activity instead of the ai activity
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(MainActivity.this, NewAIActivity.class);
                                    intent.putExtra("openAIPage", true);
                                    startActivity(intent);
                                }
                                return false;
                            } catch (Exception e) {
                                return true;
                            }
                        } else {
                            NavigationUI.onNavDestinationSelected(item, navigator);
                            return true;
                        }

                    }
                });

            } else if ((BillingUtils.isOnboardingTabEnabled(this)) || (BillingUtils.isOnboardingMenuEnabled(this) )) {
                // When BillingUtils enables the onboarding tab or menu, that item opens
                // OnBoardingMainActivity instead of navigating; onResume resets the selection to
                // newHome if that item ends up checked.
                bottomNav.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                        if (item.getItemId() == jump.rope.training.R.id.onBoardingMainActivity) {
                            Intent intent = new Intent(MainActivity.this, OnBoardingMainActivity.class);
                            intent.putExtra("fromCardView","fromCardView");
                            startActivity(intent);
                            return false;
                        } else {
                            NavigationUI.onNavDestinationSelected(item, navigator);
                            return true;
                        }

                    }

                });
                navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                        if (item.getItemId() == jump.rope.training.R.id.onBoardingMainActivity) {
                            Intent intent = new Intent(MainActivity.this, OnBoardingMainActivity.class);
                            intent.putExtra("fromCardView","fromCardView");
                            startActivity(intent);
                            return false;
                        } else {
                            NavigationUI.onNavDestinationSelected(item, navigator);
                            return true;
                        }

                    }
                });
            } else {
                Log.d("NavigationCheck", "set default navigation");
                // The bottom bar is bound to navigator and the drawer to the controller fetched
                // above; both come from the same NavHost.
                NavigationUI.setupWithNavController(bottomNav, navigator);
                NavigationUI.setupWithNavController(navigationView, navController);
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Non-cancelable exit confirmation. Exit calls finishAffinity to close this activity and those
     * below it with the same affinity, falling back to finish() if that throws; Cancel only closes
     * the dialog.
     */
    public void showExitDialog() {
        try {

            new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setMessage(jump.rope.training.R.string.sure_to_exit)
                    .setPositiveButton(getString(jump.rope.training.R.string.exit), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                finishAffinity();   //Finish this activity and the ones below it with the same affinity
                            } catch (Exception e) {
                                finish();
                                e.printStackTrace();
                            }
                        }
                    })
                    .setNegativeButton(getString(jump.rope.training.R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                dialog.cancel();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }



    /**
     * Builds the 7-day pass dialog for users without AppConfig.premium and logs that it was
     * requested, even when it is not shown. It is shown only when AppConfig.monthlyPrice holds a
     * real price (not null, empty or "0"), which loadProductPrices fills from billing.
     * noteselectedornot records a card tap, so dismissal logs fullAppPopupDismissed only when no
     * purchase was started.
     */
    public void showPremiumDialog() {
        Log.e("secondmain","showing premium options");
        if (!AppConfig.premium) {
            try {
                // One-element array so the anonymous listeners can change the value.
                final boolean[] noteselectedornot = {false};
                try {
                    Bundle bundle = new Bundle();
                    SharedPreferences sharedpreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
                    String deviceLanguage = sharedpreferences.getString("languageset", "en");
                    bundle.putString("language", deviceLanguage);

                    FirebaseAnalytics.getInstance(this).logEvent("premiumDialogMainActivity", bundle);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    AppConfig.trackEvent("premium_iap", "premium dialog shown",
                            " Country- " + AppConfig.simCountry, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                final Dialog dialogi = new Dialog(this);
                dialogi.setCancelable(true);
                try {
                    dialogi.requestWindowFeature(Window.FEATURE_NO_TITLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialogi.setContentView(jump.rope.training.R.layout.flash_dialog_premium);
                CardView premiumcardview = (CardView) dialogi.findViewById(jump.rope.training.R.id.premiumcardview);
                CardView premiumcardView2 = (CardView) dialogi.findViewById(jump.rope.training.R.id.premiumcardImage);
                CardView maincardview = (CardView) dialogi.findViewById(jump.rope.training.R.id.maincardview);

                TextView text2 = (TextView) dialogi.findViewById(jump.rope.training.R.id.textFlash);
                text2.setTypeface(loadRobotoTypeface(MainActivity.this));

                TextView textFlash2 = (TextView) dialogi.findViewById(jump.rope.training.R.id.textFlash2);
                textFlash2.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Light.ttf"));
                // The two lines of the subtitle are joined with a newline from two separate
                // strings.
                textFlash2.setText(getResources().getString(jump.rope.training.R.string.and_all_other_premium_features) + "\n" + getResources().getString(jump.rope.training.R.string.for_seven_days));

                TextView getGoldSevenDays = (TextView) dialogi.findViewById(jump.rope.training.R.id.textView);
                getGoldSevenDays.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf"));
                getGoldSevenDays.setText(getResources().getString(jump.rope.training.R.string.get_gold) +" "+getResources().getString(jump.rope.training.R.string.for_seven_days));

                TextView toppriceOFFpercentage = (TextView) dialogi.findViewById(jump.rope.training.R.id.topchiptext);
                toppriceOFFpercentage.setTypeface(loadRobotoTypeface(MainActivity.this));

                TextView textpricemonthly = (TextView) dialogi.findViewById(jump.rope.training.R.id.textPrice);
                Typeface font8 = Typeface.createFromAsset(getAssets(), "Roboto-Black_2.ttf");
                textpricemonthly.setTypeface(font8);

                TextView textPriceOFF = (TextView) dialogi.findViewById(jump.rope.training.R.id.textPriceOFF);
               Typeface font9 = Typeface.createFromAsset(getAssets(), "Roboto-Light.ttf");
                textPriceOFF.setTypeface(font9);
                // Adds strike-through to the existing paint flags, keeping any others, to mark the
                // old price.
                textPriceOFF.setPaintFlags(textPriceOFF.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

               TextView textPriceOFFpercentage = (TextView) dialogi.findViewById(jump.rope.training.R.id.textPriceOFFpercentage);
               Typeface font10 = Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf");
                textPriceOFFpercentage.setTypeface(font10);

                premiumcardview.setOnClickListener(new View.OnClickListener() {
                    // Failure logs FullAppPurchaseCancelled and leaves the dialog open; success
                    // logs FullAppPurchaseSuccess and dismisses on the UI thread. Only the
                    // alternate billing path calls this; Play results arrive in onPurchasesUpdated
                    // instead.
                    private void handlePurchaseResult(Dialog dialog, boolean success, String productId) {
                        if (!success) {
                            try {
                                Bundle bundle = new Bundle();
                                SharedPreferences sharedpreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
                                String deviceLanguage = sharedpreferences.getString("languageset", "en");
                                bundle.putString("language", deviceLanguage);
                                FirebaseAnalytics.getInstance(MainActivity.this).logEvent("FullAppPurchaseCancelled", bundle);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                Bundle bundle = new Bundle();
                                SharedPreferences sharedpreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
                                String deviceLanguage = sharedpreferences.getString("languageset", "en");
                                bundle.putString("language", deviceLanguage);
                                FirebaseAnalytics.getInstance(MainActivity.this).logEvent("FullAppPurchaseSuccess", bundle);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            runOnUiThread(() -> {
                                try {
                                    dialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            });
                        }
                    }

                    @Override
                    public void onClick(View v) {
                        try {
                            noteselectedornot[0] = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        /***---------Analytics----------**/
                        try {
                            Bundle bundle = new Bundle();
                            SharedPreferences sharedpreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
                            String deviceLanguage = sharedpreferences.getString("languageset", "en");
                            bundle.putString("language", deviceLanguage);
                            FirebaseAnalytics.getInstance(MainActivity.this).logEvent("FullAppConsumableDoneClicked", bundle);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            Bundle bundle = new Bundle();
                            SharedPreferences sharedpreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
                            String deviceLanguage = sharedpreferences.getString("languageset", "en");
                            bundle.putString("language", deviceLanguage);
                            FirebaseAnalytics.getInstance(MainActivity.this).logEvent("FullAppPurchaseStarted", bundle);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        /***---------Analytics----------**/
                        try {
                            // BillingUtils chooses the purchase path: the alternate
                            // PurchaseManager with a result callback, or the Play flow with the
                            // product ID stored under fullAppConsumable_premiumId and a fixed
                            // fallback ID.
                            if (BillingUtils.useAlternateBilling(MainActivity.this)) {
                                PurchaseManager purchaseManager =
                                        new PurchaseManager(getSharedPreferences(getPackageName(), MODE_PRIVATE));
                                purchaseManager.purchaseFullAppConsumable(MainActivity.this,
                                        (success, productId) -> {
                                            handlePurchaseResult(dialogi, success, productId);
                                        });
                            } else {
                                app.purchase.PurchaseManager purchaseManager =
                                        new app.purchase.PurchaseManager(MainActivity.this, MainActivity.this);
                                purchaseManager.launchPurchaseFlow(
                                        getSharedPreferences(getPackageName(), MODE_PRIVATE)
                                                .getString("fullAppConsumable_premiumId", "unlockappfull_7_iap_ios4"),
                                        "fullAppConsumable"
                                );
                            }
                        } catch (Exception e) {
                            Toast.makeText(MainActivity.this, "Try again later", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }

                    }
                });

                // Same handler as the premium card, so tapping either card starts the same
                // purchase and logs the same events.
                maincardview.setOnClickListener(new View.OnClickListener() {
                    private void handlePurchaseResult(Dialog dialog, boolean success, String productId) {
                        if (!success) {
                            try {
                                Bundle bundle = new Bundle();
                                SharedPreferences sharedpreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
                                String deviceLanguage = sharedpreferences.getString("languageset", "en");
                                bundle.putString("language", deviceLanguage);
                                FirebaseAnalytics.getInstance(MainActivity.this).logEvent("FullAppPurchaseCancelled", bundle);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                Bundle bundle = new Bundle();
                                SharedPreferences sharedpreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
                                String deviceLanguage = sharedpreferences.getString("languageset", "en");
                                bundle.putString("language", deviceLanguage);
                                FirebaseAnalytics.getInstance(MainActivity.this).logEvent("FullAppPurchaseSuccess", bundle);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            runOnUiThread(() -> {
                                try {
                                    dialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            });
                        }
                    }

                    @Override
                    public void onClick(View v) {
                        try {
                            noteselectedornot[0] = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        /***---------Analytics----------**/
                        try {
                            Bundle bundle = new Bundle();
                            SharedPreferences sharedpreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
                            String deviceLanguage = sharedpreferences.getString("languageset", "en");
                            bundle.putString("language", deviceLanguage);
                            FirebaseAnalytics.getInstance(MainActivity.this).logEvent("FullAppConsumableDoneClicked", bundle);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            Bundle bundle = new Bundle();
                            SharedPreferences sharedpreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
                            String deviceLanguage = sharedpreferences.getString("languageset", "en");
                            bundle.putString("language", deviceLanguage);
                            FirebaseAnalytics.getInstance(MainActivity.this).logEvent("FullAppPurchaseStarted", bundle);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        /***---------Analytics----------**/
                        try {
                            if (BillingUtils.useAlternateBilling(MainActivity.this)) {
                                PurchaseManager purchaseManager =
                                        new PurchaseManager(getSharedPreferences(getPackageName(), MODE_PRIVATE));
                                purchaseManager.purchaseFullAppConsumable(MainActivity.this,
                                        (success, productId) -> {
                                            handlePurchaseResult(dialogi, success, productId);
                                        });
                            } else {
                                app.purchase.PurchaseManager purchaseManager =
                                        new app.purchase.PurchaseManager(MainActivity.this, MainActivity.this);
                                purchaseManager.launchPurchaseFlow(
                                        getSharedPreferences(getPackageName(), MODE_PRIVATE)
                                                .getString("fullAppConsumable_premiumId", "unlockappfull_7_iap_ios4"),
                                        "fullAppConsumable"
                                );
                            }
                        } catch (Exception e) {
                            Toast.makeText(MainActivity.this, "Try again later", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }

                    }
                });
                // Without a loaded price the dialog is built but never shown, and no dismissal
                // event is logged.
                if (AppConfig.monthlyPrice != null && !AppConfig.monthlyPrice.isEmpty() && !AppConfig.monthlyPrice.equals("0")) {
                    dialogi.show();
                }

                // The listener is set after show(), but it is read when dismissal happens, so it
                // still fires for this dialog.
                dialogi.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        try {
                            if (!noteselectedornot[0]) {
                                Bundle bundle = new Bundle();
                                SharedPreferences sharedpreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
                                String deviceLanguage = sharedpreferences.getString("languageset", "en");
                                bundle.putString("language", deviceLanguage);
                                FirebaseAnalytics.getInstance(MainActivity.this).logEvent("fullAppPopupDismissed", bundle);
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


    }
    String savedText = "";


    /**
     * Wraps the base context in the stored language before any resources load. The language is
     * read from PreferenceManager's default preferences file, not from the package-named file used
     * everywhere else in this class.
     */
    @Override
    protected void attachBaseContext(Context context) {
        try {
            String language = PreferenceManager.getDefaultSharedPreferences(context).getString("languageset", "en");
            super.attachBaseContext(LocaleWrapper.wrap(context, Locale.forLanguageTag(language)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records BuyPremiumIntentMainActivity as the PremiumBuyFrom label, then hands off to
     * PremiumLauncher.
     */
    void savePremiumSource(String source) {
        try {
            SharedPreferences pref = getSharedPreferences(getPackageName(), MODE_PRIVATE);

            pref.edit().putString("PremiumBuyFrom", "BuyPremiumIntentMainActivity").apply();

            PremiumLauncher.launch(MainActivity.this);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the same counter step as openArticlePage but for every user: adPending is false when
     * articleClickCount is a multiple of 3, otherwise true, then the counter increments. After a
     * 10 ms post it opens SecondMainActivity's video fragment with the code, name, tag flag and
     * sliding set to the text "true".
     */
    public void openVideoItem(final String code, final String name, final boolean tag, boolean openEditor) {
        try {
            Log.d("itemopen", "the code is: " + code);
            Log.d("itemopen", "the effect_name is: " + name);

            try {

                if (articleClickCount % 3 == 0) {
                    adPending = false;
                } else {


                    try {
                        adPending = true;
                        new Random();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                articleClickCount++;

            } catch (Exception e) {
                e.printStackTrace();
            }

            // The delay is posted on the calling thread's looper, like openArticlePage.
            new Handler().postDelayed(pendingAction = new Runnable() {
                @Override
                public void run() {
                    Log.d("showads", "on going to video list page ");
                    try {

                        Intent intent = new Intent(MainActivity.this, SecondMainActivity.class);
                        intent.putExtra("videofragment", true);
                        intent.putExtra("code", code);
                        intent.putExtra("name", name);
                        intent.putExtra("sliding", "true");
                        intent.putExtra("tag", tag);
                        startActivity(intent);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }, 10);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Schedules hourly onboarding notifications, starting at the next full hour.
     */

    public void scheduleOnboardingNotifications() {
        // Example: at 09:42:30 the next full hour is 10:00:00.000, a gap of 17.5 minutes that
        // toMinutes truncates to 17. KEEP leaves an existing job untouched, so later calls do not
        // reset its timing.
        Calendar now = Calendar.getInstance();

        // Calculate next hour delay
        Calendar nextHour = (Calendar) now.clone();
        nextHour.set(Calendar.MINUTE, 0);
        nextHour.set(Calendar.SECOND, 0);
        nextHour.set(Calendar.MILLISECOND, 0);
        // add rolls over the day, so 23:42 yields 00:00 of the next day.
        nextHour.add(Calendar.HOUR_OF_DAY, 1);

        long delayMillis = nextHour.getTimeInMillis() - now.getTimeInMillis();
        long delayMinutes = TimeUnit.MILLISECONDS.toMinutes(delayMillis);

        // Create periodic work request for hourly notifications
        PeriodicWorkRequest workRequest =
                new PeriodicWorkRequest.Builder(OnboardingNotifications.class, 1L, TimeUnit.HOURS)
                        .setInitialDelay(delayMinutes, TimeUnit.MINUTES)
                        .build();

        // Schedule the work
        WorkManager.getInstance(getApplicationContext())
                .enqueueUniquePeriodicWork(
                        "OnboardingNotificationWork",
                        ExistingPeriodicWorkPolicy.KEEP,
                        workRequest
                );
    }

    /**
     * Changes the app locale only when the current configuration's first locale is English and
     * differs from newLocale; onCreate calls it before super.onCreate for stored languages other
     * than "en". On API 33 and above it sets per-app locales through LocaleManager, which the
     * system keeps and which can trigger a configuration change; below that it updates the
     * resources configuration in place.
     */
    public void applyLocale(Context base, Locale newLocale) {
        try {
            Resources res = base.getResources();
            Configuration configuration = res.getConfiguration();

            // Get the current locale
            Locale currentLocale = getPrimaryLocale(configuration);

            //**Only apply if the current locale is English**
            if (currentLocale != null && !currentLocale.equals(newLocale) && currentLocale.getLanguage().equals(new Locale("en").getLanguage())) {
                // setDefault changes the process-wide default locale, which the date formats and
                // Locale.getDefault() calls elsewhere in this class then use.
                Locale.setDefault(newLocale);

                // LocaleManager is available only from API 33, hence the version split.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    LocaleManager localeManager = (LocaleManager) base.getSystemService(Context.LOCALE_SERVICE);
                    if (localeManager != null) {
                        localeManager.setApplicationLocales(new LocaleList(newLocale));
                    }
                } else {
                    Configuration newConfig = new Configuration(configuration);
                    newConfig.setLocales(new LocaleList(newLocale));
                    res.updateConfiguration(newConfig, res.getDisplayMetrics());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Downloads a JSON document with a "packages" map and an "acd" map. This app's package entry
     * names a key in acd_name whose value in "acd" is stored as acdValue. Example: packages {app:
     * {acd_name: "x"}} and acd {x: "v"} store "v". A missing package or key leaves acdValue
     * unchanged; a missing top-level map throws and is logged.
     */
    public void fetchAcdValue() {
        try {
            String appName = getPackageName();
            String joinUrl = "https://content.example/ACD/live-coach-acd.json";
            String url = joinUrl + analytics.buildQueryString(this);

            AsyncHttpClient client = new AsyncHttpClient();
            // 60-second timeout; failures are ignored and the daily guard in onCreate has already
            // stored today's date.
            client.setTimeout(60000);

            client.get(url, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] response) {
                    try {
                        String jsonResponse = new String(response);

                        JSONObject jsonArray = new JSONObject(jsonResponse);
                        JSONObject packages = jsonArray.getJSONObject("packages");
                        JSONObject acds = jsonArray.getJSONObject("acd");


                        if (packages.has(appName)) {
                            JSONObject appObj = packages.getJSONObject(appName);
                            String acdName = appObj.getString("acd_name");


                            if (acds.has(acdName)) {
                                String acdValue = acds.getString(acdName);
                                Context context = MainActivity.this;
                                context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE)
                                        .edit().putString("acdValue", acdValue).apply();


                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] errorResponse, Throwable error) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // Loads the lifetime premium product's price and stores it
    public void loadProductPrices() {
        try {
            // Sets AppConfig.premiumProductId from lifeTime_premiumId before querying, so the
            // premium deep link later reads the same ID; a fixed fallback is used when nothing is
            // stored.
            AppConfig.premiumProductId = prefs.getString("lifeTime_premiumId", "YOUR_PREMIUM_PRODUCT_ID");
            ImmutableList<QueryProductDetailsParams.Product> products = ImmutableList.of(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(AppConfig.premiumProductId).setProductType("inapp").build());

            QueryProductDetailsParams queryParams = QueryProductDetailsParams.newBuilder().setProductList(products).build();

            if (billingClient != null) {
                billingClient.queryProductDetailsAsync(queryParams, new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull QueryProductDetailsResult productDetailsResult) {
                        // 0 is the OK response code
                        if (billingResult.getResponseCode() == 0) {
                            List<ProductDetails> productDetailsList = productDetailsResult.getProductDetailsList();
                            if (productDetailsList != null) {
                                for (ProductDetails productDetails : productDetailsList) {
                                    if (productDetails.getOneTimePurchaseOfferDetails() != null) {
                                        String productId = productDetails.getProductId();
                                        String priceInrStr = productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
                                        // Micros are price times 1,000,000, so a price of 1.99
                                        // gives "1990000".
                                        String priceMacroCount = String.valueOf(productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros());


                                        // Only the product matching premiumProductId and having
                                        // one-time offer details updates the price;
                                        // showPremiumDialog shows nothing until this sets
                                        // AppConfig.monthlyPrice.
                                        if (productId.equals(AppConfig.premiumProductId)) {
                                            AppConfig.monthlyPrice = priceInrStr;
                                            prefs.edit().putString("monthlyPrice", priceInrStr).apply();

                                            AppConfig.priceMacro = priceMacroCount;
                                            prefs.edit().putString("price_macro", priceMacroCount).apply();
                                        }


                                    }
                                }
                            }
                        }
                    }
                });
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Downloads the notification list and stores the whole body under notificationListData before
     * parsing, so even a non-JSON body counts as cached and the empty-cache refetch stops; the
     * daily seed still refreshes it.
     */
    public void fetchNotifications() {
        try {
            String notificationUrl = "https://notifications.example/api/notifications";

            String url = notificationUrl + analytics.buildQueryString(this);
            Log.d("OnboardingNotifications", "notification: " + url);


            analytics.getAsyncClient().get(this, url, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    try {
                        String data = new String(response);
                        Context context = MainActivity.this;

                        // Save the response in SharedPreferences
                        SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE).edit();
                        editor.putString("notificationListData", data);
                        editor.apply();

                        JSONObject jsonResponse = new JSONObject(data);
                        JSONArray notificationArray = jsonResponse.optJSONArray("notifications");

                        // Only a non-empty notifications array triggers the install-date step.
                        if (notificationArray != null && notificationArray.length() > 0) {

                            // Read the stored installation date
                            SharedPreferences appInstallPrefs = context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE);
                            // When appInstalledDate is not yet stored, the current time is saved
                            // as yyyy-MM-dd HH:mm:ss; an existing value is never overwritten.
                            String appInstalledDate = appInstallPrefs.getString("appInstalledDate", null);

                            // If the installation date is not set, set it to the current time
                            if (appInstalledDate == null) {
                                SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                                String currentDate = dateFormatter.format(new Date());
                                appInstallPrefs.edit().putString("appInstalledDate", currentDate).apply();


                            }


                        }


                        Log.d("afwefawe", "data is: " + data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Caches the raw response body under courseVisibility without parsing it; once the cache is
     * non-empty, onCreate switches to a once-a-day refresh.
     */
    public void fetchCourseVisibility() {
        try {


            String courseUrl = "https://console.example/app-console/get-learn-series-apps-list-api.php?appname=list";
            String url = courseUrl + analytics.buildParams(this);
            url = url + "&appname=list";

            Log.d("afwefawe", "courses: " + url);


            analytics.getAsyncClient().get(this, url, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    try {
                        String data = new String(response);
                        Context context = MainActivity.this;

                        // Save the response in SharedPreferences
                        SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE).edit();
                        editor.putString("courseVisibility", data);
                        editor.apply();

                        Log.d("afwefawe", "data is: " + data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Call the superclass method
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back handling by tab. On the home tab (course tab for four packages) it shows the exit
     * dialog, posted on the first press and direct afterwards. From certain tabs it jumps back to
     * home; from others it falls back to the default back behavior. If a menu item checked here
     * was removed in onCreate, findItem returns null, the call throws, and the catch runs the
     * default back behavior.
     */
    @Override
    public void onBackPressed() {

        try {


            Log.d("backitem", "inside top exitAttempeted : " + dialogShown);
            if (getPackageName().equals("academy.learn.piano") || getPackageName().equals("learn.crafts.diy.arts") || getPackageName().equals("meditate.sleep.relax.app") || getPackageName().equals("animedrawing.tutorial.stepbystep")) {

                // Course packages treat the course tab as home: the first press posts the exit
                // dialog with a 1 ms delay and sets dialogShown.
                if ((bottomNav.getSelectedItemId() == R.id.dietListFragment || navigationView.getMenu().findItem(R.id.dietListFragment).isChecked()) && !dialogShown) {
                    Log.d("backitem", "inside first");

                    dialogShown = true;
                    pendingAction = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                showExitDialog();
                            } catch (Exception e) {

                                e.printStackTrace();
                            }
                        }
                    };
                    try {
                        new Handler().postDelayed(pendingAction, 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if ((bottomNav.getSelectedItemId() == R.id.articleRead ||
                        bottomNav.getSelectedItemId() == R.id.communityFragment ||
                        bottomNav.getSelectedItemId() == R.id.newHome ||
                        bottomNav.getSelectedItemId() == R.id.settingsFragment2
                        || navigationView.getMenu().findItem(R.id.articleRead).isChecked() ||
                        navigationView.getMenu().findItem(R.id.communityFragment).isChecked()
                        || navigationView.getMenu().findItem(R.id.newHome).isChecked() ||
                        navigationView.getMenu().findItem(R.id.settingsFragment2).isChecked()
                )) {
                    Log.d("backitem", "inside second");

                    // Articles, community, newHome and settings return to the course tab instead
                    // of leaving.
                    bottomNav.setSelectedItemId(R.id.dietListFragment);
                    navigationView.getMenu().findItem(R.id.dietListFragment).setChecked(true);
                    navigator.navigate(R.id.dietListFragment, null);
                } else if (bottomNav.getSelectedItemId() != R.id.dietListFragment &&
                        !navigationView.getMenu().findItem(R.id.dietListFragment).isChecked()) {
                    Log.d("backitem", "inside third");
                    // Any other tab uses the default back behavior, which can pop the back stack
                    // or close the activity.
                    super.onBackPressed();
                } else {
                    // Reached on the course tab after dialogShown is set, so later presses show
                    // the exit dialog directly.
                    Log.d("backitem", "inside fourth");
                    try {
                        showExitDialog();
                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                }
            } else {
                // Other packages treat newTrackHomeFragment as home, with the same first-press
                // posting rule.
                if ((bottomNav.getSelectedItemId() == R.id.newTrackHomeFragment || navigationView.getMenu().findItem(R.id.newTrackHomeFragment).isChecked()) && !dialogShown) {
                    Log.d("backitem", "inside first");

                    dialogShown = true;
                    pendingAction = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                showExitDialog();
                            } catch (Exception e) {

                                e.printStackTrace();
                            }
                        }
                    };
                    try {
                        new Handler().postDelayed(pendingAction, 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (getPackageName().equals("baby.led.weaning.cookbook") && (bottomNav.getSelectedItemId() == R.id.newHome ||
                        bottomNav.getSelectedItemId() == R.id.dietListFragment ||
                        bottomNav.getSelectedItemId() == R.id.babyLed ||
                        navigationView.getMenu().findItem(R.id.newHome).isChecked()
                        || navigationView.getMenu().findItem(R.id.dietListFragment).isChecked() || navigationView.getMenu().findItem(R.id.babyLed).isChecked()
                )) {
                    // For the baby package, newHome, the course tab and babyLed all return to
                    // home.
                    Log.d("backitem", "inside second baby");
                    bottomNav.setSelectedItemId(R.id.newTrackHomeFragment);
                    navigationView.getMenu().findItem(R.id.newTrackHomeFragment).setChecked(true);
                    navigator.navigate(R.id.newTrackHomeFragment, null);
                } else if (navigationView.getMenu().findItem(R.id.onBoardingMainActivity) != null && (bottomNav.getSelectedItemId() == R.id.newHome ||
                        bottomNav.getSelectedItemId() == R.id.dietListFragment ||
                        bottomNav.getSelectedItemId() == R.id.onBoardingMainActivity ||
                        navigationView.getMenu().findItem(R.id.newHome).isChecked()
                        || navigationView.getMenu().findItem(R.id.dietListFragment).isChecked() || navigationView.getMenu().findItem(R.id.onBoardingMainActivity).isChecked()
                )) {

                    // When the onboarding menu item exists, newHome, the course tab and the
                    // onboarding item return to home.
                    Log.d("backitem", "inside second");

                    bottomNav.setSelectedItemId(R.id.newTrackHomeFragment);
                    navigationView.getMenu().findItem(R.id.newTrackHomeFragment).setChecked(true);
                    navigator.navigate(R.id.newTrackHomeFragment, null);
                } else if (bottomNav.getSelectedItemId() != R.id.newHome && bottomNav.getSelectedItemId() != R.id.dietListFragment &&
                        !navigationView.getMenu().findItem(R.id.newHome).isChecked() && !navigationView.getMenu().findItem(R.id.dietListFragment).isChecked()) {
                    // Off newHome and the course tab: home shows the exit dialog once dialogShown
                    // is set, and every other tab uses the default back behavior.
                    if (bottomNav.getSelectedItemId() == R.id.newTrackHomeFragment ||
                            navigationView.getMenu().findItem(R.id.newTrackHomeFragment).isChecked()) {
                        Log.d("backitem", "inside fourth");
                        try {
                            showExitDialog();
                        } catch (Exception e) {

                            e.printStackTrace();
                        }
                    } else {
                        Log.d("backitem", "inside third");
                        super.onBackPressed();
                    }
                } else {
                    Log.d("backitem", "inside second");

                    bottomNav.setSelectedItemId(R.id.newTrackHomeFragment);
                    navigationView.getMenu().findItem(R.id.newTrackHomeFragment).setChecked(true);
                    navigator.navigate(R.id.newTrackHomeFragment, null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("backitem", "inside catch: " + e.getMessage());

            // Any exception in the checks above ends in the default back behavior.
            super.onBackPressed();
        }
    }



    /**
     * Called only for configuration changes the manifest declares as handled; otherwise the
     * activity is recreated. It re-inflates the main layout and re-reads is_phone for the new
     * configuration; the navigation fields set in onCreate are not reassigned here.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        try {
            setContentView(R.layout.activity_main_fragmented);

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            isPhone = getResources().getBoolean(R.bool.is_phone);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    String pendingTarget = "";


    /**
     * Releases the AppConfig ad manager and resets the static CategoryFragment.firstPage to 1,
     * since statics outlive this activity.
     */
    @Override
    protected void onDestroy() {
        try {
            destroyed = true;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            analytics.adManager.release();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            CategoryFragment.firstPage = 1;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onDestroy();
    }


    /**
     * Sets billingConnected true and dismisses a showing splash dialog; a splash image that
     * finishes loading while paused is not shown, because the show call checks isBillingReady.
     */
    @Override
    protected void onPause() {
        super.onPause();

        try {
            billingConnected = true;

        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            if (activeDialog != null) {
                if (activeDialog.isShowing()) {
                    activeDialog.dismiss();
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Play Billing delivers purchase updates here; with an OK result and a non-null list each
     * purchase goes to handlePurchase, and cancelled or failed results are ignored.
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
        try {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                for (Purchase purchase : list) {
                    handlePurchase(purchase);
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows a streak reward once per streakIncreased signal, except for the four course packages.
     * The flag is cleared first; if VideoStreakCount is one of fifteen milestones, the dialog gets
     * the matching name and image "N.png", where N is the 1-based position. Example: a count of 7
     * sits at index 4, giving the fifth name and 5.png.
     */
    @Override
    protected void onResume() {

        try {
            if(!getPackageName().equals("academy.learn.piano") && !getPackageName().equals("learn.crafts.diy.arts") && !getPackageName().equals("meditate.sleep.relax.app") && !getPackageName().equals("animedrawing.tutorial.stepbystep")){

                if(getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("streakIncreased",false)){
                    // Clearing the flag before showing means a failure while building the dialog
                    // does not make it show again on the next resume.
                    getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("streakIncreased",false).apply();
                    int streakCount =  getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getInt("VideoStreakCount",0);
                    // Counts between milestones, such as 4 or 8, clear the flag and show nothing.
                    List<Integer> list = Arrays.asList(1, 2, 3, 5, 7, 10, 30, 45, 60, 90, 120, 180, 250, 300, 365);
                    if (list.contains(streakCount)) {
                        // Show the popup and get the position of streakCount in the list
                        int position = list.indexOf(streakCount);
                        List<String> streakNames = Arrays.asList(
                                "Radiant Beginnings",
                                "Joyful Success Duet",
                                "Triumphant Harmony",
                                "Ascending Bliss",
                                "Lucky Streak Symphony",
                                "Perfect Ten Euphoria",
                                "Marvelous Month Milestone",
                                "Fortune Flourish Fiesta",
                                "Endurance Odyssey of Joy",
                                "Quarter Quest Jubilation",
                                "Century of Cheerful Dedication",
                                "Half-Year Heroic Highs",
                                "Tenacious Trail of Happiness",
                                "Triple Century Jubilance",
                                "Yearlong Victory Voyage"
                        );

                        Dialog rewardAchieved = new RewardAchieveDialog(MainActivity.this,
                                MainActivity.this,
                                streakNames.get(position),
                                streakCount,
                                (position + 1) + ".png");

                        rewardAchieved.create();
                        rewardAchieved.show();
                    }
                }
            }

        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            isPhone = MainActivity.this.getResources().getBoolean(R.bool.is_phone);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            // If the onboarding item, which opens another activity, is checked on return, the
            // selection and destination are reset to newHome.
            if (navigationView.getMenu().findItem(R.id.onBoardingMainActivity) != null) {
                if (bottomNav.getSelectedItemId() == R.id.onBoardingMainActivity || navigationView.getMenu().findItem(R.id.onBoardingMainActivity).isChecked()) {
                    bottomNav.setSelectedItemId(R.id.newHome);
                    navigationView.getMenu().findItem(R.id.newHome).setChecked(true);
                    navigator.navigate(R.id.newHome, null);
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            // Cleared before super.onResume so the splash dialog can show again while this
            // activity is in the foreground.
            billingConnected = false;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onResume();

        try {
            // Only when onCreate created an update manager for this version does each resume check
            // for an update in progress.
            if (appUpdateManager != null) {
                appUpdateManager
                        .getAppUpdateInfo()
                        .addOnSuccessListener(
                                appUpdateInfo -> MainActivity.this.checkForAppUpdate(appUpdateInfo));
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }



    /**
     * Handles PURCHASED purchases: unacknowledged ones are acknowledged, since Play Billing
     * refunds purchases not acknowledged within three days, then the first product ID picks a
     * dialog. IDs with "premium" but without "article" or "assistant" set premium and welcome the
     * user once per process; "article" IDs restart through SplashScreen with a PageArticle link;
     * "unlockappfull" IDs lead to onboarding. Every non-empty ID without "article" also sets
     * premium and logs Premium purchased. PENDING purchases get an explanatory dialog.
     */
    void handlePurchase(Purchase purchase) {
        try {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                // Grant entitlement to the user.

                // Acknowledge the purchase if it hasn't already been acknowledged.
                if (!purchase.isAcknowledged()) {
                    // The purchase token identifies this purchase to Play; the acknowledgement
                    // result goes to purchaseListener.
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, purchaseListener);
                }

                // Only the first product of the purchase decides the branch.
                String prodId = purchase.getProducts().get(0);


                // premium
                if (prodId != null && prodId.contains("premium") && !prodId.contains("article") && !prodId.contains("assistant")) {

                    try {
                        // The welcome dialog appears only when AppConfig.premium was false in this
                        // process; OK restarts this activity on a cleared stack with target
                        // "none".
                        if (!AppConfig.premium) {
                            AppConfig.premium = true;
                            new AlertDialog.Builder(MainActivity.this)
                                    .setCancelable(false)
                                    .setTitle(R.string.welcome_premium)
                                    .setMessage(R.string.welcome_premium_message)
                                    .setPositiveButton(getString(R.string.ok_button), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            try {
                                                // premium
                                                AppConfig.premium = true;
                                                prefs.edit().putBoolean("premiumapp", true).apply();


                                                Intent i = new Intent(MainActivity.this, com.ixnonor.crafts.activity.MainActivity.class);

                                                int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                                                        | Intent.FLAG_ACTIVITY_NEW_TASK;

                                                i.addFlags(flags);

                                                i.putExtra("target", "none");

                                                finish();

                                                startActivity(i);
                                            }
                                            catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        }
                                    }).create().show();
                        }

                        // Premium is set whether or not the dialog was shown, so a second premium
                        // purchase in the same process only updates the flags.
                        AppConfig.premium = true;
                        prefs.edit().putBoolean("premiumapp", true).apply();

                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
                else if (prodId != null && prodId.contains("article")) {
                    // The unlock dialog relaunches SplashScreen with a link extra whose path
                    // matches the PageArticle route this activity handles.
                    new AlertDialog.Builder(MainActivity.this)
                            .setCancelable(false)
                            .setTitle(R.string.congrats)
                            .setMessage(getString(R.string.all_articles_unlocked))
                            .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        Intent i = new Intent(MainActivity.this, SplashScreen.class);

                                        int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                                                | Intent.FLAG_ACTIVITY_NEW_TASK;

                                        i.addFlags(flags);

                                        i.putExtra("target", "none");
                                        i.putExtra("link", "app.example/PageArticle");

                                        finish();

                                        startActivity(i);
                                    }
                                    catch (Exception ex) {
                                        ex.printStackTrace();
                                    }

                                }
                            }).create().show();
                }

                else if (prodId != null && prodId.contains("unlockappfull")) {
                    // A 7-day pass purchase relaunches into OnBoardingMainActivity on a cleared
                    // stack.
                    new AlertDialog.Builder(MainActivity.this)
                            .setCancelable(false)
                            .setTitle(R.string.welcome_premium)
                            .setMessage(getString(R.string.welcome_premium_message))
                            .setPositiveButton(getString(R.string.ok_button), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        Intent i = new Intent(MainActivity.this, OnBoardingMainActivity.class);

                                        int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                                                | Intent.FLAG_ACTIVITY_NEW_TASK;

                                        i.addFlags(flags);

                                        i.putExtra("target", "none");

                                        finish();

                                        startActivity(i);
                                    }
                                    catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }).create().show();
                }
                // Both unlockappfull and other non-article IDs reach this step, so the pass also
                // sets premiumapp immediately.
                if (prodId != null && !prodId.isEmpty() && !prodId.contains("article")) {
                    try {
                        // premium
                        AppConfig.premium = true;
                        prefs.edit().putBoolean("premiumapp", true).apply();

                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    try {
                        AppConfig.trackEvent("Premium purchased", AppConfig.simCountry, "PREMIUM", false);
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

            }
            else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {

                // The dialog has only an OK button that closes it; the purchase is delivered again
                // through onPurchasesUpdated when Play completes it.
                new AlertDialog.Builder(MainActivity.this)
                        .setCancelable(false)
                        .setTitle("Sorry, Your purchase is still pending")
                        .setMessage("Please complete the steps mentioned by Google Play or wait for some time, Your purchase will get activated once its marked as complete by Google play. Please contact Google Play team for further support.")
                        .setPositiveButton(getString(R.string.ok_button), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).create().show();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Checks the active network through NetworkInfo and reports whether it is connected.
     */
    public boolean isNetworkConnected(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();
            return ni != null && ni.isConnected();

        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        // If the lookup throws, the method returns true, so callers go ahead as if online.
        return true;
    }
    String pendingLink = "";
    String splashCount = "0";

    /**
     * Two-phase promo fetch: doInBackground only builds the request URL, and onPostExecute, which
     * AsyncTask runs on the UI thread, requests the JSON through Ion. From the response it picks a
     * splash entry, stores three remote switches and builds a dialog that is shown only after its
     * image loads, on a home-type tab, while not paused. A click records the message so the same
     * splash is skipped later unless marked unlimited.
     */
    public class SplashTask extends AsyncTask<Void, Void, Void> {
        String message = "", type = "", url = "", fragment = "";
        String splashUrl, imageUrl= "";
        String buttonText = "";
        String status = "0";
        Boolean shouldShow = false;

        SplashTask() {
        }

        @Override
        protected void onPreExecute() {
        }

        /**
         * Runs on a background thread and makes no network call itself; it only prepares
         * splashUrl.
         */
        @Override
        protected Void doInBackground(Void... params) {
            try {
                splashUrl = "https://appserver.example/splash.php" +
                        analytics.buildQueryString(getApplicationContext());
                splashUrl = splashUrl + "&apppage=home";
                // pass=1 is added only on the very first launch, and the flag is cleared at once
                // so later launches omit it.
                if (prefs.getBoolean("firstAppLaunch", true)) {
                    splashUrl = splashUrl + "&pass=1";
                    prefs.edit().putBoolean("firstAppLaunch", false).apply();
                }
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {

                Log.e("notshowingsplash", "url : " + splashUrl);

                Log.e("showads splash", "url : " + splashUrl);
                // 60-second timeout; the callback receives a null result with an exception on
                // failure, which the null handling below absorbs.
                Ion.with(MainActivity.this.getApplicationContext())
                        .load(splashUrl)
                        .setTimeout(60000)
                        .setHeader("bolton", getString(R.string.colour))
                        .asJsonObject()
                        .setCallback(new FutureCallback<JsonObject>() {
                            @Override
                            public void onCompleted(Exception exception, JsonObject result) {

                                try {

                                    Log.e("splash_url", "result : " + result);

                                    // Stays null when no entry qualifies, which later blocks the
                                    // dialog.
                                    com.google.gson.JsonObject splashObj = null;
                                    try {
                                        // Take the first splash not shown yet, or one marked as unlimited
                                        for (int i = 0; i < result.getAsJsonArray("splashes").size(); i++) {
                                            String message = null;
                                            try {

                                                message = result.getAsJsonArray("splashes").get(i).getAsJsonObject().get("message").getAsString();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            String unlimited = null;
                                            try {

                                                unlimited = result.getAsJsonArray("splashes").get(i).getAsJsonObject().get("unlimited").getAsString();
                                            } catch (Exception e) {
                                            }
                                            // Picks the first entry whose message is not yet in
                                            // messageSplash, or whose unlimited is "true".
                                            // messageSplash is a " | "-joined history checked by
                                            // substring, so a message that is part of an earlier
                                            // one counts as shown. A null message makes contains
                                            // throw, ending the loop and falling back to the
                                            // single "splash" object.
                                            if ((prefs.getString("messageSplash", "empty").contains(message) && unlimited != null && unlimited.equals("true")) || !prefs.getString("messageSplash", "empty").contains(message)) {
                                                splashObj =  result.getAsJsonArray("splashes").get(i).getAsJsonObject();
                                                break;
                                            }
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        // Fallback for responses without a usable "splashes"
                                        // array; a null result throws again here and the outer
                                        // catch ends the callback.
                                        splashObj = result.getAsJsonObject("splash");
                                    }

                                    if (splashObj != null) {
                                        try {

                                            message = splashObj.get("message").getAsString();
                                            imageUrl = splashObj.get("image").getAsString();
                                            buttonText = splashObj.get("button").getAsString();
                                            status = "0";
                                            type = splashObj.get("type").getAsString();

                                            try {
                                                String s = result.toString();
                                                boolean val;
                                                JSONObject json = new JSONObject(s);
                                                // The three remote switches are stored only when a
                                                // splash entry was chosen, so a response with no
                                                // eligible entry leaves their previous values in
                                                // place.
                                                if (json.has("showAds")) {
                                                    val = json.getBoolean("showAds");
                                                } else {
                                                    val = false;
                                                }
                                                // showAds defaults to false when absent and is
                                                // forced false after removeAdsPurchased; onCreate
                                                // reads it on the next launch to decide whether to
                                                // start ads.
                                                getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putBoolean("showAds", val).apply();
                                                if (getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("removeAdsPurchased", false)) {
                                                    getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putBoolean("showAds", false).apply();

                                                }

                                                Log.d("remoteCon", "3 showads: " + val);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            try {
                                                String s2 = result.toString();
                                                boolean val2;
                                                JSONObject json2 = new JSONObject(s2);
                                                // showAssistant defaults to false when absent.
                                                if (json2.has("showAssistant")) {
                                                    val2 = json2.getBoolean("showAssistant");
                                                } else {
                                                    val2 = false;
                                                }
                                                getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putBoolean("showAssistant", val2).apply();
                                                Log.d("remoteCon", "3 showAssistant: " + val2);

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            try {
                                                String s2 = result.toString();
                                                boolean val2;
                                                JSONObject json2 = new JSONObject(s2);
                                                // showNewAndHot defaults to true when absent;
                                                // onCreate reads it on the next launch to keep or
                                                // remove the community tab.
                                                if (json2.has("showNewAndHot")) {
                                                    val2 = json2.getBoolean("showNewAndHot");
                                                } else {
                                                    val2 = true;
                                                }
                                                getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putBoolean("showNewAndHot", val2).apply();
                                                Log.d("remoteCon", "3 showNewAndHot: " + val2);

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    try {
                                        // A type containing the first link prefix is rewritten to
                                        // the app-link host before it is compared below.
                                        if (type.contains("http://cookbook.example/")) {
                                            type = type.replace("http://cookbook.example/", "applink.example");
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // type chooses the click action: "url" reads the url field,
                                    // "inapp" reads fragment, and "display" only closes the
                                    // dialog; comparisons ignore case.
                                    if (type != null && !type.equals("null") && !type.isEmpty()) {
                                        if (type.toLowerCase().equals("url")) {
                                            url = splashObj.get("url").getAsString();
                                        } else if (type.toLowerCase().equals("inapp")) {
                                            fragment = splashObj.get("fragment").getAsString();
                                        }
                                        // A missing unlimited value counts as "false".
                                        try {
                                            premiumStatus = splashObj.get("unlimited").getAsString();

                                        } catch (Exception e) {
                                            premiumStatus = "false";
                                        }

                                    }
                                    try {
                                        // With no chosen entry the message is empty and every
                                        // string contains "", so showing depends on premiumStatus,
                                        // which is still "false"; no dialog is built.
                                        if (prefs.getString("messageSplash", "empty").contains(message)) {
                                            if (premiumStatus != null && premiumStatus.equals("true")) {
                                                shouldShow = true;
                                            }
                                        } else {
                                            shouldShow = true;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    if (shouldShow) {

                                        try {
                                            // One dialog per task; activeDialog lets onPause
                                            // dismiss it.
                                            activeDialog = new Dialog(MainActivity.this);
                                            try {
                                                activeDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            activeDialog.setCancelable(true);

                                            try {
                                                activeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                            } catch (Exception e) {

                                                e.printStackTrace();
                                            }
                                            RelativeLayout flashRelativeLayout = null;
                                            ImageView flashButton = null, flashClose;
                                            ImageView imageFlash;
                                            TextView textFlash, buttonText2;

                                            activeDialog.setContentView(R.layout.flash_dialog_new);
                                            flashRelativeLayout = activeDialog.findViewById(R.id.flashRelativeLayout);
                                            flashButton = activeDialog.findViewById(R.id.flashButton);
                                            imageFlash = activeDialog.findViewById(R.id.imageFlash);
                                            textFlash = activeDialog.findViewById(R.id.textFlash);
                                            buttonText2 = activeDialog.findViewById(R.id.buttonText);
                                            flashClose = activeDialog.findViewById(R.id.flashClose);
                                            Typeface face2 = Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf");
                                            textFlash.setTypeface(face2);
                                            textFlash.setText(message);
                                            buttonText2.setText(buttonText);

                                            try {
                                                buttonText2.setTypeface(loadRobotoTypeface(getApplicationContext()));
                                                textFlash.setTypeface(loadRobotoTypeface(getApplicationContext()));
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            try {
                                                imageFlash.setClipToOutline(true);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            Log.e("splash_url", "resourse start image: " + imageUrl);
                                            // The dialog is shown only from the image callback, so
                                            // a failed image load, including an empty URL, means
                                            // no dialog at all.
                                            Picasso.get().load(imageUrl).into(imageFlash, new Callback() {
                                                @Override
                                                public void onSuccess() {
                                                    try {
                                                        Log.e("splash_url", "resourse ready");

                                                        if((getPackageName().equals("academy.learn.piano") || getPackageName().equals("learn.crafts.diy.arts") ||
                                                                getPackageName().equals("meditate.sleep.relax.app") ||  getPackageName().equals("animedrawing.tutorial.stepbystep"))) {
                                                            if(bottomNav.getSelectedItemId() ==  R.id.newHome || bottomNav.getSelectedItemId() ==  R.id.dietListFragment || getNavigationView(MainActivity.this).getMenu().findItem(R.id.newHome).isChecked() || getNavigationView(MainActivity.this).getMenu().findItem(R.id.dietListFragment).isChecked()) {
                                                            // Without braces only the show() call depends on
                                                            // isBillingReady; it must read false, which holds
                                                            // while this activity is resumed.
                                                            if (!isBillingReady(MainActivity.this))

                                                            activeDialog.show();


                                                        }
                                                        }
                                                        if(getPackageName().equals("baby.led.weaning.cookbook")){
                                                            if(bottomNav.getSelectedItemId() ==  R.id.newHome ||  bottomNav.getSelectedItemId() ==  R.id.babyLed || getNavigationView(MainActivity.this).getMenu().findItem(R.id.newHome).isChecked() ||
                                                            getNavigationView(MainActivity.this).getMenu().findItem(R.id.babyLed).isChecked()) {
                                                            if (!isBillingReady(MainActivity.this))

                                                            activeDialog.show();


                                                        }
                                                        } else {
                                                            if(bottomNav.getSelectedItemId() ==  R.id.newHome || getNavigationView(MainActivity.this).getMenu().findItem(R.id.newHome).isChecked()) {
                                                            if (!isBillingReady(MainActivity.this))

                                                            activeDialog.show();

                                                        }
                                                        }

                                                    } catch (Exception e) {
                                                        e.printStackTrace();

                                                    }

                                                    // The shown event is logged whenever the image
                                                    // loads, whether or not the checks above let the
                                                    // dialog appear.
                                                    try {
                                                        AppConfig.trackEvent("Splash dialog shown", message, "AppVersion: " + analytics.versionName, false);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }

                                                @Override
                                                public void onError(Exception e) {
                                                    Log.e("splash_url", "resourse failed");

                                                }
                                            });
                                            Log.e("splash_url", "resourse end after image ");

                                            // Closing does not record the message, so the same
                                            // splash can be chosen again on a later launch.
                                            flashClose.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    try {
                                                        activeDialog.cancel();
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    try {
                                                        AppConfig.trackEvent("Splash dialog Cancelled", message, "AppVersion: " + analytics.versionName, false);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }

                                                }
                                            });

                                            // The button and the whole layout share this handler.
                                            // The message is appended to messageSplash first,
                                            // which stops a non-unlimited splash from being chosen
                                            // again.
                                            View.OnClickListener onClickListenerIAcc = new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    try {

                                                        try {
                                                            prefs.edit().putString("messageSplash", prefs.getString("messageSplash", "empty") + " | " + message).apply();


                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                        try {
                                                            AppConfig.trackEvent("Splash dialog clicked", message, "AppVersion: " + analytics.versionName, false);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                        if (type != null && !type.equals("null") && !type.isEmpty()) {
                                                            if (type.toLowerCase().equals("display")) {
                                                                try {
                                                                    activeDialog.cancel();
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }
                                                            } else if (type.toLowerCase().equals("url")) {
                                                                // An app link goes to handleDeepLink and is
                                                                // then also opened
                                                                // through ACTION_VIEW, so both happen for the same
                                                                // url.
                                                                if (url != null && url.contains("applink.example")) {
                                                                    // handleDeepLink may itself open the link, and the
                                                                    // ACTION_VIEW below opens it again.
                                                                    handleDeepLink(url, "", MainActivity.this);
                                                                }
                                                                if (url != null && !url.isEmpty()) {
                                                                    try {
                                                                        Intent aIntent1 = new Intent(android.content.Intent.ACTION_VIEW);
                                                                        aIntent1.setData(Uri.parse(url));

                                                                        startActivity(aIntent1);
                                                                    } catch (Exception e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                }
                                                                try {
                                                                    activeDialog.cancel();
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }
                                                            } else if (type.toLowerCase().equals("inapp")) {
                                                                if (fragment != null && !fragment.isEmpty()) {
                                                                    // An inapp fragment with the alternate scheme is
                                                                    // rewritten to the app-link host; only app-link
                                                                    // fragments are routed through handleDeepLink, and
                                                                    // any other value only closes the dialog.
                                                                    if(fragment.contains("instacam://app")){
                                                                        fragment = fragment.replace("instacam://app", "applink.example");
                                                                    }
                                                                    if (fragment.contains("applink.example")) {
                                                                        handleDeepLink(fragment, "", MainActivity.this);
                                                                    }
                                                                    try {
                                                                        activeDialog.cancel();
                                                                    } catch (Exception e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                } else  {
                                                                    try {
                                                                        activeDialog.cancel();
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
                                            };
                                            // Both views get the same listener, so tapping
                                            // anywhere on the card acts like the button.
                                            flashButton.setOnClickListener(onClickListenerIAcc);
                                            flashRelativeLayout.setOnClickListener(onClickListenerIAcc);
                                        } catch (Exception e) {
                                            Log.e("splash_url", "resourse error: " + e.getMessage());
                                            e.printStackTrace();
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


    }
}
