/*
 * Builds the home tab as one vertical list whose sections are chosen from cached server JSON,
 * preferences, language and package name, plus a floating assistant button whose target depends on
 * package and language. onViewCreated reads the caches from shared preferences, fills the parallel
 * sectionKeys and sectionIndices lists, creates the TrackingAdapter, and then pushes cached
 * stories and shorts categories into it. The fetch methods refresh the caches through async HTTP
 * calls when a cache is empty or its stored day differs from today. Most responses are only
 * stored, so they shape the list the next time the view is created. An interstitial ad loads in
 * the background and is handed to the adapter once it is ready.
 */
package com.ixnonor.crafts.fragment.newTracking;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.camera.GeminiWebActivity;
import com.ixnonor.crafts.fragment.newAI.NewAIActivity;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;
import com.ixnonor.crafts.others.VideoDetails;

import cz.msebera.android.httpclient.Header;

import analytics.AppConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import jump.rope.training.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tracking.EventLogger;

import app.home2.SubSection;
import app.home2.ShortsCategory;
import app.home2.Story;
import app.home2.SuperCategory;
import app.home2.TrackingAdapter;

/**
 * Fragment for Home screen + article or recently watched section
 */
public class NewTrackHomeFragment extends Fragment {

    /**
     * The list that holds every home section; assigned in onViewCreated, where it gets a vertical
     * LinearLayoutManager and the TrackingAdapter.
     */
    public RecyclerView recyclerView;

    /**
     * Supplies request parameters, the async HTTP client and the favorites list; taken from the
     * hosting MainActivity when possible, otherwise a new AppConfig built with null arguments.
     */
    AppConfig dataManager;

    /**
     * Latest loaded interstitial ad; null until the load callback succeeds, and set back to null
     * when a load fails. The adapter gets its value at construction and later through
     * setInterstitialAd.
     */
    private InterstitialAd interstitialAd;
    /**
     * Private preferences named after the package, holding every cache, date seed and flag this
     * fragment reads. It is null until onViewCreated, so the fetch and parse callbacks rely on the
     * view having been created first.
     */
    SharedPreferences prefs=null;

    /**
     * Stays true until the articles section adds its own featureHead entry, so the recently
     * watched section adds a header only when no articles header was added.
     */
    boolean showFeatureHead=true;

    /**
     * Created once in onViewCreated and null before that; parseStories and parseShortsCategories
     * call it, and their catch blocks absorb the exception if it is still null.
     */
    TrackingAdapter adapter=null;

    /**
     * Set when an interstitial finishes loading and cleared on failure; while it is true,
     * loadInterstitialAd sends no new request.
     */
    public boolean adLoaded = false;

    /**
     * Floating assistant button. Which view id it points to depends on the package name, and
     * scrolling toggles its visibility.
     */
    ImageView assistantImageView;

    /**
     * Ordered section type names for the adapter; entry n here pairs with entry n of
     * sectionIndices, so both lists must always grow together.
     */
    ArrayList<String> sectionKeys;

    /**
     * Position inside a section type for each entry of sectionKeys: 0 for single sections, and
     * 0..n-1 for the repeated otherCategories entries, one per super category.
     */
    ArrayList<Integer> sectionIndices;

    /**
     * Read from the is_phone boolean resource, so it follows the resource qualifiers of the
     * current configuration; passed to the adapter when the adapter is built.
     */
    boolean isPhone = true;

    /**
     * Re-reads is_phone after a configuration change. The adapter keeps the value it received when
     * it was built, so only this field changes here; a failed lookup leaves the previous value.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            isPhone = getResources().getBoolean(R.bool.is_phone);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates without attaching to the container, because the fragment host adds the returned
     * view itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_tracking, container, false);
        return view;
    }
    /**
     * Performs all setup in a fixed order: data manager and preferences, assistant button, ad
     * load, analytics, cache refreshes, section list, adapter, and then the cached stories and
     * shorts. The adapter must exist before parseStories and parseShortsCategories run, which is
     * why they come last.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            isPhone = getResources().getBoolean(R.bool.is_phone);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A ClassCastException when the host is not MainActivity, or a null analytics field, both
        // fall back to a new AppConfig, so later calls on dataManager always have an object.
        try {
            dataManager = ((MainActivity) getActivity()).analytics;
            if (dataManager == null) {
                dataManager = new AppConfig(getActivity(), null, null);
            }
        } catch (Exception e) {
            dataManager = new AppConfig(getActivity(), null, null);
        }
        prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

        // The streak count is only read and logged here.
        int streakCount=prefs.getInt("VideoStreakCount",0);
        Log.d("streakVal","no: "+streakCount);

        // Picks the assistant view id by package name: one group of packages gets one id, a second
        // group another, two single packages get their own ids, and every other package uses
        // assistantImageView.
        if(getActivity().getPackageName().equals("com.ixnonor.hairstyles") ||
                getActivity().getPackageName().equals("men.hairstyle.haircut") || getActivity().getPackageName().equals("short.hairstyles.steps") || getActivity().getPackageName().equals("african.braids.hairstyle") || getActivity().getPackageName().equals("com.ixnonor.haircare")){
            assistantImageView = (ImageView) view.findViewById(R.id.assistantImageViewHair);
         }
        else  if (getActivity().getPackageName().equals("beauty.skin.care.app") || getActivity().getPackageName().equals("makeup.app.artist.tips.tutorial")
                || getActivity().getPackageName().equals("com.ixnonor.beautyvideos")  || getActivity().getPackageName().equals("com.ixnonor.beautycare") || getActivity().getPackageName().equals("men.grooming.tips.skincare")  || getActivity().getPackageName().equals("face.yoga.glowing.skin") || getActivity().getPackageName().equals("korean.skin.care.face.routine")){
            assistantImageView = (ImageView) view.findViewById(R.id.assistantImageViewBeauty);
        } else if (getActivity().getPackageName().equals("learn.all.anime.drawing")) {
            assistantImageView = (ImageView) view.findViewById(R.id.assistantImageViewAnime);
        } else if (getActivity().getPackageName().equals("com.ixnonor.learndrawing")) {
            assistantImageView = (ImageView) view.findViewById(R.id.assistantImageViewDrawing);
        } else if (getActivity().getPackageName().equals("book.summaries.read.novel") || getActivity().getPackageName().equals("summaries.self.help.books")) {
            assistantImageView = (ImageView) view.findViewById(R.id.assistantImageView);
        } else {
            assistantImageView = (ImageView) view.findViewById(R.id.assistantImageView);
        }


        try{
            // The button shows when the showAssistant preference is true or the package is in the
            // fixed list; otherwise it is GONE. Example: showAssistant false with a package
            // outside the list gives GONE.
            boolean shouldShow=prefs.getBoolean("showAssistant",false) ||  getActivity().getPackageName().equals("com.ixnonor.hairstyles") || getActivity().getPackageName().equals("beauty.skin.care.app")
                    || getActivity().getPackageName().equals("men.hairstyle.haircut")  || getActivity().getPackageName().equals("com.ixnonor.haircare") || getActivity().getPackageName().equals("makeup.app.artist.tips.tutorial")
                    || getActivity().getPackageName().equals("korean.skin.care.face.routine")  || getActivity().getPackageName().equals("com.ixnonor.beautyvideos") || getActivity().getPackageName().equals("com.ixnonor.beautycare") || getActivity().getPackageName().equals("men.grooming.tips.skincare")
                    || getActivity().getPackageName().equals("face.yoga.glowing.skin") || getActivity().getPackageName().equals("short.hairstyles.steps") || getActivity().getPackageName().equals("african.braids.hairstyle") || getActivity().getPackageName().equals("book.summaries.read.novel") || getActivity().getPackageName().equals("summaries.self.help.books");
            if (shouldShow) {
                assistantImageView.setVisibility(View.VISIBLE);
            } else {
                assistantImageView.setVisibility(View.GONE);
            }
        }catch (Exception e){e.printStackTrace();}


        // The click target depends on the package. Packages in the fixed list log an event with
        // the current language and open NewAIActivity with openAIPage set. One drawing package
        // chooses by language, and every other package goes through openAssistant, which checks
        // connectivity first.
        assistantImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (getActivity().getPackageName().equals("com.ixnonor.hairstyles") || getActivity().getPackageName().equals("beauty.skin.care.app")
                            || getActivity().getPackageName().equals("men.hairstyle.haircut")  || getActivity().getPackageName().equals("com.ixnonor.haircare") || getActivity().getPackageName().equals("makeup.app.artist.tips.tutorial")
                            || getActivity().getPackageName().equals("korean.skin.care.face.routine")  || getActivity().getPackageName().equals("com.ixnonor.beautyvideos") || getActivity().getPackageName().equals("com.ixnonor.beautycare") || getActivity().getPackageName().equals("men.grooming.tips.skincare")
                            || getActivity().getPackageName().equals("face.yoga.glowing.skin") || getActivity().getPackageName().equals("short.hairstyles.steps") || getActivity().getPackageName().equals("african.braids.hairstyle") || getActivity().getPackageName().equals("book.summaries.read.novel") || getActivity().getPackageName().equals("summaries.self.help.books")) {
                        try {
                            Bundle params = new Bundle();
                            String selectedLanguage = prefs.getString("languageset", "en");
                            params.putString("language", selectedLanguage);
                            // The event is logged in its own try before navigation, so an
                            // analytics failure does not stop the screen from opening.
                            FirebaseAnalytics.getInstance(NewTrackHomeFragment.this.requireActivity()).logEvent("SparkleAssistantOpened", params);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            Intent intent = new Intent(NewTrackHomeFragment.this.requireActivity(), NewAIActivity.class);
                            intent.putExtra("openAIPage", true);
                            NewTrackHomeFragment.this.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (getActivity().getPackageName().equals("com.ixnonor.learndrawing")) {
                        try {
                            // For this package, languages outside the nine listed codes go to
                            // openAssistant, while the listed codes log an event and open
                            // GeminiWebActivity. Example: languageset "de" opens the web activity,
                            // while "pt" goes to openAssistant.
                            if (!prefs.getString("languageset", "en").equals("en") && !prefs.getString("languageset", "en").equals("de") && !prefs.getString("languageset", "en").equals("it")
                                    && !prefs.getString("languageset", "en").equals("fr") && !prefs.getString("languageset", "en").equals("ru") && !prefs.getString("languageset", "en").equals("nl")
                                    && !prefs.getString("languageset", "en").equals("es") && !prefs.getString("languageset", "en").equals("da") && !prefs.getString("languageset", "en").equals("ar")) {
                                openAssistant(getActivity());
                            } else {
                                try {
                                    Bundle params = new Bundle();
                                    String selectedLanguage = prefs.getString("languageset", "en");
                                    params.putString("language", selectedLanguage);
                                    FirebaseAnalytics.getInstance(NewTrackHomeFragment.this.requireActivity()).logEvent("DrawingAIPageOpened", params);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                    // This launch is guarded only by the surrounding try, so a
                                    // failure here skips straight to that catch.
                                    Intent intent = new Intent(NewTrackHomeFragment.this.requireActivity(), GeminiWebActivity.class);
                                    intent.putExtra("fromCardView", "fromDrawingAIAssistant");
                                    NewTrackHomeFragment.this.startActivity(intent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        openAssistant(getActivity());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The load is asynchronous, so the adapter below is built with whatever interstitialAd
        // holds at that moment and receives a newly loaded ad through the load callback.
        loadInterstitialAd();
        try{
            // Each view creation logs the home-tab open with the language and package name to
            // Firebase Analytics, and then to EventLogger.
            Bundle params= new Bundle();
            // This local lookup resolves to the same preference store as the prefs field.
            SharedPreferences prefs=getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
            String selectedLanguage=prefs.getString("languageset","en");
            params.putString("language",selectedLanguage);
            params.putString("app_id", getActivity().getPackageName());
            FirebaseAnalytics.getInstance(getActivity()).logEvent("OpenedHomeFirstTab",params);
        }catch (Exception e){e.printStackTrace();}
        try {
            EventLogger.getInstance(getActivity()).logEvent("Opened_first_tab");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Screen width and height in pixels are read once here and passed to the adapter.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        sectionKeys = new ArrayList<>();
        sectionIndices = new ArrayList<>();
        // Festival data is fetched when nothing is cached. Otherwise FestivalSeed holds the last
        // fetch day, and a different day stores today's string and starts a fetch, so only the
        // first view creation of each day refetches.
        if(prefs.getString("festivalDatas","").equals("")){
            fetchFestivalData();
        }
        else{

            try {
                Date c = Calendar.getInstance().getTime();
                // The pattern uses the default locale for month names, so a locale change alters
                // the string and causes one extra fetch.
                SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                String formattedDate = df.format(c);

                if(!prefs.getString("FestivalSeed","").equals(formattedDate)) {
                    // The seed is written before the request completes, so a failed fetch with an
                    // existing cache is not retried until the day changes.
                    prefs.edit().putString("FestivalSeed",formattedDate).apply();
                    fetchFestivalData();
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
        // Copies the cached festival JSON into individual preference keys, writing each key only
        // when it is present, so a missing key keeps its old value. This reads the cache as it was
        // before the fetch above returns, so fresh data lands on a later view creation.
        try {
            if (!prefs.getString("festivalDatas", "").equals("")) {
                try {
                    JSONObject mainObject = new JSONObject(prefs.getString("festivalDatas", ""));
                    if (mainObject.has("festivalTopShow")) {
                        prefs.edit().putBoolean("showFestivalData", mainObject.getBoolean("festivalTopShow")).apply();
                    }
                    if (mainObject.has("festivalTop")) {
                        JSONObject festivalObject = mainObject.getJSONObject("festivalTop");
                        if (festivalObject.has("Animation")) {
                            prefs.edit().putBoolean("festivalAnimation", festivalObject.getBoolean("Animation")).apply();
                        }
                        if (festivalObject.has("Gradient")) {
                            prefs.edit().putString("festivalGradientTop", festivalObject.getString("Gradient").trim()).apply();
                        }
                        if (festivalObject.has("BackgroundImage")) {
                            prefs.edit().putString("festivalBgTop", festivalObject.getString("BackgroundImage").trim()).apply();
                        }
                        if (festivalObject.has("MainImage")) {
                            prefs.edit().putString("festivalMainTop", festivalObject.getString("MainImage").trim()).apply();
                        }
                        if (festivalObject.has("PremiumBackgournd")) {
                            prefs.edit().putString("festivalPremiumBg", festivalObject.getString("PremiumBackgournd").trim()).apply();
                        }
                    }
                    if (mainObject.has("festivalCardShow")) {
                        prefs.edit().putBoolean("festivalCardShow", mainObject.getBoolean("festivalCardShow")).apply();
                    }
                    if (mainObject.has("festivalCard")) {
                        JSONObject festivalCardObject = mainObject.getJSONObject("festivalCard");
                        // Parsing each attribute of festivalCard
                        if (festivalCardObject.has("cardBackground")) {
                            prefs.edit().putString("festivalCardBg", festivalCardObject.getString("cardBackground").trim()).apply();
                           }
                        if (festivalCardObject.has("cardMainImage")) {
                            prefs.edit().putString("festivalCardIv", festivalCardObject.getString("cardMainImage").trim()).apply();
                        }
                        if (festivalCardObject.has("cardHeadText")) {
                            prefs.edit().putString("festivalCardHeadText", festivalCardObject.getString("cardHeadText").trim()).apply();
                        }
                        if (festivalCardObject.has("cardSubText")) {
                            prefs.edit().putString("festivalCardSubText", festivalCardObject.getString("cardSubText").trim()).apply();
                        }
                        if (festivalCardObject.has("type")) {
                            prefs.edit().putString("festivalCardOpenType", festivalCardObject.getString("type").trim()).apply();
                        }
                        if (festivalCardObject.has("CardData")) {
                            // CardData is stored as its JSON text through toString, whatever its
                            // JSON type, rather than being parsed into separate keys.
                            prefs.edit().putString("festivalCardData", festivalCardObject.get("CardData").toString()).apply();

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }catch (Exception e){e.printStackTrace();}
        // Section order is fixed: the premium layout first, then optional sections in the order
        // they are added below, and settings last.
        sectionKeys.add("homePremiumLayout");
        sectionIndices.add(0);
        // Shorts categories appear only when they are cached and AppConfig.isRussianTimezone() is
        // false.
        if(!prefs.getString("shortsCategoryData","").equals("") && !AppConfig.isRussianTimezone()) {
            sectionKeys.add("shortsCategories");
            sectionIndices.add(0);
        }

        if(!prefs.getString("ketoHomeStories","").equals("")) {
            sectionKeys.add("LearnStories");
            sectionIndices.add(0);
        }

        // Adds one otherCategories entry per cached super category, with indices 0, 1, 2 for three
        // categories, so the adapter can pair each row with that position in
        // buildOtherCategories(). An empty, null or missing array adds none.
        try {
            if (!prefs.getString("OtherCategories", "").equals("")) {
                JSONObject tempObject = new JSONObject(prefs.getString("OtherCategories", ""));
                if (tempObject.has("super_categories")) {
                    try {
                        if (!tempObject.isNull("super_categories") && tempObject.get("super_categories") != "null") {
                            JSONArray superCategories = tempObject.getJSONArray("super_categories");
                            if (superCategories.length() > 0 && !AppConfig.isRussianTimezone()) {
                                for (int i = 0; i < superCategories.length(); i++) {
                                    sectionKeys.add("otherCategories");
                                    sectionIndices.add(i);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Same daily refresh rule under otherCatSeed. The response is only stored, so new
            // categories show on the next view creation.
            if (prefs.getString("OtherCategories", "").equals("")) {
                fetchOtherCategories();
            } else {
                try {
                    Date c = Calendar.getInstance().getTime();
                    SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                    String formattedDate = df.format(c);

                    if (!prefs.getString("otherCatSeed", "").equals(formattedDate)) {
                        prefs.edit().putString("otherCatSeed", formattedDate).apply();
                        fetchOtherCategories();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e){e.printStackTrace();}

        if (!AppConfig.isRussianTimezone()) {
            sectionKeys.add("recommendedLayout");
            sectionIndices.add(0);

        }
        // The courses section needs cached diet JSON, English as the language, and a false result
        // from AppConfig.isRussianTimezone().
        if (!prefs.getString("dietListJson", "").equals("") && prefs.getString("languageset", "en").equals("en") && !AppConfig.isRussianTimezone()) {
            sectionKeys.add("coursesLayout");
            sectionIndices.add(0);
        }
        // The current course section needs a saved plan name and English, and it is left out for
        // one package.
        if(!prefs.getString("currentPlanName","").equals("") && prefs.getString("languageset", "en").equals("en") && !getActivity().getPackageName().equals("learn.all.anime.drawing")){
            sectionKeys.add("currentCourseLayout");
            sectionIndices.add(0);
        }



        // When articles are cached and the language is one of six codes, featureHead goes before
        // articlesLayout and showFeatureHead becomes false. Example: en with articles and a recent
        // video gives featureHead, articlesLayout, recentVideoLayout with one header. de with only
        // a recent video gives featureHead, recentVideoLayout.
        if(!prefs.getString("jsonval","").equals("") && (prefs.getString("languageset", "en").equals("ar") || prefs.getString("languageset", "en").equals("en") || prefs.getString("languageset", "en").equals("ru") || prefs.getString("languageset", "en").equals("fr") || prefs.getString("languageset", "en").equals("es") || prefs.getString("languageset", "en").equals("pl"))){
            sectionKeys.add("featureHead");
            sectionIndices.add(0);
            sectionKeys.add("articlesLayout");
            sectionIndices.add(0);
            showFeatureHead=false;
        }
        if(!prefs.getString("recentVideo", "").equals("")){
            if(showFeatureHead){
                sectionKeys.add("featureHead");
                sectionIndices.add(0);
            }
            sectionKeys.add("recentVideoLayout");
            sectionIndices.add(0);
        }
        try {
            // Favorites come from the data manager's adManager; any exception there simply leaves
            // the section out.
            ArrayList<VideoDetails> favouriteList = dataManager.adManager.getFavorites();
            if (favouriteList != null && favouriteList.size() > 0) {
                    sectionKeys.add("favVideoLayout");
                    sectionIndices.add(0);
            }
        }
        catch(Exception e){e.printStackTrace();}

        // Settings is added unconditionally and last, so sectionKeys is never empty when the
        // adapter is built.
        sectionKeys.add("SettingsLayout");
        sectionIndices.add(0);


        try {
        // Keeps up to 20 off-screen item views cached, and the LinearLayoutManager stacks the
        // sections vertically.
        recyclerView = view.findViewById(R.id.trackingRecyclerView);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

            // buildOtherCategories() returns null when no category data is cached. parseStories
            // and parseShortsCategories later pass sectionKeys and sectionIndices back to the
            // adapter along with their data.
            adapter = new TrackingAdapter(getActivity(), getActivity(), dataManager, sectionKeys, sectionIndices, buildOtherCategories(), width, height, interstitialAd, NewTrackHomeFragment.this, isPhone);
            recyclerView.setAdapter(adapter);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    // Acts only when a fling starts settling. If more content remains below, a
                    // visible assistant plays push_down_out and becomes GONE after 180 ms, and a
                    // hidden one is shown again when allowed. At the bottom of the list, a visible
                    // assistant is hidden at once.
                    super.onScrollStateChanged(recyclerView, newState);
                   // While the list settles after a fling
                    if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                        // Check can scroll vertically
                        if (recyclerView.canScrollVertically(1)) {
                            // If user can scroll vertically
                            if (assistantImageView.getVisibility() == View.VISIBLE) {
                                try {
                                    Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.push_down_out);
                                    assistantImageView.startAnimation(anim);

                                    // Hide the assistant once the animation has run
                                    new Handler().postDelayed(new Runnable() {
                                        public void run() {
                                            try {
                                                // The delay lets the push_down_out animation play
                                                // before the view disappears.
                                                assistantImageView.setVisibility(View.GONE);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }, 180);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                try {
                                    // Same showAssistant-or-package-list rule as the initial
                                    // visibility check, so scrolling never reveals a button that
                                    // would have started hidden.
                                    boolean shouldShow = prefs.getBoolean("showAssistant", false) || getActivity().getPackageName().equals("com.ixnonor.hairstyles") || getActivity().getPackageName().equals("beauty.skin.care.app")
                                            || getActivity().getPackageName().equals("men.hairstyle.haircut") || getActivity().getPackageName().equals("makeup.app.artist.tips.tutorial")
                                            || getActivity().getPackageName().equals("korean.skin.care.face.routine") || getActivity().getPackageName().equals("com.ixnonor.beautyvideos") || getActivity().getPackageName().equals("com.ixnonor.beautycare") || getActivity().getPackageName().equals("men.grooming.tips.skincare")
                                            || getActivity().getPackageName().equals("face.yoga.glowing.skin") || getActivity().getPackageName().equals("short.hairstyles.steps") || getActivity().getPackageName().equals("african.braids.hairstyle") || getActivity().getPackageName().equals("com.ixnonor.haircare") || getActivity().getPackageName().equals("book.summaries.read.novel") || getActivity().getPackageName().equals("summaries.self.help.books");
                                    if (shouldShow) {
                                        assistantImageView.setVisibility(View.VISIBLE);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        } else {
                            // If user can't scroll vertically
                            if (assistantImageView.getVisibility() == View.VISIBLE) {
                                try {
                                    assistantImageView.setVisibility(View.GONE);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String API_URL = "https://content.example/story-console/get-stories-api.php?page=home&type=home" + dataManager.buildParams(getActivity());
            Log.d("thepremiumval", "success here: " + API_URL);
            // Cached stories are parsed first so the section fills immediately. A fetch follows
            // only when nothing is cached, or when StoriesSeed holds a different day.
            if(!prefs.getString("ketoHomeStories","").equals("")) {
                parseStories(prefs.getString("ketoHomeStories",""));
            }
            if(prefs.getString("ketoHomeStories","").equals("")){
                fetchStories();
            }
            else{
                Date c = Calendar.getInstance().getTime();
                SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                String formattedDate = df.format(c);

                if(!prefs.getString("StoriesSeed","").equals(formattedDate)){
                    prefs.edit().putString("StoriesSeed",formattedDate).apply();
                    fetchStories();
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Same order for shorts categories: parse the cache first, then fetch when it is empty
            // or shortsCatSeed is from another day.
            if(!prefs.getString("shortsCategoryData","").equals("")) {
                parseShortsCategories(prefs.getString("shortsCategoryData",""));
            }
            if(prefs.getString("shortsCategoryData","").equals("")){
                fetchShortsCategories();
            }
            else{
                try {
                    Date c = Calendar.getInstance().getTime();
                    SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                    String formattedDate = df.format(c);

                    if (!prefs.getString("shortsCatSeed", "").equals(formattedDate)) {
                        prefs.edit().putString("shortsCatSeed", formattedDate).apply();
                        fetchShortsCategories();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    /**
     * Builds a non-cancelable dialog with retry and cancel. Retry re-checks connectivity: online
     * opens OnBoardingMainActivity as openAssistant does, while offline shows a fresh dialog from
     * this same method. Returns null if building throws; the caller's show() then throws and its
     * catch handles it.
     */
    private AlertDialog createNoConnectionDialog(Context con) {
        AlertDialog dialog = null;
        try {
            dialog = new AlertDialog.Builder(con).setCancelable(false)
                    .setTitle(getString(R.string.no_connection))
                    .setMessage(getString(R.string.no_internet))
                    .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            try {
                                if (isNetworkAvailable(con)) {
                                    try {
                                        Intent intent = new Intent(getActivity(), OnBoardingMainActivity.class);
                                        intent.putExtra("fromCardView", "fromRemyAssistant");
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    createNoConnectionDialog(con).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int i) {
                            try {
                                d.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }).create();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }

    /**
     * Downloads festival JSON and stores the trimmed text under festivalDatas; onViewCreated
     * spreads that cache into individual keys the next time it runs. A failure leaves the cache
     * unchanged.
     */
    public void fetchFestivalData() {
        try {
            String API_URL = "https://content.example/festival-api.php" + dataManager.buildQueryString(getActivity());
            Log.e("jsonfestival", "json from new track " + API_URL);
            dataManager.getAsyncClient().get(getActivity(), API_URL, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    try {
                        // new String(bytes) decodes the response with the platform default
                        // charset.
                        String response = new String(bytes);
                        prefs.edit().putString("festivalDatas", response.trim()).apply();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Stores the raw sub-section response under OtherCategories without parsing it; onViewCreated
     * and buildOtherCategories read it on later view creations.
     */
    public void fetchOtherCategories() {
        try {
            String API_URL = "https://content.example/sub-section-console/get-sub-sections-api.php?appname=com.ixnonor.crafts" + dataManager.buildParams(getActivity());
            Log.e("fawehru", "json from server " + API_URL);
            dataManager.getAsyncClient().get(getActivity(), API_URL, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    try {
                        String response = new String(bytes);
                        prefs.edit().putString("OtherCategories", response).apply();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Downloads the home stories. The response goes straight to parseStories only when no stories
     * were cached; otherwise the cached stories already shown stay, and the new text replaces the
     * cache for the next view creation.
     */
    public void fetchStories() {
        try {
            String API_URL = "https://content.example/story-console/get-stories-api.php?page=home&type=home" + dataManager.buildParams(getActivity());
            Log.d("thepremiumval", "success here: " + API_URL);
            dataManager.getAsyncClient().get(API_URL, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    try {
                        String response = new String(bytes);
                        // This check runs before the write below, so it still sees the old cache
                        // state.
                        if(prefs.getString("ketoHomeStories","").equals("")) {
                            parseStories(response);
                        }
                        prefs.edit().putString("ketoHomeStories", response
                        ).apply();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Builds the URL from the homeurl resource plus _shorts, the data manager's query string and
     * an appname parameter. Example: package a.b yields a trailing &appname=a.b_shorts. Like
     * fetchStories, it parses the response only when nothing was cached.
     */
    public void fetchShortsCategories() {
        try {
            String API_URL = getString(R.string.homeurl) + "_shorts";
            API_URL += dataManager.buildQueryString(getActivity());
            API_URL += "&appname=" + getActivity().getPackageName() + "_shorts";
            Log.e("fawehru", "json from server " + API_URL);
            dataManager.getAsyncClient().get(getActivity(), API_URL, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    try {
                        String response = new String(bytes);
                        if(prefs.getString("shortsCategoryData","").equals("")) {
                            parseShortsCategories(response);
                        }
                        prefs.edit().putString("shortsCategoryData", response).apply();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * True when an active network exists and reports itself connected. If the lookup throws, the
     * method returns true, so callers proceed as if online.
     */
    public boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Requests an interstitial only when showAds is true, none of the five purchase or
     * subscription flags is set, and no ad is loaded yet. Example: showAds true with
     * removeAdsPurchased true skips the request.
     */
    public void loadInterstitialAd() {
        try {
            if (requireActivity().getSharedPreferences(requireActivity().getPackageName(), Context.MODE_PRIVATE).getBoolean("showAds", false) && !requireActivity().getSharedPreferences(requireActivity().getPackageName(), Context.MODE_PRIVATE).getBoolean("purchased", false)
                    && !requireActivity().getSharedPreferences(requireActivity().getPackageName(), Context.MODE_PRIVATE).getBoolean("monthlySubscribed", false) && !requireActivity().getSharedPreferences(requireActivity().getPackageName(), Context.MODE_PRIVATE).getBoolean("sixMonthSubscribed", false)
                    && !requireActivity().getSharedPreferences(requireActivity().getPackageName(), Context.MODE_PRIVATE).getBoolean("ConsumablePremiumFullApp", false) && !requireActivity().getSharedPreferences(requireActivity().getPackageName(), Context.MODE_PRIVATE).getBoolean("removeAdsPurchased", false)
                    && !adLoaded) {
                // Request a new ad if one isn't already loaded.
                AdRequest adRequest =
                        new AdRequest.Builder()
                                .build();
                String adUnitId = getResources().getString(R.string.interstitial_ad_id);
                InterstitialAd.load(getActivity(),adUnitId, adRequest,
                        new InterstitialAdLoadCallback() {
                            @Override
                            public void onAdLoaded(InterstitialAd interstitialAd) {
                                // The adapter usually exists by the time this callback runs, so
                                // the new ad is pushed to it as well as stored in the field.
                                NewTrackHomeFragment.this.interstitialAd = interstitialAd;
                                if (adapter != null){
                                    adapter.setInterstitialAd(interstitialAd);
                                }
                                adLoaded = true;
                                Log.i("learnads", "onAdLoaded");
                            }

                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                // Handle the error
                                Log.d("learnads", loadAdError.toString());
                                // This clears the fragment's field and adLoaded so a later call
                                // can request again; setInterstitialAd is not called here.
                                interstitialAd = null;
                                adLoaded = false;
                            }
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens OnBoardingMainActivity with fromCardView set to fromRemyAssistant when online, and
     * otherwise shows the no-connection dialog.
     */
    public void openAssistant(Context con) {
        try {
            if (isNetworkAvailable(con)) {
                try {
                    Intent intent = new Intent(getActivity(), OnBoardingMainActivity.class);
                    intent.putExtra("fromCardView", "fromRemyAssistant");
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                createNoConnectionDialog(con).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Turns the cached OtherCategories JSON into SuperCategory objects, each with its SubSection
     * list, keeping array order so position k matches index k in sectionIndices. Missing name,
     * image, short_description or package_name fields become empty strings. Returns null when
     * nothing is cached, because an empty string does not parse, when super_categories is missing
     * or empty, or on any parse error.
     */
    public ArrayList<SuperCategory> buildOtherCategories(){
        try {
            ArrayList<SuperCategory> superCategories = new ArrayList<>();
            String superCateJSON = prefs.getString("OtherCategories", "");
            JSONObject tempObject = new JSONObject(superCateJSON);
            if (tempObject.has("super_categories")) {
                JSONArray superCategoriesArray = tempObject.getJSONArray("super_categories");
                if (superCategoriesArray.length() > 0) {
                    for (int k = 0; k < superCategoriesArray.length(); k++) {
                        ArrayList<SubSection> subSections = new ArrayList<>();
                        String superCategoryName = superCategoriesArray.getJSONObject(k).has("name")
                                ? superCategoriesArray.getJSONObject(k).getString("name") : "";
                        String superCategoryImage = superCategoriesArray.getJSONObject(k).has("image")
                                ? superCategoriesArray.getJSONObject(k).getString("image") : "";
                        if (superCategoriesArray.getJSONObject(k).has("sub_sections")) {
                            JSONArray subSectionsArray = superCategoriesArray.getJSONObject(k).getJSONArray("sub_sections");
                            for (int s = 0; s < subSectionsArray.length(); s++) {
                                String subSectionName = subSectionsArray.getJSONObject(s).has("name")
                                        ? subSectionsArray.getJSONObject(s).getString("name") : "";
                                String subSectionImage = subSectionsArray.getJSONObject(s).has("image")
                                        ? subSectionsArray.getJSONObject(s).getString("image") : "";
                                String subSectionDescription = subSectionsArray.getJSONObject(s).has("short_description")
                                        ? subSectionsArray.getJSONObject(s).getString("short_description") : "";
                                String packageName = subSectionsArray.getJSONObject(s).has("package_name")
                                        ? subSectionsArray.getJSONObject(s).getString("package_name") : "";
                                // Adding at index s appends, because items are added in order
                                // starting at 0.
                                subSections.add(s, new SubSection(subSectionName, subSectionImage, subSectionDescription, packageName));
                            }
                        }
                        superCategories.add(k, new SuperCategory(superCategoryName, superCategoryImage, subSections));
                    }
                    return superCategories;
                }
            }
            return null;
        }catch (Exception e){
            return null;
        }
    }
    /**
     * Reads home.stories into Story objects, with each missing field defaulting to an empty
     * string, and passes them to the adapter with the current section lists. An empty string or
     * missing keys make no adapter call, and any exception, including a null adapter, is dropped
     * silently.
     */
    public void parseStories(String jsonString){
        try{
            if(!jsonString.equals("")){
                JSONObject tempObject = new JSONObject(jsonString);
                if (tempObject.has("home")) {
                    JSONObject categoryObj = tempObject.getJSONObject("home");
                    if (categoryObj.has("stories")) {
                        JSONArray categoriesStoryArray = categoryObj.getJSONArray("stories");
                        ArrayList<Story> stories=new ArrayList<>();
                        for (int k = 0; k < categoriesStoryArray.length(); k++) {
                            String id = categoriesStoryArray.getJSONObject(k).has("id")
                                    ? categoriesStoryArray.getJSONObject(k).getString("id") : "";
                            String name = categoriesStoryArray.getJSONObject(k).has("name")
                                    ? categoriesStoryArray.getJSONObject(k).getString("name") : "";
                            String iconUrl = categoriesStoryArray.getJSONObject(k).has("iconUrl")
                                    ? categoriesStoryArray.getJSONObject(k).getString("iconUrl") : "";
                            String cornerImageUrl = categoriesStoryArray.getJSONObject(k).has("cornerImageUrl")
                                    ? categoriesStoryArray.getJSONObject(k).getString("cornerImageUrl") : "";
                            String borderColor = categoriesStoryArray.getJSONObject(k).has("borderColor")
                                    ? categoriesStoryArray.getJSONObject(k).getString("borderColor") : "";
                            stories.add(k,new Story(id,name,iconUrl,cornerImageUrl,borderColor));
                        }
                            adapter.setStories(stories,sectionKeys,sectionIndices);
                    }
                }
            }
        }catch (Exception e){

        }
    }
    /**
     * Expects a top-level JSON array of category objects; docked defaults to 0 and the other
     * missing fields to empty strings. An empty array makes no adapter call.
     */
    public void parseShortsCategories(String jsonString){
        try{
            if(!jsonString.equals("")){
                JSONArray response = new JSONArray(jsonString);

                if(response.length()>0) {
                    ArrayList<ShortsCategory> categories = new ArrayList<>();
                    for (int k = 0; k < response.length(); k++) {
                        JSONObject object = response.getJSONObject(k);
                        String category = object.has("category") ? object.getString("category") : "";
                        String imgUrl = object.has("imgurl") ? object.getString("imgurl") : "";
                        // A docked value that cannot be read as an int throws, which ends the
                        // parse before any adapter call.
                        int docked = object.has("docked") ? object.getInt("docked") : 0;
                        String difficulty = object.has("difficulty") ? object.getString("difficulty") : "";
                        categories.add(k,new ShortsCategory(category,imgUrl,docked,difficulty));
                    }

                    adapter.setShortsCategories(categories,sectionKeys,sectionIndices);
                }
            }
        }catch (Exception e){e.printStackTrace();}
    }

}
