/*
 * Plays a playlist inside a WebView. It loads a bundled HTML page from assets and passes the
 * playlistId, a fixed ru language and the package name as query parameters. The page can report
 * analytics events through a JavaScript object named Android, which forwards them to Firebase
 * Analytics tagged with the stored language setting. UrlLoggingWebViewClient logs each navigation,
 * and Back steps through the WebView history before it leaves the screen.
 */
package com.ixnonor.crafts.fragment.newHome

import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.activity.OnBackPressedCallback
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.google.firebase.analytics.FirebaseAnalytics
import jump.rope.training.R

class RussianVideoPlayerActivity : AppCompatActivity() {

    private lateinit var webView: WebView
    private lateinit var sharedPreferences: SharedPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_russian_video_player)

        sharedPreferences = getSharedPreferences(packageName, MODE_PRIVATE)

        ViewCompat.setOnApplyWindowInsetsListener(findViewById<FrameLayout>(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        webView = findViewById(R.id.webView)
        val webSettings = webView.settings

        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true
        // Lets the page start video without a tap.
        webSettings.mediaPlaybackRequiresUserGesture = false
        webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        webSettings.allowFileAccessFromFileURLs = true
        webSettings.allowUniversalAccessFromFileURLs = true

        // The page's scripts reach this bridge by that name, for example Android.logEvent("play");
        // only methods marked @JavascriptInterface are visible to them.
        webView.addJavascriptInterface(JsAnalyticsBridge(), "Android")

        webView.webViewClient = UrlLoggingWebViewClient()
        webView.webChromeClient = WebChromeClient()

        val playlistId = intent.getStringExtra("playlistId") ?: ""

        Log.d("RussianVideoPlayer", "Loading playlistId: $playlistId")

        // Example: playlistId "a b" and package p give ...?playlistId=a%20b&lang=ru&appname=p. A
        // missing extra sends an empty playlistId.
        val url = "file:///android_asset/russianPlayer/playUnified.html?playlistId=" +
                Uri.encode(playlistId) + "&lang=ru&appname=" + Uri.encode(packageName)

        Log.d("RussianVideoPlayer", "Loading url: $url")

        webView.loadUrl(url)

        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (webView.canGoBack()) {
                    webView.goBack()
                } else {
                    // This callback is disabled before the back press is re-dispatched, so the
                    // default handler finishes the activity instead of looping back here. It is
                    // re-enabled afterwards.
                    isEnabled = false
                    onBackPressedDispatcher.onBackPressed()
                    isEnabled = true
                }
            }
        })
    }

    inner class JsAnalyticsBridge {
        @JavascriptInterface
        fun logEvent(name: String) {
            try {
                val params = Bundle()
                // Falls back to "en" when languageset was never stored.
                params.putString("language", sharedPreferences.getString("languageset", "en"))
                FirebaseAnalytics.getInstance(this@RussianVideoPlayerActivity).logEvent(name, params)
                Log.e("EventChecks", "Event: $name")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
