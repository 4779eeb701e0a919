/*
 * Home screen fragment that shows a bundled HTML page in a WebView, with a floating assistant
 * image and a voice/search button whose visibility and click targets depend on the host package
 * name and stored preferences. onViewCreated loads the preferences, picks and wires the assistant
 * image and the button, then calls loadWebViewOrDialog. That method either builds the page through
 * setupWebView or, when offline, shows a retry dialog that calls setupWebView again later.
 * setupWebView builds the page URL from an asset path, AppConfig query parameters and preference
 * flags, loads it, and starts fetchRandomCategory, which stores one random "category" value in
 * shared preferences. The fields prefs, helper, assistantImage and voiceFab are shared by these
 * steps and by the scroll listener, so onViewCreated must run before anything else uses them.
 */
package com.ixnonor.crafts.fragment.newHome;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.camera.GeminiWebActivity;
import com.ixnonor.crafts.fragment.newAI.NewAIActivity;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;
import com.ixnonor.crafts.sparkles.SparklesActivity;

import cz.msebera.android.httpclient.Header;

import analytics.AppConfig;

import java.util.Random;

import jump.rope.training.R;

import org.json.JSONArray;
import org.json.JSONObject;

import app.webview2.WebLinkClient;

public class NewHome extends Fragment {
    /**
     * Looked up and configured only in setupWebView; stays null while the offline retry dialog is
     * showing.
     */
    WebView webView;
    /**
     * One of several image views in the layout, chosen by package name in onViewCreated; the
     * scroll listener and the visibility check both act on whichever one was picked.
     */
    ImageView assistantImage;
    /**
     * Created fresh on every setupWebView call and attached to the WebView after the page load
     * starts.
     */
    WebLinkClient webViewClient;
    /**
     * Default page address; setupWebView resets it to this value before adding parameters, so
     * repeated calls do not stack query strings.
     */
    String url = "file:///android_asset/onboarding/newhome.html";
    /**
     * Null until onViewCreated assigns it, so every method that reads it depends on onViewCreated
     * having run first.
     */
    SharedPreferences prefs = null;
    /**
     * Assigned in setupWebView, either from MainActivity or newly built; fetchRandomCategory
     * dereferences it, so it must be set before that call.
     */
    AppConfig helper;
    /**
     * Public so other code can reach it; the scroll listener checks it for null because it is
     * assigned inside a try block that may fail.
     */
    public FloatingActionButton voiceFab;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

    }
    /**
     * Downloads a JSON array from the given URL and saves the "category" string of one randomly
     * chosen element under the preference key "randomCategory". The result reaches the rest of the
     * app only through that preference; nothing is returned. On request failure the previously
     * stored value is left unchanged.
     */
    void fetchRandomCategory(String url) {
        // Make an asynchronous HTTP request to fetch the JSON data from the URL
        try {
            // The request is asynchronous, so this method returns at once and the handler runs
            // later, possibly after the fragment has been detached.
            helper.getAsyncClient().get(getContext(), url, new
                    AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              byte[] responseBody) {
                            try {
                                // If the fragment is no longer attached, getActivity returns null
                                // here and the outer catch swallows the exception, so nothing is
                                // stored.
                                SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
                                // Decodes the body with the platform default charset.
                                String jsonResponse=new String(responseBody);
                                // The body must be a top-level JSON array; an object or malformed
                                // text throws here and the outer catch stores nothing.
                                JSONArray jsonArray = new JSONArray(jsonResponse);
                                try {
                                    int itemCount = jsonArray.length();
                                    Random random = new Random();
                                    // nextInt returns an index from 0 up to itemCount minus one,
                                    // so for 5 items it picks 0 to 4. With an empty array
                                    // nextInt(0) throws, and the fallback below then also throws,
                                    // so nothing is stored.
                                    int randomItemIndex =
                                            random.nextInt(itemCount);
                                    // Extract the category of the randomly selected item
                                    JSONObject randomItem =
                                            jsonArray.getJSONObject(randomItemIndex);
                                    // getString throws if the chosen element has no "category"
                                    // key, which sends control to the fallback that uses the first
                                    // element instead.
                                    String randomCategory = randomItem.getString("category");
                                    // apply writes asynchronously, so a read made right after may
                                    // still see the old value.
                                    prefs.edit().putString("randomCategory", randomCategory).apply();
                                } catch (Exception e) {
                                    // Fallback path: stores the first element's category. If that
                                    // element also lacks the key, the exception escapes to the
                                    // outer catch.
                                    prefs.edit().putString("randomCategory", jsonArray.getJSONObject(0).getString("category")).apply();
                                    e.printStackTrace();

                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // A failed request is ignored; "randomCategory" keeps whatever value was
                        // stored before.
                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              byte[] responseBody, Throwable error) {
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout; all lookups and listeners are set up in onViewCreated, once
        // the view exists.
        View view = inflater.inflate(R.layout.fragment_new_home, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

       // The flag and colour are set on the host activity's window, so they stay in effect for the
       // whole activity; nothing in this class resets them.
       Window window = getActivity().getWindow();

        // Let the window draw the system bar backgrounds.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // Paint the status bar blue.
        window.setStatusBarColor(Color.BLUE);

        // Same preference file, named after the package, that fetchRandomCategory and the
        // analytics calls read. It must be loaded before the visibility check and listeners below.
        this.prefs = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);

        // Each group of package names uses its own assistant image view from the layout. Any
        // package not listed falls to the generic view, the same one the book-summary branch uses.
        if (getActivity().getPackageName().equals("com.ixnonor.hairstyles")||
                getActivity().getPackageName().equals("men.hairstyle.haircut")||
                getActivity().getPackageName().equals("short.hairstyles.steps")||
                getActivity().getPackageName().equals("african.braids.hairstyle")||
                getActivity().getPackageName().equals("com.ixnonor.haircare")) {
            assistantImage = view.findViewById(R.id.assistantImageViewHair);

        }else if (getActivity().getPackageName().equals("beauty.skin.care.app")||
                getActivity().getPackageName().equals("makeup.app.artist.tips.tutorial")||
                getActivity().getPackageName().equals("com.ixnonor.beautyvideos")||
                getActivity().getPackageName().equals("com.ixnonor.beautycare")||
                getActivity().getPackageName().equals("men.grooming.tips.skincare")||
                getActivity().getPackageName().equals("face.yoga.glowing.skin")||
                getActivity().getPackageName().equals("korean.skin.care.face.routine")) {
            assistantImage = view.findViewById(R.id.assistantImageViewBeauty);

        }else if (getActivity().getPackageName().equals("learn.all.anime.drawing")) {
            assistantImage = view.findViewById(R.id.assistantImageViewAnime);

        }else if (getActivity().getPackageName().equals("com.ixnonor.learndrawing")) {
            assistantImage = view.findViewById(R.id.assistantImageViewDrawing);

        }else if (getActivity().getPackageName().equals("book.summaries.read.novel")||
                getActivity().getPackageName().equals("summaries.self.help.books")
        ){
            assistantImage = view.findViewById(R.id.assistantImageView);

        }else {
            assistantImage = view.findViewById(R.id.assistantImageView);
        }

        try {
            // The assistant is shown when either preference flag is true or the package is in this
            // fixed list; for all other packages it is hidden. The same condition is repeated in
            // the scroll listener, so both must be changed together.
            if (prefs.getBoolean("showAssistant",false)
                    || prefs.getBoolean("showSOTAAssistant",false)
                    || getActivity().getPackageName().equals("com.ixnonor.hairstyles")
                    || getActivity().getPackageName().equals("beauty.skin.care.app")
                    || getActivity().getPackageName().equals("men.hairstyle.haircut")
                    || getActivity().getPackageName().equals("makeup.app.artist.tips.tutorial")
                    || getActivity().getPackageName().equals("korean.skin.care.face.routine")
                    || getActivity().getPackageName().equals("com.ixnonor.beautyvideos")
                    || getActivity().getPackageName().equals("com.ixnonor.beautycare")
                    || getActivity().getPackageName().equals("men.grooming.tips.skincare")
                    || getActivity().getPackageName().equals("face.yoga.glowing.skin")
                    || getActivity().getPackageName().equals("short.hairstyles.steps")
                    || getActivity().getPackageName().equals("african.braids.hairstyle")
                    || getActivity().getPackageName().equals("com.ixnonor.haircare")
                    || getActivity().getPackageName().equals("book.summaries.read.novel")
                    || getActivity().getPackageName().equals("summaries.self.help.books")
            ) {
                // Only the chosen image view is changed; the other assistant views in the layout
                // keep their layout defaults.
                assistantImage.setVisibility(View.VISIBLE);
            }else {
                assistantImage.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Click routing is decided by package first: the anime package opens SparklesActivity, the
        // drawing package is gated by language, and every other package goes through the SOTA
        // flag, the fixed list, and finally onboarding.
        assistantImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For this package the click always opens SparklesActivity, regardless of the
                // preference flags checked in the other branches.
                if (getActivity().getPackageName().equals("learn.all.anime.drawing")) {
                    try {
                        Intent intent = new Intent(getActivity(), SparklesActivity.class);
                        getActivity().startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (getActivity().getPackageName().equals("com.ixnonor.learndrawing")) {
                    // languages outside this list go to onboarding instead
                    if (!prefs.getString("languageset", "en").equals("en")
                            && !prefs.getString("languageset", "en").equals("de")
                            && !prefs.getString("languageset", "en").equals("it")
                            && !prefs.getString("languageset", "en").equals("fr")
                            && !prefs.getString("languageset", "en").equals("ru")
                            && !prefs.getString("languageset", "en").equals("nl")
                            && !prefs.getString("languageset", "en").equals("es")
                            && !prefs.getString("languageset", "en").equals("da")
                            && !prefs.getString("languageset", "en").equals("ar")) {
                        // Unsupported languages, for example "pt", go to onboarding, or to a retry
                        // dialog when offline.
                        openOnboardingOrDialog(getActivity());
                    } else {
                        // The analytics call has its own try so a logging failure does not stop
                        // the activity launch below.
                        try {
                            Bundle params = new Bundle();
                            params.putString("language", prefs.getString("languageset", "en"));
                            FirebaseAnalytics.getInstance(requireContext()).logEvent("DrawingAIPageOpened", params);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            // The extra tells GeminiWebActivity which entry point opened it.
                            Intent intent = new Intent(requireContext(), GeminiWebActivity.class);
                            intent.putExtra("fromCardView", "fromDrawingAIAssistant");
                            startActivity(intent);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // The showSOTAAssistant flag takes priority over the package list, so a listed
                    // package with the flag set opens the "NewAssistant" page rather than the
                    // "openAIPage" one.
                    if (prefs.getBoolean("showSOTAAssistant", false)) {
                        try {
                            Intent intent = new Intent(requireContext(), NewAIActivity.class);
                            intent.putExtra("openTo", "NewAssistant");
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (getActivity().getPackageName().equals("com.ixnonor.hairstyles") ||
                            getActivity().getPackageName().equals("beauty.skin.care.app") ||
                            getActivity().getPackageName().equals("men.hairstyle.haircut") ||
                            getActivity().getPackageName().equals("makeup.app.artist.tips.tutorial") ||
                            getActivity().getPackageName().equals("korean.skin.care.face.routine") ||
                            getActivity().getPackageName().equals("com.ixnonor.beautyvideos") ||
                            getActivity().getPackageName().equals("com.ixnonor.beautycare") ||
                            getActivity().getPackageName().equals("men.grooming.tips.skincare") ||
                            getActivity().getPackageName().equals("face.yoga.glowing.skin") ||
                            getActivity().getPackageName().equals("short.hairstyles.steps") ||
                            getActivity().getPackageName().equals("african.braids.hairstyle") ||
                            getActivity().getPackageName().equals("com.ixnonor.haircare") ||
                            getActivity().getPackageName().equals("book.summaries.read.novel") ||
                            getActivity().getPackageName().equals("summaries.self.help.books")
                    ) {

                        // Logs the opening with the stored language, defaulting to "en" when none
                        // is set.
                        try {
                            Bundle params = new Bundle();
                            params.putString("language", prefs.getString("languageset", "en"));
                            FirebaseAnalytics.getInstance(requireContext()).logEvent("SparkleAssistantOpened", params);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            // The boolean extra "openAIPage" selects the AI page inside
                            // NewAIActivity, unlike the "openTo" extra used in the SOTA branch.
                            Intent intent = new Intent(requireContext(), NewAIActivity.class);
                            intent.putExtra("openAIPage", true);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            // Packages that match no rule above, which includes the case where
                            // only showAssistant is true, fall back to onboarding.
                            openOnboardingOrDialog(getActivity());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
        });

        try {
            voiceFab = view.findViewById(R.id.main_fab_voice);

            // Substring match, so any package name containing "kids" hides the button, for example
            // "fun.kids.rope".
            if (getActivity().getPackageName().contains("kids")){
                voiceFab.hide();
            } else {
                voiceFab.show();
            }

            // Logs the tap with language and package name, then opens SecondMainActivity with the
            // search fragment requested; each step has its own try so one failure does not block
            // the other.
            voiceFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view1) {
                    try {
                        Bundle params = new Bundle();
                        params.putString("language", getContext().getSharedPreferences(getContext().getPackageName(),Context.MODE_PRIVATE).getString("languageset","en"));
                        params.putString("app_id",getContext().getPackageName());
                        FirebaseAnalytics.getInstance(getContext()).logEvent("searchButtonClickHome",params);
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    try {
                        Intent intent = new Intent(getActivity(),SecondMainActivity.class);
                        intent.putExtra("searchFragment",true);
                        getActivity().startActivity(intent);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });

        }catch (Exception e){
            e.printStackTrace();

        }

        // Runs last, so the scroll listener installed by setupWebView finds assistantImage and
        // voiceFab already assigned.
        loadWebViewOrDialog(getContext(), view);

    }
    /**
     * Reports whether an active network exists and is connected. If the lookup throws, it returns
     * true so the page load is attempted instead of showing the offline dialog.
     */
    public boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            // A null result means there is no active network, for example in airplane mode, which
            // yields false.
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        }
        catch (Exception e){
            e.printStackTrace();
            return true;
        }
    }
    /**
     * Entry point for building the page: when online it builds the WebView at once; otherwise it
     * shows a non-cancelable retry dialog that calls setupWebView itself once the network returns.
     */
    public void loadWebViewOrDialog(Context context,View view){
        try {
            if (isNetworkAvailable(context)){
                setupWebView(view);
            }else {
                // If the dialog could not be built, createHomeRetryDialog returns null and the
                // catch below absorbs the failed show call.
                createHomeRetryDialog(context,view).show();
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }


    }

    /**
     * Builds and loads the home page. This method can run more than once for the same view when
     * the retry dialog calls it again. Its outer try spans everything up to the category fetch, so
     * a failure at any earlier step also skips the page load and the fetch; only the final
     * analytics event runs regardless.
     */
    private void setupWebView(View view) {
        try {
        this.webView = view.findViewById(R.id.newHome_webView);
            try {
                // Scrolling down, where the new scrollY exceeds the old one, hides the voice
                // button and animates the assistant out. Scrolling up shows them again; equal
                // values change nothing.
                this.webView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                    @Override
                    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                        if (scrollY > oldScrollY) {
                            try {
                                if (voiceFab != null) {
                                    voiceFab.hide();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                if (assistantImage.getVisibility()==View.VISIBLE){
                                    // animate the assistant button out and hide it
                                    Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.push_down_out);
                                    // The view is set to GONE immediately after the animation
                                    // starts.
                                    assistantImage.startAnimation(animation);
                                    try {
                                        assistantImage.setVisibility(View.GONE);
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else if (scrollY < oldScrollY) {
                            try {
                                if (voiceFab != null) {
                                    voiceFab.show();
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                            try {
                                // The assistant only reappears on upward scroll under the same
                                // condition used in onViewCreated, so assistants hidden there stay
                                // hidden.
                                if (prefs.getBoolean("showAssistant",false)
                                       || prefs.getBoolean("showSOTAAssistant",false)
                                        || getActivity().getPackageName().equals("com.ixnonor.hairstyles")
                                        || getActivity().getPackageName().equals("beauty.skin.care.app")
                                        || getActivity().getPackageName().equals("men.hairstyle.haircut")
                                        || getActivity().getPackageName().equals("makeup.app.artist.tips.tutorial")
                                        || getActivity().getPackageName().equals("korean.skin.care.face.routine")
                                        || getActivity().getPackageName().equals("com.ixnonor.beautyvideos")
                                        || getActivity().getPackageName().equals("com.ixnonor.beautycare")
                                        || getActivity().getPackageName().equals("men.grooming.tips.skincare")
                                        || getActivity().getPackageName().equals("face.yoga.glowing.skin")
                                        || getActivity().getPackageName().equals("short.hairstyles.steps")
                                        || getActivity().getPackageName().equals("african.braids.hairstyle")
                                        || getActivity().getPackageName().equals("com.ixnonor.haircare")
                                        || getActivity().getPackageName().equals("book.summaries.read.novel")
                                        || getActivity().getPackageName().equals("summaries.self.help.books")
                                ) {
                                    assistantImage.setVisibility(View.VISIBLE);

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }
                });
            }catch (Exception e){
                e.printStackTrace();
            }
        try {
            // Casting to MainActivity throws if the host is another activity; the catch then
            // builds a standalone AppConfig instead.
            helper = ((MainActivity) getActivity()).analytics;
            if (helper == null) {
                helper = new AppConfig(getActivity(), null,null);
            }
        } catch (Exception e) {
            helper = new AppConfig(getActivity(), null,null);
        }

        // Resets the URL so that a second call, for example from the retry dialog, starts from the
        // base path instead of adding to the previous query string.
        url = "file:///android_asset/onboarding/newhome.html";
        // The parameters produced by AppConfig are appended directly after the asset path; the
        // flags added below are joined with "&".
        url = url + helper.buildQueryString(getActivity());

        try {
            // dark mode
            int nightModeFlags =
                    getResources().getConfiguration().uiMode &
                            Configuration.UI_MODE_NIGHT_MASK;
            // uiMode is masked to its night bits, so only the YES value adds the "&dark" flag; NO
            // and UNDEFINED leave the URL unchanged.
            if (nightModeFlags ==
                    Configuration.UI_MODE_NIGHT_YES){
                url = url + "&dark";
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // The client is built with the activity and prefs so page link handling can use them; it
        // is attached only after loading starts.
        this.webViewClient = new WebLinkClient(getActivity(),getActivity(),prefs);
        WebSettings webSettings = this.webView.getSettings();
        try {
            webSettings.setDomStorageEnabled(true);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setLoadsImagesAutomatically(true);
            // This cache-first mode is a default that the resumeEnabled check below overwrites.
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            webSettings.setAllowUniversalAccessFromFileURLs(true);
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            // resumeEnabled acts as a one-shot switch: when MainActivity has set it, this load
            // uses the normal cache policy and clears the flag, so later loads go back to
            // cache-first.
            if (((MainActivity) getActivity()).resumeEnabled) {
                webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
                ((MainActivity) getActivity()).resumeEnabled = false;
            } else {
                webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            }
        }catch (Exception e){
            // If the host is not MainActivity, the cache-first mode is kept.
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            e.printStackTrace();
        }
        // With the flag set and no other parameters, the URL gets "&showanimation" added to the
        // AppConfig query.
        if (prefs.getBoolean("showHomeCardAnimation", false)) {
            url = url + "&showanimation";
        }

        Log.d("newhomeopens","url: "+url);

        // A blank or whitespace-only plan adds nothing; otherwise the stored plan string is
        // appended exactly as stored under "prefs".
        if (!prefs.getString("prefsPlan", "").trim().equals("")){
            url = url +"&prefs="+prefs.getString("prefsPlan", "");
        }

        Log.d("prefsplan","url: "+prefs.getString("prefsPlan", ""));
        Log.d("newhomeopens","url: "+url);

            webSettings.setAllowContentAccess(true);

       try {
           // For three packages in this timezone check, the URL is replaced entirely by another
           // asset page that carries only the package name, so every parameter built above is
           // dropped.
           if (AppConfig.isRussianTimezone()) {
               if (getActivity().getPackageName().equals("learn.all.anime.drawing") ||
                       getActivity().getPackageName().equals("com.ixnonor.learndrawing")||
                       getActivity().getPackageName().equals("learn.dance.move.step"))
               {
                   url = "file:///android_asset/russianPlayer/newhome.html?appname=" + getActivity().getPackageName();
                   try {
                       Bundle params = new Bundle();
                       params.putString("language", getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                       FirebaseAnalytics.getInstance(getActivity()).logEvent("newHomeopenedRussian", params);
                   } catch (Exception e) {
                       e.printStackTrace();
                   }

               }

           }
       }catch (Exception e){
           e.printStackTrace();
       }

       // Loads whichever URL was built last; the client is attached on the next line, after the
       // load has started.
       this.webView.loadUrl(url);
        this.webView.setWebViewClient(this.webViewClient);

            // Runs only if every step above succeeded, and after helper has been assigned, since
            // it reads helper for the parameters. The request URL combines the string resource,
            // the version code and AppConfig parameters.
            fetchRandomCategory(getString(R.string.homeurl) + "?versionCode=" + AppConfig.versionCode +helper.buildParams(getActivity()));
        }catch (Exception ex){
            ex.printStackTrace();
        }

        // Sits outside the main try, so the open event is logged even when page setup failed.
        try {
            Bundle params = new Bundle();
            params.putString("language",getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset","en"));
            FirebaseAnalytics.getInstance(getActivity()).logEvent("newHomeopened",params);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Builds the non-cancelable offline dialog shown before onboarding. Retry checks the network
     * again and opens onboarding when it is back; otherwise it builds and shows a new copy of this
     * dialog. Returns null if building fails, which makes the caller's show call throw into its
     * catch.
     */
    private AlertDialog createOnboardingDialog(Context context) {
        AlertDialog dialog = null;
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context).setCancelable(false)
                    .setTitle(getString(R.string.no_connection))
                    .setMessage(getString(R.string.no_internet))
                    .setPositiveButton(getString(R.string.retry), new
                            DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int
                                        whichButton) {
                                    try {
                                        if (isNetworkAvailable(context)) {
                                            try {
                                                Intent intent = new Intent(getActivity(), OnBoardingMainActivity.class);
                                                intent.putExtra("fromCardView", "fromRemyAssistant");
                                                startActivity(intent);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            // Each failed retry creates a fresh dialog rather than
                                            // reusing this one.
                                            createOnboardingDialog(context).show();
                                        }
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }

                                }
                            }).setNegativeButton(getString(R.string.cancel), new
                            DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int
                                        whichButton) {

                                    try{
                                        // Cancel only closes the dialog; the user stays on the
                                        // home screen.
                                        dialog.dismiss();
                                    }catch(Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            });

            dialog = builder.create();
        }catch (Exception e){
            e.printStackTrace();
        }
        return dialog;

    }
    /**
     * Builds the non-cancelable offline dialog for the home page. Retry rebuilds the page through
     * setupWebView with the same view once the network is back, or shows a new copy of this dialog
     * while offline. Cancel leaves the screen for another tab.
     */
    private AlertDialog createHomeRetryDialog(Context context, View view) {
        AlertDialog dialog = null;
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context).setCancelable(false)
                    .setTitle(getString(R.string.no_connection))
                    .setMessage(getString(R.string.no_internet))
                    .setPositiveButton(getString(R.string.retry), new
                            DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int
                                        whichButton) {
                                    try {
                                        if (isNetworkAvailable(context)) {
                                            // Reuses the view captured when the dialog was built,
                                            // so the fragment's view must still exist when retry
                                            // is pressed.
                                            setupWebView(view);
                                        } else {
                                            createHomeRetryDialog(context, view).show();
                                        }
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }

                                }
                            }).setNegativeButton(getString(R.string.cancel), new
                            DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int
                                        whichButton) {

                                    try{
                                        dialog.dismiss();

                                        try {
                                            // Navigation needs the NavController held by
                                            // MainActivity; with any other host activity the cast
                                            // throws and the catch leaves the user where they are.
                                            NavController navController = ((MainActivity) getActivity()).navigator;
                                            // Navigating and then setting the bottom bar's
                                            // selected item keeps the highlighted tab in step with
                                            // the fragment now shown.
                                            navController.navigate(R.id.newTrackHomeFragment, null);
                                            ((BottomNavigationView) ((MainActivity) getActivity()).findViewById(R.id.nav_view_keto)).setSelectedItemId(R.id.newTrackHomeFragment);

                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }

                                    }catch(Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            });

            dialog = builder.create();
        }catch (Exception e){
            e.printStackTrace();
        }
        return dialog;

    }

    /**
     * Opens onboarding with the "fromCardView" extra when online; offline it shows
     * createOnboardingDialog, whose retry button performs the same launch later.
     */
    public void openOnboardingOrDialog(Context context){
        try {
            if (isNetworkAvailable(context)) {
                try {
                    Intent intent = new Intent(getActivity(), OnBoardingMainActivity.class);
                    intent.putExtra("fromCardView", "fromRemyAssistant");
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                createOnboardingDialog(context).show();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
