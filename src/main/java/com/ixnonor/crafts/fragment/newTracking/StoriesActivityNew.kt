/*
 * Shows a local HTML stories page in a WebView and fills it with story data fetched over the
 * network. Page loading and the Retrofit request run at the same time. The page reports readiness
 * through the JsBridge callback, and the fetch stores its built JSON in storiesJson.
 * injectStoriesWhenReady sends the data only once both have happened, whichever finishes last. The
 * pageReady, insetsScript and loadingEnded fields carry state between these paths. The page can
 * also close the activity through the bridge.
 */
package com.ixnonor.crafts.fragment.newTracking

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import analytics.AppConfig
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import app.home2.ApiClient
import app.home2.StoryApi
import com.ixnonor.crafts.fragment.newTracking.model.Base
import jump.rope.training.R
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class StoriesActivityNew : AppCompatActivity() {

    /**
     * Set to null in onDestroy, so later evaluateJs calls do nothing.
     */
    private var webView: WebView? = null

    private lateinit var mbaseValues: AppConfig

    /**
     * Set once, on the first onPageReady; until then insets and story data are only stored.
     */
    private var pageReady = false

    /**
     * Holds the built payload until the page can take it, then is cleared so it is sent only once.
     */
    private var storiesJson: String? = null

    private var dietData: String? = null
    /**
     * The latest setInsets call, replayed when the page becomes ready and again before the stories
     * are injected.
     */
    private var insetsScript: String? = null
    /**
     * Records that no request was made, so onPageReady can repeat setLoading(false) in case the
     * page was not loaded when it was first sent.
     */
    private var loadingEnded = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        enableEdgeToEdge()

        setContentView(R.layout.activity_stories_new)

        mbaseValues = AppConfig(this, null, null)

        webView = findViewById(R.id.storiesWebView)
        // May be null, in which case fetchStories makes no request.
        dietData = intent.getStringExtra("dietData")

        ViewCompat.setOnApplyWindowInsetsListener(
            findViewById(R.id.parent),
            this::onInsetsChanged
        )

        configureWebView()
        loadIndexPage()

        // The page is already loading here, so a fast response or an early error can reach the
        // page before it is ready.
        if (isNetworkAvailable()) {
            fetchStories(dietData)
        } else {
            showNoConnectionDialog()
        }
    }

    /**
     * Converts pixel insets to dp by dividing by density; for example, a 66 px top bar at density
     * 2.75 gives 24.0. The insets are returned unconsumed.
     */
    private fun onInsetsChanged(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        val density = resources.displayMetrics.density
        val top = bars.top / density
        val right = bars.right / density
        val bottom = bars.bottom / density
        val left = bars.left / density
        val script = "setInsets($top,$right,$bottom,$left)"
        insetsScript = script
        if (pageReady) evaluateJs(script)
        return insets
    }

    private fun loadIndexPage() {
        val params = try {
            // Any exception gives an empty string, so the page loads with a bare "?".
            mbaseValues.buildParams(this)
        } catch (_: Exception) {
            ""
        }
        webView?.loadUrl("file:///android_asset/stories/index.html?$params")
    }

    /**
     * Registered as "appInterface"; the page calls these methods off the main thread, so each one
     * hops to the UI thread.
     */
    inner class JsBridge {
        @JavascriptInterface
        fun onPageReady() {
            runOnUiThread {
                // Repeated calls do not replay the insets or the loading state, but the injection
                // is still tried each time.
                if (!pageReady) {
                    pageReady = true
                    insetsScript?.let { evaluateJs(it) }
                    if (loadingEnded) evaluateJs("setLoading(false)")
                }
                // Handles the case where the data arrived before the page was ready.
                injectStoriesWhenReady()
            }
        }

        @JavascriptInterface
        fun onStoriesComplete() {
            runOnUiThread { finish() }
        }

        @JavascriptInterface
        fun closeStories() {
            runOnUiThread { finish() }
        }
    }

    // Pushes the fetched stories into the page once both the data and the page are ready.
    private fun injectStoriesWhenReady() {
        val json = storiesJson ?: return
        if (!pageReady) return
        insetsScript?.let { evaluateJs(it) }
        // JSONObject.quote wraps the JSON text as an escaped JavaScript string literal, so
        // setStoriesData receives one string argument.
        evaluateJs("setStoriesData(${JSONObject.quote(json)})")
        storiesJson = null
    }

    private fun evaluateJs(js: String) {
        try {
            // The result callback is null, so return values are ignored.
            webView?.evaluateJavascript(js, null)
        } catch (e: Exception) {
            Log.d("StoriesActivityNew", "evaluateJavascript failed: ${e.message}")
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun configureWebView() {
        webView?.settings?.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            loadWithOverviewMode = true
            useWideViewPort = true
            cacheMode = WebSettings.LOAD_DEFAULT
            allowFileAccess = true
            javaScriptCanOpenWindowsAutomatically = true
            mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }
        // The name must match the removal in onDestroy and the name the page calls.
        webView?.addJavascriptInterface(JsBridge(), "appInterface")
    }

    private fun isNetworkAvailable(): Boolean {
        // Returns true if Wi-Fi, mobile or the active network reports connected, checked in that
        // order.
        val cm = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        val wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
        if (wifi != null && wifi.isConnected) return true
        val mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
        if (mobile != null && mobile.isConnected) return true
        val active = cm.activeNetworkInfo
        return active != null && active.isConnected
    }

    private fun showNoConnectionDialog() {
        try {
            val builder: AlertDialog.Builder = AlertDialog.Builder(this)
            val alertDialog: AlertDialog = builder.create()
            alertDialog.setTitle(getString(R.string.no_connection))
            alertDialog.setMessage(getString(R.string.no_internet))
            // Retry shows the page's loader again and repeats the fetch; another failure opens a
            // new dialog.
            alertDialog.setButton(
                getString(R.string.retry)
            ) { _, _ ->
                evaluateJs("setLoading(true)")
                fetchStories(dietData)
            }
            alertDialog.show()
        } catch (e: Exception) {
            Log.d(
                "StoriesActivityNew",
                "Show Dialog: ${e.message}"
            )
        }
    }

    /**
     * Flattens the pages of every story into one "pages" array in order; for example, stories with
     * 3 and 2 pages give 5 entries. A null base, home or stories list gives an empty array.
     * Missing strings become "", and a missing colour becomes "#ffffff".
     */
    private fun buildStoriesJson(base: Base?, language: String): String {
        val pagesArr = JSONArray()
        base?.home?.stories?.forEach { story ->
            story.pages.forEach { page ->
                val textsArr = JSONArray()
                page.texts.forEach { texts ->
                    textsArr.put(
                        JSONObject()
                            .put("text", texts.text ?: "")
                            .put("bold", texts.bold)
                    )
                }

                pagesArr.put(
                    JSONObject()
                        .put("topImageUrl", page.topImageUrl ?: "")
                        .put("bottomImageUrl", page.bottomImageUrl ?: "")
                        .put("backgroundColor", page.backgroundColor ?: "#ffffff")
                        .put("texts", textsArr)
                )
            }
        }
        return JSONObject()
            .put("durationMs", 5000L)
            .put("isEnglish", language == "en")
            .put("pages", pagesArr)
            .toString()
    }

    private fun fetchStories(dietData: String?) {
        // Sends the package versionCode as a string, with a fixed fallback if the lookup throws.
        val versionName = try {
            this.packageManager
                .getPackageInfo(this.packageName, 0).versionCode.toString()
        } catch (e: Exception) {
            e.printStackTrace()
            "241"
        }
        val isEnglish = getSharedPreferences(
            this.packageName,
            Context.MODE_PRIVATE
        )
            .getString("languageset", "en") ?: "en"

        // The call is null when dietData is null or when the client or service could not be
        // created.
        val call: Call<Base>? = dietData?.let {
            ApiClient.instance.retrofit
                ?.create(StoryApi::class.java)
                ?.fetchStories(
                    it,
                    "story",
                    this.packageName,
                    isEnglish,
                    versionName
                )
        }

        // With no request to wait for, the loader is hidden at once.
        if (call == null) {
            loadingEnded = true
            evaluateJs("setLoading(false)")
            return
        }
        call.enqueue(object : Callback<Base> {
            override fun onResponse(call: Call<Base>, response: Response<Base>) {
                // For non-2xx responses the loader is hidden and the retry dialog is shown.
                if (!response.isSuccessful) {
                    evaluateJs("setLoading(false)")
                    showNoConnectionDialog()
                    return
                }
                // A null body still produces a payload, with an empty pages array.
                storiesJson = buildStoriesJson(response.body(), isEnglish)
                injectStoriesWhenReady()
            }

            override fun onFailure(call: Call<Base>, t: Throwable) {
                Log.d("StoriesActivityNew", t.message.toString())
                evaluateJs("setLoading(false)")
                showNoConnectionDialog()
            }
        })
    }

    override fun onDestroy() {
        // The interface is removed before the WebView is destroyed. The field is then cleared, so
        // any later network callback's scripts are skipped.
        webView?.removeJavascriptInterface("appInterface")
        webView?.destroy()
        webView = null
        super.onDestroy()
    }

    companion object
}
