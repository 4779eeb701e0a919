/*
 * Shows a list of plans read from a JSON feed, as a one-column list when the is_phone resource is
 * true and as a two-column grid otherwise, and hands an interstitial ad to whichever adapter is
 * built. On view creation it opens shared preferences, and loadDietData then chooses between a
 * network fetch and the stored copy using the current course id and a once-a-day seed string, or
 * shows a no-connection dialog when offline. The feed is kept in preferences under one key per
 * course id or under a general key. fetchDietList and loadCachedDietList both parse its home.plans
 * array into DietItem objects and append matching rows to the parallel itemTypes and itemPositions
 * lists. showDietItems then passes all three lists to a newly built adapter.
 */
package com.ixnonor.crafts.diet_list;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixnonor.crafts.activity.MainActivity;

import cz.msebera.android.httpclient.Header;

import analytics.AppConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import app.diet.CourseChangeListener;
import app.diet.DietItem;
import app.diet.DietListAdapter;
import app.diet.DietListAdapter2;

import jump.rope.training.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Implements CourseChangeListener so that a course change navigates to this list again; the
 * adapters receive the fragment itself in their constructors.
 */
public class DietListFragment extends Fragment implements CourseChangeListener {
    /**
     * Plans built by the loaders and handed to the adapter in showDietItems; each plan added here
     * is matched by a "newDietData" entry in itemTypes.
     */
    ArrayList<DietItem> dietItems = new ArrayList<DietItem>();
    /**
     * Taken from MainActivity's analytics field, or a new AppConfig when that field is null or the
     * activity is not a MainActivity; it supplies the HTTP client and the query parameters for the
     * feed URL.
     */
    AppConfig dietHelper;
    /**
     * Only one of the two adapters is created per showDietItems call, chosen by isPhone; the ad
     * callback updates whichever of them is non-null.
     */
    DietListAdapter listAdapter;
    DietListAdapter2 gridAdapter;
    ProgressBar progressBar;
    RecyclerView recyclerView;
    /**
     * Null until an ad load succeeds, and reset to null when a load fails; read whenever an
     * adapter is built.
     */
    private InterstitialAd interstitialAd;
    /**
     * Parallel to itemPositions: entry k of one describes the same row as entry k of the other.
     * Index 0 is the "coursesSelect" header added in onViewCreated, and each plan appends
     * "newDietData" with its plan index, so three plans give [coursesSelect, newDietData,
     * newDietData, newDietData] and [0, 0, 1, 2].
     */
    ArrayList<String> itemTypes;
    ArrayList<Integer> itemPositions;
    SharedPreferences prefs;
    /**
     * Scratch field shared by getCourseNames and getCoursePackageNames; each call points it at a
     * new list, so a list returned earlier is not changed by a later call.
     */
    ArrayList<String> visibleCourses = null;
    /**
     * Set true only by a successful ad load and back to false by a failed one; while it is true,
     * loadInterstitialAd requests nothing.
     */
    public boolean adLoaded = false;
    /**
     * Read from the is_phone boolean resource in onViewCreated and onConfigurationChanged; true
     * selects the single-column list and false the two-column grid. It stays true if the resource
     * cannot be read.
     */
    boolean isPhone = true;

    /**
     * Parses the courseVisibility preference, a JSON array of objects, and returns each object's
     * "name" in order, so [{"name":"A"},{"name":"B"}] gives [A, B]. Returns null when the
     * preference is missing, equals "[]", is not valid JSON or has an entry without "name",
     * because every exception is swallowed.
     */
    public ArrayList<String> getCourseNames() {
        try {
            String curCatergoryData = prefs.getString("courseVisibility", "");

            if (!curCatergoryData.equals("") && !curCatergoryData.equals("[]")) {
                JSONArray curCategoryArr = new JSONArray(curCatergoryData);
                visibleCourses = new ArrayList<>();
                for (int j = 0; j < curCategoryArr.length(); j++) {
                    visibleCourses.add(j, curCategoryArr.getJSONObject(j).getString("name"));
                }
                return visibleCourses;
            }
        }
        catch (Exception e) {
        }
        return null;
    }

    /**
     * Same walk over courseVisibility as getCourseNames but collecting "package_name", so when
     * both succeed their results line up index by index; it returns null on the same empty or
     * failing input.
     */
    public ArrayList<String> getCoursePackageNames() {
        try {
            String curCatergoryData = prefs.getString("courseVisibility", "");

            if (!curCatergoryData.equals("") && !curCatergoryData.equals("[]")) {
                JSONArray curCategoryArr = new JSONArray(curCatergoryData);
                visibleCourses = new ArrayList<>();
                for (int j = 0; j < curCategoryArr.length(); j++) {
                    visibleCourses.add(j, curCategoryArr.getJSONObject(j).getString("package_name"));
                }
                return visibleCourses;
            }
        }
        catch (Exception e) {
        }
        return null;
    }

    /**
     * Sets up state in the order the loaders need it: prefs must exist before loadDietData reads
     * it, and the header row must sit at index 0 of itemTypes before any plan rows are appended. A
     * failure reading the phone flag or logging the analytics event is printed and does not stop
     * the setup.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        try {
            isPhone = getResources().getBoolean(jump.rope.training.R.bool.is_phone);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Per-package private preferences file; loadInterstitialAd reads the same file with mode
        // 0, which equals MODE_PRIVATE.
        prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

        try {
            Bundle bundle = new Bundle();
            // Logs the stored language setting, defaulting to "en", together with the package name
            // as app_id.
            bundle.putString("language", getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
            bundle.putString("app_id", getActivity().getPackageName());
            FirebaseAnalytics.getInstance(getActivity()).logEvent("CourseFragmentOpened", bundle);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // Both row lists are created fresh for each view, so plan rows appended later by the
        // loaders follow the single header entry.
        itemTypes = new ArrayList<>();
        itemPositions = new ArrayList<>();
        itemTypes.add("coursesSelect");
        itemPositions.add(0);

        progressBar = (ProgressBar) view.findViewById(jump.rope.training.R.id.dietListProgress);
        recyclerView = ((RecyclerView) view.findViewById(jump.rope.training.R.id.dietListRv));

        // A ClassCastException or any other failure here falls back to building an AppConfig from
        // the activity with two null arguments.
        try {
            dietHelper = ((MainActivity) getActivity()).analytics;
            if(dietHelper == null ) {
                dietHelper = new AppConfig(getActivity(),null, null);
            }
        }catch (Exception e) {
            dietHelper = new AppConfig(getActivity(),null, null);
        }

        // With the ad request started first, an ad that arrives before the list is built goes
        // straight into the adapter's constructor; one that arrives later is pushed to the
        // existing adapter by onAdLoaded.
        loadInterstitialAd();
        loadDietData(getActivity());
    }

    /**
     * Starts an asynchronous GET for the feed and, without waiting, calls loadCachedDietList so
     * that any stored copy appears at once. The URL is the fixed endpoint plus
     * dietHelper.buildParams, and when a course is selected also &appname= with its id. The
     * response handler mostly updates preferences: it builds and shows the list only when no copy
     * was stored before, and a later, different response is stored and shown only on the next
     * cached load.
     */
    public void fetchDietList() {
        try {
            String url = "https://api.example/app-console/get-learn-series-api.php?page=home&type=home"+ dietHelper.buildParams(getActivity());
            if(!prefs.getString("currentCourseId","").equals("")) {
                url += "&appname=" + prefs.getString("currentCourseId", "");
            }
            Log.d("newbasevalues", "url: " + url);
            try {
                dietHelper.getAsyncClient().get(url, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        try {
                            // Decodes the body with the platform default charset before comparing
                            // it with the stored strings.
                            String response = new String(responseBody);
                            // Course branch: a non-empty response other than "[]" that differs
                            // from the course's stored copy is either saved and shown when no copy
                            // exists yet, or only saved. This branch always returns, so the
                            // general-key logic below never runs while a course id is set.
                            if (!prefs.getString("currentCourseId","").equals("")) {
                                if (!response.equals("") && !response.equals("[]")
                                        && !response.equals(prefs.getString("dietListJson_" + prefs.getString("currentCourseId", ""), ""))) {
                                    try {
                                        Log.d("afawefaw","before dietListJson top");
                                        Log.d("afawefaw","before dietListJson id: " + "dietListJson_" + prefs.getString("currentCourseId", ""));
                                        // First download for this course: the response is stored
                                        // and then read back from preferences before parsing;
                                        // apply() updates the in-memory preferences at once, so
                                        // the read-back sees the new value.
                                        if (prefs.getString("dietListJson_" + prefs.getString("currentCourseId", ""), "").equals("")) {
                                            Log.d("afawefaw","before dietListJson_ item top: " + prefs.getString("dietListJson_" + prefs.getString("currentCourseId", ""), ""));
                                            prefs.edit().putString("dietListJson_" + prefs.getString("currentCourseId", ""), response).apply();
                                            Log.d("afawefaw","before dietListJson_ item bottom: " + prefs.getString("dietListJson_" + prefs.getString("currentCourseId", ""), ""));
                                            JSONObject currentJSONObject = new JSONObject(prefs.getString("dietListJson_" + prefs.getString("currentCourseId", ""), ""));
                                            // The expected shape is {"home":{"plans":[...]}}; a
                                            // missing key throws JSONException, which is caught
                                            // below, and nothing is shown.
                                            currentJSONObject = currentJSONObject.getJSONObject("home");
                                            JSONArray plans = currentJSONObject.getJSONArray("plans");
                                            for (int i = 0; i < plans.length(); i++) {
                                                // a broken item is skipped, the rest of the list still loads
                                                try {
                                                    ArrayList<String> practiceLevelsLabels = new ArrayList<>();
                                                    // Each field defaults to an empty string when its
                                                    // key is absent, and "description" fills both the
                                                    // title and the ring title.
                                                    String explorePracticesPackageName = "", explorePracticesCoverImage = "", explorePracticesTitle = "", explorePracticesRingTitle = "", explorePracticesPrompt = "", explorePracticesQuote = "";

                                                    String dietItemTag = "";

                                                    if (plans.getJSONObject(i).has("name"))
                                                        dietItemTag = plans.getJSONObject(i).getString("name");
                                                    if (plans.getJSONObject(i).has("package_name"))
                                                        explorePracticesPackageName = plans.getJSONObject(i).getString("package_name");
                                                    if (plans.getJSONObject(i).has("coverImage"))
                                                        explorePracticesCoverImage = plans.getJSONObject(i).getString("coverImage");
                                                    if (plans.getJSONObject(i).has("description"))
                                                        explorePracticesTitle = plans.getJSONObject(i).getString("description");
                                                    if (plans.getJSONObject(i).has("description"))
                                                        explorePracticesRingTitle = plans.getJSONObject(i).getString("description");
                                                    if (plans.getJSONObject(i).has("quote"))
                                                        explorePracticesQuote = plans.getJSONObject(i).getString("quote");

                                                    if (plans.getJSONObject(i).has("goals")) {
                                                        JSONArray practiceLevelsArray = plans.getJSONObject(i).getJSONArray("goals");
                                                        for (int practiceLevelsPosition = 0; practiceLevelsPosition < practiceLevelsArray.length(); practiceLevelsPosition++) {
                                                            try {
                                                                practiceLevelsLabels.add(practiceLevelsPosition, practiceLevelsArray.getString(practiceLevelsPosition));
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    }
                                                    // nextInt(6) yields 0 to 5: values 1 to 4 pick
                                                    // featured, our_favorites, try_something_new and
                                                    // newly_added, while 0 and 5 both fall to trending,
                                                    // so trending comes up with probability 2/6 and each
                                                    // other label with 1/6. If the activity is gone the
                                                    // lookup throws and the prompt stays empty.
                                                    try {
                                                        Random rand = new Random();
                                                        int random = rand.nextInt(6);
                                                        if (random == 1) {
                                                            explorePracticesPrompt = getActivity().getResources().getString(R.string.featured);
                                                        } else if (random == 2) {
                                                            explorePracticesPrompt = getActivity().getResources().getString(R.string.our_favorites);
                                                        } else if (random == 3) {
                                                            explorePracticesPrompt = getActivity().getResources().getString(R.string.try_something_new);
                                                        } else if (random == 4) {
                                                            explorePracticesPrompt = getActivity().getResources().getString(R.string.newly_added);
                                                        } else {
                                                            explorePracticesPrompt = getActivity().getResources().getString(R.string.trending);
                                                        }
                                                    } catch (Exception e) {
                                                        Log.d("grher", "error: " + e.getMessage());
                                                        e.printStackTrace();
                                                        explorePracticesPrompt = "";
                                                    }

                                                    itemTypes.add("newDietData");
                                                    // itemPositions records the plan's index in the JSON
                                                    // array, not its index in dietItems.
                                                    itemPositions.add(i);

                                                    dietItems.add(new DietItem(dietItemTag, explorePracticesPackageName, explorePracticesCoverImage, explorePracticesTitle,
                                                            explorePracticesPrompt, explorePracticesRingTitle, explorePracticesQuote, practiceLevelsLabels,
                                                            plans.getJSONObject(i).toString()));
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            // Hiding the progress bar and building the adapter
                                            // happen only on this first-download path; the
                                            // branches below store a newer response without
                                            // redrawing.
                                            progressBar.setVisibility(View.GONE);
                                            showDietItems(dietItems);
                                        } else if(!prefs.getString("currentCourseId","").equals("")) {
                                            // A stored copy already exists here, so the differing
                                            // response replaces it for the next cached load.
                                            prefs.edit().putString("dietListJson_"+prefs.getString("currentCourseId","") , response).apply();
                                        } else {
                                            prefs.edit().putString("dietListJson", response).apply();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                return;
                            }

                            // General branch, reached only when no course id is set: nothing
                            // happens for an empty body, for "[]" or for a body identical to the
                            // stored general copy.
                            if(response.equals("") || response.equals("[]") ||
                                    response.equals(prefs.getString("dietListJson",""))
                            ) {
                                return;
                            }


                            try {
                                // With a general copy already stored, the new body only replaces
                                // it, and the list on screen keeps the copy that
                                // loadCachedDietList showed.
                                if(!prefs.getString("dietListJson", "").equals("")) {
                                    if(!prefs.getString("currentCourseId","").equals("")) {
                                        prefs.edit().putString("dietListJson_"+prefs.getString("currentCourseId","") , response).apply();
                                    }
                                    else {
                                        prefs.edit().putString("dietListJson", response).apply();
                                    }
                                } else {

                                    // No general copy stored yet: the body is written, read back
                                    // from the key just written and rendered.
                                    if (!prefs.getString("currentCourseId", "").equals("") && !prefs.getString("dietListJson_" + prefs.getString("currentCourseId", ""), "").equals("")) {
                                        prefs.edit().putString("dietListJson_" + prefs.getString("currentCourseId", ""), response).apply();
                                    } else {
                                        prefs.edit().putString("dietListJson", response).apply();
                                    }

                                    JSONObject currentJSONObject;
                                    if(!prefs.getString("currentCourseId", "").equals("")) {
                                        currentJSONObject = new JSONObject(prefs.getString("dietListJson_" + prefs.getString("currentCourseId", ""), ""));
                                    }
                                    else {
                                        currentJSONObject = new JSONObject(prefs.getString("dietListJson", ""));
                                    }
                                    currentJSONObject = currentJSONObject.getJSONObject("home");
                                    JSONArray plans = currentJSONObject.getJSONArray("plans");
                                    // Unlike the course branch, plans here are not guarded one at
                                    // a time, so an exception in any plan abandons the remaining
                                    // plans and the display call after the loop.
                                    for (int i = 0; i < plans.length(); i++) {
                                        ArrayList<String> practiceLevelsLabels = new ArrayList<>();
                                        String explorePracticesPackageName = "", explorePracticesCoverImage = "", explorePracticesTitle = "", explorePracticesRingTitle = "", explorePracticesPrompt = "", explorePracticesQuote = "";

                                        String dietItemTag = "";

                                        if (plans.getJSONObject(i).has("name"))
                                            dietItemTag = plans.getJSONObject(i).getString("name");
                                        if (plans.getJSONObject(i).has("package_name"))
                                            explorePracticesPackageName = plans.getJSONObject(i).getString("package_name");
                                        if (plans.getJSONObject(i).has("coverImage"))
                                            explorePracticesCoverImage = plans.getJSONObject(i).getString("coverImage");
                                        if (plans.getJSONObject(i).has("description"))
                                            explorePracticesTitle = plans.getJSONObject(i).getString("description");
                                        if (plans.getJSONObject(i).has("description"))
                                            explorePracticesRingTitle = plans.getJSONObject(i).getString("description");
                                        if (plans.getJSONObject(i).has("quote"))
                                            explorePracticesQuote = plans.getJSONObject(i).getString("quote");

                                        if (plans.getJSONObject(i).has("goals")) {
                                            JSONArray practiceLevelsArray = plans.getJSONObject(i).getJSONArray("goals");
                                            for (int practiceLevelsPosition = 0; practiceLevelsPosition < practiceLevelsArray.length(); practiceLevelsPosition++) {
                                                try {
                                                    practiceLevelsLabels.add(practiceLevelsPosition, practiceLevelsArray.getString(practiceLevelsPosition));
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                        // Same one-in-six draw as in the course branch, with
                                        // getContext() as the resource source; any failure leaves
                                        // the prompt empty.
                                        try {
                                            Random rand = new Random();
                                            int random = rand.nextInt(6);
                                            if (random == 1) {
                                                explorePracticesPrompt = getContext().getResources().getString(R.string.featured);
                                            } else if (random == 2) {
                                                explorePracticesPrompt = getContext().getResources().getString(R.string.our_favorites);
                                            } else if (random == 3) {
                                                explorePracticesPrompt = getContext().getResources().getString(R.string.try_something_new);
                                            } else if (random == 4) {
                                                explorePracticesPrompt = getContext().getResources().getString(R.string.newly_added);
                                            } else {
                                                explorePracticesPrompt = getContext().getResources().getString(R.string.trending);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            explorePracticesPrompt = "";
                                        }

                                        itemTypes.add("newDietData");
                                        itemPositions.add(i);

                                        dietItems.add(new DietItem(dietItemTag, explorePracticesPackageName, explorePracticesCoverImage, explorePracticesTitle,
                                                explorePracticesPrompt, explorePracticesRingTitle, explorePracticesQuote, practiceLevelsLabels,
                                                plans.getJSONObject(i).toString()));
                                    }
                                    progressBar.setVisibility(View.GONE);
                                    showDietItems(dietItems);
                                }
                            }
                            catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            // Catches anything other than a JSONException thrown inside the
                            // handler, which is only logged.
                            Log.d("artilceitem", "error in async: " + e.getMessage());
                            e.printStackTrace();
                        }
                    }
                    // Failures are ignored: no dialog and no retry, and whatever
                    // loadCachedDietList already showed stays on screen.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs right after the request is queued, not after it completes, so a stored copy
            // appears first; when no copy exists loadCachedDietList returns at once and the first
            // render is left to onSuccess.
            loadCachedDietList();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns whether the active network is connected; a null active network gives false, while
     * any exception, such as from a null context, gives true, so an error in the check lets
     * loading proceed as if online.
     */
    public boolean isNetworkAvailable(Context mContext) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    } //This check if the internet is turned on or not



    /**
     * Builds a dialog that back presses and outside taps cannot dismiss. It returns null if
     * building throws, and callers call show() on the result straight away, so a null ends in
     * their catch blocks.
     */
    private AlertDialog buildNoInternetDialog(final Context context) {
        AlertDialog alert = null;
        try {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
            alertDialog.setCancelable(false);
            alertDialog.setTitle(context.getString(R.string.no_connection));
            alertDialog.setMessage(context.getString(R.string.no_internet));


            alertDialog.setPositiveButton(context.getString(R.string.retry), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    try {
                        // Retry repeats the choice made by loadDietData: fetch when there is no
                        // stored copy for the current key or the day seed differs from today,
                        // otherwise show the stored copy. Still being offline builds and shows a
                        // fresh dialog, so the user stays in this loop until online or until they
                        // cancel.
                        if (isNetworkAvailable(context)) {
                            if (!prefs.getString("currentCourseId","").equals("")) {
                                if (prefs.getString("dietListJson_" + prefs.getString("currentCourseId", ""), "").equals("")) {
                                    // we fetch fresh if no data on device
                                    fetchDietList();
                                } else {
                                    try {
                                        Date date = Calendar.getInstance().getTime();
                                        SimpleDateFormat sdf2 = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                                        String dateString = sdf2.format(date);
                                        if (!prefs.getString("courseDataSeed", "").equals(dateString)) {
                                            prefs.edit().putString("courseDataSeed", dateString).apply();
                                            fetchDietList();
                                        } else {
                                            loadCachedDietList();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            else  {
                                if (prefs.getString("dietListJson", "").equals("")) {
                                    // we fetch fresh if no data on device
                                    fetchDietList();
                                } else {
                                    try {
                                        Date date = Calendar.getInstance().getTime();
                                        SimpleDateFormat sdf2 = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                                        String dateString = sdf2.format(date);
                                        if (!prefs.getString("courseDataSeed", "").equals(dateString)) {
                                            prefs.edit().putString("courseDataSeed", dateString).apply();
                                            fetchDietList();
                                        } else {
                                            loadCachedDietList();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } else {
                            buildNoInternetDialog(context).show();
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Cancel closes the dialog and leaves the screen: it navigates through MainActivity's
            // navigator to newTrackHomeFragment and selects that item in the nav_view_keto bottom
            // bar so the bar matches. If the activity is not a MainActivity the cast throws, and
            // only the dismiss takes effect.
            alertDialog.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        dialog.dismiss();
                        try {
                            ((MainActivity)getActivity()).navigator.navigate(R.id.newTrackHomeFragment,null);
                            BottomNavigationView navViewAct2 = getActivity().findViewById(R.id.nav_view_keto);
                            navViewAct2.setSelectedItemId(R.id.newTrackHomeFragment);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            alert = alertDialog.create();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return alert;
    }


    /**
     * Requests an ad only when showAds is true and none of purchased, monthlySubscribed,
     * sixMonthSubscribed, ConsumablePremiumFullApp or removeAdsPurchased is set, a missing flag
     * counting as false. requireActivity() throws once the fragment is detached, and that
     * exception is caught and printed.
     */
    public void loadInterstitialAd() {
        try {
            // Request a new ad if one isn't already loaded.
            if (((requireActivity().getSharedPreferences(requireActivity().getPackageName(), 0).getBoolean("showAds", false)) &&
                    !requireActivity().getSharedPreferences(requireActivity().getPackageName(), 0).getBoolean("purchased", false) &&
                    !requireActivity().getSharedPreferences(requireActivity().getPackageName(), 0).getBoolean("monthlySubscribed", false) &&
                    !requireActivity().getSharedPreferences(requireActivity().getPackageName(), 0).getBoolean("sixMonthSubscribed", false) &&
                    !requireActivity().getSharedPreferences(requireActivity().getPackageName(), 0).getBoolean("ConsumablePremiumFullApp", false) &&
                    !requireActivity().getSharedPreferences(requireActivity().getPackageName(), 0).getBoolean("removeAdsPurchased", false))) {

                // Skips the request when an earlier load has already delivered an ad.
                if(adLoaded) {
                    return;
                }

                com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
                String ad_unitId = getResources().getString(R.string.interstitial_ad_id);
                InterstitialAd.load(getActivity(), ad_unitId, adRequest,
                        new InterstitialAdLoadCallback() {
                            @Override
                            public void onAdLoaded(InterstitialAd ad) {
                                // The ad may arrive before or after showDietItems: before, it
                                // waits in this field for the next adapter's constructor; after,
                                // it is handed to the adapter already built.
                                interstitialAd = ad;
                                if(listAdapter != null) {
                                    listAdapter.setInterstitialAd(ad);
                                }
                                if(gridAdapter != null) {
                                    gridAdapter.setInterstitialAd(ad);
                                }

                                adLoaded = true;
                                Log.i("learnads", "onAdLoaded");
                            }

                            @Override
                            public void onAdFailedToLoad(com.google.android.gms.ads.LoadAdError adError) {
                                Log.d("learnads", adError.toString());
                                // A failed load clears both the ad and the flag, so the next
                                // loadInterstitialAd call requests again.
                                interstitialAd = null;
                                adLoaded = false;
                            }
                        });
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses how to fill the list: offline shows the no-connection dialog; online with no stored
     * copy for the current key fetches; online with a copy fetches at most once per day, else
     * shows the copy. The key is dietListJson_ plus the course id when a course is selected,
     * otherwise dietListJson, and the day is today's date formatted as day-month-year in the
     * default locale.
     */
    public void loadDietData(final Context context) {
        try {
            if (isNetworkAvailable(context)) {
                if (!prefs.getString("currentCourseId","").equals("")) {
                    if (prefs.getString("dietListJson_" + prefs.getString("currentCourseId", ""), "").equals("")) {
                        // we fetch fresh if no data on device
                        fetchDietList();
                    } else {
                        try {
                            Date date = Calendar.getInstance().getTime();
                            SimpleDateFormat sdf2 = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                            String dateString = sdf2.format(date);
                            // The seed is written before fetchDietList runs, so a request that
                            // fails still counts as today's refresh, and the next open that day
                            // reads the stored copy. A single seed is shared by every course and
                            // the general list, so a fetch for one course also marks the day for
                            // all the others.
                            if (!prefs.getString("courseDataSeed", "").equals(dateString)) {
                                prefs.edit().putString("courseDataSeed", dateString).apply();
                                fetchDietList();
                            } else {
                                loadCachedDietList();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                else  {
                    if (prefs.getString("dietListJson", "").equals("")) {
                        // we fetch fresh if no data on device
                        fetchDietList();
                    } else {
                        try {
                            Date date = Calendar.getInstance().getTime();
                            SimpleDateFormat sdf2 = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                            String dateString = sdf2.format(date);
                            if (!prefs.getString("courseDataSeed", "").equals(dateString)) {
                                prefs.edit().putString("courseDataSeed", dateString).apply();
                                fetchDietList();
                            } else {
                                loadCachedDietList();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                buildNoInternetDialog(context).show();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the list from the stored JSON for the current key, without network access. Each
     * plan is inserted with add(i, ...), which is the same as appending when dietItems starts
     * empty; when the list already holds n items, the new ones go in ahead of them at indexes 0
     * upward.
     */
    public void loadCachedDietList() {
        // Checks the cache the code below reads: the course's own when a course id is set, else the
        // general list.
        if(prefs.getString("dietListJson" + (prefs.getString("currentCourseId", "").equals("") ? "" : "_" + prefs.getString("currentCourseId", "")), "").equals("")) {
            // Nothing stored yet, so it returns early without touching the progress bar or the
            // list.
            Log.d("dietitem"," empty ");
            return;
        }
        try {
            if (!prefs.getString("currentCourseId","").equals("")) {
                // Repeats the emptiness check above for the course key; the general branch below
                // relies on the first check alone.
                if (!prefs.getString("dietListJson_" + prefs.getString("currentCourseId", ""), "").equals("")) {
                    try {
                        JSONObject currentJSONObject = new JSONObject(prefs.getString("dietListJson_" + prefs.getString("currentCourseId", ""), ""));
                        currentJSONObject = currentJSONObject.getJSONObject("home");
                        JSONArray plans = currentJSONObject.getJSONArray("plans");
                        for (int i = 0; i < plans.length(); i++) {
                            ArrayList<String> practiceLevelsLabels = new ArrayList<>();
                            String explorePracticesPackageName = "", explorePracticesCoverImage = "", explorePracticesTitle = "", explorePracticesRingTitle = "", explorePracticesPrompt = "", explorePracticesQuote = "";

                            String dietItemTag = "";

                            if (plans.getJSONObject(i).has("name"))
                                dietItemTag = plans.getJSONObject(i).getString("name");
                            if (plans.getJSONObject(i).has("package_name"))
                                explorePracticesPackageName = plans.getJSONObject(i).getString("package_name");
                            if (plans.getJSONObject(i).has("coverImage"))
                                explorePracticesCoverImage = plans.getJSONObject(i).getString("coverImage");
                            if (plans.getJSONObject(i).has("description"))
                                explorePracticesTitle = plans.getJSONObject(i).getString("description");
                            if (plans.getJSONObject(i).has("description"))
                                explorePracticesRingTitle = plans.getJSONObject(i).getString("description");
                            if (plans.getJSONObject(i).has("quote"))
                                explorePracticesQuote = plans.getJSONObject(i).getString("quote");

                            if (plans.getJSONObject(i).has("goals")) {
                                JSONArray practiceLevelsArray = plans.getJSONObject(i).getJSONArray("goals");
                                for (int practiceLevelsPosition = 0; practiceLevelsPosition < practiceLevelsArray.length(); practiceLevelsPosition++) {
                                    try {
                                        practiceLevelsLabels.add(practiceLevelsPosition, practiceLevelsArray.getString(practiceLevelsPosition));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            // Only Resources.NotFoundException is caught here, which leaves the
                            // prompt empty; a null context throws a NullPointerException that
                            // reaches the outer catch and ends the whole load before
                            // showDietItems.
                            try {
                                Random rand = new Random();
                                int random = rand.nextInt(6);
                                if (random == 1) {
                                    explorePracticesPrompt = getContext().getResources().getString(R.string.featured);
                                } else if (random == 2) {
                                    explorePracticesPrompt = getContext().getResources().getString(R.string.our_favorites);
                                } else if (random == 3) {
                                    explorePracticesPrompt = getContext().getResources().getString(R.string.try_something_new);
                                } else if (random == 4) {
                                    explorePracticesPrompt = getContext().getResources().getString(R.string.newly_added);
                                } else {
                                    explorePracticesPrompt = getContext().getResources().getString(R.string.trending);
                                }
                            } catch (Resources.NotFoundException e) {
                                e.printStackTrace();
                            }
                            itemTypes.add("newDietData");
                            itemPositions.add(i);

                            // itemPositions still receives the plan index i, so positions refer to
                            // the JSON array whatever dietItems held before.
                            dietItems.add(i, new DietItem(dietItemTag, explorePracticesPackageName, explorePracticesCoverImage, explorePracticesTitle,
                                    explorePracticesPrompt, explorePracticesRingTitle, explorePracticesQuote, practiceLevelsLabels,
                                    plans.getJSONObject(i).toString()));
                        }
                        progressBar.setVisibility(View.GONE);
                        showDietItems(dietItems);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            else {

                // No course selected: the general copy is parsed, and the first check has already
                // ensured it is non-empty; a parse failure goes to the outer catch and nothing is
                // shown.
                JSONObject currentJSONObject = new JSONObject(prefs.getString("dietListJson", ""));
                currentJSONObject = currentJSONObject.getJSONObject("home");
                JSONArray plans = currentJSONObject.getJSONArray("plans");
                for (int i = 0; i < plans.length(); i++) {
                    ArrayList<String> practiceLevelsLabels = new ArrayList<>();
                    String explorePracticesPackageName = "", explorePracticesCoverImage = "", explorePracticesTitle = "", explorePracticesRingTitle = "", explorePracticesPrompt = "", explorePracticesQuote = "";

                    String dietItemTag = "";

                    if (plans.getJSONObject(i).has("name"))
                        dietItemTag = plans.getJSONObject(i).getString("name");
                    if (plans.getJSONObject(i).has("package_name"))
                        explorePracticesPackageName = plans.getJSONObject(i).getString("package_name");
                    if (plans.getJSONObject(i).has("coverImage"))
                        explorePracticesCoverImage = plans.getJSONObject(i).getString("coverImage");
                    if (plans.getJSONObject(i).has("description"))
                        explorePracticesTitle = plans.getJSONObject(i).getString("description");
                    if (plans.getJSONObject(i).has("description"))
                        explorePracticesRingTitle = plans.getJSONObject(i).getString("description");
                    if (plans.getJSONObject(i).has("quote"))
                        explorePracticesQuote = plans.getJSONObject(i).getString("quote");

                    if (plans.getJSONObject(i).has("goals")) {
                        JSONArray practiceLevelsArray = plans.getJSONObject(i).getJSONArray("goals");
                        for (int practiceLevelsPosition = 0; practiceLevelsPosition < practiceLevelsArray.length(); practiceLevelsPosition++) {
                            try {
                                practiceLevelsLabels.add(practiceLevelsPosition, practiceLevelsArray.getString(practiceLevelsPosition));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    try {
                        Random rand = new Random();
                        int random = rand.nextInt(6);
                        if (random == 1) {
                            explorePracticesPrompt = getContext().getResources().getString(R.string.featured);
                        } else if (random == 2) {
                            explorePracticesPrompt = getContext().getResources().getString(R.string.our_favorites);
                        } else if (random == 3) {
                            explorePracticesPrompt = getContext().getResources().getString(R.string.try_something_new);
                        } else if (random == 4) {
                            explorePracticesPrompt = getContext().getResources().getString(R.string.newly_added);
                        } else {
                            explorePracticesPrompt = getContext().getResources().getString(R.string.trending);
                        }
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                    itemTypes.add("newDietData");
                    itemPositions.add(i);

                    dietItems.add(i, new DietItem(dietItemTag, explorePracticesPackageName, explorePracticesCoverImage, explorePracticesTitle,
                            explorePracticesPrompt, explorePracticesRingTitle, explorePracticesQuote, practiceLevelsLabels,
                            plans.getJSONObject(i).toString()));
                }
                progressBar.setVisibility(View.GONE);
                showDietItems(dietItems);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new layout manager and adapter on every call, passing the row lists, the current ad
     * (possibly null), dietHelper and the course names and package names, each of which may be
     * null when courseVisibility is empty or unreadable. The parameter shadows the dietItems
     * field, and every call here passes that field. The view cache of 20 keeps that many
     * off-screen rows bound for quick reuse.
     */
    public void showDietItems(ArrayList<DietItem> dietItems) {
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        if(isPhone) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);
            listAdapter = new DietListAdapter(getActivity(), getActivity(), dietItems, interstitialAd, dietHelper, getCourseNames(), getCoursePackageNames(), this, itemTypes, itemPositions, this);
            recyclerView.setAdapter(listAdapter);
        }
        else {
            // Two columns, with position 0, the coursesSelect header, spanning both and every plan
            // row taking one column, so plans pair up from position 1: rows [header], [1, 2], [3,
            // 4] and so on.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return (position == 0) ? 2 : 1;
                }
            });

            recyclerView.setLayoutManager(gridLayoutManager);
            gridAdapter = new DietListAdapter2(getActivity(), getActivity(), dietItems, interstitialAd, dietHelper, getCourseNames(), getCoursePackageNames(), this, itemTypes, itemPositions, this);
            recyclerView.setAdapter(gridAdapter);
        }
    }

    /**
     * Only refreshes isPhone; the current layout manager and adapter stay until showDietItems runs
     * again. The fragment receives this callback only for configuration changes that the activity
     * handles itself instead of being recreated.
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


    /**
     * attachToRoot is false because the fragment framework adds the returned view to the container
     * itself.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        return inflater.inflate(jump.rope.training.R.layout.fragment_diet_list, container, false);
    }


    /**
     * Adds nothing to the default creation; all setup waits for onViewCreated, when the views
     * exist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Called through CourseChangeListener; navigating to the dietListFragment destination shows
     * the list again, and its onViewCreated reloads with whatever currentCourseId the preferences
     * then hold.
     */
    @Override
    public void onCourseChanged() {
        NavHostFragment.findNavController(this).navigate(jump.rope.training.R.id.dietListFragment);
    }
}
