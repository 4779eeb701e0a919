/*
 * Routes every link a WebView tries to open by URL prefix and handles it in app code instead of
 * letting the WebView navigate. Video-list links are parsed from JSON into VideoDetails, purchase
 * links go to OnboardingPurchaseHandler, skip and preference links restart SplashScreen, and a
 * vibrate link pulses the device. shouldOverrideUrlLoading returns true on every path, so only its
 * final else branch loads anything, through view.loadUrl. The shared prefs hold purchase flags,
 * the appOpened flag and cached prices. When a premium page finishes loading, onPageFinished
 * pushes those prices into the page through its setIAPValues JavaScript function, fetching and
 * caching any that are missing.
 */
package webclient;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixnonor.crafts.activity.SplashScreen;
import com.ixnonor.crafts.onboarding_activity.BillingPremiumChecker;
import com.ixnonor.crafts.others.VideoDetails;

import app.purchase.OnboardingPurchaseHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import androidx.work.WorkManager;

public class IapWebViewClient extends WebViewClient {


    /**
     * Used for system services, preference files, analytics and starting SplashScreen; activity is
     * the screen that is finished after each restart and the source of the vibrator and
     * WorkManager.
     */
    Context context;
    Activity activity;

    /**
     * Read for the four purchase flags and cached prices, written for premiumapp, appOpened and
     * the fetched prices.
     */
    SharedPreferences prefs;
    /**
     * Starts empty, so the "link" extra is added to the SplashScreen intent only once this holds
     * non-empty text.
     */
    String pendingLink = "";
    /**
     * Set to true when a premium page finishes loading; nothing in this class sets it back to
     * false.
     */
    public Boolean premiumPageShown = false;
    /**
     * One BillingPremiumChecker serves both the price fetches in injectIapValues and the purchase
     * handler.
     */
    BillingPremiumChecker priceManager;
    OnboardingPurchaseHandler loginHandler;

    /**
     * Replaced with a new list on each video-list link, so it holds only the most recent parse,
     * possibly partial if parsing failed midway.
     */
    ArrayList<VideoDetails> videos;

    public IapWebViewClient(Context context, Activity activity, SharedPreferences prefs, String pendingLink) {
        this.context = context;
        this.activity = activity;
        this.prefs = prefs;
        // priceManager must exist before loginHandler, because the handler is built with it.
        priceManager = new BillingPremiumChecker(context, activity);
        loginHandler = new OnboardingPurchaseHandler(priceManager, context, activity);

    }

    /**
     * Connected means there is an active network and it reports itself connected; both conditions
     * are needed.
     */
    private boolean isNetworkAvailable() {
        try {
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
        } catch (Exception e) {
            e.printStackTrace();
            // If the check itself fails, the device is treated as online, so links are not
            // blocked.
            return true;
        }
    }


    /**
     * Any exception from the vibrator service is printed and ignored, so a failed pulse never
     * interrupts link handling.
     */
    private void vibrate(int duration) {
        Log.d("vibratees", "here");
        try {


            // The pulse lasts the duration passed, on both paths; VibrationEffect needs API 26 (O).
            Vibrator vibrationManager = (Vibrator) activity.getSystemService(context.VIBRATOR_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (vibrationManager != null) {
                    vibrationManager.vibrate(VibrationEffect.createOneShot(duration, VibrationEffect.DEFAULT_AMPLITUDE));
                }
            } else {
                if (vibrationManager != null) {
                    vibrationManager.vibrate(duration);
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every path returns true, so the WebView never loads a URL by itself; each branch either
     * consumes the link or loads it explicitly with view.loadUrl.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        try {

            try {
                // The decoded form is only logged here; a decoding failure does not stop the
                // routing below, which tests the raw url.
                String decoded = URLDecoder.decode(url, StandardCharsets.UTF_8.name());
                Log.d("itcamehere", "Clicked url : " + decoded);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }


            // Links that leave the site prefix and the bundled asset files are blocked while
            // offline; site and asset links pass through without a network check.
            if (!url.contains("http://appsite.example/") && !url.contains("file:///android_asset/")) {

                // The Snackbar shows the notice and returning true keeps the page where it is.
                if (!isNetworkAvailable()) {
                    try {
                        Snackbar.make(view, "Please check your interner connection!", Snackbar.LENGTH_LONG).show();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return true;
                }

            }

            // After decoding, splitting on the learnVideos path marker leaves the text that
            // follows it in values[1], which is expected to be a JSON array of video objects.
            if (url.startsWith("http://appsite.example/learnVideos")) {
                String[] values = URLDecoder.decode(url, StandardCharsets.UTF_8.name()).split("appsite.example/learnVideos/");

                Log.d("aefawe", "values: " + values[1]);


                // A blank payload skips parsing but still consumes the link.
                if (values[1] != null && !values[1].trim().equals("")) {


                    try {

                        // These are declared outside the loop, so an object missing a key inherits
                        // the previous object's value; for example, if the first object has title
                        // "A" and the second has none, both get "A".
                        String id = "", title = "", high_thumbnail = "", low_thumbnail = "";
                        videos = new ArrayList<>();
                        ArrayList<String> tags = new ArrayList<>();


                        // Any JSON error ends the loop, keeping the videos added before it and
                        // logging the message.
                        JSONArray jsonArray = new JSONArray(values[1]);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            VideoDetails video = new VideoDetails();

                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            JSONArray tagArray = null;

                            if (jsonObject.has("id")) {
                                id = jsonObject.getString("id");
                            }
                            if (jsonObject.has("title")) {
                                title = jsonObject.getString("title");
                            }
                            if (jsonObject.has("high thumbnail")) {
                                high_thumbnail = jsonObject.getString("high thumbnail");
                            }

                            if (jsonObject.has("low thumbnail")) {
                                low_thumbnail = jsonObject.getString("low thumbnail");
                            }

                            if (jsonObject.has("tags")) {
                                tagArray = jsonObject.getJSONArray("tags");
                            }


                            // Keys map onto setters exactly as written here: title into
                            // setChannelName, "high thumbnail" into setDuration, "low thumbnail"
                            // into setPublishedDate.
                            video.setVideoId(id);
                            video.setChannelName(title);
                            video.setDuration(high_thumbnail);
                            video.setPublishedDate(low_thumbnail);

                            // Tags are added only when the object has a tags array; there is no
                            // carry-over from earlier objects as with the strings.
                            if (tagArray != null) {
                                video.addTags(tagArray);
                            }


                            videos.add(video);

                        }


                        Log.d("aefawe", "end");


                    } catch (Exception e) {
                        Log.d("aefawe", "error: " + e.getMessage());
                        e.printStackTrace();
                    }
                }


                // The parsed list is kept in the videos field; the page stays where it is.
                return true;

            }


            if (url.startsWith("http://appsite.example/changePref")) {
                try {

                    // The decoded payload after the changePref marker is only logged; the length
                    // check keeps an empty payload from throwing.
                    String[] values = URLDecoder.decode(url, StandardCharsets.UTF_8.name()).split("changePref/");

                    if (values.length > 1 && values[1] != null) {

                        String jsondata = values[1];

                        Log.d("itcamehere", "jsondata: " + jsondata);

                    }

                    Intent intent = new Intent(context, SplashScreen.class);
                    // NEW_TASK lets startActivity work from a non-Activity context, and CLEAR_TOP
                    // brings an existing SplashScreen to the top.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                    // Finishing the current activity removes it from the back stack once
                    // SplashScreen is started.
                    activity.finish();


                } catch (Exception e) {
                    e.printStackTrace();
                }


                return true;
            } else if (url.startsWith("http://appsite.example/premium")) {
                try {
                    // The purchase handler receives the fully decoded URL.
                    loginHandler.handleUrl(URLDecoder.decode(url, StandardCharsets.UTF_8.name()));
                    try {
                        Bundle bundle = new Bundle();
                        // The language comes from the preference file named after the package,
                        // default "en", which is read separately from the prefs field; an
                        // analytics failure does not undo the handled click.
                        bundle.putString("language", context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                        FirebaseAnalytics.getInstance(context).logEvent("onboardingPremiumClicked", bundle);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;

            } else if (url.startsWith("http://appsite.example/vibrate")) {
                try {
                    // A 100 ms pulse, for example on a button tap in the page.
                    vibrate(100);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return true;
            } else if (url.startsWith("http://appsite.example/onboarding")) {

                try {
                    String[] parts = URLDecoder.decode(url, StandardCharsets.UTF_8.name()).split("/");

                    // The checks take no action, so this branch only consumes the link.
                    if ((parts[3] != null && parts[3].trim().equals("onboarding")) || parts[3].trim().equals("changePref") || url.contains("skip")) {

                        if (parts[4] != null) {
                            if (!parts[4].trim().equals("")) {


                            }

                        }

                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                return true;
            } else if (url.startsWith("http://appsite.example/skip")) {

                try {
                    // Same segment split as the onboarding branch, with no effect; the skip
                    // handling that matters follows.
                    String[] parts = URLDecoder.decode(url, StandardCharsets.UTF_8.name()).split("/");

                    if ((parts[3] != null && parts[3].trim().equals("onboarding")) || parts[3].trim().equals("changePref") || url.contains("skip")) {

                        if (parts[4] != null) {
                            if (!parts[4].trim().equals("")) {


                            }
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }


                try {

                    try {

                        // The handler runs first so that the premium flag below reads the purchase
                        // flags as they stand when this call returns.
                        loginHandler.handleUrl(URLDecoder.decode(url, StandardCharsets.UTF_8.name()));

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    // premiumapp is true when any of the four purchase flags is set, each
                    // defaulting to false; for example, only monthlySubscribed true gives
                    // premiumapp true.
                    if (prefs.getBoolean("purchased", false) || prefs.getBoolean("monthlySubscribed", false) || prefs.getBoolean("sixMonthSubscribed", false) || prefs.getBoolean("ConsumablePremiumFullApp", false)) {
                        prefs.edit().putBoolean("premiumapp", true).apply();

                    } else {
                        prefs.edit().putBoolean("premiumapp", false).apply();

                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }


                try {

                    Log.d("itcamehere", "skip " + URLDecoder.decode(url, StandardCharsets.UTF_8.name()));

                    // appOpened is saved before the restart, so SplashScreen can read it when it
                    // starts.
                    prefs.edit().putBoolean("appOpened", true).apply();
                    Intent intent = new Intent(context, SplashScreen.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    try {

                        // Only a non-empty pendingLink is forwarded, under the extra key "link".
                        if (pendingLink != null && !pendingLink.isEmpty()) {
                            intent.putExtra("link", pendingLink);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    context.startActivity(intent);
                    // The activity finishes right after the start request; analytics is logged
                    // afterwards and cannot block the restart.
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
            } else {


                // Other site links all go to the purchase handler, then get the same premium-flag
                // update; only those whose decoded text contains "skip" also restart SplashScreen.
                if (url.startsWith("http://appsite.example/")) {

                    try {
                        loginHandler.handleUrl(URLDecoder.decode(url, StandardCharsets.UTF_8.name()));
                        Log.d("LOGINclicked::", "Clicked url : " + URLDecoder.decode(url, StandardCharsets.UTF_8.name()));

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        // An encoding failure stops here, before the premium flag is recomputed.
                        return true;
                    }
                    try {
                        if (prefs.getBoolean("purchased", false) || prefs.getBoolean("monthlySubscribed", false) || prefs.getBoolean("sixMonthSubscribed", false) || prefs.getBoolean("ConsumablePremiumFullApp", false)) {
                            prefs.edit().putBoolean("premiumapp", true).apply();

                        } else {
                            prefs.edit().putBoolean("premiumapp", false).apply();

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {

                        // The test uses the decoded URL, so an encoded "skip" still matches.
                        if (URLDecoder.decode(url, StandardCharsets.UTF_8.name()).contains("skip")) {

                            prefs.edit().putBoolean("appOpened", true).apply();
                            Intent intent = new Intent(context, SplashScreen.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                            try {

                                if (pendingLink != null && !pendingLink.isEmpty()) {
                                    intent.putExtra("link", pendingLink);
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
                        }


                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }


                    // Site links that do not contain "skip" end here and stay on the current page.
                    return true;
                }

                // Links outside the site prefix that contain "skip", such as asset file URLs,
                // restart SplashScreen without calling the purchase handler.
                if (url.contains("skip")) {


                    try {
                        String[] parts = URLDecoder.decode(url, StandardCharsets.UTF_8.name()).split("/");

                        if ((parts[3] != null && parts[3].trim().equals("onboarding")) || parts[3].trim().equals("changePref") || url.contains("skip")) {

                            if (parts[4] != null) {
                                if (!parts[4].trim().equals("")) {


                                }
                            }
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }


                    try {

                        if (prefs.getBoolean("purchased", false) || prefs.getBoolean("monthlySubscribed", false) || prefs.getBoolean("sixMonthSubscribed", false) || prefs.getBoolean("ConsumablePremiumFullApp", false)) {
                            prefs.edit().putBoolean("premiumapp", true).apply();

                        } else {
                            prefs.edit().putBoolean("premiumapp", false).apply();

                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    // Same restart sequence as the site skip branches: mark appOpened, forward
                    // pendingLink, start SplashScreen and finish.
                    prefs.edit().putBoolean("appOpened", true).apply();
                    Intent intent = new Intent(context, SplashScreen.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    try {

                        if (pendingLink != null && !pendingLink.isEmpty()) {
                            intent.putExtra("link", pendingLink);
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


                    return true;
                } else {
                    // Every remaining link is loaded into this same WebView, so external pages do
                    // not open in another app.
                    view.loadUrl(url);
                }
                return true;
            }


        } catch (Exception e) {
            e.printStackTrace();

        }


        // Reached only when the outer catch fired, so the link is consumed even after an error.
        return true;
    }

    // Pushes cached or freshly fetched in-app purchase prices into the page.
    void injectIapValues(final WebView view) {

        // Each price block has its own try, so a failure in one does not stop the others from
        // being injected.
        try {
            String lifeTimePrice = prefs.getString("lifetime", "");
            // A cached lifetime price of "0" is treated as missing and fetched again.
            if (!lifeTimePrice.isEmpty() && !lifeTimePrice.equals("0")) {


                view.loadUrl("javascript:setIAPValues('lifetime','" + lifeTimePrice + "')");

            } else {

                try {
                    // The product id comes from prefs, with a built-in default; the fetched price
                    // is injected as a quoted string, without splitting.
                    priceManager.fetchProductPrice(context, "lifetime", prefs.getString("lifeTime_premiumId", "rstream_premium__iap_ios4"), new BillingPremiumChecker.PriceCallback() {
                        @Override
                        public void onPriceReceived(final String price) {

                            try {
                                // Caching the price means later page loads take the cached branch
                                // and skip the fetch.
                                prefs.edit().putString("lifetime", price).apply();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                            // The callback can arrive off the UI thread, so view.post moves the
                            // JavaScript call onto the view's thread.
                            view.post(new Runnable() {
                                @Override
                                public void run() {

                                    view.loadUrl("javascript:setIAPValues('lifetime','" + price + "')");
                                }
                            });


                            Log.d("pricewhensending", "lifetime : " + price);


                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();

                }


            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {


            String monthlyPrice = prefs.getString("monthly", "");

            if (!monthlyPrice.isEmpty()) {
                // The cached value holds two fields joined by "b;b"; the second is placed
                // unquoted, so it reaches JavaScript as a literal. For example, "$4.99b;b7" gives
                // setIAPValues('monthly','$4.99',7).
                final String[] parts = monthlyPrice.split("b;b");
                view.loadUrl("javascript:setIAPValues('monthly','" + parts[0] + "'," + parts[1] + ")");
            } else {


                try {
                    priceManager.fetchProductPrice(context, "monthly", prefs.getString("monthly_premiumId", "monthly_premium_ios4"), new BillingPremiumChecker.PriceCallback() {
                        @Override
                        public void onPriceReceived(final String price) {

                            try {
                                // The fetched text is split on "c;c" and only its first part is
                                // cached and used; for example, "$4.99b;b7c;cP1M" caches
                                // "$4.99b;b7".
                                final String[] parts = price.split("c;c");

                                try {
                                    if ((parts[0] != null)) {
                                        prefs.edit().putString("monthly", parts[0]).apply();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                view.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The cached part is split again on "b;b" to get the
                                        // displayed price and the unquoted second argument, as in
                                        // the cached branch.
                                        if ((parts[0] != null)) {
                                            String[] parts1 = parts[0].split("b;b");

                                            view.loadUrl("javascript:setIAPValues('monthly','" + parts1[0] + "'," + parts1[1] + ")");
                                        }


                                    }
                                });


                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();

                }


            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {


            String sixMonthPrice = prefs.getString("6month", "");

            // Same two-field "b;b" format and unquoted second argument as the monthly price.
            if (!sixMonthPrice.isEmpty()) {
                final String[] parts = sixMonthPrice.split("b;b");

                view.loadUrl("javascript:setIAPValues('6month','" + parts[0] + "'," + parts[1] + ")");
            } else {


                try {
                    priceManager.fetchProductPrice(context, "6month", prefs.getString("six_month_premiumId", "6month_premium_ios4"), new BillingPremiumChecker.PriceCallback() {
                        @Override
                        public void onPriceReceived(final String given_price) {

                            // Only the part before "c;c" is cached and injected.
                            final String[] parts = given_price.split("c;c");

                            try {
                                if ((parts[0] != null)) {
                                    prefs.edit().putString("6month", parts[0]).apply();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            view.post(new Runnable() {
                                @Override
                                public void run() {
                                    if ((parts[0] != null)) {
                                        String[] parts1 = parts[0].split("b;b");

                                        view.loadUrl("javascript:setIAPValues('6month','" + parts1[0] + "'," + parts1[1] + ")");
                                    }


                                }
                            });


                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();

                }


            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            // The period and trial values are injected only if already cached; nothing here
            // fetches them.
            String monthlyPeriod = prefs.getString("monthly_period", "");

            if (!monthlyPeriod.isEmpty()) {
                view.loadUrl("javascript:setIAPValues('monthly_period','" + monthlyPeriod + "')");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            String sixMonthPeriod = prefs.getString("6month_period", "");

            if (!sixMonthPeriod.isEmpty()) {
                view.loadUrl("javascript:setIAPValues('6month_period','" + sixMonthPeriod + "')");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            String trial6monthPeriod = prefs.getString("6month_trial", "");

            if (!trial6monthPeriod.isEmpty()) {
                view.loadUrl("javascript:setIAPValues('6month_trial','" + trial6monthPeriod + "')");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * The super call runs first; the injection then happens once the page's scripts, including
     * setIAPValues, are loaded.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        try {


            // Either the slide6 fragment or premium.html marks the premium page; other pages get
            // no prices.
            if (url.contains("#slide6") || url.contains("premium.html")) {

                try {
                    // Pending work tagged "notEnterLastPage" is cancelled once the premium page is
                    // reached.
                    WorkManager.getInstance(activity).cancelAllWorkByTag("notEnterLastPage");

                } catch (Exception e) {
                    e.printStackTrace();
                }


                injectIapValues(view);
                // Set after the injection calls are issued, even if the asynchronous price fetches
                // have not finished yet.
                premiumPageShown = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


}
