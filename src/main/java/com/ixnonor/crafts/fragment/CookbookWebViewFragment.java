/*
 * Shows a web page in a WebView, with its URL taken from the fragment arguments and extended with
 * analytics parameters, app-name tags and a nameinapp title before loading. onViewCreated reads
 * the arguments and updates a daily video streak in the package-named preferences. It then sets up
 * the WebView and either loads the page or, when offline, shows a retry dialog that repeats the
 * same load steps. Local player pages are read from assets and loaded under a base URL built from
 * a stored referral address. A back-press callback registered in onCreate first tries WebView
 * history, then the navigation back stack, then finishes the activity. Public methods let the host
 * activity call page JavaScript and share a screenshot of the page.
 */
package com.ixnonor.crafts.fragment;

import static android.content.Context.MODE_PRIVATE;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.ixnonor.crafts.activity.SecondMainActivity;

import analytics.AppConfig;
import analytics.WebViewHandler;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import jump.rope.training.R;

import androidx.core.graphics.Insets;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class CookbookWebViewFragment extends Fragment{
    /**
     * Assigned in onViewCreated from the preferences file named after the package, the same file
     * the URL and streak steps read.
     */
    private SharedPreferences prefs;
    WebView webView;
    String title, url;
    ProgressWheel progressWheel;
    /**
     * backStackEnabled is set only when the URL contains "backstack=true" and is read by
     * tryGoBackInWebView; cookingMode comes from the "cookingmode" argument.
     */
    public boolean backStackEnabled = false, cookingMode =false;
    /**
     * These flags start false each time the fragment is created; the first three are switched on
     * only by substrings in the URL, and offlineAllowed is ORed with every connectivity check.
     */
    boolean saveInstanceState = false, hideToolbar = false, offlineAllowed=false;
    Boolean video =false,tabbed=false;
    public boolean backEnabled= true;
    boolean bannerAd =false;
    /**
     * Either the host activity's analytics object or a new AppConfig; it builds the query strings
     * appended to the URL and is handed to the WebViewHandler.
     */
    AppConfig urlParams;

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // The cast throws if the activity is not a SecondMainActivity; the catch lets the page
        // load without speech set up.
        try {
            ((SecondMainActivity) getActivity()).initTextToSpeech();
        }
        catch (Exception e){
            e.printStackTrace();
        }        try {
            if (getActivity() instanceof SecondMainActivity) {
                urlParams = ((SecondMainActivity) getActivity()).analytics;
            } else {
                // Used when the host is another activity, so urlParams is non-null for the steps
                // below.
                urlParams=  new AppConfig(getActivity(), null, null);
            }
        } catch (Exception ex){
            urlParams=  new AppConfig(getActivity(), null, null);
        }
        try{
            url = getArguments().getString("url");
        }
        catch (Exception e){
            e.printStackTrace();
        }


        try{
            cookingMode = getArguments().getBoolean("cookingmode");
        }
        catch (Exception e){
            e.printStackTrace();
        }

        //set params for share app version
        try {
            // When "params" is true, analytics parameters are added unless the package name
            // contains "thaiRecipesNew".
            boolean param = getArguments().getBoolean("params");

            //set param for custom cookbookapp urls
            if (!getContext().getPackageName().contains("thaiRecipesNew") && param) {
                // The builder is picked by whether a query string already exists: a URL like
                // "page.html?id=3" goes through buildParams, while "page.html" goes through
                // buildQueryString.
                if (url.contains("?")) {
                    url = url + urlParams.buildParams(getActivity());
                } else {
                    url = url + urlParams.buildQueryString(getActivity());
                }
            }

            // These markers add an appname value with a leading "&", so they extend an existing
            // query string; a failure here is caught without skipping the log below.
            try {
                if (url.contains("&aerobicdanceforlearn"))
                    url += "&appname=aerobics.workout.weightloss";

                if (url.contains("&babyLedRecipeVideo"))
                    url += "&appname=baby.led.weaning.cookbook_ingredients";

                if (url.contains("fromVideoPlan")) {
                    {
                        url += "&appname=" + getActivity().getSharedPreferences(getActivity().getPackageName(), MODE_PRIVATE).getString("currentAppName", "");
                    }
                }

                if (url.contains("fromLessonModule")) {
                    // The course id is appended only when one is stored, so an absent id adds
                    // nothing to the URL.
                    if (!getActivity().getSharedPreferences(getActivity().getPackageName(), MODE_PRIVATE).getString("currentCourseId", "").equals(""))
                        url += "&appname=" + getActivity().getSharedPreferences(getActivity().getPackageName(), MODE_PRIVATE).getString("currentCourseId", "");
                }
                // Counts the video streak for the three player pages: the count rises at most once
                // per calendar day, and nothing here resets it after a missed day. Example: count
                // 4, last play yesterday at 23:00, so today's first play gives 5 and a second play
                // today keeps 5.
                if (url.contains("playVertical.html") || url.contains("playUnified.html") || url.contains("playRstream.html")){

                    // Retrieve SharedPreferences
                    SharedPreferences pref = getActivity().getSharedPreferences(getActivity().getPackageName(), MODE_PRIVATE);

                    // Get current streak count
                    int streakCount = pref.getInt("VideoStreakCount", 0);

                    // Get last clicked timestamp
                    long lastClickTime = pref.getLong("StreakLastClickTime", 0);

                    // Check if user clicked on a different day
                    if (!isSameDay(lastClickTime)) {
                        // With no stored time, lastClickTime is 0, so the first play counts.
                        streakCount++;
                        // This class only ever sets this flag to true; it is never cleared here.
                        pref.edit().putBoolean("streakIncreased", true).apply();
                    }


                    // Update SharedPreferences with new streak count
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putInt("VideoStreakCount", streakCount);
                    // The time is rewritten on every play, including same-day ones, so the next
                    // comparison is always against the latest play.
                    editor.putLong("StreakLastClickTime", System.currentTimeMillis());
                    editor.apply();


                }

                if (url.contains("playVertical.html")) {

                    // Runs after the streak update, so vertical pages are counted and also tagged
                    // with the package name plus "_shorts".
                    url += "&appname=" + getActivity().getPackageName() + "_shorts";
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }



            Log.d("afewfawaw", "url_passed: " + url);
        }
        catch (Exception e){
            e.printStackTrace();
        }

        webView = v.findViewById(R.id.webView_main);
        try{
            // Get current hour of day
            Calendar c = Calendar.getInstance();
            int timeOfDay = c.get(Calendar.HOUR_OF_DAY);

            // Uses the device's local hour. Hours 19 to 23 and 0 to 5 get the night background, so
            // 18:59 stays on the layout colour, 19:00 switches, 05:59 is night and 06:00 is day.
            if(timeOfDay >= 19 || timeOfDay < 6){
                //between 7pm and 6am
                webView.setBackgroundColor(getResources().getColor(R.color.night_webview_bg));
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

        progressWheel=v.findViewById(R.id.progress_wheel);

        try {
            prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), MODE_PRIVATE);

        }
        catch (Exception e){
            e.printStackTrace();
        }

        // webView initial settings
        try {
            // This chrome client is replaced further down. Returning true from onConsoleMessage
            // marks page console output as handled, so it is not passed on to the default logging.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {

                }

                public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                    return true;
                }
            });
            configureWebSettings(webView);

        }
        catch (Exception e){
            e.printStackTrace();

        }

        try {
            // The title defaults to the app name. It is later set as the activity title in
            // onResume and URL-encoded into the nameinapp parameter.
            if (getArguments().containsKey("title")) {
                this.title = getArguments().getString("title");
            } else {
                this.title = getString(R.string.app_name);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

        try {
            if (getArguments().containsKey("video"))
                this.video = getArguments().getBoolean("video");
        }
        catch (Exception e){
            e.printStackTrace();
        }

        try {
            if (getArguments().containsKey("tabbed"))
                this.tabbed = getArguments().getBoolean("tabbed");
        }
        catch (Exception e){
            e.printStackTrace();
        }


        // The option flags are plain substring matches anywhere in the URL, not parsed query
        // parameters.
        try {

            //check if you should save instance state or not
            try {
                if (url.contains("saveinstance=true")) {
                    saveInstanceState = true;
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }

            //check if toolbar should be hidden or not
            try {
                if (url.contains("hidetoolbar=true")) {
                    hideToolbar = true;
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }

            ///check if backPressBackstack  true
            try{
                if (url.contains("backstack=true")){

                    backStackEnabled=true;
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }

            //check if banner add should be shown or not
            try {
                if (url.contains("bannerad=true")) {
                    bannerAd = true;
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }



            // prepare webview settings and params.
            webView.setWebViewClient(new WebViewHandler(getActivity(), getActivity(), url, webView, progressWheel, offlineAllowed, urlParams));


            try {
                // Replaces the client set at the start of setup, so this one is active; it also
                // swallows console messages.
                webView.setWebChromeClient(new WebChromeClient() {

                    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                        return true;
                    }
                });
                // Lets player pages start audio or video without a tap first.
                webView.getSettings().setMediaPlaybackRequiresUserGesture(false);

            }
            catch (Exception e){
                e.printStackTrace();
            }

            try {
                // The single-argument URLEncoder.encode uses the platform default charset; a title
                // "My Recipes" becomes "&nameinapp=My+Recipes". It is added only when the URL
                // already has an "&", so "page.html?a=1&b=2" gets it but "page.html?a=1" does not.
                // A null title throws, and the catch skips the append.
                String appname = "&nameinapp=" + URLEncoder.encode(title);
                if (url.contains("&"))
                    url += appname;
            }
            catch (Exception e){
                e.printStackTrace();
            }

            // The branch order matters. playUnified is tested before playLoop and playVertical,
            // and any other URL goes to loadUrl.
            if (AppConfig.checkConnectivity(getActivity(), true) || offlineAllowed) {

                webView.setVisibility(View.VISIBLE);

                if (url.contains("playUnified.html")) {
                    String playerReferralUrl = getActivity().getSharedPreferences(getActivity().getPackageName(),MODE_PRIVATE).getString("playerReferralUrl", "https://cookbook.example");
                    Log.d("playerReferralUrl14", playerReferralUrl);
                    String url_base = url.replace("file:///android_asset/player/playUnified.html?", playerReferralUrl + "?");

                    String summary = readAssetText("player/playUnified.html");
                    webView.loadDataWithBaseURL(url_base, summary, "text/html", "UTF-8", url);


                }
                else if (url.contains("playLoop.html")) {
                    String playerReferralUrl = getActivity().getSharedPreferences(getActivity().getPackageName(),MODE_PRIVATE).getString("playerReferralUrl",         "https://cookbook.example");
                    Log.d("playerReferralUrl3", playerReferralUrl);
                    String url_base = url.replace("file:///android_asset/player/playLoop.html?", playerReferralUrl + "?");

                    String summary = readAssetText("player/playLoop.html");
                    webView.loadDataWithBaseURL(url_base, summary, "text/html", "UTF-8", url);


                }else if (url.contains("playVertical.html")) {
                    String playerReferralUrl = getActivity().getSharedPreferences(getActivity().getPackageName(), MODE_PRIVATE).getString("playerReferralUrl",  "https://cookbook.example");
                    Log.d("playerReferralUrl", playerReferralUrl);

                    // Vertical pages live under "reel/" rather than "player/", so both the
                    // replaced prefix and the asset path differ from the other two branches.
                    String url_base = url.replace("file:///android_asset/reel/playVertical.html?", playerReferralUrl + "?");

                    String summary = readAssetText("reel/playVertical.html");
                    webView.loadDataWithBaseURL(url_base, summary, "text/html", "UTF-8", url);


                } else {

                    webView.loadUrl(url);

                }

            } else {
                //check if webview is inside a tab - do we want to show a popup if no internet connection
                if (tabbed) return;
                // In a tab, setup stops with no dialog and the progress wheel left as it was;
                // otherwise the wheel is hidden before the dialog appears.
                progressWheel.setVisibility(View.INVISIBLE);

                AlertDialog dialog = buildConnectionErrorDialog(getString(R.string.no_internet));
                dialog.show();

            }
        }
        catch (Exception e){
            // Any failure in this block leaves the screen through the activity's back handling.
            try {
                getActivity().onBackPressed();
            }
            catch (Exception ex){
                ex.printStackTrace();
            }e.printStackTrace();
        }
    }

    /**
     * Compares the year and the day-of-year in the default time zone.
     */
    private boolean isSameDay(long timeMillis) {
        // Today's day and year are read before setTimeInMillis, because the same Calendar is then
        // moved to the stored time. Checking the year as well keeps day 40 of one year from
        // matching day 40 of another.
        Calendar cal = Calendar.getInstance();
        int currentDay = cal.get(Calendar.DAY_OF_YEAR);
        int currentYear = cal.get(Calendar.YEAR);

        cal.setTimeInMillis(timeMillis);
        int clickedDay = cal.get(Calendar.DAY_OF_YEAR);

        return currentDay == clickedDay && currentYear == cal.get(Calendar.YEAR);
    }

    // back button pressed  within the current fragment
    public boolean tryGoBackInWebView() {
        try {

            // The return value is inverted: false means the WebView went back a page, and true
            // means the caller should continue with the default back behaviour. All four
            // conditions must hold, so with no history, a hidden view or a destroyed (null) view
            // the caller takes over.
            if (backStackEnabled && webView!=null && webView.isShown() && webView.canGoBack()) {
                webView.goBack();
                return false; // Handled by WebView
            } else {
                // Continue with the default back button behavior
                return true;
            }
        }
        catch (Exception e){
            e.printStackTrace();
            return true;
        }

    }


    /**
     * The dialog cannot be cancelled, so the user must choose retry or cancel. AlertDialog buttons
     * dismiss the dialog when clicked, so each failed retry builds and shows a new one.
     */
    private AlertDialog buildConnectionErrorDialog(String message) {
        return new AlertDialog.Builder(getActivity()).setCancelable(false).setTitle(getString(R.string.no_connection)).setMessage(message).setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    if (AppConfig.checkConnectivity(getActivity(), true) || offlineAllowed) {
                        webView.setVisibility(View.VISIBLE);

                        // These branches repeat the load steps of onViewCreated, with the same
                        // prefixes and asset paths, and must be kept in step with them.
                        if (url.contains("playUnified.html")) {
                            String playerReferralUrl = getActivity().getSharedPreferences(getActivity().getPackageName(),MODE_PRIVATE).getString("playerReferralUrl",         "https://cookbook.example");
                            Log.d("playerReferralUrl", playerReferralUrl);

                            String url_base = url.replace("file:///android_asset/player/playUnified.html?", playerReferralUrl + "?");

                            String summary = readAssetText("player/playUnified.html");

                            webView.loadDataWithBaseURL(url_base, summary, "text/html", "UTF-8", url);


                        } else if (url.contains("playLoop.html")) {
                            String playerReferralUrl = getActivity().getSharedPreferences(getActivity().getPackageName(), MODE_PRIVATE).getString("playerReferralUrl",         "https://cookbook.example");
                            Log.d("playerReferralUrl3", playerReferralUrl);
                            String url_base = url.replace("file:///android_asset/player/playLoop.html?", playerReferralUrl + "?");

                            String summary = readAssetText("player/playLoop.html");
                            webView.loadDataWithBaseURL(url_base, summary, "text/html", "UTF-8", url);


                        } else if (url.contains("playVertical.html")) {
                            String playerReferralUrl = getActivity().getSharedPreferences(getActivity().getPackageName(), MODE_PRIVATE).getString("playerReferralUrl",         "https://cookbook.example");
                            Log.d("playerReferralUrl", playerReferralUrl);
                            String url_base = url.replace("file:///android_asset/reel/playVertical.html?", playerReferralUrl + "?");

                            String summary = readAssetText("reel/playVertical.html");
                            webView.loadDataWithBaseURL(url_base, summary, "text/html", "UTF-8", url);


                        } else {

                            webView.loadUrl(url);

                        }

                    } else {
                        AlertDialog retryDialog = buildConnectionErrorDialog(getString(R.string.no_internet));
                        retryDialog.show();
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                }

            }
        }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // On a ComponentActivity, onBackPressed goes through the back dispatcher, so
                    // cancel reaches this fragment's own callback and handleBackPress.
                    getActivity().onBackPressed();
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        }).create();
    }


    @Override
    public void onResume() {
        try{
            // Each step is guarded, so a WebView that is already gone does not stop the title
            // update or super.onResume.
            webView.onResume();
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            getActivity().setTitle(title);
        }
        catch (Exception e){
            e.printStackTrace();
        }

        if (video) {
        }

        super.onResume();

        try{
            Log.e("onResume","webviewfragment");
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    //pause speech and player when webview fragment is paused
    public void onPause() {
        // Both calls share one try, so if the host is not a SecondMainActivity the cast throws and
        // stopPlayback is skipped too.
        try {
            ((SecondMainActivity) getActivity()).stopSpeech();
            stopPlayback();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        super.onPause();
    }



    //handle back press
    private void handleBackPress() {
        // When tryGoBackInWebView returns true, the WebView did not handle the press. Speech is
        // stopped, and then the nav host's child back stack is popped if it has entries; otherwise
        // the activity finishes. Any error in that path also finishes the activity.
        try {
            Log.e("webviewbackpress","backpress start");
            backEnabled=false;
            if (tryGoBackInWebView()) {
                Log.e("webviewbackpress","backpress 1");
                try {
                    NavHostFragment currentFragment = (NavHostFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.main_content_fragment2);

                    try{
                        ((SecondMainActivity)getActivity()).tts.stop();
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                    //check to see if there are any nested fragments in the current fragment
                    if (currentFragment.getChildFragmentManager().getBackStackEntryCount() > 0) {

                        ((SecondMainActivity)getActivity()).navigator.popBackStack();



                    }else {
                        getActivity().finish();

                        //If there are no fragments in the backstack then finish the activity
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    getActivity().finish();

                }
            }
        } catch (Exception e) {
            Log.e("webviewbackpress","error is : " +e.getMessage());
            e.printStackTrace();
        }
    }



    //configure webview settings
    private void configureWebSettings(WebView webView) {
        try {
            // Turns on DOM storage, file and content access, with the default cache mode. Any
            // exception here is dropped silently.
            webView.getSettings().setDomStorageEnabled(true);

            webView.getSettings().setAllowFileAccess(true);
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            webView.getSettings().setAllowContentAccess(true);
        } catch (Exception e) {
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        View view = inflater.inflate(R.layout.webview_fragment, container, false);

        RelativeLayout myRelativeLayout = view.findViewById(R.id.web_container);

        // Sets the container's top and bottom padding to the system bar insets and keeps its side
        // padding. The insets are returned unconsumed, so child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(myRelativeLayout, (v, insets) -> {
            Insets statusBarInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());

            // Apply dynamic padding based on the status bar and bottom inset
            v.setPadding(v.getPaddingLeft(), statusBarInsets.top, v.getPaddingRight(), statusBarInsets.bottom);
            return insets; // Continue propagating the insets
        });

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Created enabled and registered with this fragment as lifecycle owner, so it acts
            // only while the fragment is started and is removed when it is destroyed.
            OnBackPressedCallback callback = new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    try {
                        handleBackPress();
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }
            };
            //this allows you to use the new onbackpressed
            try {
                requireActivity().getOnBackPressedDispatcher().addCallback(this, callback);
            }
            catch (Exception e){
                e.printStackTrace();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {

        try {
            ((SecondMainActivity)getActivity()).stopSpeech();
            // Playback stop is queued before the WebView is destroyed. Nulling the field
            // afterwards makes the null checks in tryGoBackInWebView and stopPlayback skip the
            // view from then on.
            stopPlayback();

        }
        catch (Exception e){
            e.printStackTrace();
        }
        try {
            webView.destroy();
            webView=null;
        }
        catch (Exception e){
            e.printStackTrace();
        }

        super.onDestroyView();
    }


    /**
     * Posting to the WebView runs evaluateJavascript on its UI thread, so callers on any thread
     * can use this. It calls the page's stop() function and ignores the result.
     */
    public void stopPlayback() {
        try{
            if (webView!=null){
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            String stopPlayback = "javascript:stop()";
                            webView.evaluateJavascript(stopPlayback,null);
                        }
                        catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }


    }

    /**
     * Calls the page's speechComplete() function on the WebView's thread; unlike stopPlayback,
     * there is no null check before the post, so a destroyed view throws into the catch.
     */
    public void notifySpeechComplete() {
        try {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        String functionName = "javascript:speechComplete()";
                        webView.evaluateJavascript(functionName, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        catch (Exception e){
            e.printStackTrace();
        }


    }

    /**
     * Calls the page's shortLinkCreated() with no arguments; the Uri parameter is not passed to
     * the page.
     */
    public void notifyShortLinkCreated(Uri shortLink) {
        try {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        String functionName = "javascript:shortLinkCreated()";
                        webView.evaluateJavascript(functionName, null);
                    } catch (Exception e) {
                        Log.d("fewafew", "webview error:" + e.getMessage());
                        e.printStackTrace();
                    }
                }

            });
        }
        catch (Exception e){
            e.printStackTrace();
        }


    }

    @SuppressLint("SetWorldReadable")
    public void takeScreenshot() {
        // The capture runs on the calling thread, which must be able to touch the view. The file
        // write happens on a new single-thread executor, and sharing is posted back to the main
        // looper through the handler. A null capture ends the call with nothing saved.
        Bitmap bitmap = captureWebView(webView);
        if (bitmap == null) {
            return;
        }

        Executor executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());

        executor.execute(() -> saveAndShareBitmap(bitmap, handler));
    }

    private Bitmap captureWebView(WebView webview) {
        webview.setDrawingCacheEnabled(true);
        webview.buildDrawingCache(true);
        // The drawing cache can be null, for example for a view with zero size; the cache is
        // switched off again on both paths so it does not stay enabled.
        Bitmap cache = webview.getDrawingCache();
        if (cache == null) {
            webview.setDrawingCacheEnabled(false);
            return null;
        }
        var bmp = Bitmap.createBitmap(cache);
        webview.setDrawingCacheEnabled(false);
        return bmp;
    }

    /**
     * Runs on the worker thread. The fixed file name means each screenshot overwrites the last one
     * in the external cache folder. PNG is lossless, so the quality value 90 is ignored by
     * compress.
     */
    private void saveAndShareBitmap(Bitmap bitmap, Handler handler) {
        try {
            var storage = new File(getContext().getExternalCacheDir(), "my_images/");
            storage.mkdirs();
            var png = new File(storage, "Image_123.png");
            try (FileOutputStream outStream = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, outStream);
                outStream.flush();
            }
            png.setReadable(true, false);
            handler.post(() -> shareImageFile(png));
        } catch (Exception e) {
            Log.d("aewfca", "errorshare : " + e.getMessage());
            e.printStackTrace();
        }
    }



    private void shareImageFile(File file) {
        try {
            // The authority is the package name plus a fixed suffix, and it must match a
            // FileProvider declared with paths that cover the external cache folder; otherwise
            // getUriForFile throws into the catch.
            var uri = FileProvider.getUriForFile(
                    getContext(),
                    getContext().getPackageName() + ".my.package.name.provider",
                    file);
            var intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The read grant lets the receiving app open the content URI without storage
            // permission.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setType("image/*");
            intent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(intent, "Share via"));
        } catch (Exception e) {
            Log.d("aewfca", "errorshare : " + e.getMessage());
            e.printStackTrace();
        }
    }


    //read a text file from the assets
    private String readAssetText(String assetPath) {
        try {
            // Get the input stream for the asset file
            InputStream inputStream = getActivity().getAssets().open(assetPath);

            // Read the input stream into a byte array
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();

            // Convert the byte array to a string
            return new String(buffer, "UTF-8");

        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

}
