/*
 * Intercepts navigation in an embedded web app and turns specially shaped URLs into native
 * actions: starting screens, toggling favourites, pushing data back into the page as JavaScript,
 * changing orientation and showing dialogs. shouldOverrideUrlLoading is the single entry point. It
 * records each URL, then runs a long ordered chain of substring tests, and the first branch that
 * matches handles the URL and returns true so the WebView never loads it. Favourites live in
 * appData.adManager, keyed by upper-cased title, and are copied into SharedPreferences as JSON;
 * status changes go back to the page through runJavascript. When nothing matches and the device is
 * offline while offline use is not allowed, a retry dialog is shown, and its retry button reloads
 * currentUrl.
 */
package analytics;

import static android.content.Context.MODE_PRIVATE;
import static android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP;
import static android.content.Intent.FLAG_ACTIVITY_NEW_TASK;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.exercise_activity.ExerciseFinishActivity;
import com.ixnonor.crafts.fragment.community.CommunityActivity;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;
import com.ixnonor.crafts.others.VideoDetails;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Random;

import jump.rope.training.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.home2.ExitShortsDialog;

import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.review.ReviewInfo;

/**
 * One handler serves one WebView. The retry dialog, the favourite updates and the JavaScript
 * injection all act on the webView and currentUrl fields held here.
 */
public class WebViewHandler extends WebViewClient {
    /**
     * The activity is used for review flows, external links and sharing. Several branches instead
     * cast context to SecondMainActivity or ComponentActivity, so those branches only work when
     * context is such an activity; otherwise the ClassCastException is caught and printed.
     */
    Activity activity;
    Context context;

    /**
     * Holds the last URL passed through shouldOverrideUrlLoading, or the constructor value before
     * any navigation; the retry button reloads it.
     */
    String currentUrl;
    WebView webView;
    ProgressWheel progressWheel;

    /**
     * When true, the connectivity checks are bypassed and pages load even without a network.
     */
    boolean allowOffline;
    /**
     * Supplies the favourites store (adManager) and the language string used in event tracking.
     */
    AppConfig appData;

    /**
     * Static, so one flag is shared by every handler instance. This class only ever sets it to
     * true, when a URL containing the player page path is seen.
     */
    static boolean isPlayerOpened;

    /**
     * Both a Context and an Activity are kept because different branches use each one; the player
     * flag is raised here as well as on every later navigation.
     */
    public WebViewHandler(Context ctx,Activity activity, String currentUrl, WebView webView, ProgressWheel progressWheel,  boolean allowOffline,AppConfig appData){
        this.context = ctx;
        this.activity = activity;
        this.currentUrl = currentUrl;
        try {
            // The null test keeps contains from being called on a missing URL.
            if (currentUrl != null && currentUrl.contains("player/play.html"))
                isPlayerOpened = true;
        }
        catch (Exception e){
            e.printStackTrace();
        }
        this.webView = webView;
        this.progressWheel = progressWheel;
        this.allowOffline = allowOffline;
        this.appData=appData;
    }

    /**
     * Static entry used from inside the anonymous retry listener to build a fresh dialog for this
     * handler through WebViewHandler.this.
     */
    static AlertDialog noConnectionDialog(WebViewHandler webViewHandler, String msg) {
        return webViewHandler.buildConnectionDialog(msg);
    }

    /**
     * Runs when the in-app review request from the first favourite completes. Only a successful
     * task has a ReviewInfo to launch with; on failure nothing happens and nothing is reported.
     */
    private void handleLoginTask(ReviewManager mSyncClient, Task<ReviewInfo> task) {
        if (task.isSuccessful()) {
            ReviewInfo result = task.getResult();
            mSyncClient.launchReviewFlow(activity, result).addOnCompleteListener(syncTask -> {});
        }
    }

    /**
     * Runs when the review request triggered by the fifth counted favourite toggle completes; the
     * completion of the launched flow is ignored.
     */
    private void handleSyncTask(ReviewManager mSyncClient, Task<ReviewInfo> task) {
        if (task.isSuccessful()) {
            ReviewInfo result = task.getResult();
            mSyncClient.launchReviewFlow(activity, result).addOnCompleteListener(syncTask -> {});
        }
    }

    /**
     * The parameter becomes the dialog's message, while the title is always the no-connection
     * string. Because the dialog is not cancelable, the user must choose retry or cancel.
     */
    private AlertDialog buildConnectionDialog(String title) {
        return
                new AlertDialog.Builder(context)
                        .setCancelable(false)
                        .setTitle(context.getString(R.string.no_connection))
                        .setMessage(title)
                        .setPositiveButton(context.getString(R.string.retry),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            // Retry succeeds when connectivity returns or offline
                                            // use is allowed. The WebView hidden by the offline
                                            // path is made visible again and the last recorded URL
                                            // is reloaded. Otherwise a new dialog is built,
                                            // because the one whose button was tapped has already
                                            // been dismissed.
                                            if (AppConfig.checkConnectivity(context,true) || allowOffline) {
                                                webView.setVisibility(View.VISIBLE);
                                                webView.loadUrl(currentUrl);
                                            } else {
                                                WebViewHandler.noConnectionDialog(WebViewHandler.this, context.getString(R.string.no_internet)).show();
                                            }
                                        }
                                        catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    }
                                }).setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel acts like a back press. This needs context to be a
                                // ComponentActivity; any other context throws a
                                // ClassCastException, which is caught and printed.
                                try {
                                    ((androidx.activity.ComponentActivity) context).getOnBackPressedDispatcher().onBackPressed();
                                }
                                catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        }).create();
    }
    /**
     * The title (code) is the lookup key after upper-casing, while the id (pa) is what the page
     * receives. For example, title "Easy Knot" and id "abc" look up "EASY KNOT"; if it is stored,
     * the page gets setFavStatus("abc",true). JSONObject.quote wraps the id in quotes and escapes
     * it, so it forms a valid JavaScript string literal.
     */
    public void checkFavourite(String code,String pa){
        Log.d("checkFavs","code : "+pa);
        try {
            if (!appData.adManager.contains(code.toUpperCase())) {
                runJavascript("setFavStatus("+JSONObject.quote(pa)+",false)");
                Log.d("checkFavs","setFavStatus('"+pa+"',false)");
            }
            else {
                runJavascript("setFavStatus("+JSONObject.quote(pa)+",true)");
                Log.d("checkFavs","setFavStatus('"+pa+"',true)");
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Serializes the whole current favourites list with Gson and overwrites the "favslist" entry.
     * apply writes to disk in the background, so callers are not blocked.
     */
    public void saveFavourites(ArrayList<VideoDetails> favList){
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE).edit();
            String savedList = new Gson().toJson(favList);
            editor.putString("favslist", savedList);
            editor.apply();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Builds the favourite record with the id in the video-id field, the title in the channel-name
     * field and the thumbnail in the published-date field. The channel-name field then serves as
     * the store key below.
     */
    public void toggleFavourite(String code,String title,String thumbnail){
        try {
            VideoDetails favorite = new VideoDetails();
            favorite.setVideoId(code);
            favorite.setChannelName(title);
            favorite.setPublishedDate(thumbnail);

            SharedPreferences pref = context.getSharedPreferences(context.getPackageName(),MODE_PRIVATE);
            try {
                // firstfav is still false only until the first successful toggle sets it, so the
                // review request is made on the first favourite, alongside the normal add.
                if (!pref.getBoolean("firstfav", false)) {
                    ReviewManager mSyncClient = ReviewManagerFactory.create(context);
                    mSyncClient.requestReviewFlow().addOnCompleteListener(syncTask -> handleLoginTask(mSyncClient, syncTask));
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }

            // Non-premium users get the premium prompt instead of a second favourite
            if (!AppConfig.premium && pref.getBoolean("firstfav", false)
                    && AppConfig.monthlyPrice!=null && !AppConfig.monthlyPrice.isEmpty() && !AppConfig.monthlyPrice.equals("0")) {
                // This path needs a non-premium user, firstfav already set and a monthly price
                // other than empty or "0". The very first toggle therefore always adds normally,
                // and the second toggle by a free user reaches the premium prompt instead.
                try {
                    new Random().nextInt(3);
                    ((SecondMainActivity) context).showPremiumDialog();
                    // Records where the premium purchase attempt came from, so the premium screen
                    // can attribute it to favourites.
                    SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("PremiumBuyFrom", "PremiumBuyFromFav").apply();
                    try {
                        Bundle bundle = new Bundle();
                        bundle.putString("language", context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                        FirebaseAnalytics.getInstance(context).logEvent("favouriteSecondClickBlocked", bundle);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // Nothing was added, so the page's favourite marker for this id is set back to
                    // off.
                    runJavascript("setFavStatus(" + JSONObject.quote(code) + ",false)");
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
            else {
                try {
                    // Setting the flag before the toggle means every later toggle by a qualifying
                    // non-premium user takes the premium branch above.
                    pref.edit().putBoolean("firstfav", true).apply();
                    // Works as a toggle on the upper-cased title. An absent title is added and a
                    // present one removed; either way the full list is saved again and the page is
                    // told the new state for this id.
                    if (!appData.adManager.contains(favorite.getChannelName().toUpperCase())) {
                        appData.adManager.add(favorite.getChannelName().toUpperCase(), favorite);
                        Snackbar.make(webView, "Video added to your favourites", Snackbar.LENGTH_SHORT).show();
                        saveFavourites(appData.adManager.getFavorites());
                        runJavascript("setFavStatus(" + JSONObject.quote(code) + ",true)");
                    } else {
                        appData.adManager.remove(favorite.getChannelName().toUpperCase(), favorite);
                        Snackbar.make(webView, "Video removed from your favourites", Snackbar.LENGTH_SHORT).show();
                        saveFavourites(appData.adManager.getFavorites());
                        runJavascript("setFavStatus(" + JSONObject.quote(code) + ",false)");
                    }
                    try {
                        // videoWatchCount goes up by one per toggle until it reaches 10 and then
                        // stays there. SharedPreferences.apply updates the in-memory value at
                        // once, so the re-read below already sees the new count. Counting 0,1,…,9,
                        // the value 5 is therefore hit only once through this path.
                        if (activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).getInt("videoWatchCount", 0) < 10) {
                            activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).edit().putInt("videoWatchCount", activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).getInt("videoWatchCount", 0) + 1).apply();
                            // Start the sync flow once the counter reaches 5
                            if (activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).getInt("videoWatchCount", 0) == 5) {
                                ReviewManager mSyncClient = ReviewManagerFactory.create(context);
                                mSyncClient.requestReviewFlow().addOnCompleteListener(syncTask -> handleSyncTask(mSyncClient, syncTask));
                            }
                        }
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
            // If building or toggling the favourite threw before its inner handlers caught it, the
            // click analytics event below is skipped.
            return;
        }
        // Logged after either branch, so premium-blocked toggles are also counted as favourite
        // clicks, tagged with the stored language (default "en").
        try {
            Bundle bundle = new Bundle();
            bundle.putString("language", context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
            FirebaseAnalytics.getInstance(context).logEvent("favouriteClick", bundle);

        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Posts to the WebView's message queue, so this can be called from any thread while evaluation
     * happens on the view's thread. The script must be a complete expression; callers quote string
     * arguments themselves. The evaluation result is discarded because the callback is null.
     */
    public void runJavascript(String script){
        try{
            webView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.d("webview","webview js insertedjavascript:"+script);
                        webView.evaluateJavascript("javascript:"+script, null);
                    }
                    catch (Exception e){
                        Log.d("fewafew","webview error:"+e.getMessage());
                        e.printStackTrace();
                    }
                }
            });

        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Hides the loading indicator once any page finishes, including pages reloaded from the
        // retry dialog.
        super.onPageFinished(view, url);
        try {
            progressWheel.setVisibility(View.INVISIBLE);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returning true consumes the URL and returning false lets the WebView load it. Branches are
     * tested in order, and the first match wins. If the first try block throws, control still
     * falls through to the second block and then to the connectivity check.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        // The URL is recorded before any branch runs, so even an intercepted command URL becomes
        // the page that the retry dialog reloads.
        currentUrl = url;
        try {
            if (currentUrl != null && currentUrl.contains("player/play.html"))
                isPlayerOpened = true;
        }
        catch (Exception e){
            e.printStackTrace();
        }
        try {
            // Search and voice-search commands from the recognized hosts are only tracked, then
            // swallowed, so the page never navigates to them. URLs containing /openurl/ are
            // excluded from this check.
            if (url!=null && (url.contains("recipes.example") || url.contains("webapp.example") || url.contains("recipelink://main")) && !url.contains("menu.recipes.example") && !url.contains("/openurl/")) {
                if (url.contains("/activatesearch") || url.contains("/activateVoiceSearch")) {
                    if (url.contains("/activateVoiceSearch")) {
                        try {
                            AppConfig.trackEvent("Voice assistant", " open deeplink- " + url, "Language- " + appData.language + " Country- " + AppConfig.simCountry, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return true;
                    }
                    try {
                        AppConfig.trackEvent("Voice assistant", " open deeplink- " + url, "Language- " + appData.language + " Country- " + AppConfig.simCountry, true);
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            }
            // CLEAR_TOP removes any screens stacked above an existing finish screen. NEW_TASK lets
            // startActivity work even when context is not an activity.
            if(url!=null && (url.contains("recipes.example") || url.contains("webapp.example") || url.contains("recipelink://main") || url.contains("links.example")) && !url.contains("menu.recipes.example") && url.contains("/lessonCompleted")){
                try {
                    Intent intent = new Intent(context, ExerciseFinishActivity.class);
                    intent.setFlags(FLAG_ACTIVITY_CLEAR_TOP | FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
                catch (Exception e ){
                    e.printStackTrace();
                }
                return true;
            }
            // Workout completion leads to the same finish screen with the same flags as lesson
            // completion.
            if(url!=null && (url.contains("recipes.example") || url.contains("webapp.example") || url.contains("recipelink://main") || url.contains("links.example")) && !url.contains("menu.recipes.example") && url.contains("/workoutCompleted")){
                try {
                    Intent intent = new Intent(context, ExerciseFinishActivity.class);
                    intent.setFlags(FLAG_ACTIVITY_CLEAR_TOP | FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);

                }
                catch (Exception e ){
                    e.printStackTrace();
                }
                return true;
            }
            // The text after the first "babyLedDetails/" (up to any second occurrence) is stored
            // raw, without URL decoding. It stays in preferences until a later /loadItems request
            // sends it back to the page, so this call must come first. If the marker has nothing
            // after it, nothing is stored or started.
            if(url!=null && (url.contains("recipes.example") || url.contains("webapp.example") || url.contains("recipelink://main") || url.contains("links.example")) && !url.contains("menu.recipes.example") && url.contains("/babyLedDetails/")){
                try {
                    String[] parts = url.split("babyLedDetails/");
                    if (parts.length > 1) {
                        context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE).edit().putString("babyLedDetailsList", parts[1]).apply();
                        Intent intent = new Intent(context, SecondMainActivity.class);
                        intent.putExtra("babyLedDetails",true);
                        context.startActivity(intent);
                    }
                }
                catch (Exception e ){
                    e.printStackTrace();
                }
                return true;
            }
            // Sends the list saved by the babyLedDetails branch into the page as a quoted string
            // argument; if nothing was saved, the page receives an empty string.
            if(url!=null && (url.contains("recipes.example") || url.contains("webapp.example") || url.contains("recipelink://main") || url.contains("links.example")) && !url.contains("menu.recipes.example") && url.contains("/loadItems")){
                try {
                    String list = context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE).getString("babyLedDetailsList","");

                    Log.d("loadItemse",webView.getOriginalUrl());
                    Log.d("loadItemse",webView.getUrl());
                    Log.d("loadItemse",list);
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Log.d("webview", "webview top javascript:loadItems('" + list + "')");
                                webView.evaluateJavascript("javascript:loadItems(" + JSONObject.quote(list) + ")", null);
                                Log.d("webview", "webview bottom javascript:loadItems('" + list + "')");
                            }
                            catch (Exception e){
                                Log.d("fewafew","webview error:"+e.getMessage());
                                e.printStackTrace();
                            }
                        }
                    });
                }
                catch (Exception e ){
                    Log.d("fewafew","webview new error:"+e.getMessage());
                    e.printStackTrace();
                }
                return true;
            }
            // The whole URL is decoded before splitting, so the recipe code reaches the next
            // screen unescaped. For example, ".../openRecipe/Banana%20Pancakes" yields "Banana
            // Pancakes".
            if(url!=null && (url.contains("recipes.example") || url.contains("webapp.example") || url.contains("recipelink://main") || url.contains("links.example")) && !url.contains("menu.recipes.example") && url.contains("/openRecipe/")){
                try {
                    String[] parts = URLDecoder.decode(url, StandardCharsets.UTF_8.name()).split("openRecipe/");
                    if (parts.length > 1) {
                        Intent intent = new Intent(context, OnBoardingMainActivity.class);
                        intent.putExtra("fromBabyLedRecipe",true);
                        intent.putExtra("ItemPremium",false);
                        intent.putExtra("recipe_code",parts[1]);
                        context.startActivity(intent);
                    }
                }
                catch (Exception e ){
                    e.printStackTrace();
                }
                return true;
            }
            // Any matching URL containing "/premium" that no earlier branch claimed opens the
            // premium screen; the earlier branches take priority because they are tested first.
            if(url!=null && (url.contains("recipes.example") || url.contains("webapp.example") || url.contains("recipelink://main") || url.contains("links.example")) && !url.contains("menu.recipes.example") && url.contains("/premium")){
                try {
                    Log.d("premiumclick","top");
                    PremiumLauncher.openPremium(context);
                }
                catch (Exception e ){
                    e.printStackTrace();
                }
                return true;
            }


            // Here the URL is split first and only the tail is decoded, so an encoded
            // "videoCategory/" inside the tail would not split the URL.
            if(url!=null && (url.contains("recipes.example") || url.contains("webapp.example") || url.contains("recipelink://main") || url.contains("links.example")) && !url.contains("menu.recipes.example") && url.contains("/videoCategory/")){
                try {
                    String[] parts = url.split("videoCategory/");
                    if (parts.length > 1) {
                        Intent intent = new Intent(context, SecondMainActivity.class);
                        intent.putExtra("playerBabyLedfragment", true);
                        intent.putExtra("category",URLDecoder.decode(parts[1], StandardCharsets.UTF_8.name()));
                        context.startActivity(intent);
                    }

                }
                catch (Exception e ){
                    e.printStackTrace();
                }
                return true;
            }
            // Decoding happens before splitting, so an encoded link in the tail becomes a plain
            // address that the reader screen receives as its article source.
            if(url!=null && (url.contains("recipes.example") || url.contains("webapp.example") || url.contains("recipelink://main") || url.contains("links.example")) && !url.contains("menu.recipes.example") && url.contains("/showArticleUrl/")){
                try {
                    String[] parts = URLDecoder.decode(url, StandardCharsets.UTF_8.name()).split("showArticleUrl/");
                    if (parts.length > 1) {
                        Intent intent = new Intent(context, SecondMainActivity.class);
                        intent.putExtra("readerfragment", true);
                        intent.putExtra("articlereader",parts[1]);
                        context.startActivity(intent);
                    }

                }
                catch (Exception e ){
                    e.printStackTrace();
                }
                return true;
            }

            if(url!=null && (url.contains("recipes.example") || url.contains("webapp.example") || url.contains("recipelink://main") || url.contains("links.example")) && !url.contains("menu.recipes.example") && url.contains("/openCommunity")){
                try {

                    Intent intent = new Intent(context, CommunityActivity.class);
                    context.startActivity(intent);

                }
                catch (Exception e ){
                    e.printStackTrace();
                }
                return true;
            }

            // Consumed so the page does not navigate away; the text after "playerStatus/" is read
            // inside its own try block, and only its parse failure is logged.
            if(url!=null && (url.contains("recipes.example") || url.contains("webapp.example") || url.contains("recipelink://main") || url.contains("links.example")) && !url.contains("menu.recipes.example") && url.contains("/playerStatus")){
                try {
                    Log.d("playerStatus","url: "+url);
                    try {
                        String status = url.split("playerStatus/")[1];
                    }
                    catch (Exception e ){
                        Log.d("workoutcomplete","error: "+e.getMessage());
                        e.printStackTrace();
                    }


                }
                catch (Exception e ){
                    e.printStackTrace();
                }
                return true;
            }

            if(url!=null && (url.contains("recipes.example") || url.contains("webapp.example") || url.contains("recipelink://main") || url.contains("links.example")) && !url.contains("menu.recipes.example") && url.contains("/hideBottomBar")){
                try {
                    Log.d("playerStatus","url: "+url);
                }
                catch (Exception e ){
                    e.printStackTrace();
                }
                return true;
            }
            // Page-driven back navigation goes through the activity's back dispatcher, which needs
            // context to be a ComponentActivity.
            if(url!=null && (url.contains("recipes.example") || url.contains("webapp.example") || url.contains("recipelink://main") || url.contains("links.example")) && !url.contains("menu.recipes.example") && url.contains("/goback")){
                try {
                    Log.d("playerStatus","url: "+url);
                    ((androidx.activity.ComponentActivity) context).getOnBackPressedDispatcher().onBackPressed();
                }
                catch (Exception e ){
                    e.printStackTrace();
                }
                return true;
            }
            // Orientation commands need context to be SecondMainActivity. With any other context
            // the cast fails, the exception is caught, and the URL is still consumed.
            if(url!=null && (url.contains("recipes.example") || url.contains("webapp.example") || url.contains("recipelink://main") || url.contains("links.example")) && !url.contains("menu.recipes.example") && url.contains("/startFullscreen")){
                try {
                    ((SecondMainActivity)context).setRequestedOrientation(SCREEN_ORIENTATION_LANDSCAPE);
                }
                catch (Exception e ){
                    e.printStackTrace();
                }
                return true;
            }
            if(url!=null && (url.contains("recipes.example") || url.contains("webapp.example") || url.contains("recipelink://main") || url.contains("links.example")) && !url.contains("menu.recipes.example") && url.contains("/stopFullscreen")){
                try {
                    ((SecondMainActivity)context).setRequestedOrientation(SCREEN_ORIENTATION_PORTRAIT);
                }
                catch (Exception e ){
                    e.printStackTrace();
                }
                return true;
            }
            // This branch applies to any host: video-site links and external-open commands leave
            // the app through an ACTION_VIEW intent.
            if(url != null && (url.contains("youtube.com") || url.contains("openurlexternally/"))){
                try {
                        // For the command form, the shared pattern splits off the target address,
                        // and only the part after the first match is opened. If the pattern does
                        // not match, the URL is consumed without opening anything.
                        if (url.contains("webapp.exampleopenurlexternally/")) {
                            String splits[] = UrlPatterns.openUrlExternallyPattern.split(url);
                            if (splits.length > 1) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(splits[1]));
                                intent.setFlags(FLAG_ACTIVITY_NEW_TASK);
                                activity.startActivity(intent);
                            }
                        } else {
                            // Other matching links, such as plain video-site pages, are handed
                            // whole to whichever app handles them.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            intent.setFlags(FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(intent);
                        }
                }
                catch (Exception e){
                    e.printStackTrace();
                }
                return true;
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        // The second group handles favourites, shorts, sharing and list payloads. All of these
        // carry URL-encoded JSON after a marker segment.
        try {
            // The payload is a JSON object. When it has a lessonTitle, its id and title are stored
            // as the current video. The page then learns whether the title is a favourite, except
            // in apps whose package name is one of the four listed.
            if(url!=null && (url.contains("recipes.example") || url.contains("webapp.example") || url.contains("recipelink://main")) && !url.contains("menu.recipes.example") && url.contains("/checkVideoFav/")){
                try {
                    String params = url.split("checkVideoFav/")[1];
                    JSONObject favourite = new JSONObject(URLDecoder.decode(params, "UTF-8"));
                    Log.d("checkFavs", URLDecoder.decode(params, "UTF-8").toString());
                    try{
                        if (favourite.has("lessonTitle")) {
                            context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putString("currentVideoId", favourite.getString("id")).apply();
                            context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putString("currentVideoTitle", favourite.getString("title")).apply();
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    String code = "";
                    String pa = "";

                    try {
                        code = favourite.getString("title");
                        pa = favourite.getString("id");
                        if (!context.getPackageName().equals("academy.learn.piano") && !context.getPackageName().equals("learn.crafts.diy.arts") && !context.getPackageName().equals("meditate.sleep.relax.app") && !context.getPackageName().equals("animedrawing.tutorial.stepbystep")) {
                            checkFavourite(code, pa);
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }

                }
                catch (Exception e ){
                    e.printStackTrace();
                }
                return true;
            }
            // The payload must carry id and "high thumbnail"; if either is missing, getString
            // throws and the toggle is skipped. A missing title only leaves an empty title, which
            // then becomes the store key.
            if(url!=null && (url.contains("recipes.example") || url.contains("webapp.example") || url.contains("recipelink://main") || url.contains("links.example")) && !url.contains("menu.recipes.example") && url.contains("/toggleVideoFav/")){
                try {
                    Log.d("checkFavs",URLDecoder.decode(url, StandardCharsets.UTF_8.name()));
                    String params = url.split("toggleVideoFav/")[1];
                    JSONObject favourite = new JSONObject(URLDecoder.decode(params, "UTF-8"));
                    String code = "";
                    try {
                        code = favourite.getString("title");
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                    toggleFavourite(favourite.getString("id"),code,favourite.getString("high thumbnail"));
                }
                catch (Exception e ){
                    e.printStackTrace();
                }
                return true;
            }
            // Shorts get a composite id: id "x1" with category "Paper" becomes
            // "x1_shortsVideo_Paper", and with no category it becomes "x1_shortsVideo_". The store
            // key is still the title; the composite id goes into the record and into the page
            // update.
            if(url!=null && (url.contains("recipes.example") || url.contains("webapp.example") || url.contains("recipelink://main") || url.contains("links.example")) && !url.contains("menu.recipes.example") && url.contains("/toggleShortsFav/")){
                try {
                    Log.d("checkFavs",URLDecoder.decode(url, StandardCharsets.UTF_8.name()));
                    String params = url.split("toggleShortsFav/")[1];
                    JSONObject favourite = new JSONObject(URLDecoder.decode(params, "UTF-8"));
                    String code = "";
                    try {
                        code = favourite.getString("title");
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                    String cat = "";
                    if(favourite.has("category")){
                        cat = favourite.getString("category");
                    }
                    toggleFavourite(favourite.getString("id")+"_shortsVideo_"+cat,code,favourite.getString("high thumbnail"));
                }
                catch (Exception e ){
                    e.printStackTrace();
                }
                return true;
            }
            if(url!=null && (url.contains("recipes.example") || url.contains("webapp.example") || url.contains("recipelink://main") || url.contains("links.example")) && !url.contains("menu.recipes.example") && url.contains("/exitShorts")){
                try {
                    Log.d("premiumclick","exitShorts");
                    // create is called before show, so the dialog's content is set up before it
                    // appears.
                    Dialog dialog = new ExitShortsDialog(context,activity);
                    dialog.create();
                    dialog.show();
                }
                catch (Exception e ){
                    e.printStackTrace();
                }
                return true;
            }
            if(url!=null && (url.contains("recipes.example") || url.contains("webapp.example") || url.contains("recipelink://main") || url.contains("links.example")) && !url.contains("menu.recipes.example") && url.contains("/loadCategoryImage/")){
                try {
                    // The stored value is spliced in unquoted, so it must be a valid JavaScript
                    // expression such as JSON text. With nothing stored, the call becomes
                    // loadCategoryImage() with no argument.
                    runJavascript("loadCategoryImage("+context.getSharedPreferences(context.getPackageName(),MODE_PRIVATE).getString("shortsCategoryData","")+")");
                }
                catch (Exception e ){
                    e.printStackTrace();
                }
                return true;
            }
            if(url!=null && (url.contains("recipes.example") || url.contains("webapp.example") || url.contains("recipelink://main") || url.contains("links.example")) && !url.contains("menu.recipes.example") && url.contains("/shareAction")){
                try {
                    // Opens the system chooser with a plain-text message containing the store
                    // listing address built from the app's package name.
                    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Enjoy this awesome app");
                    String shareMessage = "https://play.google.com/store/apps/details?id="+activity.getPackageName();
                    intent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                    activity.startActivity(Intent.createChooser(intent, "Enjoy this awesome app"));
                }
                catch (Exception e ){
                    e.printStackTrace();
                }
                return true;
            }
            // The payload is a JSON array, and a category screen is started once per element that
            // has a name. An element without a name is skipped, and the remaining elements are
            // still processed.
            if(url!=null && (url.contains("recipes.example") || url.contains("webapp.example") || url.contains("recipelink://main") || url.contains("links.example")) && !url.contains("menu.recipes.example") && url.contains("/categoryFromSearch/")){
                try {
                    String params = url.split("categoryFromSearch/")[1];
                    JSONArray array = new JSONArray(URLDecoder.decode(params, "UTF-8"));
                    for(int i=0; i<array.length();i++){
                        JSONObject videoData = array.getJSONObject(i);
                        try {
                            String name = videoData.getString("name");
                            String cat_img = "";
                            try{
                                cat_img = videoData.getString("img");
                            }
                            catch(JSONException e){
                                e.printStackTrace();
                            }

                            Intent intent = new Intent(context, SecondMainActivity.class);
                            intent.putExtra("playercategoryfragment", true);
                            intent.putExtra("category",name);
                            context.startActivity(intent);

                        }
                        catch (Exception e){e.printStackTrace();}
                    }
                }
                catch (Exception e ){
                    e.printStackTrace();
                }
                return true;
            }
            // Each element must have id, channelname, title and "medium thumbnail". A single try
            // wraps the whole loop, so the first bad element stops it: if the third element lacks
            // a title, only the first two player screens are started.
            if(url!=null && (url.contains("recipes.example") || url.contains("webapp.example") || url.contains("recipelink://main") || url.contains("links.example")) && !url.contains("menu.recipes.example") && url.contains("/learnVideos/")){
                try {
                    String params = url.split("learnVideos/")[1];
                    JSONArray array = new JSONArray(URLDecoder.decode(params, "UTF-8"));
                    try{
                    for(int i=0; i<array.length();i++){
                        JSONObject videoData = array.getJSONObject(i);
                        String code = videoData.getString("id");
                        String chname = videoData.getString("channelname");
                        String title = videoData.getString("title");
                        String img = videoData.getString("medium thumbnail");

                        Intent intent = new Intent(context, SecondMainActivity.class);
                        intent.putExtra("playerfragment", true);
                        intent.putExtra("code",code);
                        intent.putExtra("title",title);
                        intent.putExtra("channel",chname);
                        context.startActivity(intent);

                    }
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }
                catch (Exception e ){
                    e.printStackTrace();
                }
                return true;
            }
            // The story code is appended to the reader page query without decoding or escaping.
            if(url!=null && (url.contains("recipes.example") || url.contains("webapp.example") || url.contains("recipelink://main") || url.contains("links.example")) && !url.contains("menu.recipes.example") && url.contains("/viewStory/")){
                try {
                    String code = url.split("viewStory/")[1];

                    Intent intent = new Intent(context, SecondMainActivity.class);
                    intent.putExtra("readerfragment", true);
                    intent.putExtra("articlereader", "https://stories.example/play/readingRoom.html?id="+code);
                    context.startActivity(intent);

                }
                catch (Exception e ){
                    e.printStackTrace();
                }
                return true;
            }
            // Fallback for any remaining recognized-host URL without /openurl/:
            // SecondMainActivity's deep-link handler takes it, which needs context to be that
            // activity.
            if(url!=null && (url.contains("recipes.example") || url.contains("webapp.example") || url.contains("recipelink://main")) && !url.contains("menu.recipes.example") && !url.contains("/openurl/")) {
                if (context != null) {
                    ((SecondMainActivity) context).handleDeepLink(url, "", context);
                    return true;
                }
            }
        }catch (Exception e){e.printStackTrace();}

        // Reached only by URLs that no branch consumed, or whose outer block threw. Offline
        // without offline permission, the load is blocked, the spinner and the WebView are hidden,
        // and the retry dialog restores the view later.
        if (!AppConfig.checkConnectivity(context, true) && !allowOffline){
            progressWheel.setVisibility(View.INVISIBLE);
            buildConnectionDialog(context.getString(R.string.no_internet)).show();
            webView.setVisibility(View.INVISIBLE);
            return true;
        }
        // The base implementation returns false, so the WebView loads the URL itself.
        return super.shouldOverrideUrlLoading(view, url);
    }
}
