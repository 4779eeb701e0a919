package com.ixnonor.crafts.activity;
import android.app.LocaleManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.LocaleList;
import android.util.Log;
import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import com.android.billingclient.api.j_2;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.common.collect.ImmutableList;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixnonor.crafts.work_manager.OnboardingNotifications;

import cz.msebera.android.httpclient.Header;

import analytics.PremiumLauncher;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import jump.rope.training.R;
import localization.LocaleWrapper;
import o8.o_2;

import org.json.JSONArray;
import org.json.JSONObject;

import v6.f0_2;
import v6.h_2;
import v6.o0_2;

import analytics.AppConfig;

/**
 * This is the main screen. Back handling keeps its bottom bar, its drawer and navigator in
 * agreement about which tab is selected.
 */
public class MainActivity extends AppCompatActivity implements o_2 {
    public AppConfig analytics = null;
    String savedText = "";

    boolean isPhone = true;
    public m5.d0_2 navigator;

    private com.android.billingclient.api.a_2 billingClient = null;

    // Counts opened items; every third one clears the ad flag
    public static int articleClickCount = 2;


    public static boolean adPending;

    Runnable pendingAction;
    BottomNavigationView bottomNav;

    // Navigation Drawer fields
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private androidx.appcompat.app.b_2 drawerToggle;

    SharedPreferences prefs;
    static boolean adsDisabled;
    private static boolean firstAdShown = false;

    private ActivityResultLauncher<String> activityResultLauncher = registerForActivityResult(new h.c_2(), result -> {

    });

    // Set once the user has pressed back on the home screen
    boolean dialogShown = false;


    @Override
    protected void attachBaseContext(Context context) {
        try {
            // The stored "languageset" code, or "en" when unset, decides the locale wrapped around
            // the base context before any resources are resolved.
            String language = s5.b_2.a(context).getString("languageset", "en");
            super.attachBaseContext(LocaleWrapper.wrap(context, new Locale(language)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void savePremiumSource(String source) {
        try {
            SharedPreferences pref = getSharedPreferences(getPackageName(), MODE_PRIVATE);

            // A fixed tag is stored under "PremiumBuyFrom", whatever source is passed in, and it
            // is written before the premium screen is launched.
            pref.edit().putString("PremiumBuyFrom", "BuyPremiumIntentMainActivity").apply();

            PremiumLauncher.launch(MainActivity.this);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void openVideoItem(final String code, final String name, final boolean tag, boolean openEditor) {
        try {
            Log.d("itemopen", "the code is: " + code);
            Log.d("itemopen", "the effect_name is: " + name);

            try {

                // With the counter starting at 2, the flag is cleared on the 2nd, 5th, 8th… open
                // and set on all the others. Being static, the count survives activity recreation
                // within the same process.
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

            // The start is posted with a short delay so it runs on this thread's looper after the
            // current callback returns. The Runnable is also kept in pendingAction.
            new Handler().postDelayed(pendingAction = new Runnable() {
                @Override
                public void run() {
                    Log.d("showads", "on going to video list page ");
                    try {

                        Intent intent = new Intent(MainActivity.this, SecondMainActivity.class);
                        intent.putExtra("videofragment", true);
                        intent.putExtra("code", code);
                        intent.putExtra("name", name);
                        // "sliding" is sent as the String "true", not a boolean, so the receiver
                        // has to read it as a string.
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
        Calendar now = Calendar.getInstance();

        // Calculate next hour delay
        Calendar nextHour = (Calendar) now.clone();
        nextHour.set(Calendar.MINUTE, 0);
        nextHour.set(Calendar.SECOND, 0);
        nextHour.set(Calendar.MILLISECOND, 0);
        // The fields are zeroed before adding the hour, so 23:40 rolls over to 00:00 of the next
        // day rather than 24:00.
        nextHour.add(Calendar.HOUR_OF_DAY, 1);

        // For example, at 14:37:20.500 nextHour is 15:00:00.000 and delayMillis is 1,359,500.
        long delayMillis = nextHour.getTimeInMillis() - now.getTimeInMillis();
        // The conversion truncates, so 1,359,500 ms becomes 22 minutes. The first run can
        // therefore land up to a minute before the full hour.
        long delayMinutes = TimeUnit.MILLISECONDS.toMinutes(delayMillis);

        // Create periodic work request for hourly notifications
        f0_2 workRequest =
                new f0_2.a_2(OnboardingNotifications.class, 1L, TimeUnit.HOURS)
                        .k(delayMinutes, TimeUnit.MINUTES)
                        .b();

        // Schedule the work
        o0_2.g(getApplicationContext())
                .d(
                        "OnboardingNotificationWork",
                        h_2.KEEP,
                        workRequest
                );
    }

    public void applyLocale(Context base, Locale newLocale) {
        try {
            Resources res = base.getResources();
            Configuration configuration = res.getConfiguration();

            // Get the current locale
            Locale currentLocale = getPrimaryLocale(configuration);

            //**Only apply if the current locale is English**
            if (currentLocale != null && !currentLocale.equals(newLocale) && currentLocale.getLanguage().equals(new Locale("en").getLanguage())) {
                Locale.setDefault(newLocale);

                // On API 33 and above the locale is set per app through LocaleManager. Below that,
                // only the Resources of the given context are updated.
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


    public void fetchAcdValue() {
        try {
            String appName = getPackageName();
            String joinUrl = "https://content.example/ACD/live-coach-acd.json";
            String url = joinUrl + analytics.buildQueryString(this);

            AsyncHttpClient client = new AsyncHttpClient();
            // The timeout is 60,000 ms, that is 60 seconds.
            client.setTimeout(60000);

            client.get(url, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] response) {
                    try {
                        String jsonResponse = new String(response);

                        // The lookup takes two steps: packages[packageName].acd_name names a key,
                        // and acd[that key] is stored as "acdValue". If "packages" or "acd" is
                        // missing, getJSONObject throws and the catch below leaves the stored
                        // value unchanged.
                        JSONObject jsonArray = new JSONObject(jsonResponse);
                        JSONObject packages = jsonArray.getJSONObject("packages");
                        JSONObject acds = jsonArray.getJSONObject("acd");


                        // If the package or the named key is absent, nothing is written and the
                        // previous "acdValue" is kept.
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
            // The product id comes from preferences and is also copied into
            // AppConfig.premiumProductId, which the callback below compares against.
            AppConfig.premiumProductId = prefs.getString("lifeTime_premiumId", "YOUR_PREMIUM_PRODUCT_ID");
            ImmutableList<com.android.billingclient.api.i_2.b_2> products = ImmutableList.of(com.android.billingclient.api.i_2.b_2.a()
                    .b(AppConfig.premiumProductId).c("inapp").a());

            com.android.billingclient.api.i_2 queryParams = com.android.billingclient.api.i_2.a().b(products).a();

            // Without a billing client nothing is queried, and the stored prices stay as they
            // were.
            if (billingClient != null) {
                billingClient.i(queryParams, new o8.m_2() {
                    @Override
                    public void a(@NonNull com.android.billingclient.api.e_2 billingResult, @NonNull j_2 productDetailsResult) {
                        // 0 is the OK response code
                        if (billingResult.c() == 0) {
                            List<com.android.billingclient.api.h_2> productDetailsList = productDetailsResult.a();
                            if (productDetailsList != null) {
                                for (com.android.billingclient.api.h_2 productDetails : productDetailsList) {
                                    if (productDetails.c() != null) {
                                        String productId = productDetails.e();
                                        String priceInrStr = productDetails.c().a();
                                        String priceMacroCount = String.valueOf(productDetails.c().c());


                                        // Only the configured product is saved. Its formatted
                                        // price goes to "monthlyPrice" and to AppConfig, and the
                                        // other value is stored as text under "price_macro".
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
                        // The raw body is stored before it is parsed, so even an unparseable
                        // response replaces "notificationListData".
                        editor.putString("notificationListData", data);
                        editor.apply();

                        JSONObject jsonResponse = new JSONObject(data);
                        JSONArray notificationArray = jsonResponse.optJSONArray("notifications");

                        // The install date is recorded only when a non-empty "notifications" array
                        // arrives and no date is stored yet. Later responses never overwrite it.
                        if (notificationArray != null && notificationArray.length() > 0) {

                            // Read the stored installation date
                            SharedPreferences appInstallPrefs = context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE);
                            String appInstalledDate = appInstallPrefs.getString("appInstalledDate", null);

                            // If the installation date is not set, set it to the current time
                            if (appInstalledDate == null) {
                                // The pattern is yyyy-MM-dd HH:mm:ss with the default locale.
                                // Readers must parse the string with the same pattern.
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


    public void fetchCourseVisibility() {
        try {


            String courseUrl = "https://console.example/app-console/get-learn-series-apps-list-api.php?appname=list";
            String url = courseUrl + analytics.buildParams(this);
            // The list parameter appears in courseUrl and is appended again after the analytics
            // parameters.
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
                        // The body is stored as text without any parsing. A response that is not
                        // JSON is saved unchanged.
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

    @Override
    public void onBackPressed() {

        try {


            Log.d("backitem", "inside top exitAttempeted : " + dialogShown);
            // Four package names treat dietListFragment as home; every other package treats
            // newTrackHomeFragment as home. Both the bottom bar and the drawer are checked because
            // a selection can come from either one.
            if (getPackageName().equals("academy.learn.piano") || getPackageName().equals("learn.crafts.diy.arts") || getPackageName().equals("meditate.sleep.relax.app") || getPackageName().equals("animedrawing.tutorial.stepbystep")) {

                // The first back press on home only sets dialogShown and posts the dialog. A later
                // press on home falls through to the final else, which shows the dialog directly.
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

                    // Back from any other listed tab returns to home instead of leaving. The bar,
                    // the drawer check and navigator.D are all updated so the two menus stay in
                    // step.
                    bottomNav.setSelectedItemId(R.id.dietListFragment);
                    navigationView.getMenu().findItem(R.id.dietListFragment).setChecked(true);
                    navigator.D(R.id.dietListFragment, null);
                } else if (bottomNav.getSelectedItemId() != R.id.dietListFragment &&
                        !navigationView.getMenu().findItem(R.id.dietListFragment).isChecked()) {
                    Log.d("backitem", "inside third");
                    // This branch is reached only when home is selected in neither menu, so the
                    // default back handling runs.
                    super.onBackPressed();
                } else {
                    Log.d("backitem", "inside fourth");
                    try {
                        showExitDialog();
                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                }
            } else {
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
                    Log.d("backitem", "inside second baby");
                    bottomNav.setSelectedItemId(R.id.newTrackHomeFragment);
                    navigationView.getMenu().findItem(R.id.newTrackHomeFragment).setChecked(true);
                    navigator.D(R.id.newTrackHomeFragment, null);
                } else if (navigationView.getMenu().findItem(R.id.onBoardingMainActivity) != null && (bottomNav.getSelectedItemId() == R.id.newHome ||
                        bottomNav.getSelectedItemId() == R.id.dietListFragment ||
                        bottomNav.getSelectedItemId() == R.id.onBoardingMainActivity ||
                        navigationView.getMenu().findItem(R.id.newHome).isChecked()
                        || navigationView.getMenu().findItem(R.id.dietListFragment).isChecked() || navigationView.getMenu().findItem(R.id.onBoardingMainActivity).isChecked()
                )) {

                    Log.d("backitem", "inside second");

                    bottomNav.setSelectedItemId(R.id.newTrackHomeFragment);
                    navigationView.getMenu().findItem(R.id.newTrackHomeFragment).setChecked(true);
                    navigator.D(R.id.newTrackHomeFragment, null);
                } else if (bottomNav.getSelectedItemId() != R.id.newHome && bottomNav.getSelectedItemId() != R.id.dietListFragment &&
                        !navigationView.getMenu().findItem(R.id.newHome).isChecked() && !navigationView.getMenu().findItem(R.id.dietListFragment).isChecked()) {
                    // Once newHome and dietListFragment are ruled out, only newTrackHomeFragment
                    // counts as home. Any other screen is left through the default back handling.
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
                    navigator.D(R.id.newTrackHomeFragment, null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("backitem", "inside catch: " + e.getMessage());

            // Any exception in the branches above still lets back work instead of swallowing the
            // press.
            super.onBackPressed();
        }
    }



    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        try {
            // The layout is inflated again on every configuration change, replacing the current
            // view tree.
            setContentView(R.layout.activity_main_fragmented);

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // is_phone is read again because its resource value can differ with the new
            // configuration.
            isPhone = getResources().getBoolean(R.bool.is_phone);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
