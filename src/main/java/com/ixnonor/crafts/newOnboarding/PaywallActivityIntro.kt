/*
 * Shows a local HTML paywall in a WebView, where the page drives the activity by navigating to
 * special bridge URLs that it intercepts, and the activity pushes stored prices back into the page
 * through setIAPValues calls. On the first launch it only schedules a daily notification alarm and
 * closes. On later launches it builds the page URL and loads it, or offers a retry dialog when
 * there is no network. Purchases, restores and the premium check all go through PurchaseManager2,
 * and their results are saved as boolean flags in SharedPreferences. A successful purchase or
 * restore, and a skip, all end in finishToSplash, which cancels the alarm and hands control to
 * SplashScreen.
 */
package com.ixnonor.crafts.newOnboarding

import android.Manifest
import android.app.AlarmManager
import android.app.PendingIntent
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
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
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
import com.revenuecat.purchases.CustomerInfo
import com.ixnonor.crafts.activity.SplashScreen
import com.ixnonor.crafts.onboarding_activity.PrivacyAndTerms
import com.ixnonor.crafts.onboarding_activity.oneTime.sendNotification

import analytics.AppConfig
import app.billing.PurchaseManager2

import jump.rope.training.R

import androidx.work.WorkManager

import java.util.Calendar

class PaywallActivityIntro : AppCompatActivity() {

    private lateinit var webView: WebView
    private lateinit var sharedPreferences: SharedPreferences
    private lateinit var mbaseValues: AppConfig
    private lateinit var requestPermissionLauncher: ActivityResultLauncher<String>
    /**
     * Set to true once a page matching the paywall or introductory URL finishes loading.
     */
    private var introLoaded = false
    /**
     * Bound to the main looper so work posted from the JavaScript bridge thread, and the delayed
     * price re-injection, runs on the UI thread that WebView calls require.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Kept so the connection-error retry reloads the original paywall and not whatever page
     * failed.
     */
    private var initialUrl: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_paywall_intro)

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        // Must be registered during onCreate, before the activity is started; the result is only
        // logged, and nothing else reacts to a grant or a denial.
        requestPermissionLauncher = registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { isGranted ->
            Log.d("PaywallIntro", if (isGranted) "permission granted" else "permission denied")
        }

        // Preferences file named after the package; every flag and price key below is read from or
        // written to it.
        sharedPreferences = getSharedPreferences(packageName, MODE_PRIVATE)
        mbaseValues = AppConfig(this, null, null)

        logPaywallEvents()

        // Alarm scheduling
        if (!sharedPreferences.getBoolean("alarmset", false)) {
            sharedPreferences.edit().putBoolean("alarmset", true).apply()
            scheduleDailyNotification()
            finish()
            return
        }

        // WebView setup
        webView = findViewById(R.id.paywallIntroWebview)
        setupWebView()

        // Build URL and load
        val url = buildPaywallUrl()
        initialUrl = url

        if (isNetworkAvailable(this)) {
            webView.loadUrl(url)
        } else {
            createNoConnectionDialog(this, url, webView)?.show()
        }

        // Back steps through the WebView history first and closes the activity only when there is
        // none. The bridge close commands reuse this same path.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (webView.canGoBack()) {
                    webView.goBack()
                } else {
                    finish()
                }
            }
        })
    }

    private fun setupWebView() {
        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            loadWithOverviewMode = true
            useWideViewPort = true
            cacheMode = WebSettings.LOAD_DEFAULT
            // File access lets the page load its scripts and styles from android_asset, where
            // buildPaywallUrl points.
            allowFileAccess = true
            javaScriptCanOpenWindowsAutomatically = true
            mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }

        // Page scripts reach JsBridge through the name appInterface; the page must call
        // appInterface.onPageReady() to trigger the extra price injection.
        webView.addJavascriptInterface(JsBridge(), "appInterface")

        webView.webViewClient = object : WebViewClient() {

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // The URL from buildPaywallUrl contains both markers, so the first load always
                // triggers injection here.
                if (url?.contains("newPremium.html") == true || url?.contains("introductory") == true) {
                    injectPrices(view)
                    introLoaded = true
                }
            }

            // This overload fires for subresources as well as the main frame; only host lookup,
            // connect, timeout and I/O failures open the retry dialog, and other error codes are
            // ignored.
            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)
                error?.let {
                    if (it.errorCode == WebViewClient.ERROR_HOST_LOOKUP ||
                        it.errorCode == WebViewClient.ERROR_CONNECT ||
                        it.errorCode == WebViewClient.ERROR_TIMEOUT ||
                        it.errorCode == WebViewClient.ERROR_IO) {
                        showConnectionError()
                    }
                }
            }

            override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
                super.onReceivedHttpError(view, request, errorResponse)
                // Only HTTP 502 is treated as a connection failure; other status codes leave the
                // page as it is.
                if (errorResponse?.statusCode == 502) {
                    showConnectionError()
                }
            }

            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                // A null request turns into the string "null", which matches no branch and falls
                // to return false.
                var url = request?.url.toString()

                try {
                    // Commands may arrive percent-encoded; if decoding throws, the raw string is
                    // matched instead.
                    url = java.net.URLDecoder.decode(
                        url,
                        java.nio.charset.StandardCharsets.UTF_8.name()
                    )
                } catch (e: Exception) {
                }

                Log.d("PaywallIntro", "url: $url")

                // The first matching branch wins, so the order matters: the broad substring checks
                // like "/skip", "/privacy" and "/terms" also catch URLs outside the bridge host,
                // and the host-only branch near the end swallows unknown bridge commands.
                // Returning true cancels the navigation; returning false lets the WebView load the
                // URL.
                when {
                    url.contains("http://paywall.example/refresh") -> {
                        injectPrices(view)
                    }
                    url.contains("http://paywall.example/vibrate") -> {
                        vibrate(100)
                    }
                    url.contains("http://paywall.example/premiumclose") ||
                    url.contains("http://paywall.example/frompremiumBack") ||
                    url.contains("http://paywall.example/premiumpop") -> {
                        // Records that the user dismissed the paywall, then goes through the back
                        // callback, so a page with history steps back instead of closing.
                        sharedPreferences.edit().putBoolean("cancelPressedPremium", true).apply()
                        this@PaywallActivityIntro.onBackPressedDispatcher.onBackPressed()
                    }
                    url.contains("http://paywall.example/introductory") -> {
                        startIntroPurchase(url)
                    }
                    url.contains("http://paywall.example/skip") || url.contains("/skip") -> {
                        finishToSplash()
                    }
                    url.contains("http://paywall.example/privacy") || url.contains("/privacy") -> {
                        openPrivacy()
                    }
                    url.contains("http://paywall.example/terms") || url.contains("/terms") -> {
                        openTerms()
                    }
                    url.contains("/restore") -> {
                        restorePurchases()
                    }
                    url.contains("request-notification-permission") -> {
                        requestNotificationPermissionIfNeeded()
                    }
                    url.contains("request-rating-permission") -> {
                        requestInAppReview()
                    }
                    url.contains("http://paywall.example/assesmentCompleted") -> {
                        // Only records the flag; the navigation is still cancelled and the page
                        // stays where it is.
                        sharedPreferences.edit().putBoolean("assistantOpened", true).apply()
                    }
                    url.contains("subscription-terms") -> {
                        openUrl(url)
                    }
                    // Any other URL on the bridge host is consumed here without action, so it
                    // never loads as a real page.
                    url.contains("paywall.example") -> {
                    }
                    else -> return false
                }
                return true
            }
        }
    }

    inner class JsBridge {
        @JavascriptInterface
        fun onPageReady() {
            handler.post {
                injectPrices(webView)
            }
        }
    }

    /**
     * Each value is pushed in its own try block, so a failure with one key does not stop the
     * others. The whole set is sent again after 1000 ms to the activity's webView, in case the
     * page's setIAPValues was not ready the first time. The period is sent even when it is empty,
     * as an empty string.
     */
    private fun injectPrices(view: WebView?) {
        try {
            val sixMonth = sharedPreferences.getString("6monthprice", "") ?: ""
            Log.d("appopenedCheck", "sixmonth $sixMonth")
            if (sixMonth.isNotEmpty()) {
                injectPrice(view, "6month", sixMonth)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            val sixMonthIntro = sharedPreferences.getString("6monthIntroprice", "") ?: ""
            Log.d("appopenedCheck", "sixMonthIntro $sixMonthIntro")
            if (sixMonthIntro.isNotEmpty()) {
                injectPrice(view, "6month_intro", sixMonthIntro)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            val period = sharedPreferences.getString("sixmonth_period", "") ?: ""
            Log.d("appopenedCheck", "period $period")
            view?.evaluateJavascript("setIAPValues('6month_intro_period','$period',\"\")", null)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        handler.postDelayed({
            try {
                val sixMonth = sharedPreferences.getString("6monthprice", "") ?: ""
                if (sixMonth.isNotEmpty()) {
                    injectPrice(webView, "6month", sixMonth)
                }
                val sixMonthIntro = sharedPreferences.getString("6monthIntroprice", "") ?: ""
                if (sixMonthIntro.isNotEmpty()) {
                    injectPrice(webView, "6month_intro", sixMonthIntro)
                }
                val period = sharedPreferences.getString("sixmonth_period", "") ?: ""
                webView.evaluateJavascript("setIAPValues('6month_intro_period','$period',\"\")", null)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }, 1000)
    }

    /**
     * Stored prices may pack two values separated by a colon. For example "29.99:4.99" becomes
     * setIAPValues('6month','29.99','4.99'), while "29.99" becomes setIAPValues('6month','29.99').
     * With more than one colon, only the first two parts are sent.
     */
    private fun injectPrice(view: WebView?, type: String, price: String) {
        try {
            val parts = price.split(":")
            if (parts.size > 1) {
                val left = parts[0]
                val right = parts[1]
                view?.evaluateJavascript("setIAPValues('$type','$left','$right')", null)
            } else {
                view?.evaluateJavascript("setIAPValues('$type','$price')", null)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Q and above checks the active network's INTERNET capability, and older versions use the
     * deprecated activeNetworkInfo. If the check itself throws, it returns true, so loading is
     * attempted and the WebView error callbacks handle any failure.
     */
    private fun isNetworkAvailable(context: Context): Boolean {
        return try {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val nw = cm.activeNetwork
                val caps = cm.getNetworkCapabilities(nw)
                caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            } else {
                val net = cm.activeNetworkInfo
                net != null && net.isConnectedOrConnecting
            }
        } catch (e: Exception) {
            true
        }
    }

    /**
     * The dialog cannot be dismissed, so the user must pick retry or cancel. Retry re-checks the
     * network and builds a new dialog each time it is still offline; cancel closes the activity.
     * It returns null only if building fails, and the caller's safe call then shows nothing.
     */
    private fun createNoConnectionDialog(context: Context, url: String, view: WebView): AlertDialog? {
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
                            createNoConnectionDialog(context, url, view)?.show()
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

    private fun showConnectionError() {
        try {
            val alert = AlertDialog.Builder(this)
                .setTitle(getString(R.string.something_went_wrong))
                .setMessage(getString(R.string.try_again_later))
                .setPositiveButton(getString(R.string.retry), null)
                .create()
            alert.setOnShowListener {
                val btn = alert.getButton(AlertDialog.BUTTON_POSITIVE)
                btn.setOnClickListener {
                    alert.dismiss()
                    if (isNetworkAvailable(this)) {
                        webView.loadUrl(initialUrl)
                    } else {
                        showConnectionError()
                    }
                }
            }
            alert.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun requestInAppReview() {
        try {
            // The review dialog is launched only when requesting the flow succeeds; the result of
            // the launch is ignored, so nothing here shows whether the user actually rated.
            val client = ReviewManagerFactory.create(this)
            client.requestReviewFlow().addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    client.launchReviewFlow(this, task.result)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun vibrate(milliseconds: Long) {
        try {
            val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
            vibrator?.let {
                // Android O and above take a one-shot effect at the default amplitude; older
                // versions fall back to the deprecated duration call.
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

    private fun scheduleDailyNotification() {
        try {
            // Scheduling happens only when notification permission is granted (sendNotification
            // posts only then). Without it, this returns before any alarm is set.
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.POST_NOTIFICATIONS
                ) != PackageManager.PERMISSION_GRANTED
            ) return

            // The first trigger is the current time, so the alarm fires almost at once and then
            // about once a day; setRepeating is inexact on modern Android.
            val calendar = Calendar.getInstance()
            val intent = Intent(this, sendNotification::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)

            // Request code 106 together with the sendNotification component identifies this alarm;
            // cancelNotificationAlarm has to rebuild the same pair to match it.
            // FLAG_UPDATE_CURRENT reuses any existing PendingIntent rather than making a second
            // one.
            val pendingIntent = PendingIntent.getBroadcast(
                this,
                106,
                intent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
            val alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
            alarmManager.setRepeating(
                AlarmManager.RTC_WAKEUP,
                calendar.timeInMillis,
                AlarmManager.INTERVAL_DAY,
                pendingIntent
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun cancelNotificationAlarm() {
        try {
            // The intent here has no flags, but PendingIntent matching compares the component and
            // other intent fields, not the flags, so this still matches the scheduled alarm.
            val intent = Intent(this, sendNotification::class.java)
            val pendingIntent = PendingIntent.getBroadcast(
                this,
                106,
                intent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
            val alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
            alarmManager.cancel(pendingIntent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Cancels every WorkManager job under three tags; nothing is logged or recorded here. It runs
     * on every launch, including the first-run path.
     */
    private fun logPaywallEvents() {
        try {
            WorkManager.getInstance(this).cancelAllWorkByTag("NotBuyLastPageIntro")
            WorkManager.getInstance(this).cancelAllWorkByTag("NotBuyLastPageHome")
            WorkManager.getInstance(this).cancelAllWorkByTag("notEnterLastPage")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Acts only on Android 13 and above with the permission not yet granted, and asks at most once
     * per install, because the NotifyPermissionAsked flag is set before the request is launched.
     */
    private fun requestNotificationPermissionIfNeeded() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (ContextCompat.checkSelfPermission(
                        this,
                        Manifest.permission.POST_NOTIFICATIONS
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    if (!sharedPreferences.getBoolean("NotifyPermissionAsked", false)) {
                        sharedPreferences.edit().putBoolean("NotifyPermissionAsked", true).apply()
                        requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun startIntroPurchase(url: String) {
        try {
            sharedPreferences.edit().putBoolean("onTimeOfferViewed", true).apply()

            // Falls back to a built-in product id when no id is stored. The purchase uses the id
            // with ":p6m" appended, while the unsuffixed id is what gets passed to
            // handlePurchaseInfo.
            var productId = sharedPreferences.getString("six_month_premiumId_intro", "6month_premium_introductory") ?: "6month_premium_introductory"

            var updatedProductId = productId
            updatedProductId += ":p6m"

            // Any stored ownership flag skips the purchase and goes straight to splash; only a
            // user with no recorded purchase reaches the premium check and the billing flow.
            if (!sharedPreferences.getBoolean("purchased", false)) {
                if (sharedPreferences.getBoolean("monthlySubscribed", false) ||
                    sharedPreferences.getBoolean("sixMonthSubscribed", false) ||
                    sharedPreferences.getBoolean("ConsumablePremiumFullApp", false)) {
                    finishToSplash()
                } else {
                    val sku = productId
                    // The purchase starts only if checkPremiumStatus calls onComplete; picking
                    // restore there skips it.
                    checkPremiumStatus {
                        PurchaseManager2.purchase(this, updatedProductId) { result ->
                            if (result.isSuccess) {
                                // On success the result holds a pair, and only its second element,
                                // the CustomerInfo, is used.
                                val (_, customerInfo) = result.getOrNull()!!
                                handlePurchaseInfo(sku, customerInfo)
                            }

                            result.onFailure { e ->
                                Log.e("PaywallIntro", "Purchase failed: ${e.message}")
                                runOnUiThread {
                                    Toast.makeText(this, e.message ?: "Purchase failed", Toast.LENGTH_SHORT).show()
                                }
                            }
                        }
                    }
                }
            } else {
                finishToSplash()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A purchase counts as active if the "pro" entitlement is present or there is any active
     * subscription. It always sets sixMonthSubscribed, whatever the sku is. runOnUiThread keeps
     * the navigation on the main thread whichever thread delivers the callback.
     */
    private fun handlePurchaseInfo(sku: String, customerInfo: CustomerInfo) {
        val active = customerInfo.entitlements.active.containsKey("pro") ||
            customerInfo.activeSubscriptions.isNotEmpty()

        if (!active) return

        val editor = sharedPreferences.edit()
        editor.putBoolean("sixMonthSubscribed", true)
        editor.apply()

        runOnUiThread { finishToSplash() }
    }

    /**
     * If the account already has access, a non-cancelable dialog offers a restore. Yes runs
     * restorePurchases and never calls onComplete, while No continues to onComplete. Without
     * existing access it continues straight away.
     */
    private fun checkPremiumStatus(onComplete: () -> Unit) {
        PurchaseManager2.checkPro { active ->
            runOnUiThread {
                if (active) {
                    AlertDialog.Builder(this)
                        .setTitle(getString(R.string.restore))
                        .setMessage(getString(R.string.restore_subscription_message))
                        .setPositiveButton(getString(R.string.yes)) { _, _ ->
                            restorePurchases()
                        }
                        .setNegativeButton(getString(R.string.no)) { dialog, _ ->
                            dialog.dismiss()
                            onComplete()
                        }
                        .setCancelable(false)
                        .show()
                } else {
                    onComplete()
                }
            }
        }
    }

    private fun restorePurchases() {
        // Looks only at the first active subscription and maps it to a flag by substring, checking
        // in the written order. An id that matches none of them writes nothing, and the user is
        // still sent to splash. These flags are the ones startIntroPurchase reads to skip buying.
        PurchaseManager2.restorePurchases { result ->
            result.onSuccess { customerInfo ->
                val hasPurchase = customerInfo.entitlements.active.containsKey("pro") ||
                    customerInfo.activeSubscriptions.isNotEmpty()

                if (hasPurchase) {
                    val product = customerInfo.activeSubscriptions.firstOrNull()
                    if (product != null) {
                        with(sharedPreferences.edit()) {
                            when {
                                product.contains("rstream_premium__iap") -> putBoolean("purchased", true)
                                product.contains("monthly_premium") -> putBoolean("monthlySubscribed", true)
                                product.contains("6month_premium") -> putBoolean("sixMonthSubscribed", true)
                            }
                            apply()
                        }
                    }
                    // The ad-removal flags are set only when the remove_ads entitlement is active
                    // and comes from the matching product.
                    customerInfo.entitlements.active.forEach { (entitlementId, entitlement) ->
                        if (entitlementId == "remove_ads" && entitlement.productIdentifier.contains("new_adsremove_iap")) {
                            sharedPreferences.edit()
                                .putBoolean("removeAdsPurchased", true)
                                .putBoolean("showAds", false)
                                .apply()
                        }
                    }
                    runOnUiThread { finishToSplash() }
                } else {
                    runOnUiThread {
                        Toast.makeText(this, "You don't have any purchases to restore.", Toast.LENGTH_SHORT).show()
                    }
                }
            }
            result.onFailure { error ->
                Log.e("PaywallIntro", "Restore failed: ${error.message}")
                runOnUiThread {
                    Toast.makeText(this, "Restore failed. Please try again.", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Every exit to the main app goes through here: it cancels the daily alarm, sets appOpened,
     * and starts SplashScreen with CLEAR_TOP and NEW_TASK before closing this activity.
     */
    private fun finishToSplash() {
        cancelNotificationAlarm()
        sharedPreferences.edit().putBoolean("appOpened", true).apply()
        val intent = Intent(this, SplashScreen::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        finish()
    }

    /**
     * The extra's key, privacy or termsofuse, tells PrivacyAndTerms which page was asked for;
     * openTerms below uses the same pattern.
     */
    private fun openPrivacy() {
        startActivity(
            Intent(this, PrivacyAndTerms::class.java).putExtra("privacy", "privacy")
        )
    }

    private fun openTerms() {
        startActivity(
            Intent(this, PrivacyAndTerms::class.java).putExtra("termsofuse", "termsofuse")
        )
    }

    /**
     * Opens the link in whatever app handles it; if no app can handle it, the exception is caught
     * and nothing is shown.
     */
    private fun openUrl(url: String) {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The query string comes from AppConfig.buildParams, with "&android" added and "&dark" only in
     * night mode. For example, if buildParams returns "a=1" in light mode, the result is
     * newPremium.html?a=1&android under the introductory assets folder.
     */
    private fun buildPaywallUrl(): String {
        val baseUrl = mbaseValues.buildParams(this)
        val isDarkTheme = (resources.configuration.uiMode and android.content.res.Configuration.UI_MODE_NIGHT_MASK) ==
            android.content.res.Configuration.UI_MODE_NIGHT_YES
        return if (isDarkTheme) {
            "file:///android_asset/introductory/newPremium.html?$baseUrl&android&dark"
        } else {
            "file:///android_asset/introductory/newPremium.html?$baseUrl&android"
        }
    }
}
