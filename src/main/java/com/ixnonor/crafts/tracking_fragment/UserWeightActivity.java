/*
 * Hosts a WebView that shows the bundled weight.html page. The page opens in onboarding mode, or
 * in change mode when the launching intent sets showPlanData, in which case any saved prefsPlan
 * value is appended to the URL. onCreate builds both URLs from AppConfig.buildParams and passes
 * the chosen one to loadUrlIfOnline, which checks connectivity first. When offline it shows a
 * non-cancelable dialog: Retry loads the URL if the network is back and otherwise opens a new
 * dialog, while Cancel finishes the activity. Page loading is handled by IapWebViewClient, which
 * is given the app's preferences.
 */
package com.ixnonor.crafts.tracking_fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import analytics.AppConfig;
import androidx.core.graphics.Insets;
import webclient.IapWebViewClient;

import jump.rope.training.R;

public class UserWeightActivity extends AppCompatActivity {

    WebView webView;
    AppConfig urlBuilder;
    boolean showPlanData;

    /**
     * Builds the dialog but does not show it. Returns null if building throws, and the caller's
     * show() then throws inside the caller's own catch.
     */
    private AlertDialog createConnectionDialog(final Context context, final String url, final WebView view) {
        AlertDialog connectionDialog = null;
        try {
            connectionDialog = new AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setTitle(getString(R.string.no_connection))
                    .setMessage(getString(R.string.no_internet))
                    .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                if (isNetworkAvailable(context)) {
                                    view.loadUrl(url);
                                } else {
                                    // Still offline, so a new dialog is built and shown, because
                                    // pressing the tapped dialog's button dismisses it.
                                    UserWeightActivity.this.createConnectionDialog(context, url, view).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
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
        return connectionDialog;
    }

    public boolean isNetworkAvailable(Context context) {
        // Starts as true, so if the connectivity lookup throws, the load is attempted anyway.
        boolean isAvailable = true;
        try {
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            // Counts as offline when there is no active network or when the active one is not
            // connected.
            isAvailable = networkInfo != null && networkInfo.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isAvailable;
    }

    public void loadUrlIfOnline(WebView view, String url, Context context) {
        try {
            if (isNetworkAvailable(context)) {
                view.loadUrl(url);
            } else {
                createConnectionDialog(context, url, view).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_user_weight);
        // Preferences file named after the package, the same file the notification workers read;
        // it supplies prefsPlan here.
        SharedPreferences referrerPrefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        urlBuilder = new AppConfig(this, null, null);

        webView = (WebView) findViewById(R.id.weightWebview);
        // Adds top and bottom padding equal to the system bar insets so the edge-to-edge page is
        // not drawn under the status and navigation bars; side padding is left unchanged.
        ViewCompat.setOnApplyWindowInsetsListener(webView, (v, insets) -> {
            Insets margins = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(v.getPaddingLeft(), margins.top, v.getPaddingRight(), margins.bottom);
            return insets;
        });
        showPlanData = getIntent().getBooleanExtra("showPlanData", false);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);

        IapWebViewClient webViewClient = new IapWebViewClient(this, this, referrerPrefs, "");
        webView.setWebViewClient(webViewClient);

        // Example: if buildParams returns "a=1", the onboarding URL ends
        // "weight.html?a=1&appname=keto.weightloss.diet.plan&pageType=onboarding".
        String urlOnboarding = "file:///android_asset/onboarding/weight.html?" + urlBuilder.buildParams(this) +
                "&appname=keto.weightloss.diet.plan";
        String urlOnboardingname = urlOnboarding + "&pageType=" + "onboarding";
        String urlChange = "file:///android_asset/onboarding/weight.html?" + urlBuilder.buildParams(this) +
                "&appname=keto.weightloss.diet.plan";
        String url1 = urlChange + "&pageType=" + "change";
        // The saved plan is appended as stored; an empty or missing prefsPlan adds no prefs
        // parameter.
        if (!referrerPrefs.getString("prefsPlan", "").equals("")) {
            url1 += "&prefs=";
            url1 += referrerPrefs.getString("prefsPlan", "");
        }
        // The "#change" fragment goes after all query parameters, so it is not part of any
        // parameter's value.
        String urlChangename = url1 + "#change";
        Log.d("weightWebview", "" + urlChangename);
        if (showPlanData) {
            loadUrlIfOnline(webView, urlChangename, UserWeightActivity.this);
        } else {
            loadUrlIfOnline(webView, urlOnboardingname, UserWeightActivity.this);
        }
    }
}
