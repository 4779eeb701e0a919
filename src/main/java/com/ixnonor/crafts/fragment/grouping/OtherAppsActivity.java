/*
 * Shows a bundled HTML page in a WebView, addressed with query parameters for the app
 * configuration, the requested app name and dark mode. onCreate opens the shared preferences,
 * builds an AppConfig, pads the WebView by the system bar insets and calls loadPageIfConnected.
 * The page loads only when a network is up; otherwise buildNoConnectionDialog offers a retry that
 * checks again and calls loadPage, or a cancel that closes the activity.
 */
package com.ixnonor.crafts.fragment.grouping;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import analytics.AppConfig;

import apps.AppWebViewClient;
import jump.rope.training.R;

public class OtherAppsActivity extends AppCompatActivity {

    WebView webView;
    /**
     * A local asset page; loadPage appends its parameters to this field.
     */
    String url = "file:///android_asset/onboarding/newhome.html";
    AppConfig repository;
    SharedPreferences prefs = null;
    /**
     * Builds a non-cancelable dialog for the caller to show; each failed retry shows a new copy,
     * so the user loops until connected or cancels. Returns null if building throws.
     */
    private AlertDialog buildNoConnectionDialog(final Context context){
        try {
            return new AlertDialog.Builder(context).setCancelable(false)
                    .setTitle(getString(R.string.no_connection))
                    .setMessage(getString(R.string.no_internet))
                    .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                        @SuppressWarnings("deprecation")
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                if (isNetworkAvailable(context)) {
                                    loadPage();
                                }
                                else {
                                    buildNoConnectionDialog(context).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @SuppressWarnings("deprecation")
                        @Override
                        public void onClick(DialogInterface dialog, int which)  {
                            try {
                                ((Activity)context).finish();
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
     * No active network gives false; if the lookup throws, the method falls through to true.
     */
    public boolean isNetworkAvailable(Context context){
        try{
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    public void loadPageIfConnected(final Context context){
        try {
            if (isNetworkAvailable(context)) {
                loadPage();
            }else{
                buildNoConnectionDialog(context).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void loadPage(){
        try {

            Intent intent = getIntent();
            String appName = intent.getStringExtra("appName");
            // The "appName" extra from the launching intent goes, with the preferences, into the
            // page client.
            AppWebViewClient localWebViewClient = new AppWebViewClient(this, this, prefs,appName);

            // With appName "Chess" in night mode the address becomes the asset path, then the
            // AppConfig query, then "&appname=Chess", then "&dark". A missing extra appends
            // "&appname=null", because string concatenation turns null into "null".
            url += repository.buildQueryString(this);
            url += "&appname="+appName;
            try{
                // Masking uiMode keeps only the night bits, so only an explicit night setting adds
                // the flag; day or undefined mode adds nothing.
                int nightModeFlags = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;

                if (nightModeFlags == Configuration.UI_MODE_NIGHT_YES) {
                    url += "&dark";
                }
            }catch(Exception e){
                e.printStackTrace();
            }
            Log.d("fafewa", url);
            WebSettings webSettings = webView.getSettings();
            webSettings.setDomStorageEnabled(true);
            webSettings.setJavaScriptEnabled(true);
            // Uses cached resources when present, even stale ones, and goes to the network only
            // for what is not cached.
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
webSettings.setAllowContentAccess(true);

            this.webView.loadUrl(this.url);
            webView.setWebViewClient(localWebViewClient);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_other_apps);

        prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        try {
            // If this throws, repository stays null and the catch in loadPage absorbs the
            // resulting failure, so the WebView stays blank.
            repository = new AppConfig(this, null, null);
        } catch (Exception e) {
           e.printStackTrace();
        }

        webView = findViewById(R.id.newHome_webView);

        // Top and bottom padding follow the system bars, left and right keep their layout values,
        // and the insets are returned unconsumed.
        ViewCompat.setOnApplyWindowInsetsListener(webView, (view, insets) -> {
            Insets systemInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            view.setPadding(
                    view.getPaddingLeft(),
                    systemInsets.top,
                    view.getPaddingRight(),
                    systemInsets.bottom
            );
            return insets;
        });

        loadPageIfConnected(this);
    }

}
