package com.ixnonor.crafts.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;

import androidx.activity.EdgeToEdge;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.ixnonor.crafts.AnalyticsApplication;
import com.ixnonor.crafts.camera.GeminiWebActivity;
import com.ixnonor.crafts.fragment.community.CommunityActivity;
import com.ixnonor.crafts.fragment.newAI.NewAIActivity;
import com.ixnonor.crafts.newOnboarding.PaywallActivityIntro;
import com.ixnonor.crafts.newOnboarding.PaywallActivityNew;
import com.ixnonor.crafts.newOnboarding.PaywallRegularActivity;
import com.ixnonor.crafts.newOnboarding.PlayActivityIntro;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;
import com.ixnonor.crafts.onboarding_activity.PrivacyAndTerms;
import com.ixnonor.crafts.others.VideoDetails;

import analytics.AppConfig;
import analytics.BillingUtils;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import jump.rope.training.R;

import org.json.JSONArray;
import org.json.JSONObject;

import tracking.EventLogger;

/**
 * Single entry activity. It applies the stored theme and locale, picks one of several navigation
 * layouts for the package and purchase state, routes deep links and notification extras, and
 * decides which paywall, dialog or assistant page opens on top. It implements
 * PurchasesUpdatedListener so the billing client built below can report purchase updates here.
 */
public class MainActivity extends AppCompatActivity implements PurchasesUpdatedListener {
    public NavController navigator;
    public AppConfig analytics = null;
    public String deepLink = "";
    BottomNavigationView bottomNav;
    String packageKey = "";
    String lastTag = "";
    boolean isPhone = true;
    private BillingClient billingClient = null;
    private boolean billingConnected = false;
    SharedPreferences prefs;
    private FirebaseAnalytics analytics2;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private NavigationView navigationView;
    // for in app update.
    AppUpdateManager appUpdateManager = null;
    /**
     * These static flags outlive the activity and reset only when the process restarts.
     * adsDisabled limits the splash task to once per process.
     */
    public static boolean adsEnabled = true;
    public static boolean adPending = false;
    private static boolean firstAdShown = false;
    private static boolean adLoaded = false;
    static boolean adsDisabled = false;

    public Dialog activeDialog;
    // permission request launcher
    private ActivityResultLauncher<String> activityResultLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
            });

    boolean dialogShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // for setting premium theme
        try {
            // The theme must be set before super.onCreate and setContentView, or it will not apply
            // to the inflated views. This reads premiumapp as the previous launch left it, because
            // the consumable block below rewrites it later in this method.
            if (getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("premiumapp", false)) {
                setTheme(R.style.Base_Theme_JuneDesignPremium);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // for setting premium theme

        // for changing language to the theme
        try {
            // The locale is applied before super.onCreate so the layout inflates with resources in
            // the chosen language. A missing key counts as "en", and "en" leaves the system locale
            // untouched.
            String languageToLoad = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en");
            Locale locale = new Locale(languageToLoad);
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
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String versionName = packageInfo.versionName;
            int versionCode = packageInfo.versionCode;
            int storedVersionCode = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getInt("updateVersionCode", 0);

            // The update check runs whenever the stored updateVersionCode differs from the
            // installed one. The default of 0 means a first launch always checks.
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
            // premiumFromSettings is cleared on every launch, so it only holds while the user
            // stays in the flow that sets it.
            getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("premiumFromSettings", false).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // for setting premiumFromSetting to false

        // assistant checking
        Log.d("InstalledDate", getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("appInstalledDate", "haha"));
        // The flag defaults to true and is cleared before the purchase test. This block therefore
        // runs only on the first launch that reaches it. Existing purchasers get
        // assistantNewPremium and everyone else gets newAssistantParameter.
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
            // If the resource lookup fails, isPhone stays true and the phone layouts are used.
            isPhone = getResources().getBoolean(R.bool.is_phone);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // for setting is_phone


        // for ads initiation
        try {
            // Ads start only when showAds is set and none of the purchase or remove-ads flags are
            // true. Startup is delayed 3000 ms on the main looper.
            if (getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("showAds", false)) {
                if (getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("purchased", false) ||
                        getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("monthlySubscribed", false) ||
                        getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("sixMonthSubscribed", false) ||
                        getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("ConsumablePremiumFullApp", false) ||
                        getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("removeAdsPurchased", false)
                ) {

                } else {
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
            // The one-time full-app purchase grants premium for 7 days from the stored timestamp.
            // An empty date clears both premium flags. If parsing throws, the catch leaves both
            // flags exactly as they were stored.
            String installedDate = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("fullAppConsumablePurchaseDate", "");
            if (!installedDate.equals("")) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                Date date = dateFormat.parse(installedDate);

                Calendar calendar = Calendar.getInstance();
                // A null parse result counts as time 0, which gives a very large day count and
                // clears the flags.
                long installedTime = date != null ? date.getTime() : 0L;
                long ONE_DAY_MILLIS = 24L * 60 * 60 * 1000;
                // Integer division rounds down to whole days. For example, 6 days 23 hours gives 6
                // and the user is still premium, while exactly 7 days gives 7 and the flags are
                // cleared.
                long daysPassed = (calendar.getTimeInMillis() - installedTime) / ONE_DAY_MILLIS;
                // A timestamp in the future gives a negative day count, which is below 7 and keeps
                // premium on.
                if (daysPassed < 7L) {
                    // Here premiumapp follows only the consumable window. The subscription and
                    // purchase flags are not consulted when it is written.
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
            schedulePremiumNotify();
            schedulePremiumEveningNotify();
            scheduleStreakNotify();

            // This runs after the consumable block, so premiumTaken sees the refreshed
            // ConsumablePremiumFullApp value.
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
        // Only the URI path is matched, and it must match exactly. The host is logged but never
        // checked. Any other path leaves the intent data unused.
        if (getIntent().getData() != null) {
            Uri deeplinkUri = getIntent().getData();
            String path = deeplinkUri.getPath();

            // Log full deeplink details
            Log.d("deeplinkCheck", "host: " + deeplinkUri.getHost() + " , path: " + deeplinkUri.getPath());

            // Check the path instead of query parameters
            if (path != null && path.equals("/promoOneTime")) {
                Log.d("deeplinkCheck", "deeplink path matches: ");
                // The default here is 1, while the other reads of this key default to 0. A missing
                // count is therefore saved as 1.
                int appOpenedTime = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getInt("appOpenedtime", 1);
                getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putInt("appOpenedtime", 1).apply();
                getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putInt("TempAppOpenedtime", appOpenedTime).apply();
                // restart the main activity flagged as coming from the promo one-time link
                Intent mainFromPromoOneTime = new Intent(this, MainActivity.class);
                mainFromPromoOneTime.putExtra("fromPromoOneTime", true);
                startActivity(mainFromPromoOneTime);
                // finish() does not stop this method. The rest of onCreate keeps running on this
                // instance with appOpenedtime at 1, and the increment below makes it 2. The
                // restarted instance then overwrites that by restoring the saved count at its own
                // start.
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
            navigator = Navigation.findNavController(this, R.id.main_content_fragment);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("isphone", getResources().getBoolean(R.bool.is_phone) + "");
        // The side drawer exists only on non-phone layouts. The toggle is built without a toolbar.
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
            // The navigation variant is rolled on every launch and never stored. A non-premium
            // user can see different tab sets from one launch to the next.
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
                // For the listed packages, forcing 0 means the premium navigation variant is never
                // chosen.
                randomIndex = 0;
            }

            // The premium variant needs none of the four premium flags and a roll of 1 or 2, which
            // is two launches in three. Everyone else takes the package-specific branch below.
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
                        // Whichever variant is shown, the other layouts' views must be hidden, or
                        // two navigation bars would appear at once.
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
                    // The default navigation is hidden for every package-specific variant. The
                    // community removal repeats the one in the branches above, and removing an id
                    // that is already gone leaves the menu unchanged.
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
                // post defers the padding change until the bottom bar has been laid out, so its
                // measured height is available.
                bottomNav.post(() -> adjustNavigationPadding(rootView));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Setup must run after bottomNav and navigationView are assigned, because it is wired
            // to whichever variant was chosen above.
            setUpNavigation();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The search tab survives only for the three listed packages. The language check
            // further below can still remove it for them.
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
            String courseLang = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("courseLangs", "");
            Log.d("courseLangs", "coursesSupported: " + courseLang);
            if (packageName.equals("academy.learn.piano") || packageName.equals("learn.crafts.diy.arts") ||
                    packageName.equals("meditate.sleep.relax.app") ||
                    packageName.equals("animedrawing.tutorial.stepbystep")) {
                // For these packages the course tab becomes the start page and the home tab is
                // removed, so the selection is made before the home item disappears.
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
                if (isPhone)
                    bottomNav.getMenu().removeItem(R.id.dietListFragment);//remove breezer navigation.
                else
                    navigationView.getMenu().removeItem(R.id.dietListFragment);//remove breezer navigation.
            }
            //  opening the page requested by the notification.
            Log.d("OpeningPage", "" + getIntent().getBooleanExtra("showCalorieTracker", false));
            // Only the first notification extra that is present is acted on. The assistant message
            // is forwarded only when it is non-null.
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
        // The if branch is empty on purpose. English users of packages outside this list keep the
        // search and article tabs. Every other case removes search and then decides on the article
        // tab in the switch below.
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
                // Two packages keep the article tab for their listed languages. Every other
                // package loses it.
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
            // The grouping tab stays only when groupingDatas holds a "home" object with a
            // non-empty "groups" array. It is removed for a missing key, a missing "home", a
            // missing "groups" or an empty array.
            String groupingData = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("groupingDatas", "");
            if (!groupingData.equals("")) {
                // If the stored text does not parse as JSON, the catch skips every removal and the
                // grouping tab stays.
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
            bottomNav.setSelectedItemId(R.id.dietListFragment);//set main page as breeze tab.
            navigator.navigate(R.id.dietListFragment, null);//load navigation content view.
            navigationView.getMenu().findItem(R.id.dietListFragment).setChecked(true);

            navigator.navigate(R.id.dietListFragment, null);//load navigation content view.
            Log.d("afawefaw", "inside bottom");
        }

        // for checking whether to open playActivity or not.
        try {
            // adsEnabled is static and is switched off below once introductoryshow is set. Only
            // these three launch extras turn it back on for a later onCreate in the same process.
            if (getIntent().getBooleanExtra("fromOneTimeNotifiacation", false)) {
                adsEnabled = true;
            }
            if (getIntent().getBooleanExtra("fromOneTimeArticle", false)) {
                adsEnabled = true;
            }
            if (getIntent().getBooleanExtra("fromPromoOneTime", false)) {
                adsEnabled = true;
            }
            // The open count goes up by one on every onCreate, including the instance that
            // finishes after a promo link. Every later check in this method sees the incremented
            // value.
            int count = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getInt("appOpenedtime", 0);
            count = count + 1;
            getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putInt("appOpenedtime", count).apply();
            boolean removeAdsPuchased = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("removeAdsPurchased", false);
            Log.d("adsCheck", "removeAdsPurchased: " + removeAdsPuchased);
            Log.d("appopenedCheck", "count: " + getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getInt("appOpenedtime", 0));
            if (adsEnabled) {
                if (isNetworkConnected(this)) {
                    if (getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("introductoryshow", false)) {
                        if (!getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("premiumapp", false)) {
                            try {
                                boolean isBuyed = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("purchased", false) || getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("monthlySubscribed", false) || getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("sixMonthSubscribed", false) || getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("ConsumablePremiumFullApp", false)
                                        ? true : false;
                                int count2 = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getInt("appOpenedtime", 0);
                                if (!isBuyed) {
                                    // count2 is read after the increment, so the intro paywall
                                    // shows on opens 1, 2 and 5. It also requires adsEnabled, a
                                    // network connection, introductoryshow, no premiumapp and none
                                    // of the purchase flags.
                                    if (count2 < 3 || count2 == 5) {
                                        Intent i = new Intent();
                                        // The paywall intro is used when Play billing is available
                                        // or the paywall is enabled. Otherwise the play intro
                                        // opens.
                                        Intent intentPlay2 = BillingUtils.isPlayBillingAvailable(this) || BillingUtils.isPaywallEnabled(this)
                                                ? new Intent(this, PaywallActivityIntro.class) :
                                                new Intent(this, PlayActivityIntro.class);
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
            // This runs after the intro check, so the current launch could still show the intro.
            // Later launches in the same process cannot, unless one of the extras above is
            // present.
            if (getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("introductoryshow", false)) {
                adsEnabled = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        packageKey = getPackageName();
        //Checks whether coming from deeplink or not.
        try {
            // The link extra may hold null. Every deep-link branch below therefore tests deepLink
            // for null before using it.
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
            prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Pending one-time purchases must be enabled when the client is built. The listener set
        // here sends purchase updates to this activity.
        try {
            // Initialize billing client.
            billingClient = BillingClient.newBuilder(this)
                    .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                    .setListener(this)
                    .build();

            // Request billing setup to connect billing client to google play.
            billingClient.startConnection(new BillingClientStateListener() {
                // A disconnect is ignored and no reconnect is tried, so a purchase check only
                // follows a successful first setup.
                @Override
                public void onBillingServiceDisconnected() {

                }

                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    // Purchase checks and price loading run only on an OK setup result. Any other
                    // response code leaves them undone for this launch.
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

        Tracker t = null;
        try {
            AnalyticsApplication application = (AnalyticsApplication) this.getApplication();
            // If the application cast or the tracker lookup fails, t stays null and AppConfig is
            // built without a tracker.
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
            // analytics is created only once per instance. A value already assigned is kept.
            if (analytics == null)
                analytics = new AppConfig(MainActivity.this, t, analytics2);
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            analytics.initialize();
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
            // The date is written even when the device is offline. A day that starts without a
            // connection therefore skips this fetch until the next day.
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
                // An empty courseVisibility is fetched at once. After that it is refetched at most
                // once per day. The seed is stored before the fetch, so a failing fetch is not
                // retried the same day. Offline launches store nothing and try again next time.
                if (getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("courseVisibility", "").equals("")) {
                    fetchCourseVisibility();
                } else {
                    Date currentTime = Calendar.getInstance().getTime();
                    // The format uses month names from the default locale. Changing the device
                    // language changes the string and causes an extra fetch that day.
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
            // Onboarding notifications are scheduled once per install, and the flag is set right
            // after scheduling.
            if (!getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("allNotifyWorkScheduled", false)) {
                scheduleOnboardingNotifications();
                getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("allNotifyWorkScheduled", true).apply();
            }
            // fetching the notification json data
            if (isNetworkConnected(this)) {
                // This uses the same once-a-day rule as course visibility, keyed on
                // NotificationListSeed.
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
            // Topic subscription runs once. The language topic is fixed by the language in use at
            // that moment, and a later language change does not resubscribe here. The subscribed
            // flag is set without waiting for the subscription results.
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

            boolean isRevenueCatEnabled = prefs2.getBoolean("ShowRevenuecatPaywall", false);
            boolean alreadyShown = prefs2.getBoolean("WelcomePaywallShown", false);

            boolean isPremium =
                    prefs2.getBoolean("purchased", false) ||
                            prefs2.getBoolean("monthlySubscribed", false) ||
                            prefs2.getBoolean("sixMonthSubscribed", false) ||
                            prefs2.getBoolean("ConsumablePremiumFullApp", false);


            // If RevenueCat paywall enabled + not shown yet + user NOT premium → show the welcome paywall once
            if (isRevenueCatEnabled && !alreadyShown && !isPremium) {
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
        // deep link handling
        try {
            // The checks are substring matches and the first match wins, so their order decides
            // routing. "/articles" is tested before "/article/", which means a link containing
            // "/articles/" opens the article list and never reaches the id branch. Each test
            // checks for null first because the link extra may hold null.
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
                String articleId = deepLink;
                try {
                    // For example, ".../article/abc" gives "abc". A link that ends in "article/"
                    // splits into a single piece because Java drops trailing empty strings. Index
                    // 1 then throws, and the empty id opens the general article page.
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
                // Only links whose text contains this host go to the tag, category and video
                // handlers. Any other path under the same host goes to handleDeepLink with the
                // "push" source.
                if (deepLink.contains("/tags")) {

                    // A link that contains "/tags" but not "/tags/" makes index 1 throw. The outer
                    // catch then ends the dispatch, so the analytics event below is not logged.
                    // The category and video branches behave the same way.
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
                    String videoId = URLDecoder.decode(deepLink.split("/video/")[1]);

                    try {
                        VideoDetails video;
                        video = new VideoDetails();
                        video.setVideoData(videoId);
                        Intent intent = new Intent(this, SecondMainActivity.class);
                        intent.putExtra("playerfragment", true);
                        intent.putExtra("code", video.getCode());
                        intent.putExtra("title", video.getTitle());
                        intent.putExtra("channel", video.getChannel());
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    handleDeepLink(deepLink, "push", getApplicationContext());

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
                // Links of this second form go to the same handler but with an empty source.
                handleDeepLink(deepLink, "", getApplicationContext());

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
            // The splash and premium dialog are skipped for one-time notification launches, for
            // any deep link, and when appOpenedtime is 2, which after the increment means the
            // second open.
            if (getIntent().getBooleanExtra("fromOneTimeNotifiacation", false) || getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getInt("appOpenedtime", 0) == 2
                    || (deepLink != null && !deepLink.isEmpty())) {
                Log.d("notshowingsplash", "true " + getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getInt("appOpenedtime", 0));

                //Checks whether coming from onetime payment notification. if yes, ignore showing splash ad & premium dialog
            } else {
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
                        switch (packageName) {
                            case "baby.led.weaning.cookbook":
                                // The splash runs only while the current start tab is home or the
                                // package's main tab. adsDisabled then blocks it for the rest of
                                // the process.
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


        // The source defaults to "", so the comparison further down never sees null.
        String fromCardSource = "";
        if (getIntent().getStringExtra("fromCardView") != null) {
            fromCardSource = getIntent().getStringExtra("fromCardView");
        }

        // AI assistant page model page open.
        try {
            int appOpenedtime = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getInt("appOpenedtime", 0);
            int appOpenedTimeRemote = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getInt("OpenToAIPageCount", 0);
            Log.d("showAIPage1", "1.appOpenedtime : " + appOpenedtime);
            // Java binds && tighter than ||, so the whole chain of package inequalities counts as
            // one term. This outer branch is taken for every package outside the list. For listed
            // packages it is taken whenever appOpenedtime is 0 or less, at least
            // OpenToAIPageCount, or exactly 2. A listed package reaches the assistant page in the
            // final else only when the count is strictly between 0 and OpenToAIPageCount and is
            // not 2. With OpenToAIPageCount 5 that means opens 1, 3 and 4. With the default of 0
            // the count is always at least the limit, so the assistant page never opens this way.
            if (!packageName.equals("com.ixnonor.hairstyles") && !packageName.equals("beauty.skin.care.app") && !packageName.equals("men.hairstyle.haircut") && !packageName.equals("makeup.app.artist.tips.tutorial") && !packageName.equals("korean.skin.care.face.routine") && !packageName.equals("com.ixnonor.beautyvideos") && !packageName.equals("com.ixnonor.beautycare") && !packageName.equals("men.grooming.tips.skincare") && !packageName.equals("face.yoga.glowing.skin") && !packageName.equals("short.hairstyles.steps") && !packageName.equals("african.braids.hairstyle") && !packageName.equals("com.ixnonor.haircare") && !packageName.equals("book.summaries.read.novel") && !packageName.equals("summaries.self.help.books") || appOpenedtime <= 0 || appOpenedtime >= appOpenedTimeRemote || appOpenedtime == 2) {

                // The same precedence applies here. The drawing assistant in the else branch opens
                // only for the two named drawing packages, only when the language is one of en,
                // de, it, fr, ru, nl, es, da or ar, and only inside the same count window as
                // above. Every other case falls through to the paywall checks.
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
                    // appOpenedtime was already incremented earlier in this method, so "above 2
                    // and even" means opens 4, 6, 8 and so on. The fromCardNotifyPremium source
                    // skips the count entirely. The premium flags and a non-"/PageArticle" link
                    // are still required.
                    if ((appOpenedtime > 2 && appOpenedtime % 2 == 0) || fromCardSource.equals("fromCardNotifyPremium")) {
                        if (!getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("purchased", false) &&
                                !getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("monthlySubscribed", false) &&
                                !getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("sixMonthSubscribed", false) &&
                                !getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("ConsumablePremiumFullApp", false) && !deepLink.contains("/PageArticle")) {
                            // The open-app paywall only appears once the welcome paywall flag has
                            // been recorded, so a user who never reached that point sees nothing
                            // here.
                            if (getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("WelcomePaywallShown", false)) { //if welcome paywall shown then show open app dialog
                                TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                                String simCountry = tm.getSimCountryIso();
                                // With the newer paywall enabled, this route wins and the method
                                // returns at once. The region and random source choice below is
                                // then never made.
                                if (getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("ShowRevenuecatPaywall", false)) {
                                    Intent intent = new Intent(this, PaywallActivityNew.class);
                                    intent.putExtra("OpenNewPaywall", true);
                                    startActivity(intent);
                                    return;
                                }
                                boolean isPremiumRegion = BillingUtils.isPremiumRegion(this);
                                boolean isBlockedRegion = BillingUtils.isOnboardingBlocked(this);
                                // Premium or blocked regions are sent through onboarding. All
                                // other regions go straight to the regular paywall.
                                Intent intent2 = isPremiumRegion || isBlockedRegion ? new Intent(this, OnBoardingMainActivity.class) : new Intent(this, PaywallRegularActivity.class);

                                // The SIM country is tested as a substring of this comma-separated
                                // list. nextInt(3) splits matching users evenly across the three
                                // source labels.
                                if ("us, fr, de, gb, pl, it, nl, ch, ca, au, be, in, es, br, mx, jp, ro".contains(simCountry)) {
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
                                    // nextInt(5) gives 0 to 4. Indexes 2, 3 and 4 all land in the
                                    // last branch, so it is chosen three times in five and the
                                    // first two once in five each.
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
}
