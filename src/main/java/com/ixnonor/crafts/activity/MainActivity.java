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

import o8.n_2;
import o8.o_2;
import o8.q_2;

import org.json.JSONArray;
import org.json.JSONObject;

import ui.g_2;

import v6.f0_2;
import v6.h_2;
import v6.i_2;
import v6.o0_2;
import v6.y_2;

public class MainActivity extends AppCompatActivity implements o_2{

    public m5.d0_2 navigator;
    SharedPreferences prefs;
    public ArrayList<String> selectedLanguages = new ArrayList<>();
    public AppConfig analytics = null;
    public com.google.gson.o_2 languageConfig = null;
    public String deepLink = "";
    String premiumStatus = "false";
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
    Runnable pendingAction;
    public Dialog activeDialog;
    BottomNavigationView bottomNav;

    private void postRefresh(boolean cupcakes, String halfcake) {
        // Only a false first argument has an effect: it shows the retry message on the UI thread.
        // The string argument is not read.
        if (cupcakes == false)
        {
            runOnUiThread(() -> {
                showTryAgainLater();
            });
        }
    }

    private void schedulePremiumNotify() {
        // The flag is written before anything is scheduled. The request is therefore set up at
        // most once for this preferences file, and a failure further down is not retried on a
        // later launch.
        if(getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("newPremiumNotify", true))
        {
            getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putBoolean("newPremiumNotify", false).apply();
            Calendar currentDate = Calendar.getInstance();
            Calendar dueDate = Calendar.getInstance();
            dueDate.set(Calendar.HOUR_OF_DAY, 10);
            dueDate.set(Calendar.MINUTE, 0);
            dueDate.set(Calendar.SECOND, 0);
            dueDate.set(Calendar.MILLISECOND, 0);
            // Moves the target to tomorrow once today's 10:00 has passed, so the delay is never
            // negative. At 08:15 the target stays today and the delay is 105 minutes.
            if (currentDate.after(dueDate)) {
                dueDate.add(Calendar.DAY_OF_MONTH, 1);
            }
            // toMinutes truncates, so the delay is rounded down to whole minutes. At 14:30:40 the
            // next 10:00 is tomorrow, a diff of 19 h 29 min 20 s, giving 1169. At exactly
            // 10:00:00.000, after() is false, so the delay is 0.
            long diff = dueDate.getTimeInMillis() - currentDate.getTimeInMillis();
            long minutesDiff = TimeUnit.MILLISECONDS.toMinutes(diff);

            // The first run waits minutesDiff minutes and then repeats every 24 hours. Registering
            // it under "newPremiumNotify…" with KEEP leaves an existing entry of that name in
            // place.
            f0_2 saveRequest = new f0_2.a_2(WmPremiumNewNotify.class, 24, TimeUnit.HOURS)
                    .k(minutesDiff, TimeUnit.MINUTES)
                    .a("newPremiumNotify")
                    .b();


            o0_2
                    .g(this)
                    .d("newPremiumNotifyPeriodicWork", h_2.KEEP, saveRequest);
        }
    }

    public static boolean adsEnabled = true;

    public static void openUrl(String appUrl, Context mContext) {
        // Any URL containing this string is ignored without notice. A failure to find an app for
        // the URL is only logged.
        if (!appUrl.contains("nailartexample://app"))
        {
            try
            {
                Intent intent = new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(appUrl)
                );
                // NEW_TASK is needed because the context passed in may not be an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            } catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    private void schedulePremiumEveningNotify() {
        try
        {
            if(getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("premiumNotifyEvening", true))
            {

                // The flag is cleared before the request is built, so this runs once. An exception
                // below is only logged and is never retried. The first run is delayed two days and
                // then repeats every three days.
                getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putBoolean("premiumNotifyEvening", false).apply();
                f0_2 saveRequest = new f0_2.a_2(WmPremiumlNotify.class, 3, TimeUnit.DAYS)
                        .k(2, TimeUnit.DAYS)
                        // Additional configuration
                        .i(v6.d_2.k)
                        .a("premiumNotifyEvening").b();

                o0_2.g(this).c(saveRequest);
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public static int articleClickCount = 2;
    private androidx.appcompat.app.b_2 drawerToggle;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private zb.a_2 consentManager;
    public boolean backEnabled = true;

    public static void shareToApp(Context context, String identifier, String text) {
        try
        {

            Intent waIntent = new Intent();
            waIntent.setAction(Intent.ACTION_SEND);
            waIntent.putExtra(Intent.EXTRA_TEXT, text);
            waIntent.setType("text/plain");
            try
            {
                // The identifier "share" means "let the user pick". Any other value is treated as
                // a package name to send to directly.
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

    public static void shareWithChooser(Context context, String text) {
        try
        {
            Resources resources = context.getResources();


            Intent emailIntent = new Intent();
            emailIntent.setAction(Intent.ACTION_SEND);

            emailIntent.setType("text/plain");

            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> resInfo = pm.queryIntentActivities(emailIntent, 0);
            List intentList = new ArrayList();

            for (int i = 0; i < resInfo.size(); i++)
            {
                ResolveInfo ri = resInfo.get(i);
                String packageName = ri.activityInfo.packageName;

                // Packages whose name contains any of these substrings are left out of the chooser
                // entirely.
                if (packageName.contains("examplecorp")
                        || packageName.contains("translate") || packageName.contains("nfc"))
                {
                    continue;
                }

                Intent intent = new Intent();
                intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                intent.setAction(Intent.ACTION_SEND);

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
                if (packageName.contains("bluetooth"))
                {
                    // Entries whose package contains "bluetooth" go to the front, which pushes the
                    // current first entry down.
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

    public static void shareToPlatform(Context context, String platform,
                                       String text) {
        try
        {
            // Both "all" and any unrecognised platform name fall back to the full chooser. The
            // keys must match the spelling callers use, for example "tumbler" and "flicker".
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

            // The referral event is recorded even when the target app was missing, because
            // shareToApp swallows that failure itself.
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

    private void scheduleStreakNotify() {
        try
        {
            Date currentDate = Calendar.getInstance().getTime();
            DateFormat dateFormat;
            // The stamp follows the default locale, so the same day can format differently after a
            // locale change. That would schedule again on the same day.
            dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
            String dateText = dateFormat.format(currentDate);
            // Scheduling happens at most once per calendar day. The first launch of a day replaces
            // the pending request under "uniqueStreakNotify" with a new one that is again 24 hours
            // away.
            if(!getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("streakNotifySeed", "").equals(dateText))
            {
                getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putString("streakNotifySeed", dateText).apply();

                y_2 saveRequest = new y_2.a_2(WmStreakNotify.class)
                        .k(24, TimeUnit.HOURS)
                        // Additional configuration
                        .i(v6.d_2.k)
                        .a("StreakNotify").b();

                o0_2.g(this).f("uniqueStreakNotify", i_2.REPLACE, saveRequest);
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * These static helpers give code outside the instance access to private fields and methods.
     * setLanguageChecked writes adLoaded, and setUpdateChecked writes firstAdShown.
     */
    static NavigationView getNavigationView(MainActivity a) {
        return a.navigationView;
    }

    static boolean isBillingReady(MainActivity a) {
        return a.billingConnected;
    }

    static void setConsentManager(MainActivity a, zb.a_2 cm) {
        a.consentManager = cm;
    }

    static void triggerPurchaseCheck(MainActivity a) {
        a.queryPurchases();
    }

    private static boolean adLoaded;

    static void setLanguageChecked(boolean v) {
        adLoaded = v;
    }

    private static boolean firstAdShown;

    static void setUpdateChecked(boolean v) {
        firstAdShown = v;
    }

    private void queryPurchases() {
        try
        {
            // An array is used because the anonymous callback may only capture effectively final
            // locals but still needs to set this flag.
            final boolean[] purchaseFound = {false};

            q_2 params =
                    q_2.b()
                            .b("inapp")
                            .a();
            billingClient.j(params, new n_2() {
                @Override
                public void a(com.android.billingclient.api.e_2 billingResult,
                                                  List<Purchase> list) {
                    // Every purchase in the list is examined, and the tracking event below fires
                    // once per entry, whatever its state or product.
                    for(Purchase purchase : list)
                    {
                        // Only the first product id of each purchase is checked.
                        String purchaseVal = purchase.c().get(0);
                        // A purchase counts only when d() returns 1 and its id contains "premium".
                        // Any other purchase leaves premium state untouched.
                        if (purchase.d() == 1)
                        {
                            if (purchaseVal != null && !purchaseVal.isEmpty() && purchaseVal.contains("premium"))
                            {
                                try
                                {
                                    purchaseFound[0] = true;
                                    prefs.edit().putBoolean("premiumapp", true).apply();

                                    // The welcome dialog can appear only when premium was not yet
                                    // set in this process and "premiumrestart" was already true.
                                    if (!AppConfig.premium)
                                    {
                                        AppConfig.premium = true;
                                        if (prefs.getBoolean("premiumrestart", false))
                                        {
                                            try
                                            {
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
                                                                // The activity finishes and SplashScreen is started
                                                                // with CLEAR_TOP and target "none", so the app
                                                                // rebuilds from the splash in premium mode.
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

        // Each channel has its own try block, so a failure creating the first does not stop the
        // second. The ids "BeautyTips" and "Others" are what notifications must be posted to.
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

    private void cancelNotification() {
        try
        {
            // The id passed to cancel must equal the one used when the notification was posted, or
            // nothing is removed.
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null)
                notificationManager.cancel(1823);
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    private void fetchLanguages() {
        try
        {
            String callLangUrl = getString(R.string.language_url) + "aerobics.workout.weightloss";
            Log.d("thelangval", "success url: " + callLangUrl);

            analytics.getHttpClient().get(MainActivity.this, callLangUrl, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] hd, byte[] resp) {
                    try
                    {
                        String answer = new String(resp);
                        Log.d("thelangval", "success val: " + answer);
                        JSONObject details = new JSONObject(answer);
                        if (details.has("languages"))
                        {
                            JSONArray languages = details.getJSONArray("languages");
                            // The stored list is replaced only when the response has more than one
                            // language. A failed or single-language response keeps the previous
                            // "aerobicLangs" value.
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

                // Network failures are ignored, leaving the stored preferences unchanged.
                public void onFailure(int i, Header[] hd, byte[] resp, Throwable error)
                {
                }
            });
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    private void fetchAppLanguages() {
        try
        {
            String callLangUrl = getString(R.string.language_url) + getPackageName() + analytics.getUrlParams(this);
            xi.b_2 beeLang = (xi.b_2) g_2.k(this).f(callLangUrl);
            beeLang.b().l(new ki.e_2<com.google.gson.o_2>() {
                @Override
                public void a(Exception e, com.google.gson.o_2 result) {
                    try
                    {
                        if(result != null) {
                            // For these four packages the response is discarded and no language
                            // preferences are written.
                            if (!getPackageName().equals("academy.learn.piano")
                                    && !getPackageName().equals("learn.crafts.diy.arts")
                                    && !getPackageName().equals("meditate.sleep.relax.app")
                                    && !getPackageName().equals("animedrawing.tutorial.stepbystep")) {
                                // The raw response is saved before it is parsed. "appLanguages" is
                                // therefore stored even when the "languages" array is missing and
                                // the parse below throws.
                                prefs.edit().putString("appLanguages", result.toString()).apply();
                                JSONObject resultObject = new JSONObject(result.toString());
                                JSONArray langArray = resultObject.getJSONArray("languages");
                                // "multiplelanguages" is only ever set to true here, never back to
                                // false.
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


    private Locale getPrimaryLocale(Configuration configuration) {
        try
        {
            // Callers must handle null, which is returned when the locale lookup throws.
            return configuration.getLocales().get(0);
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return null;
    }

    re.b_2 appUpdateManager = null;

    private void startUpdateFlow(final int versionCode, final re.a_2 appUpdateInfo) {
        // 2: an update is available
        if (appUpdateInfo.b() == 2) {
            try
            {
                appUpdateManager.a(
                        appUpdateInfo,
                        1,
                        this, 167);
            } catch (Exception ex)
            {
                ex.printStackTrace();
            }

            // The version code is stored even if starting the update above threw, because the two
            // steps are guarded separately.
            try
            {
                getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putInt("updateVersionCode", versionCode).apply();
            } catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    static boolean adsDisabled;

    o8.b_2 purchaseListener = new o8.b_2() {
        @Override
        public void a(com.android.billingclient.api.e_2 billingResult) {

        }
    };

    private com.android.billingclient.api.a_2 billingClient = null;
    private boolean billingConnected = false;

    /**
     * registerForActivityResult must run before the activity reaches STARTED. Registering here, at
     * construction, meets that requirement, and moving it into a later callback would throw.
     */
    private g.d_2<String> permissionLauncher = registerForActivityResult(new h.c_2(), isGranted -> { });
    boolean permissionRequested = false;
}
