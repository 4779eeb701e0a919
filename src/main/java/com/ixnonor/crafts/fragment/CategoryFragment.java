/*
 * Shows a list of tiles in a RecyclerView, either as a horizontal sliding row or as a two-column
 * grid. onCreateView picks one of three sources: a JSON array cached in the argument tile, a
 * category feed fetched over HTTP, or a home list read from a string resource. The cached and
 * fetched paths turn each JSON step into a tile and pass the list to setupAdapter. The home path
 * is built inside setupAdapter itself, shuffled by day of month and checked against MainActivity's
 * deep link. setupAdapter sizes the cards from screen metrics, merges in ad placeholders, installs
 * SlidingAdapter and sets listReady, which onResume reads to hide the progress view.
 */
package com.ixnonor.crafts.fragment;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics.AppConfig;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.others.SlidingAdapter;
import com.ixnonor.crafts.others.VideoDetails;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Random;

import jump.rope.training.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryFragment extends Fragment {

    /**
     * Loading overlay shown while tiles load; hidden by setupAdapter, by either failure path in
     * loadTiles, and by onPause.
     */
    private View progressView;
    RecyclerView recyclerView;
    LinearLayout slidingLayout;
    View rootView;
    boolean isLoaded =false;
    boolean darkTheme;
    /**
     * Home tile matching MainActivity's deep link, held as an object so it still points at the
     * right tile after the shuffle that reorders the list after the match.
     */
    VideoDetails pendingTile =null;
    /**
     * Set once setupAdapter finishes or a fetch fails, so onResume knows loading has ended and can
     * hide the progress view again.
     */
    boolean listReady = false;
    public static int firstPage = 1;
    /**
     * Number of ad placeholders merged into the list; setupAdapter walks tileList.size() plus this
     * many positions, so it must equal the number of indices in adPositions that fall below that
     * total.
     */
    int adCount = 3;
    /**
     * Per-app heap limit in megabytes from ActivityManager, passed on to the adapter.
     */
    int memoryClass;
    /**
     * Real display size in pixels, together with screenHeight, used by setupAdapter for card
     * sizing.
     */
    int screenWidth;
    boolean adsEnabled;
    SlidingAdapter adapter =null;
    /**
     * Index of the home tile whose video id matches the deep link, or -1 when none; it is found
     * before the daily shuffle, so only pendingTile is used to open the tile afterwards.
     */
    int selectedIndex =-1;
    int screenHeight;
    ArrayList<Integer> adPositions = new ArrayList<>();
    VideoDetails effectTile =null;
    AppConfig apiClient;
    /**
     * Category feed address; left empty for the home list.
     */
    String categoryUrl = "";
    /**
     * Stays "home" until a non-empty "code" argument turns it into "category".
     */
    String pageType ="home";
    /**
     * True when the "sliding" argument is the string "true", giving a horizontal row instead of
     * the two-column grid.
     */
    boolean slidingMode =false;
    /**
     * Holds the img value of the first step of the list parsed most recently.
     */
    String coverImage="";
    boolean shownOnce = false;
    String categoryName = "";

    @Override
    public void onPause() {
        // The try covers a progress view that was never found.
        try {
            progressView.setVisibility(View.GONE);
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onPause();
    }

    /**
     * Loads the bold font from the app assets and returns null if the asset can't be read; that
     * null is passed to SlidingAdapter as is.
     */
    public Typeface loadBoldTypeface(Context context) {
        try {
            Typeface boldTypeface = Typeface.createFromAsset(context.getAssets(), "Roboto-Black_2.ttf");
            return boldTypeface;
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onResume() {
        try {
            // The overlay is hidden only once loading has ended, so while a fetch is still out it
            // stays visible on return.
            if(listReady){
                progressView.setVisibility(View.GONE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onResume();
    }

    /**
     * Same as loadBoldTypeface, for the regular weight.
     */
    public Typeface loadRegularTypeface(Context context) {
        try {
            Typeface regularTypeface = Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
            return regularTypeface;
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fetches the category feed asynchronously and builds one tile per entry of its "tiles" array.
     * The handlers run later, so the progress view stays visible until setupAdapter or a failure
     * path hides it.
     */
    void loadTiles(String targetUrl){
        try{
            apiClient.getAsyncClient().get(getContext(), targetUrl, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    try {
                        String feedData = new String(response);
                        JSONObject feedResponse = new JSONObject(feedData);
                        // Expects an object whose "tiles" array holds step objects with "img",
                        // plus "time" on the first entry and "step" on the rest; a missing array
                        // throws here and lands in the catch below.
                        JSONArray renJson = feedResponse.getJSONArray("tiles");
                        ArrayList<VideoDetails> tiles = new ArrayList<>();
                        for(int i = 0; i <  renJson.length(); i++) {
                            VideoDetails tile = new VideoDetails();
                            try{
                                // The first entry is a header titled with its "time" value after
                                // "Time " (time "10 min" gives "Time 10 min"); later entries use
                                // their "step" text.
                                if(i==0){
                                    tile.setTitle("Time "+renJson.getJSONObject(i).getString("time"));
                                }else {
                                    tile.setTitle(renJson.getJSONObject(i).getString("step"));
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            try{
                                if(i==0){
                                    // The first entry's image becomes the cover image.
                                    coverImage = renJson.getJSONObject(i).getString("img");
                                }
                                // The same img string is stored in both the published date and the
                                // duration fields.
                                tile.setPublishedDate(renJson.getJSONObject(i).getString("img"));
                            }catch (Exception e){
                                e.printStackTrace();
                            }try{
                                tile.setDuration(renJson.getJSONObject(i).getString("img"));
                            }catch (Exception e){
                                e.printStackTrace();
                            }try{
                                // Every step tile gets the same two constant strings in
                                // description and url, the same ones the home tiles get in
                                // setupAdapter.
                                tile.setDescription("#24C6DC");
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            try{
                                tile.setUrl("#514A9D");
                            }catch (Exception e){
                                e.printStackTrace();
                            }try{
                                if(i == 0){
                                    // Only the header tile carries the category name; later tiles
                                    // get an empty channel name.
                                    tile.setChannelName(categoryName);
                                }else{
                                    tile.setChannelName("");
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            try{
                                tile.setVideoId("");
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            try {
                                tiles.add(tile);
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                        }
                        // On this path setupAdapter hides the progress view and sets listReady.
                        setupAdapter(tiles,"category");
                    }catch (Exception e){
                        // A malformed body skips setupAdapter, so the overlay is hidden and
                        // listReady is set here by hand.
                        e.printStackTrace();
                        progressView.setVisibility(View.GONE);
                        listReady = true;
                    }
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    // On a network or HTTP error no adapter is built; only the overlay is cleared.
                    progressView.setVisibility(View.GONE);
                    listReady = true;
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds the same step tiles as loadTiles from a JSON array string kept in the tile's
     * thumbnail URL, which is the shape setupAdapter stores for each home tile, so no request is
     * made.
     */
    void parseCachedTiles(VideoDetails tile){
        try{
            // Throws if the string is not a JSON array; the catch below then logs and returns
            // without building the adapter.
            JSONArray renJson = new JSONArray(tile.getThumbnailUrl());
            ArrayList<VideoDetails> tiles = new ArrayList<>();
            for(int i = 0; i <  renJson.length(); i++) {
                VideoDetails video = new VideoDetails();
                try{
                    if(i==0){
                        // As in loadTiles, the first entry is titled "Time " plus its time value
                        // and the rest by their step text.
                        video.setTitle("Time "+renJson.getJSONObject(i).getString("time"));
                    }else {
                        video.setTitle(renJson.getJSONObject(i).getString("step"));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                try{
                    if(i==0){
                        // Overwrites coverImage with the first step's image, as loadTiles does.
                        coverImage = renJson.getJSONObject(i).getString("img");
                    }
                    video.setPublishedDate(renJson.getJSONObject(i).getString("img"));
                }catch (Exception e){
                    e.printStackTrace();
                }try{
                    video.setDuration(renJson.getJSONObject(i).getString("img"));
                }catch (Exception e){
                    e.printStackTrace();
                }try{
                    video.setDescription("#24C6DC");
                }catch (Exception e){
                    e.printStackTrace();
                }
                try{
                    video.setUrl("#514A9D");
                }catch (Exception e){
                    e.printStackTrace();
                }try{
                    if(i == 0){
                        video.setChannelName(categoryName);
                    }else{
                        video.setChannelName("");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                try{
                    video.setVideoId("");
                }catch (Exception e){
                    e.printStackTrace();
                }
                try {
                    tiles.add(video);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
            setupAdapter(tiles,"category");
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Builds the final list and installs the adapter. For type "home" the passed list is ignored
     * and replaced by tiles read from the bannerId string resource; any other type uses tileList
     * as given, so it must then be non-null.
     */
    void setupAdapter(ArrayList<VideoDetails> tileList,String type) {
        try {
            if(type!=null && !type.isEmpty() && type.equals("home")){
                // The resource holds a JSON object whose "tiles" array lists entries with name,
                // thumb, time, url and a nested "tiles" array.
                String banners = getString(R.string.bannerId);
                JSONObject obj = new JSONObject(banners);
                JSONArray renJson = obj.getJSONArray("tiles");
                tileList = new ArrayList<>();
                for (int i = 0; i < renJson.length(); i++) {
                    VideoDetails tile = new VideoDetails();
                    try {
                        tile.setChannelName(renJson.getJSONObject(i).getString("name"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        tile.setPublishedDate(renJson.getJSONObject(i).getString("thumb"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        tile.setDuration(renJson.getJSONObject(i).getString("thumb"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        tile.setDescription("#24C6DC");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        tile.setUrl("#514A9D");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // For home tiles the "time" value is used as the title directly, without
                        // the "Time " prefix that step tiles get.
                        tile.setTitle(renJson.getJSONObject(i).getString("time"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // The url value serves as the video id and is compared with MainActivity's
                        // deep link; when several tiles match, the last index wins.
                        tile.setVideoId(renJson.getJSONObject(i).getString("url"));
                        if (((MainActivity) getActivity()).deepLink != null && !((MainActivity) getActivity()).deepLink.isEmpty() && ((MainActivity) getActivity()).deepLink.equals(tile.getVideoId())) {
                            selectedIndex = i;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try{
                        // Each home tile keeps its steps as a JSON array string, which is the
                        // input parseCachedTiles reads back.
                        tile.setThumbnailUrl(renJson.getJSONObject(i).getJSONArray("tiles").toString());
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    try {
                        tileList.add(tile);
                        // selectedIndex was set for this same i just above, so pendingTile gets
                        // the matching tile.
                        if (selectedIndex!=-1 && selectedIndex == i) {
                            pendingTile = tile;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                // The same order is kept for the whole day of the month
                int day =0;
                try{
                    Calendar calendar = Calendar.getInstance();
                    day = calendar.get(Calendar.DAY_OF_MONTH);
                }catch (Exception e){
                    e.printStackTrace();
                }
                // Seeding with the day number, 1 to 31, repeats the same order on that day number
                // in every month, so every 15th gives the same permutation; day stays 0 if the
                // Calendar call fails.
                Collections.shuffle(tileList, new Random(day));
            }
            // Card sizes come from screen pixels: widths are taken from the height and heights
            // from the width.
            int cardWidth = 0;
            int cardHeight = 0;
            int leftMargin = 0;
            int rightMargin =0;
            GridLayoutManager mLayoutManager = null;
            LinearLayoutManager layoutManager = null;
            if(slidingMode){
                layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
                recyclerView.setLayoutManager(layoutManager);
                // On a 1080 x 2340 screen this gives width 2340*0.7 = 1638, height 1080*0.8 = 864,
                // and margins of 1080*0.04 = 43.2, truncated to 43.
                cardWidth = (int)(screenHeight*0.7f);
                cardHeight = (int)(screenWidth*0.80f);
                leftMargin = (int)(screenWidth*0.04f);
                rightMargin = (int)(screenWidth*0.04f);
                try {
                    // When AppConfig.devType is "t" the sliding card is shorter: 1080*0.7 = 756 on
                    // the same screen.
                    if(AppConfig.devType!=null && AppConfig.devType.equals("t")){
                        cardHeight = (int)(screenWidth*0.70f);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }else {
                // Two columns, scrolling vertically.
                mLayoutManager = new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false);
                recyclerView.setLayoutManager(mLayoutManager);
                // On the same 1080 x 2340 screen: width 936, height 491 (491.4 truncated), left
                // margin 16, right margin 10.
                cardWidth = (int)(screenHeight*0.4f);
                cardHeight = (int)(screenWidth*0.455f);
                leftMargin = (int)(screenWidth*0.015f);
                rightMargin = (int)(screenWidth*0.01f);
                try {
                    // With devType "t" the grid card widens to 2340*0.44 = 1029.
                    if (AppConfig.devType!=null && AppConfig.devType.equals("t")) {
                        cardWidth = (int) (screenHeight * 0.44f);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
            // Ad placeholders are inserted at the positions listed in adPositions
            ArrayList<VideoDetails> newList = new ArrayList<>();
            // j indexes tileList and advances only on non-ad positions, so it ends at count when
            // the positions agree with adCount.
            int count = tileList.size();
            int j = 0;
            // With 4 tiles, adCount 1 and adPositions [2] this gives tile0, tile1, ad, tile2,
            // tile3. If fewer than adCount entries of adPositions fall below count+adCount,
            // tileList.get(j) runs past the end and the outer catch drops the whole setup.
            for(int i = 0; i < count+adCount; i++){
                VideoDetails tile = new VideoDetails();
                // Placeholders are new tiles marked "ad" in both channel name and video id, each
                // with its own constant strings.
                if(!adPositions.contains(i)){
                    tile = tileList.get(j);
                    j++;
                }else {
                    try {
                        tile.setChannelName("ad");
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    try {
                        tile.setDescription("#606c88");
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    try {
                        tile.setUrl("#3f4c6b");
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    try {
                        tile.setTitle("facebook");
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    try {
                        tile.setVideoId("ad");
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                try {
                    newList.add(tile);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            // The adapter receives the merged list, adPositions, the card geometry, both fonts
            // (null if missing), and the progress view and recycler view.
            adapter =  new SlidingAdapter(newList,cardWidth,
                    cardHeight,leftMargin,rightMargin,adPositions,loadRegularTypeface(getContext()),loadBoldTypeface(getContext()),darkTheme,memoryClass,
                    getResources(),getActivity().getPackageName(),getActivity(),null,progressView,slidingMode,recyclerView);
            recyclerView.setAdapter(adapter);
            // Hidden here directly; listReady is set after the outer try.
            progressView.setVisibility(View.GONE);

            if(type!=null && !type.isEmpty() && type.equals("home") ){
                try {
                    // Opens the deep-linked tile once the list is shown, then clears
                    // selectedIndex, pendingTile and the activity's deepLink so a later rebuild
                    // doesn't open it again.
                    if (((MainActivity) getActivity()).deepLink != null && !((MainActivity) getActivity()).deepLink.isEmpty() && selectedIndex != -1) {
                        ((MainActivity) getActivity()).handleCallback(pendingTile.getVideoId(), pendingTile.getChannelName(), pendingTile);
                        selectedIndex = -1;
                        pendingTile = null;
                        ((MainActivity) getActivity()).deepLink = "";
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // This is set even when setup threw, so onResume can hide the progress view however loading
        // ended.
        listReady = true;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        try {
                // Both branches below hide share and settings, so neither page type shows them;
                // action_next and turn_off are hidden as well.
                menu.findItem(R.id.action_next).setVisible(false);
                menu.findItem(R.id.turn_off).setVisible(false);
                if(pageType.equals("category")){
                    menu.findItem(R.id.share_menu).setVisible(false);
                    menu.findItem(R.id.settings_menu).setVisible(false);
                }else{
                    menu.findItem(R.id.share_menu).setVisible(false);
                    menu.findItem(R.id.settings_menu).setVisible(false);
                }
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Needed for onCreateOptionsMenu to be called.
            setHasOptionsMenu(true);
        }catch (Exception e){
            e.printStackTrace();
        }
        // rootView is kept when the view is recreated, so returning to this fragment reuses the
        // inflated tree and does not reload the tiles.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.sliding_fragemnt_adapter, container, false);
            try {
                slidingLayout = (LinearLayout) rootView.findViewById(R.id.slidingLinear);
            }catch (Exception p){
                p.printStackTrace();
            }
            try{
                // Reuses the activity's client; a null field or a failed cast to MainActivity
                // falls back to a new AppConfig.
                apiClient = ((MainActivity)getActivity()).analytics;
                if(apiClient==null){
                    apiClient = new AppConfig(getActivity(),null,null);
                }
            }catch (Exception e){
                apiClient = new AppConfig(getActivity(),null,null);
            }
            try{
                progressView = rootView.findViewById(R.id.progressView);
                progressView.setVisibility(View.GONE);
                // An empty click listener makes the overlay clickable, so taps made while it is
                // visible are consumed instead of reaching the list beneath.
                progressView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
            }catch (Exception e){
                e.printStackTrace();
            }
            try {
                recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
                // Provisional manager; setupAdapter replaces it with the row or grid manager.
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL,false);
                recyclerView.setLayoutManager(layoutManager);
                try{
                    slidingMode =false;
                }catch (Exception e){
                    e.printStackTrace();
                }
                // A null getArguments() throws here and leaves slidingMode false.
                String sliding = getArguments().getString("sliding");
                if(sliding!=null && sliding.equals("true")){
                    slidingMode = true;
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            try{
                String code = getArguments().getString("code");
                if(code!=null && !code.isEmpty()){
                    // The code "abc" gives homeurl + "?lurl=abc"; loadTiles later receives this
                    // with "&versionCode=" and the version appended.
                    categoryUrl = getString(R.string.homeurl)+ "?lurl=" + code;
                    pageType ="category";
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            try{
                // A tile passed in with a JSON array in its thumbnail URL lets parseCachedTiles
                // build the list without a request.
                effectTile =(VideoDetails) getArguments().getSerializable("effectObject");
            }catch (Exception e){
                e.printStackTrace();
            }
            try {
               categoryName = getArguments().getString("name");
            }catch (Exception e){
                e.printStackTrace();
            }
            try {
                // The flag passed to the adapter as darkTheme comes from
                // AppConfig.checkConnectivity; the ad count and positions are reset to none here,
                // so setupAdapter's merge adds no placeholders.
                darkTheme = AppConfig.checkConnectivity(getActivity(),true);
                adCount =0;
                adPositions = new ArrayList<>();
            }catch (Exception e){
                e.printStackTrace();
            }
            try {
                DisplayMetrics metrics = new DisplayMetrics();
                // getRealMetrics reports the full display, including areas covered by system
                // decorations.
                getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(metrics );
                screenHeight = metrics.heightPixels;
                screenWidth = metrics .widthPixels;
            }catch (Exception e){
                e.printStackTrace();
            }try {
                ActivityManager activityManager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
                memoryClass = activityManager.getMemoryClass();
            }catch (Exception r){
                r.printStackTrace();
            }
            try {
                // Shown before loading starts; the sources are tried in order: cached steps, then
                // the category feed, then the home resource.
                progressView.setVisibility(View.VISIBLE);
                if(effectTile!=null && effectTile.getThumbnailUrl()!=null && !effectTile.getThumbnailUrl().isEmpty()){
                    parseCachedTiles(effectTile);
                }else{
                    if(categoryUrl!=null && !categoryUrl.isEmpty()){
                        String targetUrl = categoryUrl+"&versionCode="+AppConfig.versionCode;
                        loadTiles(targetUrl);
                    }else {
                        // A null list is fine here because the home branch of setupAdapter builds
                        // its own list.
                        setupAdapter(null,"home");
                    }
                }
                try{
                    AppConfig.trackEvent("Category page","Category loaded",AppConfig.simCountry,false);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            try{
                AppConfig.trackEvent("Sliding page","created",AppConfig.simCountry,true);
            }catch (Exception e){
                e.printStackTrace();
            }

        }
        // Every call after the first returns the cached tree.
        return rootView;
    }

}
