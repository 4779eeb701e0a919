/*
 * Shows a scrollable list of videos for one query, taken from the fragment arguments as a category
 * link, a tag or the saved favourites. onCreateView builds the view once, reads the "sliding",
 * "tag" and "name" arguments and then either calls loadFavourites or loadCategory, which goes to
 * fetchVideos when the device is online. fetchVideos turns the server's JSON array into
 * VideoDetails and passes them to showVideos, which picks a layout manager, inserts placeholder
 * rows and installs a new VideoAdapter. For English on phones, a second request then fetches
 * article suggestions and hands them to that adapter. progressView, isLoadComplete, query and
 * adapter are shared between these steps and the lifecycle callbacks.
 */
package com.ixnonor.crafts.fragment;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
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

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.others.VideoAdapter;
import com.ixnonor.crafts.others.VideoDetails;

import cz.msebera.android.httpclient.Header;

import analytics.AppConfig;
import articles.ArticleItem;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.graphics.Insets;
import jump.rope.training.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each instance is built for a single query: the arguments are read only when rootView is first
 * inflated, so later onCreateView calls return the same view without loading again.
 */
public class VideoSlidingFragment extends Fragment {

    /**
     * Inflated on the first onCreateView and returned as is afterwards; a null check there is what
     * keeps the setup and the network request from running twice.
     */
    View rootView;

    LinearLayout slidingLayout;

    RecyclerView recyclerView;



    /**
     * Comes from the hosting SecondMainActivity when possible; supplies the async HTTP client, the
     * extra query parameters, the favourites store and the language.
     */
    AppConfig helper;

    boolean hasLoaded = false;



    VideoDetails selectedVideo = null;

    boolean isTagSearch = false;

    private View progressView;

    /**
     * Set once showVideos has run or the video request has failed; onResume only hides the overlay
     * when this is true.
     */
    boolean isLoadComplete = false;

    /**
     * Number of extra slots added to the video count when the list is built; showVideos sets it to
     * 2 or 0 on every call.
     */
    int adOffset = 3;



    /**
     * List indices that get a placeholder entry instead of a video; showVideos replaces it on
     * every call and passes it to the adapter.
     */
    ArrayList<Integer> adPositions = new ArrayList<Integer>();

    int memoryClass;

    /**
     * Null until the first successful showVideos; the suggestion request writes its articles into
     * whatever adapter is here when it answers.
     */
    VideoAdapter adapter = null;

    boolean isTablet;
    int selectedIndex = -1;

    boolean isSliding = false;

    boolean isPaused = false;

    boolean isRefreshing = false;

    /**
     * The "name" argument; the value "favourites" switches to the local favourites list instead of
     * a network request.
     */
    String query = "";

    /**
     * Maps the lower bound of each magnitude to its letter, so floorEntry in formatCount finds the
     * largest bound not above a value.
     */
    private static final NavigableMap<Long, String> suffixes = new TreeMap<>();

    static {
        suffixes.put(1_000L, "k");
        suffixes.put(1_000_000L, "M");
        suffixes.put(1_000_000_000L, "G");
        suffixes.put(1_000_000_000_000L, "T");
        suffixes.put(1_000_000_000_000_000L, "P");
        suffixes.put(1_000_000_000_000_000_000L, "E");
    }

    String searchText = "";
    /**
     * Rebuilt as a new list each time the suggestion request is started, then filled from its
     * response.
     */
    ArrayList<ArticleItem> suggestions = null;






    /**
     * Hides the loading overlay so it is not left showing when the fragment comes back.
     */
    @Override
    public void onPause() {
        try{
           progressView.setVisibility(View.GONE);
        }catch(Exception e){
            e.printStackTrace();
        }
        super.onPause();
    }
    int screenWidth;
    int screenHeight;
    /**
     * For the favourites query the adapter is dropped and the list rebuilt from the current
     * favourites on every resume. For other queries the list is kept and only the overlay is
     * hidden, once loading has finished.
     */
    @Override
    public void onResume() {


        try{
            // If "name" was missing, query is null here and the equals call throws into the catch,
            // so nothing is reloaded.
            if(query.equals("favourites")){
                try{
                    recyclerView.setAdapter(null);
                }catch(Exception e){
                    e.printStackTrace();
                }
                loadFavourites();

            }
        }catch(Exception e){
            e.printStackTrace();
        }

        try {

            if(isLoadComplete){
                progressView.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        super.onResume();

    }
    /**
     * Returns null when the asset cannot be loaded; the result goes straight into the VideoAdapter
     * constructor.
     */
    public Typeface loadBoldTypeface(Context context){
        Typeface face = null;
        try {
            face = Typeface.createFromAsset(context.getAssets(),
                    "Roboto-Black_2.ttf");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return face;
    }
    /**
     * Runs showVideos synchronously on the stored favourites, so unlike the network path the list
     * is built before onCreateView returns.
     */
    void loadFavourites(){
        try{

            showVideos(helper.adManager.getFavorites(), "favs");

        }catch(Exception e){
            e.printStackTrace();
        }
    }
    public static int columnCount = 0;
    /**
     * url is the base address ending in "?tag=" or "?lurl="; the encoded query is appended to it
     * only on the online branch. The offline branch passes the bare base to the dialog, which
     * appends the query itself on retry, so the query is never added twice.
     */
    public void loadCategory(Context context, String url) {

        try{

        if(isNetworkAvailable(context)){
            // For example a query of "jump rope" becomes "jump+rope", followed by the versionCode
            // parameter and the extra parameters built by helper.
            url = url + URLEncoder.encode(query, "UTF-8") + "&versionCode="+AppConfig.versionCode+helper.buildParams(getActivity());
            fetchVideos(url);

        }else{
            // buildNoConnectionDialog returns null if building fails, and the show call then
            // throws into the catch below.
            buildNoConnectionDialog(context, url).show();
        }
    } catch (Exception e) {
        e.printStackTrace();
    }


    }
    /**
     * Returns null when the asset cannot be loaded, like loadBoldTypeface.
     */
    public Typeface loadRegularTypeface(Context context){
        Typeface face = null;
        try {
            face = Typeface.createFromAsset(context.getAssets(),
                    "Roboto-Regular.ttf");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return face;
    }
    /**
     * Reports the active network's connection state; if the lookup itself throws, the initial true
     * is kept and the request is tried anyway.
     */
    public boolean isNetworkAvailable(Context context) {
        boolean isConnected = true;
        try {
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            // getActiveNetworkInfo returns null when no network is active, which counts as not
            // connected.
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            isConnected = activeNetwork != null && activeNetwork.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isConnected;
    }
    /**
     * The dialog cannot be dismissed by tapping outside or pressing back; the user must choose
     * retry or cancel.
     */
    private AlertDialog buildNoConnectionDialog(Context context, String url) {
        AlertDialog dialog = null;
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setCancelable(false);
            builder.setTitle(getString(R.string.no_connection));
            builder.setMessage(getString(R.string.no_internet));
            // Retry checks the network again: when online it starts the fetch with the query added
            // to the base url, otherwise a new dialog of the same kind is shown.
            builder.setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        if(isNetworkAvailable(context)){
                            fetchVideos(url+ URLEncoder.encode(query, "UTF-8") + "&versionCode="+AppConfig.versionCode+helper.buildParams(getActivity()));

                        }else{
                            buildNoConnectionDialog(context, url).show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Cancel closes the whole activity; the cast assumes the context passed in is an
            // Activity.
            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        ((Activity) context).finish();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


            dialog = builder.create();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }

    /**
     * Called because onCreateView calls setHasOptionsMenu(true); hides three items of the host's
     * menu while this fragment is shown. A missing item makes findItem return null and the
     * exception skips the remaining hides.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        try{
            menu.findItem(R.id.action_next).setVisible(false);
            menu.findItem(R.id.turn_off).setVisible(false);
            menu.findItem(R.id.favs).setVisible(false);
        }catch(Exception e){
            e.printStackTrace();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Order of setup: menu flag, view and insets, helper, overlay, recycler view and arguments,
     * then the load is started, then device values are read and the overlay is shown.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try {
            setHasOptionsMenu(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returns the cached view when it exists, so arguments, helper and the load are all set up
        // only once per instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.video_fragemnt_adapter, container, false);

            // Pads the root by the system bar insets so the content stays clear of the status and
            // navigation bars.
            ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> {
                Insets paddingRect = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                v.setPadding(paddingRect.left, paddingRect.top, paddingRect.right, paddingRect.bottom);
                return insets;
            });

            try{
                slidingLayout = (LinearLayout) rootView.findViewById(R.id.slidingLinear);
            }catch(Exception e){
                e.printStackTrace();
            }

            try {
                // Falls back to a new AppConfig when getActivity() is not a SecondMainActivity (the cast
                // throws) or its analytics field is null.
                helper =((SecondMainActivity)getActivity()).analytics;
                if(helper==null){
                    helper = new AppConfig(getActivity(), null, null);
                }
            } catch (Exception e) {
               helper = new AppConfig(getActivity(), null, null);
            }

            try{
                progressView = rootView.findViewById(R.id.progressView);
                progressView.setVisibility(View.GONE);

                // consume clicks while the progress overlay is shown
                progressView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            }catch(Exception e){
                e.printStackTrace();
            }



            try {
                recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);


                LinearLayoutManager mGreedoLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);

                recyclerView.setLayoutManager(mGreedoLayoutManager);

                try{
                    isSliding = false;

                }catch(Exception e){
                    e.printStackTrace();
                }

                // Only the string "true" turns on sliding mode; a missing argument or any other
                // value keeps the default set just above.
                String sliding = getArguments().getString("sliding");
                if(sliding != null && sliding.equals("true")){
                    isSliding = true;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Tag mode changes the query parameter of the request url from "lurl" to "tag".
                if ( getArguments().getBoolean("tag", false)) {
                    isTagSearch = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {


                    query = getArguments().getString("name");
                    // The base address is read from resources; the parameter name is added next
                    // and the query itself is appended by loadCategory.
                    String url = getString(R.string.homeurl);
                    if(isTagSearch){
                        url += "?tag=";
                    }else{
                        url += "?lurl=";
                    }
                // Favourites are read locally, while every other name goes through the network
                // check and fetchVideos.
                if(query.equals("favourites")){
                    loadFavourites();
                }else{
                    loadCategory(getActivity(), url);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Stored and later passed to VideoAdapter; adOffset and adPositions are reset
                // here, though showVideos sets both again when it runs.
                isTablet = AppConfig.checkConnectivity(getActivity(), true);
                adOffset = 0;
                adPositions = new ArrayList<Integer>();

            } catch (Exception e) {
                e.printStackTrace();
            }

            try{
                DisplayMetrics metrics = new DisplayMetrics();
                // Real metrics include the system bar area; the width and a quarter of the height
                // are handed to the adapter.
                getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
               screenHeight = metrics.heightPixels;
               screenWidth = metrics.widthPixels;

            }catch(Exception e){
                e.printStackTrace();
            }

            // The per-app memory class in megabytes, passed to the adapter.
            try{
                ActivityManager activityManager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
                memoryClass = activityManager.getMemoryClass();

            }catch(Exception e){
                e.printStackTrace();
            }

            try{

                // Shown after the load is started. showVideos hides it once the adapter is set,
                // and onResume hides it when isLoadComplete is true.
                progressView.setVisibility(View.VISIBLE);
                try{
                    AppConfig.trackEvent("Sliding page", "effects added", AppConfig.simCountry, false);

                }catch(Exception e){
                    e.printStackTrace();
                }
            }catch(Exception e){
                e.printStackTrace();
            }
            try{
                // Records that the page was created; the true flag differs from the earlier event,
                // which passes false.
                AppConfig.trackEvent("Sliding page", "created", AppConfig.simCountry, true);
            }catch(Exception e){
                e.printStackTrace();
            }





        }

        return rootView;
    }

    /**
     * Builds the adapter's list from videos and installs it. Any exception in that work, such as
     * from a null list or a missing recyclerView, goes to the catch, which shows a message that
     * leads back out of the screen. An empty list is no failure: it produces an empty adapter
     * without a dialog.
     */
    void showVideos(ArrayList<VideoDetails> videos, String status) {

        try {
             // Replaces the horizontal manager set in onCreateView. devType "t" always gets a 2-column grid.
             // Otherwise sliding gives a vertical list and non-sliding a 2-column vertical grid.
             if(AppConfig.devType != null && AppConfig.devType.equals("t")){
                 GridLayoutManager mGreedoLayoutManager = new GridLayoutManager(getActivity(), 2);
                 recyclerView.setLayoutManager(mGreedoLayoutManager);
             }else{
                 if(isSliding){
                     LinearLayoutManager mGreedoLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                     recyclerView.setLayoutManager(mGreedoLayoutManager);
                 }else{
                     GridLayoutManager mGreedoLayoutManager = new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false);
                     recyclerView.setLayoutManager(mGreedoLayoutManager);
                 }
             }




            // Holds videos and placeholders in display order; it is the list handed to the
            // adapter.
            ArrayList<VideoDetails> listData = new ArrayList<VideoDetails>();

            // With adOffset 0 the loop covers exactly videos.size() slots. If k is in adPositions,
            // an "ad" placeholder takes that slot and i does not advance.
            // Rows 4 and 5 are VideoAdapter's article row, so placeholders there keep every video shown.
            adPositions = new ArrayList<Integer>(java.util.Arrays.asList(4, 5));
            // Placeholders are only added when the list has more than four videos, so the slots at
            // 4 and 5 exist. With 6 videos the loop runs 8 times: videos 0 to 3 fill slots 0 to 3,
            // placeholders take 4 and 5, and videos 4 and 5 fill slots 6 and 7.
            adOffset = videos.size() > 4 ? 2 : 0;

            int i = 0;

            // i counts the videos used and k the slots filled; since exactly adOffset slots are
            // placeholders, i reaches videos.size() just as the loop ends.
            for (int k = 0; k < videos.size() + adOffset; k++) {

                // Only placeholder slots keep this new object; video slots replace it with the
                // existing entry.
                VideoDetails details = new VideoDetails();

                // Rows 4 and 5 (adPositions, set above) get a placeholder; every other slot takes
                // the next video.
                if (adPositions.contains(k)) {
                    // placeholder entry for an ad slot
                    try {
                        details.setTitle("ad");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        details.setDescription("#606c88");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        details.setUrl("#3f4c6b");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        details.setChannelName("facebook");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        details.setVideoId("ad");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    // The same VideoDetails object from the caller's list is added, not a copy.
                    details = videos.get(i);
                    i++;
                }


                try {
                    listData.add(details);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }



           // The typefaces are loaded from assets on every call and may be null. The adapter also
           // gets the progress overlay, the recycler view, a quarter of the screen height and the
           // query and tag flag.
           adapter = new VideoAdapter(listData, adPositions, loadRegularTypeface(getContext()), loadBoldTypeface(getContext()), isTablet, memoryClass, getResources(), getActivity().getPackageName(), getActivity(),
                    null, progressView, isSliding, recyclerView, screenWidth, screenHeight/4, query, isTagSearch);
            recyclerView.setAdapter(adapter);
            progressView.setVisibility(View.GONE);

        } catch (Exception e) {
            e.printStackTrace();

            // Any failure above ends here, including a null list or a null recyclerView. Both OK
            // and cancel then call onBackPressed on getActivity().
            try{
                String message = "No videos found";
                // For the favourites query the check holds, since "favourites" contains "fav".
                if(query.contains("fav")){
                    message = "No favourites found";
                }
                // The message is picked before query is cleared, and the order matters. With query
                // now empty, onResume no longer reloads favourites for this fragment.
                this.query = "";
                AlertDialog ad = new AlertDialog.Builder(getActivity())
                        .setCancelable(true).setTitle(message)
                        .setPositiveButton(getString(R.string.ok_button), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    getActivity().onBackPressed();

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                try {
                                    getActivity().onBackPressed();


                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).create();
                ad.show();
            }catch(Exception er){
                er.printStackTrace();
            }


        }

        // Set on success and on failure alike, so onResume hides the progress overlay once this has run.
        isLoadComplete = true;

    }
    /**
     * Shortens a count to at most one decimal and a magnitude letter. For 1234 the floor entry is
     * 1000 "k", so truncated is 1234 / 100 = 12, which has a nonzero last digit, giving "1.2k".
     * For 15000 truncated is 150, which is not below 100, so the result is "15k".
     */
    public static String formatCount(long value) {
        //Long.MIN_VALUE == -Long.MIN_VALUE so we need an adjustment here
        if (value == Long.MIN_VALUE) return formatCount(Long.MIN_VALUE + 1);
        // Negative values are formatted as their absolute value with a minus sign in front, for
        // example -1500 gives "-1.5k".
        if (value < 0) return "-" + formatCount(-value);
        // Values below a thousand have no floor entry in suffixes, so they are returned as plain
        // digits.
        if (value < 1000) return Long.toString(value); //deal with easy case

        Map.Entry<Long, String> e = suffixes.floorEntry(value);
        Long divideBy = e.getKey();
        String suffix = e.getValue();

        // Dividing by a tenth of the bound keeps one extra digit: 999999 with bound 1000 gives
        // 9999, printed as "999k".
        long truncated = value / (divideBy / 10); //the number part of the output times 10
        // A decimal is shown only for values below ten units of the magnitude and only when the
        // tenths digit is nonzero; 1000 gives truncated 10, so "1k" and not "1.0k".
        boolean hasDecimal = truncated < 100 && (truncated / 10d) != (truncated / 10);
        return hasDecimal ? (truncated / 10d) + suffix : (truncated / 10) + suffix;
    }
    /**
     * Starts an asynchronous GET on url; its success handler builds the list and starts the
     * suggestion request, and its failure handler offers to retry with the same url.
     */
    void fetchVideos( String url) {

        try {

            Log.e("json", "json data from server " + url);

            // The client comes from helper, so its settings are shared with the rest of the app.
            helper.getAsyncClient().get(getContext(), url, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {

                    try {

                        // Decodes the body with the platform default charset and expects a JSON
                        // array of video objects. If parsing fails, the catch below skips
                        // showVideos and the list is not built.
                        String key = new String(bytes);

                        JSONArray jArray = new JSONArray(key);
                        ArrayList<VideoDetails> videos = new ArrayList<VideoDetails>();
                        int i = 0;
                        // i and k go up together, so both index the same element. Each field is
                        // read in its own try, so a missing key leaves only that field unset and
                        // the video is still added.
                        for (int k = 0; k < jArray.length(); k++) {
                            VideoDetails details = new VideoDetails();

                            try {
                                details.setChannelName(jArray.getJSONObject(i).getString("channelname"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                details.setPublishedDate(jArray.getJSONObject(i).getString("high thumbnail"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                details.setDuration(jArray.getJSONObject(i).getString("high thumbnail"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Description and url get fixed colour strings rather than values from
                            // the response.
                            try {
                                details.setDescription("#24C6DC");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                details.setUrl("#514A9D");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                details.setTitle(jArray.getJSONObject(i).getString("title"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                details.setVideoId(jArray.getJSONObject(i).getString("id"));

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                // A missing tags array or viewcount is ignored without a trace,
                                // since these catch blocks are empty.
                                details.addTags(jArray.getJSONObject(i).getJSONArray("tags"));

                            } catch (Exception e) {


                            }
                            try {
                                // viewcount arrives as a string; for "1234" this stores "1.2K",
                                // the letter being upper-cased after formatCount.
                                details.setViewCount(formatCount(Long.parseLong(jArray.getJSONObject(i).getString("viewcount"))).toUpperCase());

                            } catch (Exception e) {


                            }
                            try {
                                i++;
                                videos.add(details);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        // Runs before the suggestion request below, so a successful showVideos has
                        // already set adapter when the articles arrive.
                        showVideos(videos, "category");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Suggestions are fetched only when helper's language is "en" and the phone
                    // resource flag is set, whether or not the video list was built.
                    if(helper.language.equals("en")){
                    try{

                        if(getResources().getBoolean(R.bool.is_phone)){
                            suggestions = new ArrayList<ArticleItem>();
                            AsyncHttpClient client = new AsyncHttpClient();
                            URLEncoder.encode(VideoSlidingFragment.this.query, "UTF-8");

                            String url_tag;
                            try{
                                // For one specific package name the query gets a fixed word
                                // appended before encoding; other packages send the query alone.
                                url_tag = VideoSlidingFragment.this.getActivity().getPackageName().equals("com.ixnonor.ketorecipes") ?
                                        "https://api.example/RIA/textMagic/neo/textMagic.php?s=loopy&dataAPI&q="+URLEncoder.encode(VideoSlidingFragment.this.query+" Keto","UTF-8") :

                                        "https://api.example/RIA/textMagic/neo/textMagic.php?s=loopy&dataAPI&q="+URLEncoder.encode(VideoSlidingFragment.this.query,"UTF-8");
                            }catch (Exception e){
                                url_tag = "https://api.example/RIA/textMagic/neo/textMagic.php?s=loopy&dataAPI&q="+URLEncoder.encode(VideoSlidingFragment.this.query,"UTF-8");
                                e.printStackTrace();
                            }

                        // A separate new client is used here, with helper's extra parameters
                        // appended to the suggestion url.
                        client.get(url_tag + helper.buildParams(getActivity()), new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                                try {
                                    String key = new String(bytes);
                                    JSONArray jArray = new JSONArray(key);
                                    // Each element becomes one ArticleItem; keys absent from an
                                    // object leave that field as an empty string.
                                    for(int k = 0; k < jArray.length() ; k++){
                                        String title = "";
                                        String link = "";
                                        String image = "";
                                        String description = "";
                                            JSONObject obj = jArray.getJSONObject(k);
                                            if(obj.has("heading")){
                                                title = obj.getString("heading");
                                            }
                                            if(obj.has("url")){
                                                link = obj.getString("url");
                                            }
                                            if(obj.has("img")){
                                                image = obj.getString("img");
                                            }
                                            if(obj.has("sentences")){
                                                description = obj.getString("sentences");
                                            }
                                            suggestions.add(new ArticleItem(title, link, image, description));
                                    }
                                    // If showVideos failed, adapter may be null and this call
                                    // throws into the catch, so the articles are dropped.
                                    adapter.setArticles(suggestions);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            // A failed suggestion request is ignored; the video list stays as it
                            // is.
                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {

                            }

                        });

                        }

                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    }

                }

                // A failed request hides the overlay and offers to try the same url again.
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                    try {
                        progressView.setVisibility(View.GONE);
                        isLoadComplete = true;
                        new AlertDialog.Builder(getActivity())
                                .setCancelable(true).setTitle("Could not load videos")
                                .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            progressView.setVisibility(View.VISIBLE);
                                            // url already holds the encoded query and parameters,
                                            // so it is reused as is; the overlay is shown again
                                            // until this request answers.
                                            fetchVideos(url);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                })
                                .setNegativeButton(getString(R.string.cancel), null)
                                .create().show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }



}
