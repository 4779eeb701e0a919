/*
 * Shows a screen of categories and matching articles for another app, identified by the package
 * name passed in the launching Intent. Categories come from a per-language cache in
 * SharedPreferences or from a network fetch, and articles come from a search request keyed by the
 * display name. Both responses build the same two parallel section lists, which the adapter reads
 * to lay out its rows. Because the two requests finish in either order, article JSON that arrives
 * before the adapter exists is held and parsed once the categories have built it. Without a
 * connection, a retry/cancel dialog repeats the load or closes the screen.
 */
package com.ixnonor.crafts.fragment.newTracking;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics.AppConfig;
import app.home.ArticleItem;
import app.home2.OtherCategoryAdapter;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import jump.rope.training.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import webclient.Category;

public class OtherCategoriesActivity extends androidx.appcompat.app.AppCompatActivity {

    /**
     * Section type per adapter row, kept in step with sectionIndices: a "topImage" entry, one
     * "catName" per category, then "articles".
     */
    ArrayList<String> sectionNames;
    /**
     * Index into each section's data, one entry per sectionNames entry; category rows carry their
     * position in the category list, and the other sections carry 0.
     */
    ArrayList<Integer> sectionIndices;
    SharedPreferences prefs;
    RecyclerView recyclerView;
    ProgressBar progressBar;
    AppConfig apiClient;
    /**
     * Stays null until showCategories builds it; parseArticles and onConfigurationChanged use that
     * null to tell whether categories have been shown.
     */
    OtherCategoryAdapter adapter = null;
    /**
     * Raw article JSON held when the search answers before the categories; showCategories replays
     * it and parseArticles clears it.
     */
    String pendingArticles = null;
    /**
     * Read from a boolean resource and passed to the adapter when it is built.
     */
    boolean isPhone = true;

    /**
     * Builds a dialog that cannot be cancelled; Retry checks the network again and repeats the
     * loadData steps, and Cancel finishes the activity. If building fails, the exception is
     * printed and the method returns null.
     */
    private AlertDialog createNoConnectionDialog(Context context, String name, String bundle) {
        try {
            return new AlertDialog.Builder(context).setCancelable(false).setTitle(getString(R.string.no_connection)).setMessage(getString(R.string.no_internet)).setPositiveButton(getString(R.string.retry),new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // Retry only fetches categories when no cached response exists for
                                // this package and language, but always repeats the search.
                                if (isNetworkAvailable(context)) {
                                    try {
                                        if (prefs.getString(name + "_" + prefs.getString("languageset", "en") + "_cat", "").equals("")) {
                                            fetchCategories(name);
                                        }

                                        fetchSearchResults(bundle);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    // Still offline, so a fresh copy of this dialog is shown and
                                    // the user can keep retrying.
                                    createNoConnectionDialog(context, name, bundle).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();

                            }
                        }

                    }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

                        // Cancel closes the host activity, because the screen has no content to
                        // show without data.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                ((Activity) context).finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).create();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
    /**
     * URL-encodes the query, adds the shared client parameters, and hands a successful response
     * body to parseArticles.
     */
    public void fetchSearchResults( final String query) {

        try {
            String baseUrl = "https://forking.example/blog-editing-console/blogs-search-api.php?query=" + URLEncoder.encode(query, "UTF-8");
            String finalUrl = baseUrl + apiClient.buildParams(this);
            apiClient.getAsyncClient().get(this, finalUrl, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        // The body is decoded with the platform's default charset.
                        String response = new String(responseBody);
                        parseArticles(response);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Failures are ignored, so the article section simply never appears.
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Turns the search response into ArticleItems and appends an "articles" section after the
     * category sections, then passes the list to the adapter.
     */
    public void parseArticles(String response) {
        // Articles answered before the categories wait for the list they are added to.
        if (adapter == null) { pendingArticles = response; return; }
        // From here on the response is handled directly, so any stored copy is dropped.
        pendingArticles = null;
        try {
            JSONArray categoryArray = new JSONArray(response);
            // An empty array adds no section and leaves the adapter untouched.
            if (categoryArray.length() > 0) {

                ArrayList<ArticleItem> items = new ArrayList<>();

                for (int i = 0; i < categoryArray.length(); i++) {
                    JSONObject obj = categoryArray.getJSONObject(i);

                    // Missing or malformed fields fall back to 0 or an empty string for that item,
                    // so one bad field does not drop the article.
                    int articleID = 0;
                    try {
                        if (obj.has("id")) {
                            articleID = obj.getInt("id");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String articleTitle = "";
                    try {
                        if (obj.has("title")) {
                            articleTitle = obj.getString("title");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    String articleImage_SQ = "";

                    try {
                        if (obj.has("image")) {
                            articleImage_SQ = obj.getString("image");
                            // Only the first of a comma-separated image list is used, so
                            // "a.jpg,b.jpg" becomes "a.jpg".
                            if (articleImage_SQ.contains(",")) {
                                String firstImage = articleImage_SQ.split(",")[0];
                                if (firstImage != null) {
                                    articleImage_SQ = firstImage;
                                }
                            }
                        } else {
                            articleImage_SQ = "";
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    String articleTitle_SQ = "";

                    try {
                        // The key is read exactly as spelled here, and only the first string of
                        // that array is used as the item's short text.
                        if (obj.has("decsription")) {
                            JSONArray description_array = obj.getJSONArray("decsription");
                            articleTitle_SQ = description_array.getString(0);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The flag starts false and is set true if any of the four purchase or
                    // subscription preferences is set.
                    boolean lock = false;
                    boolean fullAppPurchased = prefs.getBoolean("purchased", false);
                    boolean isGoogleSubscribed = prefs.getBoolean("monthlySubscribed", false);
                    boolean isAppleSubscribed = prefs.getBoolean("sixMonthSubscribed", false);
                    boolean isConsumablePremiumFullApp = prefs.getBoolean("ConsumablePremiumFullApp", false);
                    if (fullAppPurchased || isGoogleSubscribed  || isAppleSubscribed || isConsumablePremiumFullApp) {
                        lock = true;
                    }
                    // It is also set true while the stored article click count is below 2, so
                    // counts 0 and 1 both set it.
                    try {
                        int articleClick = prefs.getInt("articleClickNumber", 0);
                        if (articleClick < 2) {
                            lock = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        String updatedDate1 = prefs.getString("articlePurchaseDate", "");

                        if(!updatedDate1.equals("")){
                            Locale currentLocale = Locale.getDefault();
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", currentLocale);
                            Date updateDate = sdf.parse(updatedDate1);

                            long updatedTimeStampCurrent = 0;
                            if (updateDate != null) {
                                updatedTimeStampCurrent = updateDate.getTime();
                            }
                            long updatedTimeStamp_NOW = System.currentTimeMillis();
                            long diff = updatedTimeStamp_NOW - updatedTimeStampCurrent;
                            // Whole days since the stored purchase time, truncated by integer
                            // division; for example 13.9 days gives 13, which is under 14 and sets
                            // the flag. A date that fails to parse throws and skips this check.
                            long day = diff / (24 * 60 * 60 * 1000);
                            if (day < 14) {
                                lock = true;
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Items are inserted at index i, which equals the current size, so they keep
                    // the response order.
                    items.add(i,new ArticleItem("",articleTitle,articleID,articleImage_SQ,articleTitle_SQ,lock));
                }
                // One "articles" entry with index 0 is appended to the lists already shared with
                // the adapter.
                sectionNames.add("articles");
                sectionIndices.add(0);
                adapter.setArticles(items,sectionNames,sectionIndices);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the category list for a package; a success overwrites the cached copy but only
     * draws the screen when nothing was cached before.
     */
    void fetchCategories(final String package_name) {

        try {
            String baseUrl = "https://hiit.example/videos_api/cdn/" + package_name;
            String queryParams = apiClient.buildQueryString(this);
            // The package name goes both into the path and into the appname parameter after the
            // client's query string.
            String finalUrl2 = baseUrl + queryParams + "&appname=" + package_name;
            Log.d("premiumidUrl", finalUrl2);
            apiClient.getAsyncClient().get(this, finalUrl2, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        String response = new String(responseBody);
                        try {
                            // Checked before the write below, so a first load draws the
                            // categories, while a refresh of an existing cache only stores the new
                            // data for the next visit.
                            if (prefs.getString(package_name + "_" + prefs.getString("languageset", "en") + "_cat", "").equals("")) {
                                showCategories(response);
                            }
                            // Cache key is package, language and "_cat", for example
                            // "com.x_en_cat" with the default language "en".
                            prefs.edit().putString(package_name + "_" + prefs.getString("languageset", "en") + "_cat", response).apply();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                }
            });
            Log.d("premiumidUrl", finalUrl2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses category JSON into the list, fills the section lists and creates the adapter with the
     * screen width in pixels.
     */
    public void showCategories(String response) {
        try {
            progressBar.setVisibility(View.GONE);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int width = displayMetrics.widthPixels;
            // The header row comes first, so category rows start at list position 1.
            sectionNames.add("topImage");
            sectionIndices.add(0);
            JSONArray categoryArray = new JSONArray(response);
            ArrayList<Category> categoryList = new ArrayList<>();
            for (int i = 0; i < categoryArray.length(); i++) {
                JSONObject obj = categoryArray.getJSONObject(i);
                String category = obj.has("category") ? categoryArray.getJSONObject(i).getString("category") : "";
                String categoryImage = obj.has("imgurl") ? categoryArray.getJSONObject(i).getString("imgurl") : "";
                categoryList.add(i,new Category(category, categoryImage));
                // With three categories the lists become names [topImage, catName, catName,
                // catName] and indices [0, 0, 1, 2].
                sectionNames.add("catName");
                sectionIndices.add(i);
            }
            recyclerView.setItemViewCacheSize(20);
            recyclerView.setDrawingCacheEnabled(true);
            recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            LinearLayoutManager manager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(manager);
            // The adapter receives the same list objects, so later additions from parseArticles
            // reach it through setArticles.
            adapter = new OtherCategoryAdapter(this, this, categoryList,apiClient,sectionNames,sectionIndices,width,isPhone);
            recyclerView.setAdapter(adapter);
            // Articles that answered first are parsed now that the adapter exists.
            if (pendingArticles != null) parseArticles(pendingArticles);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports whether an active network is connected, using the deprecated NetworkInfo API.
     */
    public boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            return activeNetwork != null && activeNetwork.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If the check itself throws, the network is assumed available.
        return true;
    }
    /**
     * The name parameter is the package name and bundle is the search query, as onCreate passes
     * them.
     */
    public void loadData(Context context, String name, String bundle) {
        try {
            if (isNetworkAvailable(context)) {
                try {
                    // Categories are fetched here only when no cached copy exists for this package
                    // and language; onCreate refreshes a cached copy itself.
                    if (prefs.getString(name+ "_" + prefs.getString("languageset", "en") + "_cat", "").equals("")) {
                        fetchCategories(name);
                    }

                    fetchSearchResults(bundle);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                createNoConnectionDialog(context, name, bundle).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Looks up the views from the current layout; it must run again after each setContentView
     * because the old views are discarded.
     */
    private void bindListViews() {
        recyclerView = findViewById(R.id.subCatDataListRV);
        progressBar = findViewById(R.id.catProgressBar);
        ViewCompat.setOnApplyWindowInsetsListener(recyclerView, (view, insets) -> {
            Insets systemInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());

            // Since edge-to-edge drawing is on, the list is padded by the system bar insets at top
            // and bottom while keeping its own side padding.
            view.setPadding(
                    view.getPaddingLeft(),
                    systemInsets.top,
                    view.getPaddingRight(),
                    systemInsets.bottom
            );
            return insets;
        });
    }
    /**
     * Re-inflates the layout for the new configuration and reattaches the existing adapter, so
     * fetched data is kept without another request.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            setContentView(R.layout.activity_other_categories);
            bindListViews();
            // The progress bar shows only while categories have not arrived yet.
            progressBar.setVisibility(adapter == null ? View.VISIBLE : View.GONE);
            if (adapter != null) {
                recyclerView.setItemViewCacheSize(20);
                recyclerView.setLayoutManager(new LinearLayoutManager(this));
                recyclerView.setAdapter(adapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            isPhone = getResources().getBoolean(R.bool.is_phone);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the Intent extras in preferences, starts the loads, and either shows cached
     * categories at once or shows the progress bar until the network answers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_other_categories);
        prefs = getSharedPreferences(this.getPackageName(), Context.MODE_PRIVATE);
        apiClient = new AppConfig(this, null, null);
        try {
            isPhone = getResources().getBoolean(R.bool.is_phone);
        } catch (Exception e) {
            e.printStackTrace();
        }
        bindListViews();
        sectionNames = new ArrayList<>();
        sectionIndices = new ArrayList<>();

        String name = "";
        try {
            name = getIntent().getStringExtra("name");
        } catch (Exception e) {
            e.printStackTrace();
        }

        String image = "";
        try {
            image = getIntent().getStringExtra("image");
        } catch (Exception e) {
            e.printStackTrace();
        }

        String desc = "";
        try {
            desc = getIntent().getStringExtra("desc");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String bundle = "";
        try {
            bundle = getIntent().getStringExtra("package_name");
        } catch (Exception e) {
            e.printStackTrace();
        }

              // These values are written to preferences for code that reads them back by these
              // keys.
              prefs.edit().putString("otherCatTopImage", image).apply();
              prefs.edit().putString("otherCatTopName", name).apply();
              prefs.edit().putString("currentAppName", bundle).apply();
              prefs.edit().putString("otherCatTopDesc", desc).apply();
              // The package name is passed as loadData's name and the display name as its query,
              // matching that method's parameters.
              loadData(this, bundle, name);
              // With no cache the progress bar stays until fetchCategories draws the screen;
              // otherwise the cached JSON is shown right away.
              if (prefs.getString(bundle+ "_" + prefs.getString("languageset", "en") + "_cat", "").equals("")) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                showCategories(prefs.getString(bundle+ "_" + prefs.getString("languageset", "en") + "_cat", ""));
                // With a cache present, loadData skipped the category fetch, so this request
                // refreshes the cache for the next visit without redrawing.
                if (isNetworkAvailable(this)) {
                    fetchCategories(bundle);
                }
            }

        Log.d("safefa", "name: "+name);
        Log.d("safefa", "package_name: "+bundle);



    }
}
