/*
 * Drives an in-app onboarding and premium WebView by reacting to two WebView callbacks. When a
 * premium page finishes loading, injectPurchaseValues pushes price strings into the page through
 * its JavaScript setIAPValues function, using cached SharedPreferences values or prices fetched
 * from the billing helpers and cached on arrival. Link clicks are routed by
 * shouldOverrideUrlLoading, which treats URLs on the bridge hosts as commands (share, back,
 * purchase, settings, voice search, store or inject assistant JSON, skip to the splash screen) and
 * loads other pages itself. Both paths share the prefs store, the premiumPageShown flag and the
 * urlHandler built in the constructor.
 */
package com.ixnonor.crafts.onboarding_activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.activity.SplashScreen;
import com.ixnonor.crafts.camera.GeminiWebActivity;
import com.ixnonor.crafts.fragment.settings.SettingsActivity;
import com.ixnonor.crafts.others.VideoDetails;

import analytics.BillingUtils;
import analytics.PremiumLauncher;
import app.purchase.OnboardingPurchaseHandler;
import app.purchase.PremiumDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import androidx.work.WorkManager;

/**
 * A single instance serves one WebView and its activity; the fields below are set once in the
 * constructor, except premiumPageShown and videos, which change as pages load and links are
 * clicked.
 */
public class OnboardingWebClient extends WebViewClient {
    /**
     * Used for system services, preference files, intents and analytics; the activity field is
     * used where an Activity is needed (finish, back press, window metrics, WorkManager).
     */
    Context context;
    Activity activity;
    SharedPreferences prefs;
    /**
     * Set to true once a premium page finishes loading and cleared by the skip flows and the
     * premiumpopsettings command; the privacy and terms commands read it to decide whether to
     * clear showDismissNotify.
     */
    public Boolean premiumPageShown = false;
    /**
     * Forwarded as the "link" extra to SplashScreen when the user leaves onboarding, but only if
     * it is non-null and non-empty.
     */
    String link;
    /**
     * Created in the constructor; it fetches the lifetime and monthly prices when none are cached,
     * and it is handed to urlHandler.
     */
    BillingPremiumChecker iapManager;
    /**
     * Receives the decoded URL for purchase and preference commands; it shares iapManager, so both
     * use the same billing checker.
     */
    OnboardingPurchaseHandler urlHandler;
    /**
     * May be null, and each use below checks for null before calling it; it fetches the remove-ads
     * and assistant prices and starts the assistant purchase.
     */
    BillingManager purchaseManager;
    /**
     * Rebuilt from scratch each time a learnVideos command is parsed, so it holds only the most
     * recent list.
     */
    ArrayList<VideoDetails> videos;


    /**
     * Stores the given collaborators and builds iapManager before urlHandler, because the handler
     * is constructed with that checker.
     */
    public OnboardingWebClient(Context context, Activity activity, SharedPreferences prefs, String link, BillingManager purchaseManager) {
        this.context = context;
        this.activity = activity;
        this.prefs = prefs;
        this.link = link;
        Log.d("alerterror", "browserdata mcontext: " + context);
        iapManager = new BillingPremiumChecker(context, activity);
        urlHandler = new OnboardingPurchaseHandler(iapManager, context, activity);
        this.purchaseManager = purchaseManager;
        Log.d("ContextVal", "lifeTimePremium: "+purchaseManager);
        Log.d("adsCheck", "from browser data context: " + context + " , activity: " + activity);
    }


    /**
     * Reports whether the device has a connected active network; the default of true means any
     * exception during the lookup, such as a missing connectivity service, is treated as online.
     */
    private boolean isNetworkAvailable() {
        boolean isInternetAvailable = true;
        try {
            ConnectivityManager cm = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Both conditions are needed: a network can be present but not yet connected, and
            // getActiveNetworkInfo returns null when there is no active network.
            isInternetAvailable = cm.getActiveNetworkInfo() != null &&
                    cm.getActiveNetworkInfo().isConnected();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isInternetAvailable;
    }

    /**
     * Hands the stored assistant JSON to the page by calling its setAssistantJson function; it is
     * called through view.post from the AssistantPageLoaded command.
     */
    private void injectAssistantJson (WebView view) {
        String assistantJson = prefs.getString("AssistantJson", "");
        // JSONObject.quote wraps the stored text in double quotes and escapes it, so the page
        // receives one string literal rather than raw JSON; an empty preference arrives as an
        // empty string.
        String jsCommand = "setAssistantJson(" + JSONObject.quote(assistantJson) + ")";
        view.evaluateJavascript(jsCommand, null);
    }

    /**
     * Pushes the six-month and six-month introductory prices to the page; it is the only injection
     * used for newPremium.html. Each of the three steps has its own try block, so a failure in one
     * still lets the others run.
     */
    private void injectSixMonthPrices(WebView view) {
        try {
            String sixMonthPrice = prefs.getString("6monthprice", "");
            // The stored value is split on ":"; with two or more pieces the first goes in as the
            // price and the second as the next argument. For example "A:B" calls
            // setIAPValues('6month','A','B').
            String[] separatedValuesSix = sixMonthPrice.split(":");
            if (separatedValuesSix.length > 1) {
                String sixMonthPriceWithoutPeriod = separatedValuesSix[0];
                String sixMonthPeriod = separatedValuesSix[1];
                view.evaluateJavascript("setIAPValues('6month','" + sixMonthPriceWithoutPeriod + "','" + sixMonthPeriod + "')", null);
            } else {
                // Without a separator, including the empty default, the whole value is sent as a
                // single price argument.
                view.evaluateJavascript("setIAPValues('6month','" + sixMonthPrice + "')", null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //For Six Month Introductory
        try {
            // The introductory value follows the same ":" rule as above, under a separate key and
            // the '6month_intro' label.
            String sixMonthPrice = prefs.getString("6monthIntroprice", "");
            String[] separatedValuesSix = sixMonthPrice.split(":");
            if (separatedValuesSix.length > 1) {
                String sixMonthPriceWithoutPeriod = separatedValuesSix[0];
                String sixMonthPeriod = separatedValuesSix[1];
                view.evaluateJavascript("setIAPValues('6month_intro','" + sixMonthPriceWithoutPeriod + "','" + sixMonthPeriod + "')", null);
            } else {
                view.evaluateJavascript("setIAPValues('6month_intro','" + sixMonthPrice + "')", null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The period is always sent, even when empty, with an explicit empty second argument.
        try {
            String sixMonthPeriod = prefs.getString("sixmonth_period", "");
            view.evaluateJavascript("setIAPValues('6month_intro_period','" + sixMonthPeriod + "',\"\")", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-sends every cached price from prefs; injectPurchaseValues schedules it one second after
     * its own work, so any value a fetch callback has cached by then also reaches the page.
     */
    private void injectIapPrices(WebView view) {
        try {
            // Sent even when empty, unlike the monthly and six-month values below, which are
            // skipped when missing.
            String lifetimePrice = prefs.getString("lifetime", "");
            view.evaluateJavascript("setIAPValues('lifetime','" + lifetimePrice + "')", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String monthlyPrice = prefs.getString("monthly", "");
            if (!monthlyPrice.isEmpty()) {
                // Monthly and six-month values use "b;b" as the separator, not the ":" used in
                // injectSixMonthPrices; the second piece is inserted into the script as written,
                // without quotes.
                String[] separatedValues = monthlyPrice.split("b;b");
                if (separatedValues.length > 1) {
                    String monthlyPriceWithoutPeriod = separatedValues[0];
                    String monthlyPeriod = separatedValues[1];
                    view.evaluateJavascript("setIAPValues('monthly','" + monthlyPriceWithoutPeriod + "'," + monthlyPeriod + ")", null);
                } else {
                    view.evaluateJavascript("setIAPValues('monthly','" + monthlyPrice + "',)", null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Same handling as the monthly value, read from the "6month" key.
        try {
            String sixMonthPrice = prefs.getString("6month", "");
            if (!sixMonthPrice.isEmpty()) {
                String[] separatedValues = sixMonthPrice.split("b;b");
                if (separatedValues.length > 1) {
                    String sixMonthPriceWithoutPeriod = separatedValues[0];
                    String sixMonthPeriod = separatedValues[1];
                    view.evaluateJavascript("setIAPValues('6month','" + sixMonthPriceWithoutPeriod + "'," + sixMonthPeriod + ")", null);
                } else {
                    view.evaluateJavascript("setIAPValues('6month','" + sixMonthPrice + "',)", null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The period labels are only sent when a value is stored.
        try {
            String monthlyPeriod = prefs.getString("monthly_period", "");
            if (!monthlyPeriod.isEmpty()) {
                view.evaluateJavascript("setIAPValues('monthly_period','" + monthlyPeriod + "')", null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String sixMonthPeriod = prefs.getString("6month_period", "");
            if (!sixMonthPeriod.isEmpty()) {
                view.evaluateJavascript("setIAPValues('6month_period','" + sixMonthPeriod + "')", null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The trial value is sent even when empty.
        try {
            String sixMonthTrial = prefs.getString("6month_trial", "");
            view.evaluateJavascript("setIAPValues('6month_trial','" + sixMonthTrial + "')", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Vibrates once for the given number of milliseconds; a missing vibrator service is skipped,
     * and any exception is printed rather than thrown.
     */
    private void vibrateDevice(int milliSeconds) {
        Log.d("vibratees", "here");
        try {
            Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            // API 26 and later take a VibrationEffect one-shot at the default amplitude; older
            // releases use the plain millisecond overload.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                if (vibrator != null) {
                    vibrator.vibrate(VibrationEffect.createOneShot(milliSeconds, VibrationEffect.DEFAULT_AMPLITUDE));
                }
            } else {
                if (vibrator != null) {
                    vibrator.vibrate(milliSeconds);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the URL in whatever app handles ACTION_VIEW for it; any failure, such as no matching
     * app, is logged and swallowed.
     */
    public void openExternalUrl(String url, Context context) {
        try {
            // Ensure the URL starts with "http://" or "https://"
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                url = "http://" + url;
            }
            Log.d("feregrghh", "url: " + url);
            // Create an intent to open the URL in an external browser
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK is set because the given context need not be an Activity, and starting an
            // activity from a non-activity context requires this flag.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Log.d("feregrghh", "error: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Fills the page's price slots. On newPremium.html it injects only the six-month prices after
     * one second. On other pages it sends cached prices at once, fetches and caches the ones that
     * are missing, prefetches the remove-ads and assistant prices into prefs, and then re-sends
     * all cached prices one second later.
     */
    void injectPurchaseValues(WebView webView, String url) {
        // The Handler is created on the calling thread's looper; onPageFinished runs on the UI
        // thread, so the delayed injection runs there too. The early return skips all the fetching
        // below.
        if (url.contains("newPremium.html")) {
            try {
                new Handler().postDelayed(() -> {
                    injectSixMonthPrices(webView);
                }, 1000);
                return;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        try {
            String iapLifetime = prefs.getString("lifetime", "");
            // A cached "0" counts as missing, so a zero or placeholder price triggers a fresh
            // fetch.
            if (!iapLifetime.isEmpty() && !iapLifetime.equals("0")) {
                webView.evaluateJavascript("setIAPValues('lifetime','" + iapLifetime + "')", null);
            } else {
                try {
                    // The product id comes from prefs under "lifeTime_premiumId", falling back to
                    // the built-in id; the callback caches the price so later loads skip the
                    // fetch.
                    iapManager.fetchProductPrice(context, "lifetime", prefs.getString("lifeTime_premiumId", "rstream_premium__iap_ios4"), price -> {
                        try {
                            prefs.edit().putString("lifetime", price).apply();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Posting to the WebView keeps evaluateJavascript on the WebView's thread,
                        // whichever thread the billing callback runs on.
                        webView.post(() -> {
                            webView.evaluateJavascript("setIAPValues('lifetime','" + price + "')", null);
                        });
                        Log.d("pricewhensending", "lifetime : " + price);
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //Removeads price fetching
        try {
            // Remove-ads and assistant prices are only cached here, not sent to the page; other
            // screens can read "removeAdsPrice" and "assistantPrice" from prefs.
            if (purchaseManager != null) {
                purchaseManager.fetchPrice(context, "removeAds", prefs.getString("remove_ads_premiumId", "new_adsremove_iap_ios4"), price -> {
                    try {
                        prefs.edit().putString("removeAdsPrice", price).apply();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //Assistant price fetching
        try {
            if (purchaseManager != null) {
                purchaseManager.fetchPrice(context, "assistant", prefs.getString("assistant_premiumId", "assistant_premium_iap_ios4"), price -> {
                    try {
                        prefs.edit().putString("assistantPrice", price).apply();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String iapMOnthly = prefs.getString("monthly", "");
            Log.d("newinjectis", "monthly: " + iapMOnthly);
            if (!iapMOnthly.isEmpty()) {
                try {
                    // A cached monthly value is split on "b;b" as in injectIapPrices; if the split
                    // or the call throws, the catch sends the whole value as one argument.
                    String[] separatedValues = iapMOnthly.split("b;b");
                    if (separatedValues.length > 1) {
                        String monthlyPriceWithoutPeriod = separatedValues[0];
                        String monthlyPeriod = separatedValues[1];
                        webView.evaluateJavascript("setIAPValues('monthly','" + monthlyPriceWithoutPeriod + "'," + monthlyPeriod + ")", null);
                    } else {
                        webView.evaluateJavascript("setIAPValues('monthly','" + iapMOnthly + "',)", null);
                    }
                } catch (Exception e) {
                    webView.evaluateJavascript("setIAPValues('monthly','" + iapMOnthly + "',)", null);
                }
            } else {
                // No cached monthly value, so it is fetched by product id ("monthly_premiumId" or
                // the built-in fallback).
                try {
                    iapManager.fetchProductPrice(context, "monthly", prefs.getString("monthly_premiumId", "monthly_premium_ios4"), price -> {
                        try {
                            Log.d("newinjectis", "monthly from price: " + price);
                            // The fetched string is split on "c;c". The first piece is cached as
                            // "monthly" and later split again on "b;b" for the price call; the
                            // second piece, if present, is sent as 'monthly_period'. For example
                            // "P b;b Q c;c R" (without spaces) sends 'monthly' with P and Q, then
                            // 'monthly_period' with R.
                            String[] separatedValues = price.split("c;c");
                            try {
                                if (separatedValues[0] != null) {
                                    prefs.edit().putString("monthly", separatedValues[0]).apply();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The two injections sit in separate try blocks inside the post, so a
                            // missing period does not stop the price from being sent.
                            webView.post(() -> {
                                try {
                                    if (separatedValues[0] != null) {
                                        String monthlyValues = separatedValues[0];
                                        String[] separatedValues1 = monthlyValues.split("b;b");
                                        if (separatedValues1.length > 1) {
                                            String monthlyPriceWithoutPeriod = separatedValues1[0];
                                            String monthlyPeriod = separatedValues1[1];
                                            webView.evaluateJavascript("setIAPValues('monthly','" + monthlyPriceWithoutPeriod + "'," + monthlyPeriod + ")", null);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Only the first piece is cached; the period piece is sent to the
                                // page but not stored by this callback.
                                try {
                                    if (separatedValues.length > 1) {
                                        if (separatedValues[1] != null) {
                                            String monthlyPeriod = separatedValues[1];
                                            webView.evaluateJavascript("setIAPValues('monthly_period','" + monthlyPeriod + "')", null);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The second pass gives pending fetches one second to finish and cache their values before
        // everything is re-sent from prefs.
        try {
            new Handler().postDelayed(() -> {
                injectIapPrices(webView);
            }, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs after each page load; only pages whose URL contains "#slide6" or "premium.html" get
     * price injection.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        try {
            if (url.contains("#slide6") || url.contains("premium.html")) {
                try {
                    // Reaching the last slide or a premium page cancels any WorkManager job tagged
                    // "notEnterLastPage"; a failure here does not block the price injection.
                    WorkManager.getInstance(activity).cancelAllWorkByTag("notEnterLastPage");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                injectPurchaseValues(view, url);
                // Set after injection starts, so privacy and terms clicks made from this page know
                // a premium page was shown.
                premiumPageShown = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Routes every link the page tries to open. Every path returns true, so the WebView never
     * loads a URL by itself; the only navigation inside it is the explicit loadUrl in the
     * non-bridge branch. The if-chain order matters: exact-match and more specific bridge commands
     * must stay ahead of the generic "appbridge.example/premium" prefix check and the final
     * catch-all branches, which would otherwise capture them.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String URL) {
        try {
            // Days since the stored "fullAppConsumablePurchaseDate". The default of 100 days, used
            // when no date is stored or it cannot be parsed, keeps the premium congratulations
            // dialog below from showing.
            long diff = 100L;
            try {
                // Parsed with the device's default locale and time zone, so the stored text must
                // match "yyyy-MM-dd HH:mm:ss" exactly or a ParseException leaves diff at 100.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                if (!context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                        .getString("fullAppConsumablePurchaseDate", "")
                        .equals("")) {
                    Date date = formatter.parse(context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                            .getString("fullAppConsumablePurchaseDate", ""));
                    // Integer division floors to whole days: a timestamp 77 hours old gives
                    // 277,200,000 ms / 86,400,000 = 3, which passes the diff < 7 check below. A
                    // null date subtracts 0, giving a very large diff.
                    diff = ((System.currentTimeMillis() - (date != null ? date.getTime() : 0)) / (1000 * 60 * 60 * 24));
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Diagnostic logging only; it decodes the current, original and clicked URLs without
            // changing routing.
            try {
                String url_direct = view.getUrl();
                Charset charset = StandardCharsets.UTF_8;
                Log.d("itcamehere", "Clicked url 1 : " + URLDecoder.decode(url_direct, charset.name()));
                Log.d("itcamehere", "Clicked url 2 : " + URLDecoder.decode(view.getOriginalUrl(), charset.name()));
                Log.d("itcamehere", "Clicked url 3 : " + URLDecoder.decode(URL, charset.name()));
            } catch (UnsupportedEncodingException e) {
                Log.d("itcamehere", "Clicked url 2 error : " + e.getMessage());
                e.printStackTrace();
            }

            // Only pages outside the bridge host and the packaged assets need the network; bridge
            // commands and local asset pages still work offline.
            if (!URL.contains("http://appbridge.example/") && !URL.contains("file:///android_asset/")) {
                if (isNetworkAvailable()) {
                } else {
                    try {
                        // While offline, the click is consumed and a Snackbar is shown instead of
                        // loading the page.
                        Snackbar.make(view, "Please check your interner connection!", Snackbar.LENGTH_LONG).show();
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            }


            // Checked before any bridge command, so any click on the onboarding slide3 page is
            // swallowed here the first time, when appOpened is still false and the purchase date
            // is under seven days old.
            if (URLDecoder.decode(view.getUrl(), StandardCharsets.UTF_8.name()).contains("onboarding#slide3")) {
                // This reads and writes the package-named preferences file directly rather than
                // through the prefs field.
                if (!context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                        .getBoolean("appOpened", false) && diff < 7) {
                    context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                            .edit().putBoolean("appOpened", true).apply();
                    try {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d("articleLog", "show alert");
                                // Built inside runOnUiThread so the dialog is shown on the UI
                                // thread; it cannot be cancelled, so RESTART is the only way out.
                                new AlertDialog.Builder(context).setTitle("Premium User")
                                        .setMessage("Congrats! You're a Premium user.")
                                        .setCancelable(false)
                                        .setPositiveButton("RESTART",
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        try {
                                                            // Restarts the current activity by finishing it and
                                                            // starting the intent it was launched with.
                                                            Intent intent = activity.getIntent();
                                                            activity.finish();
                                                            activity.startActivity(intent);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }).create().show();
                            }
                        });
                    } catch (Exception e) {
                        Log.d("alerterror", "purchasedjson alert error: " + e.getMessage());
                        e.printStackTrace();
                    }
                    return true;
                }
            }

            // Opens the system share chooser with a store listing built from the app's package
            // name.
            if (URL.contains("http://appbridge.example/sharetheapp")) {
                try {
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Enjoy this awesome app");
                    // The package name comes from the activity, so the shared listing follows the
                    // installed app id.
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
                    context.startActivity(Intent.createChooser(sharingIntent, "Enjoy this awesome app"));
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }

            // Both frompremiumBack and premiumclose act as a back press on the activity; they are
            // checked before the generic premium prefix branch, which would otherwise also match
            // premiumclose.
            if (URL.contains("http://appbridge.example/frompremiumBack")) {
                try {
                    activity.onBackPressed();
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
            if (URL.contains("http://appbridge.example/premiumclose")) {
                try {
                    activity.onBackPressed();
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
            // Opens an article in SecondMainActivity; the text after "openurl2/" (up to any second
            // occurrence of that marker) becomes the "botArticleUrl" extra. With nothing after the
            // marker, the click is consumed without opening anything.
            if (URL.contains("http://kitchenbridge.example/openurl2")) {
                try {
                    String[] separatedValues = URL.split("openurl2/");
                    if (separatedValues.length > 1) {
                        String url = separatedValues[1];
                        Intent intent = new Intent(activity, SecondMainActivity.class);
                        intent.putExtra("botArticles", true);
                        intent.putExtra("botArticleUrl", url);
                        activity.startActivity(intent);
                    }
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }

            // Parses a JSON array of videos sent in the URL path into the videos list. Neither a
            // parse error nor empty content reaches the WebView, because every path returns true.
            if (URL.contains("http://appbridge.example/learnVideos")) {
                String decodedUrl = URLDecoder.decode(URL, StandardCharsets.UTF_8.name());
                // split takes a regular expression; index 1 is the decoded text after the marker.
                // If nothing follows it, values[1] throws and the outer catch still ends in return
                // true.
                String[] values = decodedUrl.split("appbridge.example/learnVideos/");
                Log.d("aefawe", "values: " + values[1]);
                if (values[1] != null && !values[1].trim().equals("")) {
                    try {
                        videos = new ArrayList<>();
                        String id = "", name = "", modifiedDate = "", author = "";
                        JSONArray benefits = null;
                        ArrayList<String> alBoostBenifits = new ArrayList<>();
                        // Each element must be a JSON object, or getJSONObject throws and the rest
                        // of the array is abandoned, leaving a partial list.
                        JSONArray jsonArray = new JSONArray(values[1]);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            VideoDetails videoDetails = new VideoDetails();
                            // Reset for each element so a field missing from one object does not
                            // carry over the previous object's value.
                            id = ""; name = ""; modifiedDate = ""; author = "";
                            JSONObject obj = jsonArray.getJSONObject(i);
                            if (obj.has("id")) {
                                id = obj.getString("id");
                            }
                            if (obj.has("title")) {
                                name = obj.getString("title");
                            }
                            if (obj.has("high thumbnail")) {
                                modifiedDate = obj.getString("high thumbnail");
                            }
                            if (obj.has("low thumbnail")) {
                                author = obj.getString("low thumbnail");
                            }
                            if (obj.has("tags")) {
                                benefits = obj.getJSONArray("tags");
                            } else {
                                benefits = null;
                            }
                            // Mapping used by the page: "id" to video id, "title" to channel name,
                            // "high thumbnail" to duration and "low thumbnail" to published date;
                            // tags are added only when present.
                            videoDetails.setVideoId(id);
                            videoDetails.setChannelName(name);
                            videoDetails.setDuration(modifiedDate);
                            videoDetails.setPublishedDate(author);
                            if (benefits != null) {
                                videoDetails.addTags(benefits);
                            }
                            videos.add(videoDetails);
                        }
                        Log.d("aefawe", "end");
                        return true;
                    } catch (Exception e) {
                        Log.d("aefawe", "error: " + e.getMessage());
                        e.printStackTrace();
                    }
                }
                return true;
            }
            // Saves the chosen plan, then passes the decoded URL to urlHandler.
            if (URL.contains("http://appbridge.example/changePref")) {
                try {
                    // Splitting the decoded URL on "/" gives "http:", an empty string, the host,
                    // the command and the value; for ".../changePref/planA" index 3 is
                    // "changePref" and index 4 is "planA". A URL without a fifth piece throws
                    // here, and the catch skips the save.
                    String[] separatedValues = URLDecoder.decode(URL, StandardCharsets.UTF_8.name()).split("/");
                    if ((separatedValues[3] != null && separatedValues[3].trim().equals("onboarding"))
                            || (separatedValues[3].trim().equals("changePref"))
                            || (URL.contains("skip"))) {
                        // The plan is stored in "prefsPlan" only when the value is non-blank and
                        // BillingUtils.isAvailable(context) returns true.
                        if (separatedValues[4] != null && !separatedValues[4].trim().equals("") && BillingUtils.isAvailable(context)) {
                            prefs.edit().putString("prefsPlan", "" + separatedValues[4]).apply();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // Called even when the plan save above failed, because it sits in its own try
                    // block.
                    urlHandler.handleUrl(URLDecoder.decode(URL, StandardCharsets.UTF_8.name()));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return true;
            }
            // Gives a 100 ms haptic tap.
            if (URL.contains("http://appbridge.example/vibrate")) {
                try {
                    vibrateDevice(100);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
            // Exact match only. It marks the premium popup as cancelled and the app as opened,
            // then shows PremiumDialog sized to the display width.
            if (URL.equals("http://appbridge.example/premiumpop")) {
                try {
                    // Writes to the package-named preferences file, which need not be the prefs
                    // store used elsewhere in this class.
                    activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("cancelPressedPremium", true).apply();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("appOpened", true)
                            .apply();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    Log.d("itcamehere", "above: ");
                    DisplayMetrics dm = new DisplayMetrics();
                    activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                    int displayWidth = dm.widthPixels;
                    // The dialog takes the screen width in pixels from the display metrics read
                    // just above.
                    Dialog dialog = new PremiumDialog(context, activity, displayWidth);
                    dialog.create();
                    dialog.show();
                    Log.d("itcamehere", "below: ");
                    return true;
                } catch (Exception e) {
                    Log.d("itcamehere", "error: " + e.getMessage());
                    e.printStackTrace();
                }
                return true;
            }
            // Same flag writes as premiumpop, but it leaves via a back press and clears
            // premiumPageShown instead of showing a dialog.
            if (URL.equals("http://appbridge.example/premiumpopsettings")) {
                try {
                    activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("cancelPressedPremium", true).apply();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("appOpened", true)
                            .apply();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    Log.d("itcamehere", "above popsettings: ");
                    premiumPageShown = false;
                    activity.onBackPressed();
                    Log.d("itcamehere", "below popsettings: ");
                    return true;
                } catch (Exception e) {
                    Log.d("itcamehere", "error: " + e.getMessage());
                    e.printStackTrace();
                }
                return true;
            }
            // Records where the purchase started, based on the current page URL, then opens the
            // premium screen. The first matching marker wins, in the order premiumribson,
            // premium_notification, recipeDetail, then the stored assistant URL.
            if (URL.equals("http://kitchenbridge.example/premium")) {
                try {
                    if (URLDecoder.decode(view.getUrl(), StandardCharsets.UTF_8.name()).contains("premiumribson")) {
                        prefs.edit().putString("PremiumBuyFrom", "PremiumBuyFromRibson").apply();
                    } else if (URLDecoder.decode(view.getUrl(), StandardCharsets.UTF_8.name()).contains("premium_notification")) {
                        prefs.edit().putString("PremiumBuyFrom", "PremiumBuyFromPremium_notificaiton").apply();
                    } else if (URLDecoder.decode(view.getUrl(), StandardCharsets.UTF_8.name()).contains("recipeDetail")) {
                        prefs.edit().putString("PremiumBuyFrom", "PremiumBuyFromRecipeDetail").apply();
                    } else if (URLDecoder.decode(view.getUrl(), StandardCharsets.UTF_8.name()).contains(prefs.getString("assistantUrl", "https://assistant.example/today/bots/ketoOrNot/genesisAI.php"))) {
                        prefs.edit().putString("PremiumBuyFrom", "PremiumBuyFromAssistant").apply();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // This host always opens PremiumLauncher, even when the source is the
                    // assistant.
                    PremiumLauncher.open(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
            // Like the kitchenbridge variant, but when the current page is the assistant,
            // launchFlag switches the action to the assistant in-app product.
            if (URL.equals("http://appbridge.example/premium")) {
                int launchFlag = 0;
                try {
                    if (URLDecoder.decode(view.getUrl(), StandardCharsets.UTF_8.name()).contains("premiumribson")) {
                        prefs.edit().putString("PremiumBuyFrom", "PremiumBuyFromRibson").apply();
                    } else if (URLDecoder.decode(view.getUrl(), StandardCharsets.UTF_8.name()).contains("premium_notification")) {
                        prefs.edit().putString("PremiumBuyFrom", "PremiumBuyFromPremium_notificaiton").apply();
                    } else if (URLDecoder.decode(view.getUrl(), StandardCharsets.UTF_8.name()).contains("recipeDetail")) {
                        prefs.edit().putString("PremiumBuyFrom", "PremiumBuyFromRecipeDetail").apply();
                    } else if (URLDecoder.decode(view.getUrl(), StandardCharsets.UTF_8.name()).contains(prefs.getString("assistantUrl", "https://assistant.example/today/bots/ketoOrNot/genesisAI.php"))) {
                        prefs.edit().putString("PremiumBuyFrom", "PremiumBuyFromAssistant").apply();
                        // Set only in the assistant branch; it chooses the purchase path below.
                        launchFlag = 1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // Logs the fromAssistantPremiumPopup analytics event with the saved language
                    // (default "en") when the current page contains the stored assistant URL.
                    if (URLDecoder.decode(view.getUrl(), StandardCharsets.UTF_8.name()).contains(prefs.getString("assistantUrl", "abc"))) {
                        prefs.edit().putString("PremiumBuyFrom", "PremiumBuyFromAssistant").apply();
                        Bundle bundle = new Bundle();
                        bundle.putString("language", context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                        FirebaseAnalytics.getInstance(context).logEvent("fromAssistantPremiumPopup", bundle);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // With the flag set, purchaseManager.checkPremium is called for the assistant
                    // product id; nothing happens if purchaseManager is null. Otherwise the
                    // general premium screen opens.
                    if (launchFlag != 0) {//launching assistant in-app purchase not purchase page
                        if (purchaseManager != null) {
                            purchaseManager.checkPremium(context, prefs.getString("assistant_premiumId", "assistant_premium_iap_ios4"), "assistant", null, null);
                        }
                    } else {
                        PremiumLauncher.open(context);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
            // Identical handling for the https apps host.
            if (URL.equals("https://apps.appbridge.example/premium")) {
                int launchFlag = 0;
                try {
                    if (URLDecoder.decode(view.getUrl(), StandardCharsets.UTF_8.name()).contains("premiumribson")) {
                        prefs.edit().putString("PremiumBuyFrom", "PremiumBuyFromRibson").apply();
                    } else if (URLDecoder.decode(view.getUrl(), StandardCharsets.UTF_8.name()).contains("premium_notification")) {
                        prefs.edit().putString("PremiumBuyFrom", "PremiumBuyFromPremium_notificaiton").apply();
                    } else if (URLDecoder.decode(view.getUrl(), StandardCharsets.UTF_8.name()).contains("recipeDetail")) {
                        prefs.edit().putString("PremiumBuyFrom", "PremiumBuyFromRecipeDetail").apply();
                    } else if (URLDecoder.decode(view.getUrl(), StandardCharsets.UTF_8.name()).contains(prefs.getString("assistantUrl", "https://assistant.example/today/bots/ketoOrNot/genesisAI.php"))) {
                        prefs.edit().putString("PremiumBuyFrom", "PremiumBuyFromAssistant").apply();
                        launchFlag = 1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (URLDecoder.decode(view.getUrl(), StandardCharsets.UTF_8.name()).contains(prefs.getString("assistantUrl", "abc"))) {
                        prefs.edit().putString("PremiumBuyFrom", "PremiumBuyFromAssistant").apply();
                        Bundle bundle = new Bundle();
                        bundle.putString("language", context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                        FirebaseAnalytics.getInstance(context).logEvent("fromAssistantPremiumPopup", bundle);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (launchFlag != 0) {
                        if (purchaseManager != null) {
                            purchaseManager.checkPremium(context, prefs.getString("assistant_premiumId", "assistant_premium_iap_ios4"), "assistant", null, null);
                        }
                    } else {
                        PremiumLauncher.open(context);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }

            // Starts GeminiWebActivity. An optional JSON object after "open-live-camera/" supplies
            // ImageName as the "userElement" extra.
            if (URL.contains(("https://apps.appbridge.example/open-live-camera"))) {
                try {
                    String[] separatedValues = URLDecoder.decode(URL, StandardCharsets.UTF_8.name()).split("open-live-camera/");
                    Intent intent = new Intent(activity, GeminiWebActivity.class);
                    if (separatedValues.length > 1) {
                        try {
                            JSONObject jsonObject = new JSONObject(separatedValues[1]);
                            // optString gives "" when ImageName is absent; invalid JSON is caught,
                            // so the activity still launches without the extra.
                            intent.putExtra("userElement", jsonObject.optString("ImageName", ""));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    activity.startActivity(intent);
                    return true;
                } catch (
						Exception e) {
                    e.printStackTrace();
                }
                return true;
            }

            // Introductory-offer commands go straight to urlHandler with the decoded URL.
            if (URL.contains(("http://appbridge.example/introductory"))) {
                try {
                    Log.d("urlidValues", "here in intro");
                    urlHandler.handleUrl(URLDecoder.decode(URL, StandardCharsets.UTF_8.name()));
                    return true;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return true;
            }
            // Stores the decoded text after "AssistantJson/" as-is; AssistantPageLoaded later
            // sends it to the page.
            if (URL.contains(("http://appbridge.example/AssistantJson"))) {
                try {
                    String[] separatedValues = URLDecoder.decode(URL, StandardCharsets.UTF_8.name()).split("AssistantJson/");
                    if (separatedValues.length > 1) {
                        String assistantJson = separatedValues[1];
                        prefs.edit().putString("AssistantJson", assistantJson).apply();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }

            if (URL.contains(("http://appbridge.example/AssistantPageLoaded"))) {
                try {
                    // Posted to the WebView so the injection happens on its thread after the
                    // current navigation callback returns.
                    view.post(() -> {
                        injectAssistantJson(view);
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }

            if (URL.equals("http://appbridge.example/settingsPage")) {
                try {
                    Intent intent = new Intent(context, SettingsActivity.class);
                    context.startActivity(intent);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }

            // Marks the assistant as opened; nothing is shown.
            if (URL.equals("http://appbridge.example/assesmentCompleted")) {
                try {
                    prefs.edit().putBoolean("assistantOpened", true).apply();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }

            if (URL.equals("http://kitchenbridge.example/activateVoiceSearch")) {
                try {
                    // Voice search only starts when the hosting activity is
                    // OnBoardingMainActivity; other hosts consume the click silently.
                    if (activity instanceof OnBoardingMainActivity) {
                        OnBoardingMainActivity onBoardingMainActivity = (OnBoardingMainActivity) activity;
                        onBoardingMainActivity.startVoiceRecognition("");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
            // Any URL containing "subscription-terms", bridge or not, opens in an external app
            // rather than inside the WebView.
            if (URL.contains(("subscription-terms"))) {
                try {
                    Log.d("urlidValues", "here in intro");
                    openExternalUrl(URLDecoder.decode(URL, StandardCharsets.UTF_8.name()), context);
                    return true;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return true;
            }
            // Catch-all for premium bridge commands with extra path parts. It records the purchase
            // source, saves the plan when index 3 is "premium" or "changePref" or the URL contains
            // "skip", lets urlHandler act on it, and logs onboardingPremiumClicked.
            if (URL.contains(("http://appbridge.example/premium"))) {

                try {
                    if (URLDecoder.decode(view.getUrl(), StandardCharsets.UTF_8.name()).contains("premiumribson")) {
                        prefs.edit().putString("PremiumBuyFrom", "PremiumBuyFromRibson").apply();
                    } else if (URLDecoder.decode(view.getUrl(), StandardCharsets.UTF_8.name()).contains("premium_notification")) {
                        prefs.edit().putString("PremiumBuyFrom", "PremiumBuyFromPremium_notificaiton").apply();
                    } else if (URLDecoder.decode(view.getUrl(), StandardCharsets.UTF_8.name()).contains("recipeDetail")) {
                        prefs.edit().putString("PremiumBuyFrom", "PremiumBuyFromRecipeDetail").apply();
                    } else if (URLDecoder.decode(view.getUrl(), StandardCharsets.UTF_8.name()).contains(prefs.getString("assistantUrl", "https://assistant.example/today/bots/ketoOrNot/genesisAI.php"))) {
                        prefs.edit().putString("PremiumBuyFrom", "PremiumBuyFromAssistant").apply();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Same split rule as changePref; for ".../premium/planA" index 3 is "premium" and
                // index 4 "planA".
                try {
                    String[] separatedValues = URLDecoder.decode(URL, StandardCharsets.UTF_8.name()).split("/");
                    if ((separatedValues[3] != null && separatedValues[3].trim().equals("premium"))
                            || (separatedValues[3].trim().equals("changePref"))
                            || (URL.contains("skip"))) {
                        if (separatedValues[4] != null && !separatedValues[4].trim().equals("") && BillingUtils.isAvailable(context)) {
                            prefs.edit().putString("prefsPlan", "" + separatedValues[4]).apply();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    urlHandler.handleUrl(URLDecoder.decode(URL, StandardCharsets.UTF_8.name()));
                } catch (Exception e) {
                    e.printStackTrace();
                    // If urlHandler throws, the analytics event is skipped.
                    return true;
                }
                try {
                    Bundle bundle = new Bundle();
                    bundle.putString("language", context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                    FirebaseAnalytics.getInstance(context).logEvent("onboardingPremiumClicked", bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            } else if (URL.contains("http://appbridge.example/refresh")) {
                try {
                    injectPurchaseValues(view, URLDecoder.decode(view.getUrl(), StandardCharsets.UTF_8.name()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            } else if (URL.contains("http://appbridge.example/privacy")) {
                try {
                    if (premiumPageShown) {
                        prefs.edit().putBoolean("showDismissNotify", false).apply();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    Intent intent = new Intent(context, PrivacyAndTerms.class);
                    intent.putExtra("privacy", "privacy");
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    // If the activity cannot be started, the analytics event is skipped.
                    return true;
                }
                try {
                    Bundle bundle = new Bundle();
                    bundle.putString("language", context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                    FirebaseAnalytics.getInstance(context).logEvent("onboardingPrivacyClicked", bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            } else if (URL.contains("http://appbridge.example/terms")) {
                try {
                    if (premiumPageShown) {
                        prefs.edit().putBoolean("showDismissNotify", false).apply();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    Intent intent = new Intent(context, PrivacyAndTerms.class);
                    intent.putExtra("termsofuse", "termsofuse");
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    return true;
                }
                try {
                    Bundle bundle = new Bundle();
                    bundle.putString("language", context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                    FirebaseAnalytics.getInstance(context).logEvent("onboardingTermsClicked", bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            } else if (URL.contains("http://appbridge.example/skip")) {
                // one-time marking of the assistant flags from the current purchase state
                try {
                    // Runs once per install: the flag defaults to true and is cleared straight
                    // away. With no purchase flag set it marks newAssistantParameter, otherwise
                    // assistantNewPremium.
                    if (prefs.getBoolean("makeOldUserPurchaseCheck", true)) {
                        prefs.edit().putBoolean("makeOldUserPurchaseCheck", false).apply();
                        if (!prefs.getBoolean("purchased", false) && !prefs.getBoolean("monthlySubscribed", false) && !prefs.getBoolean("sixMonthSubscribed", false) && !prefs.getBoolean("ConsumablePremiumFullApp", false)) {
                            prefs.edit().putBoolean("newAssistantParameter", true).apply();
                        } else {
                            prefs.edit().putBoolean("assistantNewPremium", true).apply();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // Same plan extraction as changePref; since this branch only runs for URLs
                    // containing "skip", the condition always holds and only the index-4 checks
                    // decide.
                    String[] separatedValues = URLDecoder.decode(URL, StandardCharsets.UTF_8.name()).split("/");
                    if ((separatedValues[3] != null && separatedValues[3].trim().equals("onboarding"))
                            || (separatedValues[3].trim().equals("changePref"))
                            || (URL.contains("skip"))) {
                        if (separatedValues[4] != null && !separatedValues[4].trim().equals("") && BillingUtils.isAvailable(context)) {
                            prefs.edit().putString("prefsPlan", "" + separatedValues[4]).apply();
                        }
                    }
                    // Cleared only when the plan extraction completes without throwing.
                    premiumPageShown = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    try {
                        urlHandler.handleUrl(URLDecoder.decode(URL, StandardCharsets.UTF_8.name()));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // premiumapp is false only when all four purchase flags (purchased,
                    // monthlySubscribed, sixMonthSubscribed, ConsumablePremiumFullApp) are false;
                    // any one of them makes it true.
                    if (!prefs.getBoolean("purchased", false) && !prefs.getBoolean("monthlySubscribed", false) && !prefs.getBoolean("sixMonthSubscribed", false) && !prefs.getBoolean("ConsumablePremiumFullApp", false)) {
                        prefs.edit().putBoolean("premiumapp", false).apply();
                    } else {
                        prefs.edit().putBoolean("premiumapp", true).apply();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    Log.d("itcamehere", "skip " + URLDecoder.decode(URL, StandardCharsets.UTF_8.name()));
                    prefs.edit().putBoolean("appOpened", true).apply();
                    Intent intent = new Intent(context, SplashScreen.class);
                    // CLEAR_TOP with NEW_TASK starts SplashScreen fresh above any existing copy,
                    // and finish() then removes the onboarding activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        if (link != null && !link.isEmpty()) {
                            intent.putExtra("link", link);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    context.startActivity(intent);
                    // The activity is finished before the analytics event is logged; the event
                    // uses context, so it still runs.
                    activity.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    Bundle bundle = new Bundle();
                    bundle.putString("language", context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                    FirebaseAnalytics.getInstance(context).logEvent("onboardingSkipClicked", bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            } else if (!URL.contains("appbridge")) {// not an app bridge url
                if (URL.contains("skip")) {
                    try {
                        String[] separatedValues = URLDecoder.decode(URL, StandardCharsets.UTF_8.name()).split("/");
                        if ((separatedValues[3] != null && separatedValues[3].trim().equals("onboarding"))
                                || (separatedValues[3].trim().equals("changePref"))
                                || (URL.contains("skip"))) {
                            if (separatedValues[4] != null && !separatedValues[4].trim().equals("") && BillingUtils.isAvailable(context)) {
                                prefs.edit().putString("prefsPlan", "" + separatedValues[4]).apply();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        if (!prefs.getBoolean("purchased", false) && !prefs.getBoolean("monthlySubscribed", false) && !prefs.getBoolean("sixMonthSubscribed", false) && !prefs.getBoolean("ConsumablePremiumFullApp", false)) {
                            prefs.edit().putBoolean("premiumapp", false).apply();
                        } else {
                            prefs.edit().putBoolean("premiumapp", true).apply();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Not wrapped in a try block; an exception from here is caught only by the
                    // method's outer catch, which skips the remaining steps.
                    prefs.edit().putBoolean("appOpened", true).apply();
                    Intent intent = new Intent(context, SplashScreen.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        if (link != null && !link.isEmpty()) {
                            intent.putExtra("link", link);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    context.startActivity(intent);
                    activity.finish();
                    try {
                        Bundle bundle = new Bundle();
                        bundle.putString("language", context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                        FirebaseAnalytics.getInstance(context).logEvent("onboardingSkipClicked", bundle);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    premiumPageShown = false;
                    return true;
                }

                // Loading it explicitly and returning true keeps navigation inside this WebView
                // instead of handing it to another app.
                view.loadUrl(URL);
                return true;
            } else {
                // Bridge URLs that matched no command above go to urlHandler and update
                // premiumapp; only a decoded URL containing "skip" also leaves onboarding for
                // SplashScreen.
                try {
                    urlHandler.handleUrl(URLDecoder.decode(URL, StandardCharsets.UTF_8.name()));
                    Log.d("LOGINclicked::", "Clicked url : " + URLDecoder.decode(URL, StandardCharsets.UTF_8.name()));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    return true;
                }
                try {
                    // Same four-flag rule as in the skip branch, re-evaluated after urlHandler may
                    // have changed the purchase flags.
                    if (!prefs.getBoolean("purchased", false) && !prefs.getBoolean("monthlySubscribed", false) && !prefs.getBoolean("sixMonthSubscribed", false) && !prefs.getBoolean("ConsumablePremiumFullApp", false)) {
                        prefs.edit().putBoolean("premiumapp", false).apply();
                    } else {
                        prefs.edit().putBoolean("premiumapp", true).apply();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // For example, a decoded bridge URL ending in "/x/skip" continues to the splash
                // screen, while one without "skip" stays on the current page.
                if (!URLDecoder.decode(URL, StandardCharsets.UTF_8.name()).contains("skip")) {
                    return true;
                }
                // Unlike the other skip flows, this step and the launch below are outside any
                // inner try, so a failure jumps to the outer catch.
                prefs.edit().putBoolean("appOpened", true).apply();
                Intent intent = new Intent(context, SplashScreen.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    if (link != null && !link.isEmpty()) {
                        intent.putExtra("link", link);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                context.startActivity(intent);
                activity.finish();
                try {
                    Bundle bundle = new Bundle();
                    bundle.putString("language", context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                    FirebaseAnalytics.getInstance(context).logEvent("onboardingSkipClicked", bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                premiumPageShown = false;
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached after the outer catch, so even an unexpected failure keeps the WebView from
        // loading the clicked URL itself.
        return true;


    }
}
