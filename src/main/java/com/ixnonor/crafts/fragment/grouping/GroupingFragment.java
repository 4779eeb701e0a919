/*
 * Shows a list of app groups read from a JSON feed, using a copy cached in shared preferences
 * first. onViewCreated gets an AppConfig, opens the preferences, creates the shared name and index
 * lists and the GroupingAdapter, parses any cached feed and then calls fetchGroupings. Every
 * download is stored back into the cache, but it is parsed only when no cache existed. So a cached
 * copy stays on screen, and the newer one appears the next time the view is created.
 */
package com.ixnonor.crafts.fragment.grouping;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixnonor.crafts.activity.MainActivity;

import cz.msebera.android.httpclient.Header;

import analytics.AppConfig;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import apps.AppEntry;
import apps.GroupEntry;
import apps.GroupingAdapter;
import jump.rope.training.R;

public class GroupingFragment extends Fragment {


    GroupingAdapter adapter;
    AppConfig repository;
    /**
     * Passed to the adapter's constructor; parseGroupings appends to this list and to
     * groupingIndexes in place, one pair per group.
     */
    ArrayList<String> groupingNames;
    ArrayList<Integer> groupingIndexes;
    SharedPreferences prefs = null;
    RecyclerView groupingRecyclerView;

    /**
     * Expects an object whose "home" object holds a "groups" array. Each group may carry id, name,
     * shortDescription, imageUrl and an "apps" array whose items carry id, name, packageName,
     * frontImageUrl, backImageUrl and color. Any absent field becomes an empty string. An empty
     * response, a missing key or any exception ends the method without calling setData, and the
     * exception is discarded.
     */
    public void parseGroupings(String response) {
        try {
            if (!response.equals("")) {
                JSONObject jOject = new JSONObject(response);
                if (jOject.has("home")) {
                    JSONObject homeObject = jOject.getJSONObject("home");
                    if (homeObject.has("groups")) {
                        JSONArray appsObject = homeObject.getJSONArray("groups");
                        ArrayList<GroupEntry> groupsList = new ArrayList<GroupEntry>();
                        ArrayList<AppEntry> appsList = null;
                        for (int p = 0; p < appsObject.length(); p++) {
                            // For a feed with two groups this adds "groupings", "groupings" to the
                            // names and 0, 1 to the indexes, after whatever the lists already
                            // hold.
                            groupingNames.add("groupings");
                            groupingIndexes.add(p);
                            appsList = null;
                            String groupId =  "", groupName = "", groupDescription = "", groupIMageUrl = "";
                            if (appsObject.getJSONObject(p).has("id"))
                                groupId = appsObject.getJSONObject(p).getString("id");
                            if (appsObject.getJSONObject(p).has("name"))
                                groupName = appsObject.getJSONObject(p).getString("name");
                            if (appsObject.getJSONObject(p).has("shortDescription"))
                                groupDescription = appsObject.getJSONObject(p).getString("shortDescription");
                            if (appsObject.getJSONObject(p).has("imageUrl"))
                                groupIMageUrl = appsObject.getJSONObject(p).getString("imageUrl");
                            // A group without an "apps" key keeps a null app list rather than an
                            // empty one.
                            if (appsObject.getJSONObject(p).has("apps")) {
                                appsList = new ArrayList<AppEntry>();
                                JSONArray sectionObject = appsObject.getJSONObject(p).getJSONArray("apps");
                                for (int j = 0; j < sectionObject.length(); j++) {
                                    String appId = "", appName = "", packageName = "", frontImageUrl = "", backImageUrl = "", color = "";
                                    if (sectionObject.getJSONObject(j).has("id"))
                                        appId = sectionObject.getJSONObject(j).getString("id");
                                    if (sectionObject.getJSONObject(j).has("name"))
                                        appName = sectionObject.getJSONObject(j).getString("name");
                                    if (sectionObject.getJSONObject(j).has("packageName"))
                                        packageName = sectionObject.getJSONObject(j).getString("packageName");
                                    if (sectionObject.getJSONObject(j).has("frontImageUrl"))
                                        frontImageUrl = sectionObject.getJSONObject(j).getString("frontImageUrl");
                                    if (sectionObject.getJSONObject(j).has("backImageUrl"))
                                        backImageUrl = sectionObject.getJSONObject(j).getString("backImageUrl");
                                    if (sectionObject.getJSONObject(j).has("color"))
                                        color = sectionObject.getJSONObject(j).getString("color");
                                    // Adding at index j is the same as appending, because j counts
                                    // up from zero in step with the list size; the same holds for
                                    // p below.
                                    appsList.add(j, new AppEntry(appId,appName,packageName,frontImageUrl,backImageUrl,color));
                                }
                            }
                            groupsList.add(p, new GroupEntry(groupId,groupName,groupDescription,groupIMageUrl,appsList));
                        }


                        // Reached only after every group parses, so one bad entry means the
                        // adapter gets no new data from this call, although the name and index
                        // lists may already have grown.
                        adapter.setData(groupsList, groupingNames, groupingIndexes);
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    public void fetchGroupings(){
        try{
            String hostUrl = "https://apps.example/apps-grouping-console/get-apps-api.php";
            // The request URL is the fixed host path followed directly by the query string
            // AppConfig builds.
            String query = repository.buildQueryString(getActivity());
            String encodedQuery = hostUrl + query;
            repository.getAsyncClient().get(encodedQuery, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    try {
                        String result = new String(response);
                        // Parses the download only if nothing was cached before it arrived; in
                        // both cases the new body, decoded with the platform default charset,
                        // replaces the cached copy.
                        if (prefs.getString("groupingDatas", "").equals("")) {
                            parseGroupings(result);
                        }
                        prefs.edit().putString("groupingDatas", result).apply();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // A failed request leaves the cache and the screen unchanged.
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            repository = ((MainActivity) getActivity()).analytics;
            if(repository == null){
                repository = new AppConfig(getActivity(), null, null);
            }
        } catch (Exception e) {
            repository = new AppConfig(getActivity(), null, null);
        }

        // A private preferences file named after the package, the same file OtherAppsActivity
        // opens; the feed is stored under "groupingDatas".
        prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int displayHeightPixels = displayMetrics.heightPixels;
        int displayWidthPixels = displayMetrics.widthPixels;
        // Both lists must exist before the adapter receives them and before any parse appends to
        // them.
        groupingNames = new ArrayList<>();
        groupingIndexes = new ArrayList<>();

        try {

            groupingRecyclerView = view.findViewById(R.id.groupingRecyclerView);
            groupingRecyclerView.setItemViewCacheSize(20);
            groupingRecyclerView.setDrawingCacheEnabled(true);
            groupingRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            RecyclerView.LayoutManager manager = new LinearLayoutManager(getActivity());
            groupingRecyclerView.setLayoutManager(manager);
            // The adapter must exist before the cache is parsed, because parseGroupings calls
            // setData on it; if this block throws, adapter stays null and later parses end
            // silently.
            adapter = new GroupingAdapter(getActivity(), getActivity(), repository, groupingNames, groupingIndexes, displayWidthPixels, displayHeightPixels);
            groupingRecyclerView.setAdapter(adapter);

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (!prefs.getString("groupingDatas", "").equals("")) {
                parseGroupings(prefs.getString("groupingDatas", ""));
            }
            fetchGroupings();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_grouping, container, false);
        return rootView;
    }
}
