/*
 * Shows a paywall and onboarding page from bundled HTML in a WebView and turns the page's
 * navigation requests into native actions. buildOnboardingUrl picks the page from the launching
 * intent, the stored language and the night mode, and PaywallWebViewClient intercepts every URL
 * and dispatches on its text to purchase, restore, skip, permission and navigation helpers. Price
 * strings stored in SharedPreferences are pushed into the page through setIAPValues in three
 * cases: when the page signals readiness, when it finishes loading, or when offerings arrive while
 * pageReady is set. Purchases go through RegularRevenueCatManager or PremiumChecker, usually after
 * PurchaseManager2 offers a restore, and a granted purchase sets local premium flags and returns
 * to SplashScreen. RevenueCat customer info, fetched at start and pushed through onReceived,
 * clears those flags when no access is active.
 */
package com.ixnonor.crafts.newOnboarding

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

import com.google.android.play.core.review.ReviewManagerFactory
import com.google.firebase.analytics.FirebaseAnalytics
import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.interfaces.UpdatedCustomerInfoListener
import com.ixnonor.crafts.activity.SplashScreen
import com.ixnonor.crafts.fragment.settings.SettingsActivity
import com.ixnonor.crafts.onboarding_activity.PrivacyAndTerms

import app.billing.PremiumChecker
import app.billing.PurchaseManager2
import billing.RegularRevenueCatManager

import analytics.AppConfig

import jump.rope.training.R

import java.util.Locale

import org.json.JSONObject

/**
 * Besides hosting the WebView, the activity is registered as RevenueCat's customer-info listener
 * from onCreate until onDestroy.
 */
class PaywallRegularActivity : AppCompatActivity(),
    UpdatedCustomerInfoListener {

    /**
     * Assigned in onCreate after the offerings fetch starts. The fetch callback touches it only
     * once pageReady is true, which happens after a page has loaded into this view.
     */
    private lateinit var webView: WebView
    private lateinit var sharedPreferences: SharedPreferences
    private lateinit var mbaseValues: AppConfig
    private lateinit var adsRemovalManager: PremiumChecker
    private lateinit var regularRevenueCatManager: RegularRevenueCatManager
    private lateinit var requestPermissionLauncher: ActivityResultLauncher<String>
    /**
     * Set true in onPageFinished for the paywall pages and false when the page asks to close. It
     * gates price pushes from the offerings callback.
     */
    private var pageReady = false
    /**
     * Main-thread handler that moves bridge calls onto the UI thread and schedules the delayed
     * second price push.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * The URL chosen at startup. The error dialog's retry reloads this URL rather than whichever
     * request failed.
     */
    private var currentUrl = ""

    /** JS → native bridge. Exposed as `appInterface` in the page. */
    inner class PaywallJsBridge {
        /**
         * The WebView calls JavascriptInterface methods on a background thread, and WebView
         * methods must run on the UI thread, so the refresh is posted to the main handler.
         */
        @JavascriptInterface
        fun onPageReady() {
            handler.post { refreshIapValues(webView) }
        }
    }

    /**
     * Every navigation request passes through here and is handled natively instead of being loaded
     * by the WebView.
     */
    private inner class PaywallWebViewClient : android.webkit.WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            // A null request turns into the string "null", which matches no branch.
            val originalUrl = request?.url.toString()
            // Matching runs on the decoded text, so escapes such as %2F count as slashes. If
            // decoding throws, for example on a stray % sign, the raw URL is used.
            val url = try {
                java.net.URLDecoder.decode(originalUrl, java.nio.charset.StandardCharsets.UTF_8.name())
            } catch (e: Exception) {
                originalUrl
            }
            Log.d("PaywallRegular", "url: $url")
            // The first matching branch wins, so order matters. The close-style premiumpop URLs
            // are tested before the exact and prefix premium ones, and "subscription-terms" is
            // caught before the generic "/terms". The generic path branches further down run only
            // for URLs that missed every host-specific branch, such as https or other-host URLs.
            when {
                url.contains("http://paywall.example/vibrate") -> vibrateDevice(100)
                url.contains("http://paywall.example/premiumpop") ||
                    url.contains("http://paywall.example/premiumclose") ||
                    url.contains("http://paywall.example/frompremiumBack") ||
                    url.contains("http://paywall.example/premiumpopsettings") -> {
                    // Cleared so that an offerings callback still in flight does not push prices
                    // into a page that is closing.
                    pageReady = false
                    sharedPreferences.edit()
                        .putBoolean("cancelPressedPremium", true)
                        .putBoolean("appOpened", true)
                        .apply()
                    // This goes through the callback registered in onCreate, so when the WebView
                    // has history it pops a page instead of finishing the activity.
                    onBackPressedDispatcher.onBackPressed()
                }
                // These are exact matches only. A premium URL with a trailing path or payload
                // falls through to the next branch.
                url == "http://paywall.example/premium" || url == "http://recipes.example/premium" || url == "https://apps.paywall.example/premium" ->
                    openPaywallActivityNew(view)
                // The url here is already decoded, for example a /premium/ URL whose JSON was
                // percent-encoded, and handlePremiumUrlLegacy decodes it a second time.
                url.contains("http://paywall.example/premium") -> {
                    handlePremiumUrlLegacy(url)
                }
                url.contains("http://paywall.example/onboarding") -> handleOnboardingUrl(url)
                url.contains("http://paywall.example/skip") -> handleSkipUrl(url)
                url.contains("http://paywall.example/refresh") -> refreshIapValues(view)
                url.contains("http://paywall.example/privacy") -> openPrivacy()
                url.contains("http://paywall.example/terms") -> openTerms()
                url.contains("http://paywall.example/sharetheapp") -> shareTheApp()
                url.contains("http://paywall.example/settingsPage") -> startActivity(Intent(this@PaywallRegularActivity, SettingsActivity::class.java))
                url.contains("http://paywall.example/assesmentCompleted") -> {
                    sharedPreferences.edit().putBoolean("assistantOpened", true).apply()
                }
                url.contains("http://paywall.example/AssistantPageLoaded") -> {
                    // Posted so the script runs after this callback returns. quote wraps the
                    // stored text, or an empty string when missing, as an escaped JavaScript
                    // string literal.
                    view?.post {
                        val savedJson = sharedPreferences.getString("AssistantJson", "")
                        view.evaluateJavascript("setAssistantJson(${JSONObject.quote(savedJson ?: "")})", null)
                    }
                }
                url.contains("http://paywall.example/AssistantJson") -> {
                    // The piece after the first "AssistantJson/" marker is stored, even when it is
                    // empty. A URL without the slash after the marker splits into one piece and
                    // stores nothing.
                    val data = url.split("AssistantJson/")
                    if (data.size > 1) {
                        sharedPreferences.edit().putString("AssistantJson", data[1]).apply()
                    }
                }
                url.contains("subscription-terms") -> openExternalUrl(url)
                url.contains("request-notification-permission") -> requestNotificationPermission()
                url.contains("request-rating-permission") -> requestReview()
                url.contains("request-camera-permission") -> requestCameraPermission()
                url.contains("request-microphone-permission") -> requestMicrophonePermission()
                // Custom JS-triggered URLs
                url.contains("/refresh") -> refreshIapValues(webView)
                url.contains("/vibrate") -> vibrateDevice(40)
                // Unlike the host-specific close URLs, this path sets no preference flags and
                // leaves pageReady unchanged.
                url.contains("/premiumpop") -> onBackPressedDispatcher.onBackPressed()
                url.contains("/restore") -> restorePurchases()
                url.contains("/terms") -> openTerms()
                url.contains("/privacy") -> openPrivacy()
                url.contains("/open-a-lucky-premium-page") ||
                    url.contains("/open-paywall-new") -> {
                    // Uses the same routing as openPaywallActivityNew, but without recording
                    // PremiumBuyFrom.
                    val offerPageOpen = sharedPreferences.getBoolean("ShowRevenuecatPaywall", false)
                    val intent = Intent(this@PaywallRegularActivity, PaywallActivityNew::class.java)
                    if (offerPageOpen) intent.putExtra("OpenNewPaywall", true) else intent.putExtra("OfferPageOpen", true)
                    startActivity(intent)
                }
                url.contains("/open-revenuecat-paywall") -> {
                    // Starts a new instance of this same activity on top of the current one.
                    startActivity(Intent(this@PaywallRegularActivity, PaywallRegularActivity::class.java))
                }
                // The original, still-encoded URL is passed so the handler decodes the payload
                // exactly once.
                url.contains("/premium/") -> handlePremiumPayload(originalUrl, view)
                url.contains("/skip") -> handleSkipUrlPayload(originalUrl)
                // Unknown paywall-host URLs end the when here without effect and are still
                // consumed by the return below.
                url.contains("paywall.example") -> { // fallback
                    // no-op
                }
            }
            // Returning true tells the WebView not to load the URL, so unmatched links go nowhere.
            return true
        }

        /**
         * Of the pages buildOnboardingUrl can choose, weight.html (through #slide6) and
         * premiumnovanew.html match here. premiumlorin.html and premium_notification.html do not,
         * so on those pages pageReady stays false and prices arrive only through the bridge's
         * onPageReady.
         */
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            // Push the stored prices once a paywall page has loaded.
            if (url?.contains("#slide6") == true || url?.contains("premium.html") == true || url?.contains("premiumnovanew.html") == true) {
                refreshIapValues(view)
                // Later offering updates refresh the prices only once this is set.
                pageReady = true
            }
        }

        override fun onReceivedError(
            view: WebView?,
            request: WebResourceRequest?,
            error: WebResourceError?
        ) {
            super.onReceivedError(view, request, error)
            // Only timeout, I/O, connection and host-lookup failures show the dialog. Other error
            // codes are ignored.
            when (error?.errorCode) {
                ERROR_TIMEOUT, ERROR_IO, ERROR_CONNECT, ERROR_HOST_LOOKUP -> showErrorDialog()
            }
        }

        override fun onReceivedHttpError(
            view: WebView?,
            request: WebResourceRequest?,
            errorResponse: WebResourceResponse?
        ) {
            super.onReceivedHttpError(view, request, errorResponse)
            // Only a 502 response shows the dialog. Other HTTP error statuses are ignored.
            if (errorResponse?.statusCode == 502) {
                showErrorDialog()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_paywall_regular)
        // Pads the root view by the system bar insets so content drawn edge-to-edge is not hidden
        // behind the bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }
        // Registered here because result launchers must be registered before the activity is
        // started. The result is only logged.
        requestPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            Log.d("PaywallRegular", if (isGranted) "permission granted" else "permission denied")
        }
        Log.d("PaywallRegular", "regular activity")
        // The preference file is named after the package, and every key this screen reads or
        // writes lives in it.
        sharedPreferences = getSharedPreferences(packageName, MODE_PRIVATE)
        mbaseValues = AppConfig(this, null, null)
        adsRemovalManager = PremiumChecker(sharedPreferences)
        regularRevenueCatManager = RegularRevenueCatManager(sharedPreferences)
        // The shared Purchases instance now holds this activity as its listener until onDestroy
        // clears it.
        Purchases.sharedInstance.updatedCustomerInfoListener = this
        // When offline at start, both the status check and the offerings fetch are skipped. They
        // are not retried when the retry dialog later loads the page.
        if (isNetworkAvailable(this)) {
            checkSubscriptionStatus()
            regularRevenueCatManager.fetchOfferings {
                // Offerings may arrive before the page has loaded. In that case onPageFinished
                // pushes the prices itself later.
                if (pageReady) {
                    // runOnUiThread puts the WebView call on the main thread, whichever thread
                    // delivers the callback.
                    runOnUiThread { refreshIapValues(webView) }
                }
            }
        }
        webView = findViewById(R.id.paywallRegularWebview)
        setupWebView()
        // Kept in currentUrl so the error dialog can reload the starting page.
        val url = buildOnboardingUrl()
        currentUrl = url
        if (isNetworkAvailable(this)) {
            webView.loadUrl(url)
        } else {
            // If building the dialog failed it returns null, and the WebView stays blank with
            // nothing shown.
            createNoInternetDialog(this, url, webView)?.show()
        }
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // WebView history is unwound first. The activity finishes only when there is no
                // page to go back to.
                if (webView.canGoBack()) {
                    webView.goBack()
                    return
                }
                if (pageReady) {
                    finish()
                    return
                }
                finish()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the listener so the shared Purchases instance no longer references or calls into
        // this destroyed activity.
        Purchases.sharedInstance.updatedCustomerInfoListener = null
    }

    /**
     * JavaScript is enabled because the page calls back through appInterface, and native code
     * calls the page's setIAPValues and setAssistantJson functions.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            loadWithOverviewMode = true
            useWideViewPort = true
            cacheMode = android.webkit.WebSettings.LOAD_DEFAULT
            allowFileAccess = true
            javaScriptCanOpenWindowsAutomatically = true
            mixedContentMode = android.webkit.WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }
        // Page scripts reach PaywallJsBridge under the name appInterface.
        webView.addJavascriptInterface(PaywallJsBridge(), "appInterface")
        webView.webViewClient = PaywallWebViewClient()
    }

    /**
     * The fromCardView extra is checked first, then the stored language. AppConfig's query
     * parameters are always appended, plus &android&dark in night mode. For example, English in
     * night mode with params a=1 gives weight.html?a=1&android&dark&pageType=premium#slide6.
     */
    private fun buildOnboardingUrl(): String {
        val params = mbaseValues.buildParams(this)
        val darkModeParam = when (resources.configuration.uiMode and android.content.res.Configuration.UI_MODE_NIGHT_MASK) {
            android.content.res.Configuration.UI_MODE_NIGHT_YES -> "&android&dark"
            else -> ""
        }
        // If reading the extra fails it yields null, and the language rules apply instead.
        val fromCardView: String? = try {
            intent.getStringExtra("fromCardView")
        } catch (e: Exception) {
            null
        }
        if (fromCardView != null) {
            // An unrecognized fromCardView value falls through to the language rules.
            when (fromCardView) {
                "fromCardRibson" -> return "file:///android_asset/onboarding/premiumlorin.html?$params$darkModeParam"
                "fromCardNotifyPremium" -> return "file:///android_asset/onboarding/premium_notification.html?$params$darkModeParam"
                "fromCardLifetime" -> return "file:///android_asset/onboarding/premiumnovanew.html?$params$darkModeParam"
            }
        }
        val language = sharedPreferences.getString("languageset", "en") ?: "en"
        return if (language == "en") {
            "file:///android_asset/onboarding/weight.html?$params$darkModeParam&pageType=premium#slide6"
        } else {
            // Non-English users: a stored "6month_trial" value routes to the premiumnovanew layout.
            val sixMonthTrial = sharedPreferences.getString("6month_trial", "") ?: ""
            // Non-English users with no stored trial value get the same page as English users.
            if (sixMonthTrial.isEmpty()) {
                "file:///android_asset/onboarding/weight.html?$params$darkModeParam&pageType=premium#slide6"
            } else {
                "file:///android_asset/onboarding/premiumnovanew.html?$params$darkModeParam"
            }
        }
    }

    /* -------------------- dialogs / small helpers -------------------- */

    private fun isNetworkAvailable(context: Context): Boolean {
        // Any exception counts as connected, so a failed check lets the load go ahead and the
        // WebView error handlers take over.
        return try {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // API 29 and up read the active network's capabilities. Older versions fall back to
            // the deprecated NetworkInfo check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
                capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            } else {
                @Suppress("DEPRECATION")
                val activeNetworkInfo = connectivityManager.activeNetworkInfo
                @Suppress("DEPRECATION")
                activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting
            }
        } catch (e: Exception) {
            true
        }
    }

    /** Builds the offline dialog; retry loads [url] once the network is back, cancel closes the screen. */
    private fun createNoInternetDialog(context: Context, url: String, view: WebView): AlertDialog? {
        // The dialog is built but not shown, and the caller shows it. It cannot be cancelled, so
        // the user must pick retry or cancel.
        return try {
            AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle(context.getString(R.string.no_connection))
                .setMessage(context.getString(R.string.no_internet))
                .setPositiveButton(context.getString(R.string.retry)) { _, _ ->
                    try {
                        if (isNetworkAvailable(context)) {
                            view.loadUrl(url)
                        } else {
                            // While still offline, a fresh dialog is built and shown each time,
                            // repeating until the network returns or the user cancels.
                            createNoInternetDialog(context, url, view)?.show()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                .setNegativeButton(context.getString(R.string.cancel)) { _, _ ->
                    try {
                        finish()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                .create()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Marks the app as opened and starts SplashScreen with CLEAR_TOP and NEW_TASK, so an existing
     * instance in the task comes forward with the activities above it cleared. Then this screen
     * closes.
     */
    private fun openSplashAndFinish() {
        sharedPreferences.edit().putBoolean("appOpened", true).apply()
        startActivity(
            Intent(this, SplashScreen::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
        )
        finish()
    }

    private fun logFirebaseEvent(name: String) {
        try {
            // Every event carries the default locale's language code. Analytics failures are only
            // printed.
            val firebaseAnalytics = FirebaseAnalytics.getInstance(this)
            val bundle = Bundle().apply { putString("language", Locale.getDefault().language) }
            firebaseAnalytics.logEvent(name, bundle)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun shareTheApp() {
        try {
            val shareIntent = Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(Intent.EXTRA_SUBJECT, "Enjoy this awesome app")
                // The shared text is this app's store listing link, built from packageName.
                putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=$packageName")
            }
            startActivity(Intent.createChooser(shareIntent, "Enjoy this awesome app"))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun openPrivacy() {
        // Privacy and terms open the same activity and are told apart only by the extra's key and
        // value.
        val intent = Intent(this, PrivacyAndTerms::class.java).putExtra("privacy", "privacy")
        startActivity(intent)
    }

    private fun openTerms() {
        val intent = Intent(this, PrivacyAndTerms::class.java).putExtra("termsofuse", "termsofuse")
        startActivity(intent)
    }

    private fun openExternalUrl(url: String) {
        try {
            // A failure, such as no app able to handle the link, is only printed.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun requestReview() {
        try {
            val manager = ReviewManagerFactory.create(this)
            val request = manager.requestReviewFlow()
            // The review flow launches only if fetching the review info succeeded. A failure is
            // silent.
            request.addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    val reviewInfo = task.result
                    manager.launchReviewFlow(this@PaywallRegularActivity, reviewInfo)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun vibrateDevice(milliseconds: Long) {
        try {
            val vibrator = getSystemService(VIBRATOR_SERVICE) as? Vibrator
            vibrator?.let {
                // API 26 and up use a one-shot VibrationEffect at default amplitude. Older
                // versions use the deprecated duration call. Callers pass 100 or 40 ms.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    it.vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE))
                } else {
                    @Suppress("DEPRECATION")
                    it.vibrate(milliseconds)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun requestCameraPermission() {
        try {
            // Asks only when the permission is not yet granted. The launcher callback just logs
            // the answer.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED
            ) {
                requestPermissionLauncher.launch(Manifest.permission.CAMERA)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun requestMicrophonePermission() {
        try {
            // Follows the same rule as the camera request, for RECORD_AUDIO.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED
            ) {
                requestPermissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun requestNotificationPermission() {
        try {
            // POST_NOTIFICATIONS is a runtime permission only from API 33, so older versions ask
            // nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED
                ) {
                    // The flag is written before launching, so the prompt appears at most once for
                    // the life of the stored preferences, even if the user dismissed it.
                    val isFirstTime = !sharedPreferences.getBoolean("NotifyPermissionAsked", false)
                    if (isFirstTime) {
                        sharedPreferences.edit().putBoolean("NotifyPermissionAsked", true).apply()
                        requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showErrorDialog() {
        try {
            val dialog = AlertDialog.Builder(this).apply {
                setTitle(getString(R.string.something_went_wrong))
                setMessage(getString(R.string.try_again_later))
                // The listener is null here. The real handler is attached in the show listener so
                // the button can re-check the network before reloading.
                setPositiveButton(getString(R.string.retry), null)
            }

            val alertDialog = dialog.create()
            // getButton returns the button only after the dialog is shown, which is why the click
            // handler is set in OnShowListener.
            alertDialog.setOnShowListener {
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                    .setOnClickListener {
                        alertDialog.dismiss()
                        if (isNetworkAvailable(this)) {
                            // Reloads the starting page, not necessarily the request that failed.
                            webView.loadUrl(currentUrl)
                        } else {
                            // While still offline, another error dialog replaces this one.
                            showErrorDialog()
                        }
                    }
            }
            alertDialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /* -------------------- purchase / restore / url handlers -------------------- */

    /** Saves the skip payload as the plan plus the user's selections, then opens the splash screen. */
    private fun handleSkipUrlPayload(url: String) {
        try {
            // Everything after the first "skip/" is taken. For a payload of
            // %7B%22gender%22%3A%22m%22%7D, the decoded {"gender":"m"} is stored as prefsPlan and
            // its gender is saved under "g".
            val encodedPayload = url.substringAfter("skip/")
            if (encodedPayload.isNotEmpty()) {
                val decodedPayload = java.net.URLDecoder.decode(
                    encodedPayload,
                    java.nio.charset.StandardCharsets.UTF_8.name()
                )
                // Saved before parsing, so text that is not JSON is still kept as the plan.
                sharedPreferences.edit().putString("prefsPlan", decodedPayload).apply()
                try {
                    val planData = JSONObject(decodedPayload)
                    saveGenderFoodPlan(planData)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // Runs whether or not a payload was present.
            openSplashAndFinish()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** Reads the JSON from the fifth path segment of the skip URL, saves it, then opens the splash screen. */
    private fun handleSkipUrl(url: String) {
        try {
            val parts = url.split("/")
            if (parts.size > 4 && parts[4].isNotBlank()) {
                val payload = parts[4]
                try {
                    val planData = JSONObject(payload)
                    if (planData.has("gender")) {
                        sharedPreferences.edit().putString("g", planData.getString("gender")).apply()
                    }
                    if (planData.has("food")) {
                        sharedPreferences.edit().putString("f", planData.getString("food")).apply()
                    }
                    // Only parsed JSON is kept as the plan. A parse failure stores nothing, but
                    // the splash screen still opens below.
                    sharedPreferences.edit().putString("prefsPlan", payload).apply()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // The method returns without opening the splash screen only when the split step itself
            // throws.
            return
        }
        try {
            openSplashAndFinish()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** Pushes the stored price strings into the page. */
    private fun refreshIapValues(
        view: WebView?,
    ) {
        try {
            val lifeTimeAmount = sharedPreferences.getString("lifetime", "") ?: ""
            // The lifetime price is skipped when it is empty or exactly "0".
            if (lifeTimeAmount.isNotEmpty() && lifeTimeAmount != "0") {
                view?.evaluateJavascript("setIAPValues('lifetime','$lifeTimeAmount')", null)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            val monthlyAmount = sharedPreferences.getString("monthly", "") ?: ""
            if (monthlyAmount.isNotEmpty()) {
                refreshMonthlyValues(view, monthlyAmount)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Each call queues its own second pass one second later, which also sends the six-month
        // and period values. Several triggers mean several delayed passes.
        handler.postDelayed({
            updateLegacyPremiumValues()
        }, 1000)
    }

    /**
     * Unlike the first pass, this uses the webView field, sends a lifetime value of "0" too, and
     * always sends 6month_trial, including an empty string.
     */
    private fun updateLegacyPremiumValues() {
        try {
            Log.d("PaywallInjectCheck", "updateLegacyPremiumValues")
            val lifeTimeAmount = sharedPreferences.getString("lifetime", "") ?: ""
            if (lifeTimeAmount.isNotEmpty()) {
                webView.evaluateJavascript("setIAPValues('lifetime','$lifeTimeAmount')", null)
            }
            val monthlyAmount = sharedPreferences.getString("monthly", "") ?: ""
            if (monthlyAmount.isNotEmpty()) {
                refreshMonthlyValues(webView, monthlyAmount)
            }
            val sixMonthAmount = sharedPreferences.getString("6month", "") ?: ""
            if (sixMonthAmount.isNotEmpty()) {
                refreshSixMonthValues(webView, sixMonthAmount)
            }
            val monthlyPeriod = sharedPreferences.getString("monthly_period", "") ?: ""
            if (monthlyPeriod.isNotEmpty()) {
                webView.evaluateJavascript("setIAPValues('monthly_period','$monthlyPeriod')", null)
            }
            val sixMonthPeriod = sharedPreferences.getString("6month_period", "") ?: ""
            if (sixMonthPeriod.isNotEmpty()) {
                webView.evaluateJavascript("setIAPValues('6month_period','$sixMonthPeriod')", null)
            }
            val sixMonthTrial = sharedPreferences.getString("6month_trial", "") ?: ""
            // The trial value is sent even when empty, so the page always receives a 6month_trial
            // value.
            webView.evaluateJavascript("setIAPValues('6month_trial','$sixMonthTrial')", null)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun refreshMonthlyValues(
        view: WebView?,
        monthlyAmount: String
    ) {
        try {
            // A stored value may hold a price and a second field joined by "b;b". For example,
            // "$4.99b;b3" becomes setIAPValues('monthly','$4.99',3), with the second field
            // inserted unquoted as a script expression. Without the separator, the third argument
            // is an empty string.
            val splitMonthlyAmount = monthlyAmount.split("b;b")
            if (splitMonthlyAmount.size > 1) {
                view?.evaluateJavascript("setIAPValues('monthly','" + splitMonthlyAmount[0] + "'," + splitMonthlyAmount[1] + ")", null)
            }else{
                view?.evaluateJavascript("setIAPValues('monthly','" + monthlyAmount + "','')", null)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun refreshSixMonthValues(
        view: WebView?,
        sixMonthAmount: String
    ) {
        try {
            // Uses the same format and handling as refreshMonthlyValues, under the '6month' key.
            val splitSixMonthAmount = sixMonthAmount.split("b;b")
            if (splitSixMonthAmount.size > 1) {
                view?.evaluateJavascript("setIAPValues('6month','" + splitSixMonthAmount[0] + "'," + splitSixMonthAmount[1] + ")", null)
            } else {
                view?.evaluateJavascript("setIAPValues('6month','" + sixMonthAmount + "','')", null)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun openPaywallActivityNew(view: WebView?) {
        // Records where the purchase started before routing to the next screen.
        sharedPreferences.edit()
            .putString("PremiumBuyFrom", "PaywallRegularLegacy")
            .apply()
        try {
            // ShowRevenuecatPaywall decides which page PaywallActivityNew opens.
            val offerPageOpen = sharedPreferences.getBoolean("ShowRevenuecatPaywall", false)
            val intent = Intent(this, PaywallActivityNew::class.java)
            // True sends OpenNewPaywall, while false, also the default when unset, sends
            // OfferPageOpen. Exactly one of the two extras is set.
            if (offerPageOpen) {
                intent.putExtra("OpenNewPaywall", true)
            } else {
                intent.putExtra("OfferPageOpen", true)
            }
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** Reads the `iap` field of the URL-encoded JSON and starts the matching purchase. */
    private fun handlePremiumUrlLegacy(url: String) {
        try {
            // The caller has already decoded the URL once, so this is a second decode. An invalid
            // escape throws into the catch below, which also skips the analytics event.
            val encodedPayload = url.substringAfter("paywall.example/premium/")
            if (encodedPayload.isNotEmpty()) {
                val decodedPayload = java.net.URLDecoder.decode(
                    encodedPayload,
                    java.nio.charset.StandardCharsets.UTF_8.name()
                )
                val planData = JSONObject(decodedPayload)
                // A missing iap gives an empty string, which matches no plan. Nothing is bought,
                // but the event is still logged.
                val iapNew = planData.optString("iap", "")
                val onPurchaseFailure: (Throwable) -> Unit = { e ->
                    Log.e("PaywallRegular", "Purchase failed: ${e.message}")
                    runOnUiThread {
                        Toast.makeText(this, e.message ?: "Purchase failed", Toast.LENGTH_SHORT).show()
                    }
                }
                // The purchase starts only after the restore prompt is answered or skipped, so the
                // event below is logged before any purchase completes.
                runAfterRestoreCheck {
                    // Six-month is tested first, then lifetime, then monthly. For example, iap "6
                    // Month" buys six months and "Lifetime Deal" buys lifetime.
                    if (iapNew.contains("6month", ignoreCase = true) || iapNew.contains("6 month", ignoreCase = true)) {
                        // On success, grantPurchase still has to find active access before any
                        // flag is set.
                        regularRevenueCatManager.purchaseSixMonth(this) { result ->
                            result.onSuccess { grantPurchase("6month_premium", it) }
                                .onFailure { onPurchaseFailure(it) }
                        }
                    } else if (iapNew.contains("lifetime", ignoreCase = true)) {
                        regularRevenueCatManager.purchaseLifetime(this) { result ->
                            result.onSuccess { grantPurchase("lifetime_premium", it) }
                                .onFailure { onPurchaseFailure(it) }
                        }
                    } else if (iapNew.contains("monthly", ignoreCase = true)) {
                        regularRevenueCatManager.purchaseMonthly(this) { result ->
                            result.onSuccess { grantPurchase("monthly_premium", it) }
                                .onFailure { onPurchaseFailure(it) }
                        }
                    }
                }
            }
            logFirebaseEvent("onboardingPremiumClicked")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun handleOnboardingUrl(url: String) {
        try {
            // Follows the same flow as handlePremiumUrlLegacy, taking the payload after the
            // onboarding path instead of the premium one.
            val encodedPayload = url.substringAfter("paywall.example/onboarding/")
            if (encodedPayload.isNotEmpty()) {
                val decodedPayload = java.net.URLDecoder.decode(
                    encodedPayload,
                    java.nio.charset.StandardCharsets.UTF_8.name()
                )
                val planData = JSONObject(decodedPayload)
                val iapNew = planData.optString("iap", "")
                val onPurchaseFailure: (Throwable) -> Unit = { e ->
                    Log.e("PaywallRegular", "Purchase failed: ${e.message}")
                    runOnUiThread {
                        Toast.makeText(this, e.message ?: "Purchase failed", Toast.LENGTH_SHORT).show()
                    }
                }
                runAfterRestoreCheck {
                    if (iapNew.contains("6month", ignoreCase = true) || iapNew.contains("6 month", ignoreCase = true)) {
                        regularRevenueCatManager.purchaseSixMonth(this) { result ->
                            result.onSuccess { grantPurchase("6month_premium", it) }
                                .onFailure { onPurchaseFailure(it) }
                        }
                    } else if (iapNew.contains("lifetime", ignoreCase = true)) {
                        regularRevenueCatManager.purchaseLifetime(this) { result ->
                            result.onSuccess { grantPurchase("lifetime_premium", it) }
                                .onFailure { onPurchaseFailure(it) }
                        }
                    } else if (iapNew.contains("monthly", ignoreCase = true)) {
                        regularRevenueCatManager.purchaseMonthly(this) { result ->
                            result.onSuccess { grantPurchase("monthly_premium", it) }
                                .onFailure { onPurchaseFailure(it) }
                        }
                    }
                }
            }
            logFirebaseEvent("onboardingPremiumClicked")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** Offers a restore first when earlier purchases exist; otherwise runs [action] directly. */
    private fun runAfterRestoreCheck(action: () -> Unit) {
        // The dialog is built inside runOnUiThread because the restorable-purchases callback may
        // arrive off the main thread.
        PurchaseManager2.checkRestorablePurchases { hasPurchases ->
            runOnUiThread {
                if (hasPurchases) {
                    // Yes restores and never runs action, and No runs action. The dialog cannot be
                    // dismissed any other way.
                    AlertDialog.Builder(this)
                        .setTitle(getString(R.string.restore))
                        .setMessage(getString(R.string.restore_subscription_message))
                        .setPositiveButton(getString(R.string.yes)) { _, _ -> restorePurchases() }
                        .setNegativeButton(getString(R.string.no)) { dialog, _ ->
                            dialog.dismiss()
                            action()
                        }
                        .setCancelable(false)
                        .show()
                } else {
                    action()
                }
            }
        }
    }

    /**
     * Called on the `/premium/` URL: saves the plan, then either opens the splash screen
     * (already premium or no product chosen) or buys the product the user selected.
     */
    private fun handlePremiumPayload(url: String, view: WebView?) {
        try {
            // Takes the text after the first "premium/" in the still-encoded URL. An empty payload
            // returns without saving or navigating.
            val encodedPayload = url.substringAfter("premium/")
            if (encodedPayload.isEmpty()) {
                return
            }
            val decodedPayload = java.net.URLDecoder.decode(
                encodedPayload,
                java.nio.charset.StandardCharsets.UTF_8.name()
            )
            val planData = JSONObject(decodedPayload)
            // Selections and the raw plan are stored before any premium or purchase decision, so
            // they survive a failed or cancelled purchase.
            saveGenderFoodPlan(planData)
            sharedPreferences.edit().putString("prefsPlan", decodedPayload).apply()
            // Any one of these four flags counts as premium and sends the user straight to the
            // splash screen.
            val isPremium = sharedPreferences.getBoolean("purchased", false) ||
                sharedPreferences.getBoolean("monthlySubscribed", false) ||
                sharedPreferences.getBoolean("sixMonthSubscribed", false) ||
                sharedPreferences.getBoolean("ConsumablePremiumFullApp", false)
            val productId = planData.optString("premiumSkuIdSelectedByUser", "")
            if (isPremium) {
                openSplashAndFinish()
                return
            }
            // Ids are compared up to the first ':', so "base:p1m" matches a PremiumChecker id of
            // "base:other". This path skips the restore prompt.
            if (productId.isNotEmpty() &&
                productId.substringBefore(':') == adsRemovalManager.productId().substringBefore(':')
            ) {
                // On failure the message, or a default text when it is null, is shown, and the
                // user stays on the paywall.
                adsRemovalManager.purchase(this) { success, message ->
                    if (success) {
                        runOnUiThread { openSplashAndFinish() }
                    } else {
                        runOnUiThread {
                            Toast.makeText(this, message ?: "Purchase failed", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
                return
            }
            if (productId.isNotEmpty()) {
                runAfterRestoreCheck {
                    // productId is also passed to grantPurchase, so markPurchased chooses the flag
                    // from this id.
                    regularRevenueCatManager.purchaseProduct(this, productId) { result ->
                        result.onSuccess { grantPurchase(productId, it) }
                            .onFailure { e ->
                                Log.e("PaywallRegular", "Purchase failed: ${e.message}")
                                runOnUiThread {
                                    Toast.makeText(this, e.message ?: "Purchase failed", Toast.LENGTH_SHORT).show()
                                }
                            }
                    }
                }
                return
            }
            // When no product was chosen, the plan is already saved and the user moves on without
            // buying.
            openSplashAndFinish()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** Saves gender, food, and plan calories from the user's selections */
    private fun saveGenderFoodPlan(planData: JSONObject) {
        try {
            // Each key is written only if present. An empty planCalorie is stored as "1600", and a
            // missing one leaves the old value in place.
            if (planData.has("gender")) {
                sharedPreferences.edit().putString("g", planData.getString("gender")).apply()
            }
            if (planData.has("food")) {
                sharedPreferences.edit().putString("f", planData.getString("food")).apply()
            }
            if (planData.has("planCalorie")) {
                val planCalories = planData.getString("planCalorie")
                sharedPreferences.edit().putString("planCalorie", planCalories.ifEmpty { "1600" }).apply()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** Persists the premium flag that matches the purchased product id. */
    private fun markPurchased(productId: String) {
        sharedPreferences.edit().apply {
            // Only the first matching rule applies: "lifetime_x" sets purchased and
            // "monthly_premium_v2" sets monthlySubscribed. An id that matches none commits an
            // empty edit.
            when {
                productId.contains("rstream_premium__iap") || productId.contains("lifetime") -> putBoolean("purchased", true)
                productId.contains("monthly_premium") -> putBoolean("monthlySubscribed", true)
                productId.contains("6month_premium") -> putBoolean("sixMonthSubscribed", true)
            }
        }.apply()
    }

    private fun grantPurchase(sku: String, customerInfo: CustomerInfo) {
        val active = customerInfo.entitlements.active
        // Access means a "pro" entitlement or any active subscription. Without access the result
        // is dropped, no flag is set, and the user stays on the paywall.
        val hasAccess = active.containsKey("pro") || customerInfo.activeSubscriptions.isNotEmpty()
        if (!hasAccess) return
        markPurchased(sku)
        // runOnUiThread makes the navigation run on the main thread, since the purchase callback
        // thread is not fixed here.
        runOnUiThread { openSplashAndFinish() }
    }

    /** Clears the local premium flags when RevenueCat reports no active access. */
    private fun checkSubscriptionStatus() {
        PurchaseManager2.getCustomerInfo { result ->
            result.onSuccess { customerInfo ->
                if (!customerInfo.entitlements.active.containsKey("pro") && customerInfo.activeSubscriptions.isEmpty()) {
                    sharedPreferences.edit()
                        .putBoolean("purchased", false)
                        .putBoolean("monthlySubscribed", false)
                        .putBoolean("sixMonthSubscribed", false)
                        .apply()
                }
            }.onFailure { e ->
                Log.e("PaywallRegular", "Could not verify subscription status: ${e.message}")
            }
        }
    }

    private fun restorePurchases() {
        PurchaseManager2.restorePurchases { result ->
            val customerInfo = result.getOrNull()
            if (customerInfo != null) {
                val active = customerInfo.entitlements.active
                val hasAccess = active.containsKey("pro") ||
                    customerInfo.activeSubscriptions.isNotEmpty()
                if (!hasAccess) {
                    runOnUiThread {
                        Toast.makeText(
                            this,
                            "You don't have any purchases to restore.",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } else {
                    // Mark purchased, persist the remove-ads entitlement, then route back to the splash screen.
                    val activeSku = customerInfo.activeSubscriptions.firstOrNull()
                    // Only the first active subscription id sets a flag. Access through an
                    // entitlement with no active subscription, such as a lifetime one, sets none
                    // here.
                    if (activeSku != null) markPurchased(activeSku)
                    for ((key, entitlement) in active) {
                        // Only the remove_ads entitlement with a matching product id turns ads
                        // off. Other entitlements are ignored.
                        if (key == "remove_ads" &&
                            entitlement.productIdentifier.contains("new_adsremove_iap")
                        ) {
                            sharedPreferences.edit()
                                .putBoolean("removeAdsPurchased", true)
                                .putBoolean("showAds", false)
                                .apply()
                        }
                    }
                    runOnUiThread { openSplashAndFinish() }
                }
            }
            // Checked separately from the success branch. For a Result, exactly one of the two
            // applies.
            result.exceptionOrNull()?.let { e ->
                android.util.Log.e("PaywallRegular", "Restore failed: ${e.message}")
                runOnUiThread {
                    Toast.makeText(this, "Restore failed. Please try again.", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /** RevenueCat push: revokes the local premium flags once no access is active. */
    override fun onReceived(customerInfo: CustomerInfo) {
        // Like checkSubscriptionStatus, this only revokes. An update showing access sets no flag,
        // and ConsumablePremiumFullApp is untouched.
        val activeSubs = customerInfo.entitlements.active
        val isProActive = activeSubs.containsKey("pro") || customerInfo.activeSubscriptions.isNotEmpty()

        if (!isProActive) {
            // Subscription was canceled or expired — revoke local premium flags
            sharedPreferences.edit()
                .putBoolean("purchased", false)
                .putBoolean("monthlySubscribed", false)
                .putBoolean("sixMonthSubscribed", false)
                .apply()
            android.util.Log.d("PaywallRegular", "Subscription expired — premium flags cleared")
        }
    }

}
