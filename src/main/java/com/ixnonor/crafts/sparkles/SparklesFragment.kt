/*
 * Shows a sparkles screen in one of two modes: a native list of feature cards, or, for six fixed
 * host package names, a full-screen WebView that loads a hub page chosen per package, with the
 * saved language and extra parameters added. onViewCreated picks the mode, logs an analytics event
 * and wires the card clicks. In web mode it configures the WebView, then either loads the hub or
 * shows a retry dialog when offline. SparkleWebViewClient writes each page URL into
 * currentPageUrl, and the JavaScript bridge checks that URL through isHubPage before it opens an
 * activity or logs an event.
 */
package com.ixnonor.crafts.sparkles

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.google.firebase.analytics.FirebaseAnalytics
import com.ixnonor.crafts.animegenerator.AnimeGeneratorActivity
import com.ixnonor.crafts.camera.GeminiWebActivity
import com.ixnonor.crafts.fragment.newAI.NewAIActivity
import com.ixnonor.crafts.recipe_analyser.RecipeExploreActivity

import analytics.AppConfig

import jump.rope.training.R

class SparklesFragment : Fragment() {

    /**
     * Built in onViewCreated; its buildParams output is appended to the end of every hub URL.
     */
    private lateinit var mbaseValues: AppConfig
    private lateinit var sparkleWebView: WebView
    private lateinit var progressBar: ProgressBar
    private lateinit var headingLayout: TextView
    private lateinit var scrollLayout:ScrollView
    /**
     * Comes from the fragment arguments and defaults to false when they are missing; it only
     * selects which analytics event name is logged on open.
     */
    private var fromSparklesActivity = false
    private lateinit var sharedPreferences: SharedPreferences
    /**
     * Set once in web mode, before the first load. Until then isHubPage returns false for every
     * URL, so the bridge rejects all calls in native mode.
     */
    private var hubPageUrl: String? = null
    /**
     * Written by the client callbacks on the UI thread and read by bridge methods, which WebView
     * runs on a different thread; volatile makes the latest write visible to the bridge.
     */
    @Volatile
    private var currentPageUrl: String? = null

    /**
     * Returns false if either URL is null or the schemes differ, ignoring case. Only scheme, host
     * and path are compared, so query strings such as lang or the appended params never affect the
     * result.
     */
    private fun isHubPage(url: String?): Boolean {
        val page = Uri.parse(url ?: return false)
        val hub = Uri.parse(hubPageUrl ?: return false)
        if (!page.scheme.equals(hub.scheme, ignoreCase = true)) return false
        if (page.scheme.equals("file", ignoreCase = true)) {
            // For file URLs, any page under the assets root passes, whatever directory the hub
            // itself is in.
            return page.path?.startsWith("/android_asset/") == true
        }
        // A page with no host is rejected even when the hub also has none.
        if (page.host == null || !page.host.equals(hub.host, ignoreCase = true)) return false
        // The hub directory is everything up to the last slash, keeping the slash. For example,
        // hub path /a/b/index.html gives /a/b/, so /a/b/x/page.html passes and /a/c.html fails. A
        // hub path of / gives /, which admits every path on the same host.
        val hubDir = (hub.path ?: "").substringBeforeLast('/') + "/"
        return page.path?.startsWith(hubDir) == true
    }

    @SuppressLint("MissingInflatedId")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val imageLayout: LinearLayout = view.findViewById(R.id.imageGenerateLayout)
        val drawingLayout: LinearLayout = view.findViewById(R.id.learnDrawingLayout)
        val recipeLayout: LinearLayout = view.findViewById(R.id.recipeAnalyserLayout)
        sparkleWebView = view.findViewById(R.id.sparkleWebview)
        headingLayout = view.findViewById(R.id.headingLayout)
        scrollLayout = view.findViewById(R.id.scrollLayout)
        progressBar = view.findViewById(R.id.sparkleLoadingProgress)
        mbaseValues = AppConfig(requireContext(), null, null)

        // The preferences file is named after the package, and the key languageset holds the
        // language code, with en as the default.
        sharedPreferences = requireActivity().getSharedPreferences(context?.packageName, Context.MODE_PRIVATE)
        val currentLocale = sharedPreferences.getString("languageset", "en")
        // The drawing card is shown only for these nine codes. Any other stored value hides it.
        if (currentLocale == "en" || currentLocale == "de" || currentLocale == "it" || currentLocale == "fr" || currentLocale == "ru" || currentLocale == "nl" || currentLocale == "es" || currentLocale == "da" || currentLocale == "ar") {
            drawingLayout.visibility = View.VISIBLE
        } else {
            drawingLayout.visibility = View.GONE
        }
        // An analytics failure is caught so the rest of the view setup still runs.
        try {
            fromSparklesActivity = arguments?.getBoolean("fromSparklesActivity") ?: false
            val eventBundle = Bundle()
            eventBundle.putString("language", sharedPreferences.getString("languageset", "en"))
            if (fromSparklesActivity) {
                FirebaseAnalytics.getInstance(requireActivity()).logEvent(
                    "SparklesPageFromExplore",
                    eventBundle
                )
            }
            else {
                FirebaseAnalytics.getInstance(requireActivity()).logEvent(
                    "SparklesFromSparkleTab",
                    eventBundle
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Each card click logs its event first. A logging failure is swallowed, so the activity
        // still starts. The recipe card logs nothing and opens its activity straight on the
        // category list.
        imageLayout.setOnClickListener {
            try {
                val eventBundle = Bundle()
                eventBundle.putString("language", sharedPreferences.getString("languageset", "en"))
                FirebaseAnalytics.getInstance(requireActivity()).logEvent(
                    "AnimeGeneratorFromSparkleCard",
                    eventBundle
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
            startActivity(Intent(requireContext(), AnimeGeneratorActivity::class.java))
        }
        drawingLayout.setOnClickListener {
            try {
                val eventBundle = Bundle()
                eventBundle.putString("language", sharedPreferences.getString("languageset", "en"))
                FirebaseAnalytics.getInstance(requireActivity()).logEvent(
                    "DrawingAIPageOpenedSparkle",
                    eventBundle
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
            val intent = Intent(requireContext(), GeminiWebActivity::class.java)
            intent.putExtra("fromCardView","fromDrawingAIAssistant")
            startActivity(intent)
        }
        recipeLayout.setOnClickListener {
            val intent = Intent(requireContext(), RecipeExploreActivity::class.java)
            intent.putExtra("openPage","categoryList")
            startActivity(intent)

        }
        // Web mode applies only to these six package names. The spinner shows and the native
        // heading and list are hidden until onPageFinished reveals the WebView.
        if (requireActivity().packageName == "makeup.app.artist.tips.tutorial"
            || requireActivity().packageName == "learn.dance.move.step"
            || requireActivity().packageName == "com.ixnonor.piano"
            || requireActivity().packageName == "learn.ukulele.beginners"
            || requireActivity().packageName == "learn.drums.beginners"
            || requireActivity().packageName == "learning.guitar.chords") {
            progressBar.visibility = View.VISIBLE
            headingLayout.visibility = View.GONE
            scrollLayout.visibility = View.GONE
            val currentLocale = sharedPreferences.getString("languageset", "en")
            // Must run before loadUrl so the client and the bridge are attached when the first
            // page starts.
            setupWebView()

            // Each of the six branches below matches one of the package names in the condition
            // above, so hubUrl is always filled. The first branch points to a bundled asset page;
            // the others are remote and end with an android marker.
            var hubUrl = ""

            if (requireActivity().packageName == "makeup.app.artist.tips.tutorial") {
                hubUrl = "file:///android_asset/sparkle/index.html?lang=" +
                        sharedPreferences.getString(
                            "languageset",
                            "en"
                        )
            } else if (requireActivity().packageName == "learn.dance.move.step") {
                hubUrl =
                    "https://hub-one.example/?lang=" + sharedPreferences.getString(
                        "languageset",
                        "en"
                    ) + "&android"
            } else if (requireActivity().packageName == "com.ixnonor.piano") {
                hubUrl =
                    "https://hub-two.example/?lang=" + sharedPreferences.getString(
                        "languageset",
                        "en"
                    ) + "&android"
            }
            else if (requireActivity().packageName == "learn.ukulele.beginners") {
                hubUrl =
                    "https://content-host.example/gen/portal-console/storage/prod/user.one@mail.example/learn-ukulele-module/index.html?lang=" + sharedPreferences.getString(
                        "languageset",
                        "en"
                    ) + "&android"
            }
            else if (requireActivity().packageName == "learning.guitar.chords") {
                hubUrl =
                    "https://content-host.example/gen/portal-console/storage/prod/user.one@mail.example/learn-guitar-module/index.html?lang=" + sharedPreferences.getString(
                        "languageset",
                        "en"
                    ) + "&android"
            }
            else if (requireActivity().packageName == "learn.drums.beginners") {
                hubUrl =
                    "https://content-host.example/gen/portal-console/storage/prod/user.two@mail.example/learn-drums_sparkle-v1/?lang=" + sharedPreferences.getString(
                        "languageset",
                        "en"
                    ) + "&android"
            }

            // The params are appended after the language and the marker. hubPageUrl keeps this
            // full string, but isHubPage reads only its scheme, host and path.
            hubUrl += mbaseValues.buildParams(requireContext())
            hubPageUrl = hubUrl

            Log.d("hubUrl", hubUrl)

            // When offline, nothing is loaded and the spinner stays visible until a retry
            // succeeds. If the dialog could not be built, nothing is shown at all.
            if (isNetworkAvailable(requireContext())) {
                sparkleWebView.loadUrl(hubUrl)
            } else {
                createNoConnectionDialog(requireContext(), hubUrl, sparkleWebView)?.show()
            }
        } else {
            // In native mode setupWebView is never called, so no JavaScript bridge is registered.
            sparkleWebView.visibility = View.GONE
            headingLayout.visibility = View.VISIBLE
            scrollLayout.visibility = View.VISIBLE
        }
    }

    /**
     * On Q and above, the check passes only if the active network reports the INTERNET capability.
     * Older versions use activeNetworkInfo, including the connecting state. Any exception returns
     * true, so the load is still attempted.
     */
    private fun isNetworkAvailable(context: Context): Boolean {
        return try {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val net = cm.activeNetwork
                val caps = cm.getNetworkCapabilities(net)
                caps?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
            } else {
                val ni = cm.activeNetworkInfo
                ni != null && ni.isConnectedOrConnecting
            }
        } catch (e: Exception) {
            true
        }
    }
    /**
     * Returns null if building the dialog throws. The dialog cannot be cancelled, so the only way
     * out is the retry button.
     */
    private fun createNoConnectionDialog(context: Context, hubUrl:String, sparkleWebView:WebView): AlertDialog? {

        // Checks the network again. If still offline, it builds and shows a fresh dialog, so
        // retries repeat until a load starts. A null dialog makes the not-null assertion throw,
        // and that is caught here.
        fun retryLoad() {
            try {
                if (isNetworkAvailable(context)) {
                    sparkleWebView.loadUrl(hubUrl)
                } else {
                    createNoConnectionDialog(context, hubUrl, sparkleWebView)!!.show()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        return try {
            AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle(getString(R.string.no_connection))
                .setMessage(getString(R.string.no_internet))
                .setPositiveButton(getString(R.string.retry)) { _, _ -> retryLoad() }
                .create()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Enables JavaScript, DOM storage and file and content access, and uses the default cache
     * mode. The bridge is exposed to page scripts as the object Android.
     */
    private fun setupWebView() {
        sparkleWebView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            loadWithOverviewMode = true
            allowFileAccess = true
            allowContentAccess = true
            builtInZoomControls = false
            displayZoomControls = false
            cacheMode = WebSettings.LOAD_DEFAULT
        }
        sparkleWebView.setBackgroundColor(Color.WHITE)

        sparkleWebView.webViewClient = SparkleWebViewClient()
        sparkleWebView.webChromeClient = WebChromeClient()
        sparkleWebView.addJavascriptInterface(SparkleJsBridge(), "Android")
    }

    // JavaScript Interface for WebView
    inner class SparkleJsBridge {

        /**
         * After the guard, it opens NewAIActivity and passes the string from the page unchanged as
         * the openPageUrl extra.
         */
        @JavascriptInterface
        fun HubTransferPage(openPageUrl: String) {
            // Bridge calls are ignored unless the page currently loading or loaded is under the hub's
            // host and directory or in the app's assets. Pages reached by navigation elsewhere cannot open
            // activities.
            if (!isHubPage(currentPageUrl)) return
            Log.d("sparkleClickscalorieUrl", openPageUrl)
            val intent = Intent(requireContext(), NewAIActivity::class.java)
            intent.putExtra("openPageUrl", openPageUrl)
            startActivity(intent)
        }

        /**
         * The event name comes from the page, but only the saved language is sent as a parameter.
         * jsonParams is never parsed; it is only written to the log.
         */
        @JavascriptInterface
        fun logEvent(name: String, jsonParams: String) {
            if (!isHubPage(currentPageUrl)) return
            try {
                val eventBundle = Bundle()
                eventBundle.putString("language", sharedPreferences.getString("languageset", "en"))
                FirebaseAnalytics.getInstance(requireActivity()).logEvent(name, eventBundle)
                Log.e("EventChecks", "Event: $name, Params: $jsonParams")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    // WebViewClient to handle URL redirection
    inner class SparkleWebViewClient : WebViewClient() {

        /**
         * Recording the URL when the load starts, before the page's scripts run, means bridge
         * checks apply to the page being loaded and not to the previous one.
         */
        override fun onPageStarted(view: WebView?, url: String?, favicon: android.graphics.Bitmap?) {
            currentPageUrl = url
            super.onPageStarted(view, url, favicon)
        }

        /**
         * Records the URL again so a redirected load ends with its final address, then hides the
         * spinner and shows the WebView.
         */
        override fun onPageFinished(view: WebView?, url: String?) {
            currentPageUrl = url
            super.onPageFinished(view, url)
            progressBar.visibility = View.GONE
            sparkleWebView.visibility = View.VISIBLE
        }

        /**
         * Matches substrings anywhere in the full URL, including the query, and checks them in
         * order, so the first match wins. For example, a link containing /skinAnalysis opens
         * NewAIActivity with openPage set to true. Returning true cancels the load, so
         * currentPageUrl still holds the hub page. A null request becomes the text null, which
         * matches nothing and falls through to the default handling.
         */
        override fun shouldOverrideUrlLoading(
            view: WebView?,
            request: WebResourceRequest?
        ): Boolean {
            val url = request?.url.toString()
            Log.d("sparkleVal", url)
            if (url.contains("/live-module")) {
                val intent = Intent(requireContext(), GeminiWebActivity::class.java)
                startActivity(intent)
                return true // Prevent WebView from loading the original URL
            } else if (url.contains("/skinAnalysis")) {
                val intent = Intent(requireContext(), NewAIActivity::class.java)
                intent.putExtra("openPage",true)
                startActivity(intent)
                return true // Prevent WebView from loading the original URL
            }else if (url.contains("/recipe-analyzer")) {
                val intent = Intent(requireContext(), RecipeExploreActivity::class.java)
                intent.putExtra("openPage","categoryList")
                startActivity(intent)
                return true // Prevent WebView from loading the original URL
            }
            return super.shouldOverrideUrlLoading(view, request)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * The layout must contain every view ID that onViewCreated looks up.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_sparkles, container, false)

    }

    /**
     * The WebView is destroyed before super runs. The field still points to it until the next
     * onViewCreated assigns a new one.
     */
    override fun onDestroyView() {
        sparkleWebView.destroy()
        super.onDestroyView()
    }
}
