/*
 * Shows the privacy policy or the terms of use in a WebView. onCreate builds both page URLs from
 * an AppConfig query string plus the app title. If AppConfig fails, it falls back to URLs that
 * carry only the title. The page comes from a "privacy" or "termsofuse" intent extra, or else from
 * the host of the intent's data URI. loadUrlOrShowDialog loads the page when a network is
 * connected. Otherwise it shows a dialog that cannot be cancelled: Retry checks again and either
 * loads the page or shows a fresh dialog, and Cancel finishes the activity.
 */
package com.ixnonor.crafts.onboarding_activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import analytics.AppConfig;
import jump.rope.training.R;

public class PrivacyAndTerms extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Window features must be requested before content is set, so this call precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        EdgeToEdge.enable(this);

        setContentView(R.layout.activity_privacy_and_terms);

        RelativeLayout privacyLayout = findViewById(R.id.privacyAndTermsLayout);

        ViewCompat.setOnApplyWindowInsetsListener(privacyLayout, new OnApplyWindowInsetsListener()
        {
            @NonNull
            @Override
            public WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat insets) {
                Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());

                v.setPadding(v.getPaddingLeft(), systemBars.top, v.getPaddingRight(), systemBars.bottom);

                return insets;
            }
        });

        // Asks for insets to be dispatched now, so the padding listener runs without waiting for
        // another layout pass.
        ViewCompat.requestApplyInsets(privacyLayout);

        WebView mWebView = findViewById(R.id.privacyandtermsWebview);

        Intent intent =getIntent();


        mWebView.getSettings().setJavaScriptEnabled(true);

        // Empty until the try or catch below assigns them.
        String privacyUrl = "";
        String termsUrl = "";

        try
        {
            AppConfig config = new AppConfig(this, null, null);
            // The config string is placed right after the path and the title is joined with "&".
            // The fallback below starts its query with "?" itself.
            termsUrl = "https://legal.example/wellness/terms.php" + config.buildQueryString(this) + "&apptitle=" + getResources().getString(R.string.app_name2);
            privacyUrl = "https://legal.example/wellness/privacy.php" + config.buildQueryString(this) + "&apptitle=" + getResources().getString(R.string.app_name2);


        }
        catch (Exception e)
        {
            termsUrl = "https://legal.example/wellness/terms.php?apptitle=" + getResources().getString(R.string.app_name2);
            privacyUrl = "https://legal.example/wellness/privacy.php?apptitle=" + getResources().getString(R.string.app_name2);
            e.printStackTrace();
        }

        // Only the extra's presence matters, not its value; if both extras are present, the
        // privacy page wins.
        if (intent.getStringExtra("privacy")!=null)
        {
            loadUrlOrShowDialog(mWebView, privacyUrl, this);
        }
        else if (intent.getStringExtra("termsofuse")!=null)
        {
            loadUrlOrShowDialog(mWebView, termsUrl, this);
        }
        else
        {
            // With no matching extra, the data URI's host picks the page: a host of "terms" loads
            // the terms page.
            Uri action=getIntent().getData();
            if (action!=null)
            {
                String actionData;

                // A URI with no host becomes the empty string, which matches neither page, so
                // nothing is loaded.
                if (action.getHost() == null)
                {
                    actionData = "";
                }
                else
                {
                    actionData = action.getHost();
                }

                if (actionData.equals("privacy"))
                {
                    loadUrlOrShowDialog(mWebView, privacyUrl, this);
                }
                else if (actionData.equals("terms"))
                {
                    loadUrlOrShowDialog(mWebView, termsUrl, this);
                }
            }
        }
    }

    /**
     * The Retry listener uses this static helper to build a replacement dialog through the
     * activity instance.
     */
    static AlertDialog createDialog(PrivacyAndTerms context, Context cont,String url,WebView webView){

        return context.buildNoConnectionDialog(cont,url,webView);
    }

    /**
     * Returns null if building the dialog throws.
     */
    private AlertDialog buildNoConnectionDialog(Context context, String url, WebView webView)
    {
        try
        {
            AlertDialog alertDialog = new AlertDialog.Builder(context).setCancelable(false)
                    .setTitle(getString(R.string.no_connection))
                    .setMessage(getString(R.string.no_internet))
                    .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try
                            {
                                // The network is checked again on each Retry press. If it is still
                                // down, a new dialog replaces the one the button closed.
                                if (isNetworkAvailable(context))
                                {
                                    webView.loadUrl(url);
                                }
                                else
                                {

                                    PrivacyAndTerms.createDialog(PrivacyAndTerms.this,context,url,webView).show();

                                }
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Cancel casts the given context to an Activity and finishes it;
                            // onCreate passes the activity itself.
                            try
                            {
                                ((Activity) context).finish();
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    })
                    .create();

            return alertDialog;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    public boolean isNetworkAvailable(Context context)
    {
        try
        {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            // Counts as online only when an active network exists and reports that it is
            // connected.
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // If the check itself throws, it reports true, so a load is attempted rather than blocked.
        return true;
    }

    public void loadUrlOrShowDialog(WebView webView, String url, Context context)
    {
        try
        {
            // Logs the chosen URL at debug level before the network check.
            Log.d("theur", url);
            if (isNetworkAvailable(context))
            {
                webView.loadUrl(url);
            }
            else
            {

                // The dialog receives the URL and WebView, so Retry can load the same page later.
                AlertDialog dialog = buildNoConnectionDialog(context, url, webView);
                dialog.show();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
