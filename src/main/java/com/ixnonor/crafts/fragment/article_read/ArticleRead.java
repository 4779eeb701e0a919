/*
 * Shows a list of articles fetched as a JSON array and caches the raw response in shared
 * preferences so the list can be rebuilt on the next open. onViewCreated parses any cached copy
 * first. It then calls fetchArticles when there is no cache or the stored day stamp differs from
 * today. fetchArticles either downloads with a status snackbar or refreshes quietly, depending on
 * whether a cache exists. Both paths feed parseArticles, which builds ArticleItems carrying a
 * premium flag and hands them to setupRecyclerView, and that attaches the adapter only while a
 * network is reported.
 */
package com.ixnonor.crafts.fragment.article_read;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonArray;
import com.ixnonor.crafts.activity.MainActivity;

import analytics.AppConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import jump.rope.training.R;

import com.koushikdutta.async.future.FutureCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.home.HomeSectionAdapter;
import app.home.ArticleItem;

import com.koushikdutta.ion.Ion;

import com.koushikdutta.ion.builder.Builders;

public class ArticleRead extends Fragment {
    /**
     * Layout inflated in onCreateView. setupRecyclerView and the download snackbars use it, so
     * both need onCreateView to have run.
     */
    View rootView;

    /**
     * Package-named preferences file, assigned in onViewCreated. fetchArticles and parseArticles
     * read it; called before that, they throw into their catch blocks and do nothing.
     */
    SharedPreferences prefs;
    /**
     * Display size read in onViewCreated. screenWidth is passed on to the adapter.
     */
    int screenHeight = 0;
    int screenWidth = 0;

    private RecyclerView recyclerView;
    public ArticleRead() {


    }

    /**
     * Non-cancelable dialog tied to one prepared adapter. Retry attaches the adapter once
     * connected, or else shows a fresh dialog. Cancel leaves the tab by navigating the host's
     * navigator to the track home destination and selecting the same bottom navigation item, so
     * the two stay in step. Returns null if building throws.
     */
    private AlertDialog buildNoConnectionDialog(final Context context, final RecyclerView view, final HomeSectionAdapter adapter) {
        try{
            return new AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setTitle(getString(R.string.no_connection))
                    .setMessage(getString(R.string.no_internet))
                    .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {


                                if (isNetworkAvailable(context)) {
                                    view.setAdapter(adapter);
                                } else {
                                    AlertDialog dialog1 = buildRetryDialog(ArticleRead.this, context, view, adapter);
                                    dialog1.show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }) .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                dialog.dismiss();
                                try {
                                    ((MainActivity) getActivity()).navigator.navigate(R.id.newTrackHomeFragment,null);
                                    BottomNavigationView bottomNavigationView = getActivity().findViewById(R.id.nav_view_keto);
                                    bottomNavigationView.setSelectedItemId(R.id.newTrackHomeFragment);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).create();
        }  catch (Exception e) {
        e.printStackTrace();
    }
        return null;
    }
    private AlertDialog buildRetryDialog(final ArticleRead recipeRead, final Context context, final RecyclerView view, final HomeSectionAdapter adapter) {
        return buildNoConnectionDialog(context,view,adapter);

    }
    /**
     * Requests the first page of articles. The URL is the article resource string, then the
     * helper's query string, then, for two specific package names, an app name suffix picked by
     * the saved language. Languages without a suffix add nothing. How the response is handled
     * depends on whether a non-blank cache already exists.
     */
    public void fetchArticles(){

        try {
            AppConfig analytics = ((MainActivity) getActivity()).analytics;
            String url = getContext().getString(R.string.app_article_url) + analytics.buildQueryString(getActivity());

            // The language is re-read for each comparison. With no stored language the default en
            // matches none of the cases.
            if (getContext().getPackageName().equals("com.ixnonor.ketorecipes")) {
                if(prefs.getString("languageset", "en").equals("ar")) {
                    url += "&appname=com.ixnonor.ketorecipes_ar";
                } else if(prefs.getString("languageset", "en").equals("ru")) {
                    url += "&appname=com.ixnonor.ketorecipes_ru";
                } else if(prefs.getString("languageset", "en").equals("fr")) {
                    url += "&appname=com.ixnonor.ketorecipes_fr";
                } else if(prefs.getString("languageset", "en").equals("es")) {
                    url += "&appname=com.ixnonor.ketorecipes_es";
                } else if(prefs.getString("languageset", "en").equals("pl")) {
                    url += "&appname=com.ixnonor.ketorecipes_pl";
                }
            } else if (getContext().getPackageName().equals("learn.all.anime.drawing")) {
                if(prefs.getString("languageset", "en").equals("ar")) {
                    url += "&appname=learn.all.anime.drawing_ar";
                } else if(prefs.getString("languageset", "en").equals("fr")) {
                    url += "&appname=learn.all.anime.drawing_fr";
                }else if(prefs.getString("languageset", "en").equals("th")) {
                    url += "&appname=learn.all.anime.drawing_th";
                }
            }

            //<--------------------pagination start---------------------------
            try {
                // Always asks for page 1 with 60 items, giving a tail of &rstream&page=1&num=60.
                url = url + "&rstream&page=" + 1 + "&num=" + 60;
            } catch (Exception e) {
                e.printStackTrace();
            }
            //<--------------------pagination end---------------------------
            String str = prefs.getString("jsonval", "");

            // A whitespace-only cache counts as empty here. onViewCreated compares without trimming, so a
            // whitespace value still triggers the daily fetch there.
            if (str == null || str.trim().equals("")) {
                try {
                    ConnectivityManager manager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                    final Snackbar networkUnavailableSnackbar;
                    // Indexes 0 and 1 are ConnectivityManager.TYPE_MOBILE and TYPE_WIFI. When a
                    // mobile entry exists, no-internet is shown only if neither network is
                    // connected; without one, Wi-Fi alone decides. The snackbar is indefinite, so
                    // it stays until the callback dismisses or changes it.
                    if (manager.getNetworkInfo(0) != null) {
                        if (manager.getNetworkInfo(0).getState() != NetworkInfo.State.CONNECTED && manager.getNetworkInfo(1).getState() != NetworkInfo.State.CONNECTED) {
                            //  No connection
                            networkUnavailableSnackbar = Snackbar.make(rootView, getResources().getString(R.string.no_internet), Snackbar.LENGTH_INDEFINITE);
                        } else {
                            // loading
                            networkUnavailableSnackbar = Snackbar.make(rootView, getResources().getString(R.string.downloading_content), Snackbar.LENGTH_INDEFINITE);
                        }
                    } else if (manager.getNetworkInfo(1).getState() == NetworkInfo.State.CONNECTED) {
                        networkUnavailableSnackbar = Snackbar.make(rootView, getResources().getString(R.string.downloading_content), Snackbar.LENGTH_INDEFINITE);
                    } else {
                        networkUnavailableSnackbar = Snackbar.make(rootView, getResources().getString(R.string.no_internet), Snackbar.LENGTH_INDEFINITE);
                    }
                    networkUnavailableSnackbar.show();
                    // Ion runs the request asynchronously. The callback receives either the parsed
                    // array or null together with an exception.
                    Builders.Any.B requestBuilder = (Builders.Any.B) Ion.with(getContext()).load(url);
                    requestBuilder.asJsonArray().setCallback(new FutureCallback<JsonArray>() {
                        @Override
                        public void onCompleted(Exception exc, JsonArray jsonArray) {
                            // On a null array nothing is cached and the snackbar offers a retry.
                            if (jsonArray != null) {

                                // Both the count and the raw JSON are stored, so the quiet-refresh
                                // path can later compare counts against this response.
                                prefs.edit().putInt("jsonvalLength", jsonArray.size()).apply();
                                prefs.edit().putString("jsonval", "" + jsonArray).apply();

                                parseArticles("" + jsonArray);
                                if (networkUnavailableSnackbar.isShown()) {
                                    networkUnavailableSnackbar.dismiss();
                                }
                            } else {
                                networkUnavailableSnackbar.setText(R.string.no_internet);
                                // Retry calls fetchArticles again. Since nothing was cached, the
                                // same download path runs with a new snackbar.
                                networkUnavailableSnackbar.setAction(R.string.retry, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        fetchArticles();
                                    }
                                });
                                networkUnavailableSnackbar.show();
                            }
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Quiet refresh with no snackbar. A null result is ignored, and the list already
                // built from the cache stays.
                try {
                    Builders.Any.B requestBuilder2 = (Builders.Any.B) Ion.with(getContext()).load(url);

                    requestBuilder2.asJsonArray().setCallback(new FutureCallback<JsonArray>() {
                        @Override
                        public void onCompleted(Exception exc, JsonArray jsonArray) {

                            if (jsonArray != null) {
                                try {
                                        // The day stamp uses the default locale's month
                                        // abbreviation, so it changes once per calendar day in the
                                        // device time zone.
                                        Date c = Calendar.getInstance().getTime();
                                        @SuppressLint("SimpleDateFormat") SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                                        String formattedDateSeed = df.format(c);

                                        // Store the fresh response at most once per day
                                        if (!getContext().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("articleSeed", "").equals(formattedDateSeed)) {
                                            getContext().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).edit().putString("articleSeed", formattedDateSeed).apply();

                                            prefs.edit().putString("jsonval", "" + jsonArray).apply();
                                        }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // The list is rebuilt only when the element count differs from the
                                // last response. A same-size change is cached but shows only when
                                // onViewCreated next parses the cache.
                                if (prefs.getInt("jsonvalLength", 0) != jsonArray.size()) {

                                    parseArticles("" + jsonArray);
                                }


                                // Stored after the comparison, so the next response is compared
                                // against this one's count.
                                prefs.edit().putInt("jsonvalLength", jsonArray.size()).apply();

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

    }


    /**
     * Same rule as in the aerobics screen: a check that throws counts as connected.
     */
    public boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
    /**
     * Every adapter attach goes through here. Even a list built from the cache appears only once
     * connectivity is reported; until then the retry dialog holds the prepared adapter.
     */
    public void setAdapterIfConnected(Context context, RecyclerView view, HomeSectionAdapter adapter) {
        try {
            if (isNetworkAvailable(context)) {
                // If network is available, set the adapter immediately
                view.setAdapter(adapter);
            } else {
                // If no connection, show dialog

                AlertDialog dialog = buildNoConnectionDialog(context, view, adapter);
                dialog.show();
            }
        }  catch (Exception e) {
        e.printStackTrace();
    }
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // Must succeed first, because every later step here and in fetchArticles and
            // parseArticles reads prefs.
            prefs= getContext().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            //fetch screen height and width
            screenHeight = displayMetrics.heightPixels;
            screenWidth = displayMetrics.widthPixels;
            String articleCache =prefs.getString("jsonval","");
            // Shows cached articles at once, before any network request. A blank cache leaves the
            // list empty until a download completes.
            if (articleCache!=null&&!articleCache.trim().equals("")){
                parseArticles(prefs.getString("jsonval", ""));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try{
            Bundle params = new Bundle();
            String language=getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset","en");
            params.putString("language",language);
            params.putString("app_id", getActivity().getPackageName());
            FirebaseAnalytics.getInstance(getActivity()).logEvent("ArticleTabClicked",params);
        }catch (Exception e) {
            e.printStackTrace();
        }

        // An empty cache always triggers a fetch. Otherwise at most one refresh runs per day. The
        // stamp is written before the request, so a failed request is not retried until the next
        // day.
        if (prefs.getString("jsonval", "").equals("")) {
            fetchArticles();
        } else {
            try {
                Date c = Calendar.getInstance().getTime();
                @SuppressLint("SimpleDateFormat") SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                String formattedDate = df.format(c);
                String dataSeed = prefs.getString("articleDataSeed", "");

                if (!dataSeed.equals(formattedDate)) {
                    prefs.edit().putString("articleDataSeed", formattedDate).apply();

                    fetchArticles();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }
    /**
     * Builds one ArticleItem per array element. Each field defaults to an empty string or 0 when
     * its key is missing or has the wrong type, so a malformed element still yields an item. The
     * premium flag depends only on preferences, not on the element, so every item in one parse
     * gets the same value. A string that is not a JSON array fails the whole parse and leaves the
     * list unchanged.
     */
    public void parseArticles(String str) {

        try {
            ArrayList<ArticleItem> arrayList = new ArrayList<>();
            JSONArray jSONArray = new JSONArray(str);
            for (int i = 0; i < jSONArray.length(); i++) {
                JSONObject tempJson = jSONArray.getJSONObject(i);
                String cuisineJson="";
                try {
                    cuisineJson= tempJson.has("Author") ? tempJson.getString("Author"):"";
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                int id=0;
                try {
                    id= tempJson.has("id") ? tempJson.getInt("id"):0;
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String title="";
                try {
                    title= tempJson.has("Title") ? tempJson.getString("Title"):"";
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String image="";

                try {
                    // img and decsription are arrays and only their first entry is used. An empty
                    // array throws JSONException here, which leaves the default.
                    image= tempJson.has("img") ? tempJson.getJSONArray("img").getString(0):"";
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String description="";
                try {
                    description= tempJson.has("decsription") ? tempJson.getJSONArray("decsription").getString(0):"";
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                boolean premimAccess=false;

                //Premium articles
                if(prefs.getBoolean("purchased",false)||prefs.getBoolean("monthlySubscribed",false)||prefs.getBoolean("sixMonthSubscribed",false)||prefs.getBoolean("ConsumablePremiumFullApp",false)){
                    premimAccess=true;
                }
                // Unlock premium articles while the article click count is below 2
                try {
                    // A count of 0 or 1 grants access. From 2 on, only a purchase flag or the date
                    // rule below does.
                    int articleClickNumber=prefs.getInt("articleClickNumber",0);
                    if(articleClickNumber<2){
                        premimAccess=true;
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }

                //Checks if user premium articles allowed for 14 days after purchase...

                try {
                    String articlePurchaseDate = prefs.getString("articlePurchaseDate", "");

                    // Example: a stored time 10 days back gives 864,000,000 ms / 86,400,000 = 10,
                    // which is under 14, so access is granted. 14 days and 1 hour back gives 14,
                    // so this rule grants nothing. Integer division drops partial days. A null
                    // parse result subtracts 0, giving a huge day count and no grant. An
                    // unparseable string throws and is skipped.
                    if (!articlePurchaseDate.equals("")) {


                        // HERE WE NEED TO CHECK IF DAY DIFFERENCE IS MORE THAN 14...
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                        Date date = sdf.parse(articlePurchaseDate);

                        // 86,400,000 fits in an int, so the product does not overflow before it is
                        // widened to long.
                        long millisInDay = 24 * 60 * 60 * 1000;

                        if((System.currentTimeMillis()-(date != null ? date.getTime() : 0)) / millisInDay < 14){
                            premimAccess =true;

                        }

                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }

                
                // Adding at index i is the same as appending, because the list already holds
                // exactly i items.
                arrayList.add(i, new ArticleItem(cuisineJson, title, id, image, description,premimAccess));
            }

            setupRecyclerView(arrayList);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reconfigures the RecyclerView on every parse, replacing its layout manager and adapter. The
     * view is found through rootView, so onCreateView must have run.
     */
    public void setupRecyclerView(ArrayList<ArticleItem> list){
        try{
            recyclerView=(RecyclerView) rootView.findViewById(R.id.articleRecyclerView);
            // Keeps up to 20 off-screen item views bound, so scrolling back reuses them without
            // rebinding.
            recyclerView.setItemViewCacheSize(20);

            recyclerView.setDrawingCacheEnabled(true);
            recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

            RecyclerView.LayoutManager layoutManager=new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);


            // screenWidth stays 0 if reading the display metrics failed in onViewCreated.
            HomeSectionAdapter recyclerViewAdapter = new HomeSectionAdapter(getActivity(),getActivity(),list,screenWidth);
            setAdapterIfConnected(getContext(),recyclerView,recyclerViewAdapter);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView=inflater.inflate(R.layout.fragment_article_read,container,false);
        return rootView;
    }
}
