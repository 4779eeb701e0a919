/*
 * Shows a home screen of category banners in a RecyclerView grid, first from cached JSON and then
 * from a network response. onCreateView builds the view once and reuses rootView afterwards, takes
 * the shared config from the host activity, measures the screen, renders the cached JSON if it
 * parses, then starts fetchBannerData. The success handler stores a random category in preferences
 * and, depending on the fromCache flag and the static categoryApplied flag, re-renders and
 * re-caches. populateBanners maps JSON objects to VideoDetails, picks a grid layout, attaches the
 * adapter only when a network is available, and merges saved favorites into the config's store
 * before saving them back.
 */
package com.ixnonor.crafts.fragment;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.others.VideoDetails;
import com.ixnonor.crafts.others.BannerAdapter;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Random;

import jump.rope.training.R;

import org.json.JSONArray;

/**
 * Most steps cast getActivity() to MainActivity; when the host is another activity or the fragment
 * is detached, those steps throw and the surrounding catch logs the exception and carries on.
 */
public class HomeBannerFragment extends Fragment {
    /**
     * Static, so other classes can read it without an instance; set to true the first time the
     * view is inflated.
     */
    public static boolean homeCreated;
    public FloatingActionButton voiceFab;
    LinearLayout  slidingLayout;
    RecyclerView bannerList;
    /**
     * Holds the last JSON text read from or saved to adManager; fetchBannerData compares a fresh
     * response against it to decide whether to re-render.
     */
    String cachedJson = "";
    /**
     * Filled from the "effectObject" fragment argument in onCreateView when arguments are present.
     */
    VideoDetails effectVideo = null;
    boolean isLoading = false;
    private boolean hasLoadedOnce = false;
    View rootView;
    int lastPosition = -1;
    BannerAdapter bannerAdapter = null;
    /**
     * Adapter positions that get a placeholder item instead of data; onCreateView resets it to
     * empty before any render.
     */
    ArrayList<Integer> highlightIds = new ArrayList<>();
    int screenHeight;
    int screenWidth;
    boolean isOnline;
    /**
     * Number of placeholder slots added beyond the data count. It must equal the number of
     * highlightIds positions below list.size() + extraItemCount, or the interleaving loop reads
     * past the end of the list. Example: 5 items, extraItemCount 2, highlights {1, 4} gives data
     * at 0, 2, 3, 5, 6.
     */
    int extraItemCount = 3;
    /**
     * Set after the first populateBanners call, so onResume knows it may hide the loader.
     */
    boolean listLoaded = false;
    private View progressView;
    /**
     * Per-app heap limit in megabytes from ActivityManager, handed to the adapter.
     */
    int memoryClass;
    VideoDetails pendingVideo = null;
    boolean wasPaused = false;
    /**
     * Source of the async HTTP client, adManager (JSON cache and favorites store) and buildParams;
     * comes from MainActivity.analytics or is created fresh.
     */
    analytics.AppConfig appConfig;
    /**
     * Builds a dialog that can't be cancelled by back or outside taps. Returns null if building
     * throws, for example when getString runs on a detached fragment; the caller's show() then
     * throws and is caught there.
     */
    private AlertDialog createNoConnectionDialog(final Context context, final RecyclerView recyclerView, final BannerAdapter adapter) {
        try {
            return new android.app.AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setTitle(getString(R.string.no_connection))
                    .setMessage(getString(R.string.no_internet))
                    .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // Retry checks connectivity again and attaches the adapter once a
                                // network is present.
                                if (isNetworkAvailable(context)) {
                                    recyclerView.setAdapter(adapter);
                                } else {
                                    // The clicked dialog closes itself, so a new one is built to
                                    // keep prompting until the user connects or cancels.
                                    createNoConnectionDialog(context, recyclerView, adapter).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                ((Activity) context).finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .create();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
        }
        return super.onOptionsItemSelected(menuItem);
    }
    @Override
    public void onPause() {
        // Hides the loader and dismisses the host's activeDialog if it is showing, so neither
        // stays on screen across the pause.
        try {
            progressView.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if(((MainActivity)getActivity()).activeDialog !=null && ((MainActivity)getActivity()).activeDialog.isShowing()){
                ((MainActivity)getActivity()).activeDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }
    @Override
    public void onResume() {
        try {
            // Before the first render the loader is left visible, because a load is still in
            // progress.
            if (listLoaded) {
                progressView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }
    public Typeface loadBoldTypeface(Context context){
        try {
            // Reads the font asset on every call; returns null if the asset can't be loaded, and
            // the adapter receives that null.
            return Typeface.createFromAsset(context.getAssets(), "Roboto-Black_2.ttf");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Reads "favslist" from the package-named preferences and lets Gson rebuild the list. Returns
     * null when the key is absent, the JSON is malformed, or the fragment has no activity.
     */
    public ArrayList<VideoDetails> loadFavorites() {
        try {
            SharedPreferences sharedPrefs = getActivity().getSharedPreferences(
                    getActivity().getPackageName(), Context.MODE_PRIVATE);
            Gson gson = new Gson();
            String json = sharedPrefs.getString("favslist", null);
            Type type = new TypeToken<ArrayList<VideoDetails>>() {}.getType();
            return gson.fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Issues a GET through appConfig's async client; the handler runs later, possibly after the
     * fragment has detached, in which case getActivity() is null and the exception path hides the
     * loader.
     */
    void fetchBannerData(String url, Boolean fromCache) {
        try {
            appConfig.getAsyncClient().get(getContext(),
                    url, new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(int i, Header[] headers, byte[] bytes) {
                            try {
                                SharedPreferences pref = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
                                String jsonString = new String(bytes);
                                JSONArray serverArray = new JSONArray(jsonString);
                                try {
                                    // Picks a random element and stores its "category" under
                                    // "randomCategory". Example: 4 elements give an index from 0
                                    // to 3.
                                    int size = serverArray.length();
                                    Random random = new Random();
                                    int randomIndex = random.nextInt(size); // range 0 to size-1
                                    String randomCategory = serverArray.getJSONObject(randomIndex).getString("category");
                                    // Save to SharedPreferences
                                    pref.edit()
                                            .putString("randomCategory", randomCategory)
                                            .apply();
                                } catch (Exception e) {
                                    // Used when the chosen object has no "category" or the array
                                    // is empty; for an empty array getJSONObject(0) also throws,
                                    // so control reaches the outer catch and nothing is rendered.
                                    String fallbackCategory = serverArray.getJSONObject(0).getString("category");
                                    pref.edit()
                                            .putString("randomCategory", fallbackCategory)
                                            .apply();
                                    e.printStackTrace();
                                }
                                // When fromCache is true the response always replaces what is
                                // shown and what is cached.
                                if (fromCache){
                                    populateBanners(serverArray, "category");
                                    appConfig.adManager.saveJson(jsonString, "main");
                                    cachedJson = appConfig.adManager.getJson();
                                    Log.d("json new", "loadfailed");
                                }
                                else if (cachedJson == null || cachedJson.isEmpty()
                                        || jsonString.equals(cachedJson) == false && !categoryApplied) {
                                    // Static, so the flag outlives this fragment and applies to
                                    // every later instance in the same process.
                                    categoryApplied = true;
                                    populateBanners(serverArray, "category");
                                    appConfig.adManager.saveJson(jsonString, "main");
                                    // Re-read from adManager so the next comparison uses exactly
                                    // what was stored.
                                    cachedJson = appConfig.adManager.getJson();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                // Covers unparseable responses; a successful render hides the
                                // loader inside populateBanners.
                                hideProgress();
                            }
                        }

                        @Override
                        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                            if (throwable != null) {
                                throwable.printStackTrace();
                            }
                            // On failure, whatever was rendered from the cache stays on screen.
                            hideProgress();
                        }
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    private void hideProgress() {
        try {
            progressView.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Reads the active NetworkInfo. Returns true when the lookup itself throws, so a failure
     * attaches the adapter instead of showing the dialog.
     */
    public boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            return activeNetwork != null && activeNetwork.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Called for cached renders as well, so even cached content waits behind the dialog when
     * offline.
     */
    public void setAdapterOrShowDialog(Context context, RecyclerView recyclerView, BannerAdapter adapter) {
        try {
            if (isNetworkAvailable(context)) {
                recyclerView.setAdapter(adapter);
            } else {
                createNoConnectionDialog(context, recyclerView, adapter).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same loading rule as loadBoldTypeface, for the regular weight.
     */
    public Typeface loadRegularTypeface(Context context){
        try {
            return Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Counterpart of loadFavorites: Gson writes the list under "favslist", and apply() stores it
     * in the background.
     */
    public void saveFavorites(ArrayList<VideoDetails> favorites) {
        try {
            SharedPreferences sharedPrefs = getActivity().getSharedPreferences(getActivity().getPackageName(),Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPrefs.edit();
            Gson gson = new Gson();
            String json = gson.toJson(favorites);
            editor.putString("favslist", json);
            editor.apply();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the data list, the layout and the adapter, then merges favorites. It may run twice
     * per load, once for the cache and once for the network, and each call replaces the adapter.
     */
    void populateBanners(JSONArray serverArray, String ignore) {
        try {
            try {
                ((MainActivity) getActivity()).selectedLanguages = new ArrayList<String>();
            } catch (Exception e) {
                e.printStackTrace();
            }
            ArrayList<VideoDetails> list = new ArrayList<VideoDetails>();
            // j moves in step with i, so each pass reads object i.
            int j = 0;
            for (int i = 0; i < serverArray.length(); i++) {
                VideoDetails v1 = new VideoDetails();
                try {
                    // The category serves as both channel name and video id; favorites are keyed
                    // by the upper-cased channel name further down.
                    v1.setChannelName(serverArray.getJSONObject(j).getString("category"));
                    v1.setVideoId(serverArray.getJSONObject(j).getString("category"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // Object 0, blank categories and "premium" are left out of selectedLanguages.
                    // Example: ["all", "Paper", "premium", " "] adds only "Paper".
                    if(i>0) {
                        if (serverArray.getJSONObject(j).getString("category").trim().isEmpty()==false
                                && serverArray.getJSONObject(j).getString("category").trim().equals("premium") == false)
                            ((MainActivity)getActivity()).selectedLanguages.add(serverArray.getJSONObject(j).getString("category"));
                    }
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
                try {
                    // The image URL goes into both the published-date and duration fields.
                    v1.setPublishedDate(serverArray.getJSONObject(j).getString("imgurl"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    v1.setDuration(serverArray.getJSONObject(j).getString("imgurl"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // Data items get this fixed colour pair; placeholder items get a different
                    // pair.
                    v1.setDescription("#24C6DC");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    v1.setUrl("#514A9D");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // A missing "deeplinkurl" leaves an empty title rather than an unset one.
                    v1.setTitle(serverArray.getJSONObject(j).getString("deeplinkurl"));
                } catch (Exception e) {
                    v1.setTitle("");
                }
                try {
                    j++;
                    list.add(v1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // devType "t" always gets the two-column grid. Otherwise the grid is used only above
            // 15 items, and a single column below that. In the grid, positions 0, 3, 6 span both
            // columns and 1, 2, 4, 5 sit in pairs.
            if (analytics.AppConfig.devType!=null && analytics.AppConfig.devType.equals("t")) {
                GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
                layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        try {
                            return (position % 3 == 0) ? 2 : 1; // every 3rd item spans both columns
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return 1;
                    }
                });
                bannerList.setLayoutManager(layoutManager);
            } else {
                GridLayoutManager layoutManager = null;
                if (list.size() > 15) {
                    layoutManager = new GridLayoutManager(getActivity(), 2);
                    layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            try {
                                return (position % 3 == 0) ? 2 : 1; // every 3rd item spans both columns
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return 1;
                        }
                    });
                } else {
                    layoutManager = new GridLayoutManager(getActivity(), 1);
                }
                bannerList.setLayoutManager(layoutManager);
            }

            // Sizes scale with the screen width. Example: 1080 px gives imgw 43, imgh 540, margin
            // 43.
            int imgw = (int) (screenWidth * (0.04f));
            int imgh = (int) (screenWidth * (0.5));
            int margin = (int) (screenWidth * (0.04f));
            ArrayList<VideoDetails> dupList = new ArrayList<VideoDetails>();
            int k = 0;

            // Walks every adapter position; k advances only on data positions, so the data keeps
            // its order around the placeholders.
            for (int i = 0; i < (list.size() + extraItemCount); i++) {
                VideoDetails v1 = new VideoDetails();
                // Highlight positions get a placeholder whose channel name and id are "ad", with a
                // fixed title.
                if (highlightIds.contains(i) == false) {
                    v1 = list.get(k);
                    k++;
                } else {
                    try {
                        v1.setChannelName("ad");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        v1.setDescription("#606c88");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        v1.setUrl("#3f4c6b");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        v1.setTitle("facebook");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        v1.setVideoId("ad");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                try {
                    dupList.add(v1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The adapter receives the interleaved list along with highlightIds, so it can tell
            // placeholder positions apart; progressView and bannerList are passed through as well.
            bannerAdapter = new BannerAdapter(dupList, imgh, screenWidth, imgw, margin, highlightIds, loadRegularTypeface(getContext()), loadBoldTypeface(getContext()), isOnline, memoryClass, getResources(), getActivity().getPackageName(), getActivity(), null, progressView, true, bannerList);
            setAdapterOrShowDialog(getContext(), bannerList, bannerAdapter);
            // Registered on every call; it hides the voice button while scrolling toward later
            // items (dy > 0) and shows it when scrolling back.
            bannerList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    try {
                        if (dy > 0) {
                            voiceFab.hide();
                        } else if (dy < 0) {
                            voiceFab.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Hidden as soon as the adapter is attached or the offline dialog is shown.
            progressView.setVisibility(View.GONE);
            try {
                // For three package ids, appends a comma-separated keyword resource to
                // selectedLanguages. The two lists are sorted separately before being joined, so
                // the result is two sorted runs. Example: categories [c, a] and keywords [b, d]
                // give [a, c, b, d].
                if (getActivity().getPackageName().equals("com.ixnonor.hairstyles") || getActivity().getPackageName().equals("com.ixnonor.crafts") || getActivity().getPackageName().equals("com.ixnonor.beautyvideos")) {
                    String[] kk = null;
                    int strId = 0;
                    if (getActivity().getPackageName().equals("com.ixnonor.hairstyles")) {
                        strId = R.string.keywords_hairstyles;
                    } else if (getActivity().getPackageName().contains("com.ixnonor.crafts")) {
                        strId = R.string.keywords_crafts;
                    } else if (getActivity().getPackageName().contains("com.ixnonor.beautyvideos")) {
                        strId = R.string.keywords_beauty;
                    }
                    if (strId != 0) {
                        String strKey = getString(strId);
                        kk = strKey.split(",");
                        ArrayList<String> list1 = new ArrayList<String>(Arrays.asList(kk));
                        Collections.sort(((MainActivity)getActivity()).selectedLanguages);
                        Collections.sort(list1);
                        ((MainActivity)getActivity()).selectedLanguages.addAll(list1);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // This is set even when building the list threw, so a later onResume will still hide the loader.
        listLoaded = true;
        // Loads the saved favorites, drops the ones already in adManager's list, then adds the
        // rest to adManager unless their key is already present.
        try {
            ArrayList<VideoDetails> currentByCat = appConfig.adManager.getFavorites();
            ArrayList<VideoDetails> favs = loadFavorites();
            if(favs!=null && favs.size() > 0) {
                try {
                    for (int ii = 0; ii < favs.size(); ii++) {
                        if (currentByCat.contains(favs.get(ii))) {
                            favs.remove(ii);
                        }
                    }
                } catch (Exception ex){
                    ex.printStackTrace();
                }
                for (VideoDetails vd : favs) {
                    // Keys are upper-cased, so "paper" and "Paper" map to one entry.
                    if (appConfig.adManager.contains(vd.getChannelName().toUpperCase()) == false)
                        appConfig.adManager.add(vd.getChannelName().toUpperCase(), vd);
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

        try{
            // Writes adManager's favorites back to "favslist", so the preferences match the store
            // after each render.
            if(appConfig.adManager.getFavorites()!=null) {
                Log.d("thelistis", "top " + appConfig.adManager.getFavorites());
            }else{
                Log.d("thelistis", "null value ");
            }
            saveFavorites(appConfig.adManager.getFavorites());
            Log.d("thelistis", "bottom ");
        }catch (Exception ei){
            ei.printStackTrace();
        }
    }
    /**
     * Shared by all instances and starts false; fetchBannerData sets it once a response has
     * replaced the cache, and nothing here resets it.
     */
    static boolean categoryApplied;
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuinflater) {
        try {
            menu.findItem(R.id.action_next).setVisible(false);
            menu.findItem(R.id.turn_off).setVisible(false);
            menu.findItem(R.id.share_menu).setVisible(false);
            menu.findItem(R.id.settings_menu).setVisible(false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onCreateOptionsMenu(menu, menuinflater);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Needed so onCreateOptionsMenu is called for this fragment.
            setHasOptionsMenu(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The view is built only once; when the view is recreated, the same rootView comes back
        // and all setup, including the network fetch, is skipped.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.sliding_fragemnt_adapter, container, false);
            homeCreated = true;
            try{
                slidingLayout = (LinearLayout) rootView.findViewById(R.id.slidingLinear);
            }catch (Exception e3) {
                e3.printStackTrace();
            }
            try {
                Bundle bundle = new Bundle();
                // Logs the saved "languageset" value with the event, or "en" when none is saved.
                bundle.putString("language", getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                FirebaseAnalytics.getInstance(getActivity()).logEvent("homePageLoaded", bundle);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                // Falls back to a new config when the host's field is null or the host is not a
                // MainActivity.
                appConfig = ((MainActivity)getActivity()).analytics;
                if (appConfig ==null)
                    appConfig = new analytics.AppConfig(getActivity(), null, null);
            } catch (Exception e) {
                appConfig = new analytics.AppConfig(getActivity(), null, null);
            }
            // hide loader; it swallows clicks while shown
            try{
                progressView = rootView.findViewById(R.id.progressView);
                progressView.setVisibility(View.GONE);
                progressView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            }catch (Exception ei) {
                ei.printStackTrace();
            }
            try {
                voiceFab = rootView.findViewById(R.id.main_fab_voice);
                // Packages whose name contains "kids" start with the button hidden.
                if (getActivity().getPackageName().contains("kids")) {
                    voiceFab.hide();
                } else {
                    voiceFab.show();

                }
                voiceFab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Opens SecondMainActivity with a flag asking it to show search.
                            Intent i = new Intent(getActivity(), SecondMainActivity.class);
                            i.putExtra("searchFragment", true);
                            getActivity().startActivity(i);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            //recycler view
            try {
                bannerList = (RecyclerView) rootView.findViewById(R.id.recyclerView);
                // Starting layout of two columns with every third item wide; populateBanners may
                // replace it.
                GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
                layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        try {
                            return (position % 3 == 0) ? 2 : 1; // every 3rd item spans both columns
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return 1;
                    }
                });
                bannerList.setLayoutManager(layoutManager);
            } catch (Exception ex){
                ex.printStackTrace();
            }
            //Effect object
            try {
                Bundle args = getArguments(); // get the arguments from fragment
                if (args != null) {
                    // A failed cast or an unreadable argument leaves effectVideo null, and the
                    // exception is dropped without logging.
                    effectVideo = (VideoDetails) args.getSerializable("effectObject");
                }
            }catch (Exception ex){}

            try {
                // extraItemCount and highlightIds must be reset before any render: with the field
                // default of 3 and no highlight positions, the interleaving loop would read past
                // the end of the list.
                isOnline = analytics.AppConfig.checkConnectivity(getActivity(), true);
                extraItemCount = 0;
                highlightIds = new ArrayList<>();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                // getRealMetrics reports the full display, system bars included; the width drives
                // the banner sizes.
                getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
                screenHeight = displayMetrics.heightPixels;
                screenWidth = displayMetrics.widthPixels;
            } catch (Exception ex){
                ex.printStackTrace();
            }
            try {
                ActivityManager am = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
                memoryClass = am.getMemoryClass();
            } catch (Exception ex){ex.printStackTrace();}
            try {
                // The loader stays visible until a render or the failure path hides it.
                progressView.setVisibility(View.VISIBLE);
                String url = getString(R.string.homeurl);
                JSONArray serverArray = null;
                try {
                    // If there is no cache or it fails to parse, serverArray stays null and only
                    // the network response can fill the list.
                    cachedJson = appConfig.adManager.getJson();
                    serverArray = new JSONArray(cachedJson);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The cached list is shown at once, before the network call returns.
                if(serverArray!=null) {
                    populateBanners(serverArray, "category");
                }
                // fromCache is false here, so the response replaces the cache only under the rule
                // in fetchBannerData.
                fetchBannerData(url+"?versionCode="+ analytics.AppConfig.versionCode +appConfig.buildParams(getActivity()), false);
                boolean event = true;
                try {
                    // Records the home-page load with the SIM country.
                    analytics.AppConfig.trackEvent("Home page", "Loaded", analytics.AppConfig.simCountry, event);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } catch (Exception ex2){
                ex2.printStackTrace();
            }

            try {
                // Records that the sliding page was created, whether or not the loading steps
                // above threw.
                analytics.AppConfig.trackEvent("Sliding page","created", analytics.AppConfig.simCountry, true);
            } catch (Exception ex){
                ex.printStackTrace();
            }
        }
        return rootView;
    }
}
