/*
 * Loads a bundled home page into a WebView and extends its URL with query parameters from the
 * configuration helper, an app name and a dark-mode flag. In the same pass it fetches a category
 * list over HTTP and stores one randomly picked category in shared preferences. onViewCreated
 * colours the status bar and calls loadIfConnected. That method either runs initWebView at once or
 * shows a no-connection dialog whose Retry button checks the network again. initWebView needs the
 * inflated view, because it looks up the WebView there and reads the host activity's helper and
 * resume flag.
 */
package com.ixnonor.crafts.fragment.aerobic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixnonor.crafts.activity.MainActivity;

import cz.msebera.android.httpclient.Header;

import analytics.AppConfig;

import java.util.Random;

import jump.rope.training.R;

import app.webview2.WebLinkClient;

import org.json.JSONArray;
import org.json.JSONObject;

public class AerobicsFragment extends Fragment {
    WebView webView;
    /**
     * initWebView appends its query parameters directly to this field.
     */
    String homeUrl = "file:///android_asset/onboarding/newhome.html";
    SharedPreferences preferences = null;
    WebLinkClient webViewClient;
    /**
     * Configuration helper, taken from the host MainActivity when it has one. It builds the page
     * query string, the category request parameters and the HTTP client.
     */
    AppConfig apiHelper;
    /**
     * Builds a non-cancelable dialog. Retry re-checks connectivity: if connected it initialises
     * the WebView, otherwise it shows a fresh dialog of the same kind, so the user loops until
     * connected or cancels. Cancel finishes the whole host activity. Returns null only if building
     * throws, for example when getString fails on a detached fragment.
     */
    private AlertDialog buildNoConnectionDialog(final Context context, final View view) {

        try {
            return new AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setTitle(getString(R.string.no_connection))
                    .setMessage(getString(R.string.no_internet))
                    .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                if (isNetworkAvailable(context)) {
                                    retryInitWebView(AerobicsFragment.this, view);
                                } else {
                                    AlertDialog dialog1 = buildRetryDialog(AerobicsFragment.this, context, view);
                                    dialog1.show();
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
        }
        return null;
    }
    /**
     * Sets up the WebView and starts the category fetch. Each risky step has its own try block, so
     * a failure in night-mode detection, settings or cache mode falls back and the page still
     * loads. The analytics event is logged even if the outer setup throws.
     */
    private void initWebView(final View view) {
        try {
            webView = (WebView) view.findViewById(R.id.newHome_webView);
             try {
                // The cast throws when the host is not MainActivity. Both that case and a null
                // helper fall back to a new AppConfig built from the activity alone.
                AppConfig apiHelper = ((MainActivity) getActivity()).analytics;
                if (apiHelper != null) {
                    this.apiHelper = apiHelper;
                } else {
                    this.apiHelper = new AppConfig(getActivity(), null, null);
                }
            } catch (Exception e) {
                this.apiHelper = new AppConfig(getActivity(), null, null);
            }
            // apiHelper here is the field, which the block above always assigns.
            homeUrl += apiHelper.buildQueryString(getActivity());
            homeUrl += "&appname=aerobics.workout.weightloss";
            int nightModeFlags;

            try {
                // Masks uiMode down to its night bits. Only UI_MODE_NIGHT_YES adds the dark flag;
                // NO and UNDEFINED leave the URL unchanged.
                nightModeFlags = getResources().getConfiguration().uiMode &
                        Configuration.UI_MODE_NIGHT_MASK;
                switch (nightModeFlags) {
                    case Configuration.UI_MODE_NIGHT_YES:
                        homeUrl += "&dark";
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The preferences file is named after the package, and fetchAerobicCategory writes the
            // random category to the same file.
            preferences = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
            webViewClient = new WebLinkClient(getActivity(), getActivity(), preferences);
            WebSettings webSettings = webView.getSettings();
            try {
                // Both settings are applied before loadUrl below, so the first load already runs
                // with them.
                webSettings.setDomStorageEnabled(true);
                webSettings.setJavaScriptEnabled(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // The host's resumeEnabled flag requests one load with normal HTTP cache rules. It
                // is cleared at once, so later loads go back to preferring cached content. Cached
                // content is also the fallback when the host is not MainActivity.
                if(((MainActivity) getActivity()).resumeEnabled){
                    webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
                    ((MainActivity) getActivity()).resumeEnabled=false;
                }else{
                    webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                }
            } catch (Exception e) {
                webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                e.printStackTrace();
            }

            Log.d("newhomeopena", "url: " + homeUrl);
            webSettings.setAllowContentAccess(true);
            webView.loadUrl(homeUrl);
            webView.setWebViewClient(webViewClient);
            // The category request carries the app's version code followed by parameters from the
            // helper.
            String fetchUrl="https://videos.example/videos_api/cdn/aerobics.workout.weightloss?versionCode=" + AppConfig.versionCode + apiHelper.buildParams(getActivity());

            fetchAerobicCategory(fetchUrl);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Logs the open event with the saved language, or en when none is stored.
        try {
            Bundle bundle = new Bundle();
            bundle.putString("language", getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
            FirebaseAnalytics.getInstance(getActivity()).logEvent("newHomeopened", bundle);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    @Override
    public void onResume() {
        super.onResume();
    }
    /**
     * Requests the category list asynchronously through the helper's client. A value is stored
     * only when the body parses as a JSON array of objects that have a category field. onFailure
     * does nothing, so any earlier stored category stays in place.
     */
    void fetchAerobicCategory(String apiUrl){
        try {
            apiHelper.getAsyncClient().get(getContext(),apiUrl, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        // getActivity() is null if the fragment detached before the response
                        // arrived. The outer catch then swallows the exception and nothing is
                        // stored.
                        SharedPreferences myPrefs = getActivity().getSharedPreferences(getActivity().getPackageName(),
                                Context.MODE_PRIVATE);
                        String r = new String(responseBody);
                        JSONArray jsonArray = new JSONArray(r);
                        try {
                            // For a 5-element array, nextInt(5) yields an index from 0 to 4. An
                            // empty array makes nextInt(0) throw; the fallback then fails on index
                            // 0 too, the outer catch drops the response, and the stored value
                            // stays unchanged.
                            int size = jsonArray.length();
                            Random rand = new Random();
                            int randomIndex = rand.nextInt(size); // 0 to size-1

                            JSONObject randomObject = jsonArray.getJSONObject(randomIndex);
                            String category = randomObject.getString("category");

                            myPrefs.edit().putString("randomAerobicCategory",category).apply();

                        } catch (Exception e) {

                            // Reached when the random pick or its category lookup throws. It
                            // retries with the first element, which can throw again into the outer
                            // catch.
                            JSONObject randomObject = jsonArray.getJSONObject(0);
                            String category = randomObject.getString("category");
                            myPrefs.edit().putString("randomAerobicCategory",category).apply();
                            e.printStackTrace();
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }}

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private AlertDialog buildRetryDialog(final AerobicsFragment aerobicsFragment, final Context context, final View view) {
        return buildNoConnectionDialog(context,view);

    }
    /**
     * Reports whether the active network is connected. If the check itself throws, it answers
     * true, so loading proceeds instead of showing the dialog.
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
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Window window = getActivity().getWindow();

        // Without this flag, setStatusBarColor below has no effect, because the window must draw
        // its own system bar backgrounds.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // Set status bar color (Blue #0000FF)
        window.setStatusBarColor(0xFF0000FF);

        loadIfConnected(getContext(),view);
    }
    /**
     * Static bridge that lets the retry button's anonymous listener call initWebView on this
     * fragment.
     */
    private static void retryInitWebView(AerobicsFragment aerobicsFragment,  View view) {
        aerobicsFragment.initWebView(view);
    }
    /**
     * Called from onViewCreated. WebView setup runs only while connected; otherwise the
     * no-connection dialog takes over and Retry repeats the check.
     */
    public void loadIfConnected(Context context, View view) {
        try {
            if (isNetworkAvailable(context)) {
                initWebView(view);
            } else {
                AlertDialog dialog = buildNoConnectionDialog(context, view);
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public AerobicsFragment() {
        // Required empty public constructor
    }

    @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching to the container. initWebView later looks up the WebView with
        // id newHome_webView in this layout.
        return inflater.inflate(R.layout.fragment_aerobic, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
