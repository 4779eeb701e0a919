/*
 * Shows a share card page, bundled in the app's assets, in a WebView with JavaScript enabled and
 * an AppInterface bridge exposed to the page. Before loading, it checks for an internet
 * connection. With none, it shows a non-cancelable dialog: Retry checks again and either loads the
 * page or shows a fresh dialog, while Cancel closes the activity. The page count from the
 * launching intent is handed to ShareWebViewClient.
 */
package com.ixnonor.crafts.fragment.streak

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Bundle
import android.webkit.WebView
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import analytics.AppConfig
import jump.rope.training.R
import streak.AppInterface
import app.streak.ShareWebViewClient

class StreakRewardActivity : AppCompatActivity() {
    private lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        enableEdgeToEdge()

        setContentView(R.layout.activity_streak_reward)
        val sharedPref = getSharedPreferences(packageName, Context.MODE_PRIVATE)
        val appConfig = AppConfig(this, null, null)
        // If the launching intent carries no "writerPageCount" extra, count is 0; it is only
        // passed on to ShareWebViewClient.
        val count = intent.getIntExtra("writerPageCount", 0)

        webView = findViewById<WebView>(R.id.rewardWebView)

        // The WebView itself takes the system bar padding, since edge-to-edge drawing would
        // otherwise place the page under the status and navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(webView) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        // Configure the web view and load the share card
        val settings = webView.settings
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.allowFileAccess = true
        settings.loadsImagesAutomatically = true
        settings.allowFileAccessFromFileURLs = true
        settings.allowUniversalAccessFromFileURLs = true
        // Page scripts reach the AppInterface object as window.appInterface, and can call only its
        // methods annotated with @JavascriptInterface.
        webView.addJavascriptInterface(AppInterface(this), "appInterface")
        // The card's query parameters come from AppConfig.buildParams and are appended after the
        // "?" of the asset path.
        val url = "file:///android_asset/shareCard/shareCard.html?" + appConfig.buildParams(this)
        loadUrlOrShowError(webView, url, this)
        val webViewClient = ShareWebViewClient(this, this, sharedPref, count)
        webView.webViewClient = webViewClient
    }


    fun loadUrlOrShowError(mWebView: WebView, url: String, mContext: Context) {
        try {
            if (isNetworkAvailable(mContext)) {
                mWebView.loadUrl(url)
            } else {
                // Show an AlertDialog when there is no internet.
                val alertDialog: Dialog? = buildErrorDialog(mContext, url, mWebView)
                // If buildErrorDialog returned null, this !! throws and the catch below only
                // prints the trace, leaving the WebView empty and no dialog shown.
                alertDialog!!.show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun buildErrorDialog(
        context: Context,
        s: String,
        mWebView: WebView
    ): AlertDialog? {
        // Any failure while building the dialog yields null instead of an exception, so callers
        // receive a nullable dialog.
        return try {
            AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle(getString(R.string.no_connection))
                .setMessage(getString(R.string.no_internet))
                .setPositiveButton(getString(R.string.retry)) { di, i ->
                    retryLoad(this@StreakRewardActivity,context, mWebView, s, di, i)
                }
                .setNegativeButton(getString(R.string.cancel)) { di, i ->
                    finishActivity(context, di, i)
                }
                .create()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    private fun isNetworkAvailable(context: Context): Boolean {
        return try {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // On Android 10 and later, the active network's capabilities decide the result. With
            // no active network, getNetworkCapabilities returns null and the result is false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val nw = connectivityManager.activeNetwork
                val actNw = connectivityManager.getNetworkCapabilities(nw)
                actNw?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
            } else {
                // Older releases use the deprecated NetworkInfo, which also counts a connection
                // that is still being set up as available.
                @Suppress("DEPRECATION")
                val networkInfo = connectivityManager.activeNetworkInfo
                @Suppress("DEPRECATION")
                networkInfo?.isConnectedOrConnecting == true
            }
        } catch (e: Exception) {
            // If anything goes wrong, assume the network is available.
            true
        }
    }

    companion object {
        /**
         * This static helper takes the activity explicitly so it can reach its private methods.
         * Pressing Retry closes the current dialog, so while still offline a new dialog is built
         * and shown. This repeats until a connection exists or Cancel is pressed.
         */
        private fun retryLoad(
            activity: StreakRewardActivity,
            context: Context,
            mWebView: WebView,
            s: String,
            di: DialogInterface?,
            i: Int
        ) {
            try {
                if (activity.isNetworkAvailable(context)) {
                    mWebView.loadUrl(s)
                } else {
                    // Dialog showed again if user hit retry and there is no internet.
                    val alertDialog = activity.buildErrorDialog(context, s, mWebView)
                    alertDialog!!.show()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * The context here is the activity itself, passed as this from onCreate, so the cast
         * succeeds and the screen closes.
         */
        private fun finishActivity(context: Context, di: DialogInterface?, i: Int) {
            try {
                (context as Activity).finish()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
