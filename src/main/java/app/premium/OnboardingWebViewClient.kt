/*
 * Connects an onboarding and premium-offer web page to native Android behaviour by intercepting
 * its navigations and answering with JavaScript calls. The page signals what it wants by
 * navigating to routes on the appbridge and recipes hosts. shouldOverrideUrlLoading matches each
 * route in a fixed order, performs the native action (launch a screen, write a preference, start a
 * purchase, vibrate) and returns true, so the WebView never loads those URLs itself. Prices flow
 * the other way: onPageFinished and the refresh route call injectIapValues, which reads cached
 * prices from sharedPreferences, fetches missing ones through PurchaseManager2 and pushes them
 * into the page's setIAPValues function. State is shared through sharedPreferences and the
 * package-named preferences file (premium flags, appOpened, PremiumBuyFrom), and pageFinished
 * records whether a price page has finished loading.
 */
package app.premium

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.DisplayMetrics
import android.util.Log
import android.webkit.WebView
import android.webkit.WebViewClient

import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import com.revenuecat.purchases.Offerings
import com.ixnonor.crafts.activity.SecondMainActivity
import com.ixnonor.crafts.activity.SplashScreen
import com.ixnonor.crafts.camera.GeminiWebActivity
import com.ixnonor.crafts.fragment.settings.SettingsActivity
import com.ixnonor.crafts.onboarding_activity.PrivacyAndTerms
import com.ixnonor.crafts.others.VideoDetails
import com.ixnonor.crafts.rc_old_oboarding.RCOldOnboardingActivity

import app.billing.PurchaseManager2

import analytics.PremiumLauncher

import app.purchase.PremiumDialog

import androidx.work.WorkManager

import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import java.text.SimpleDateFormat
import java.util.Locale

import org.json.JSONArray
import org.json.JSONObject

/**
 * Built per WebView. activity is used to launch and finish screens and to host dialogs, and link
 * is forwarded to the splash screen when onboarding is left through openSplashScreen.
 */
class OnboardingWebViewClient(
    private val mContext: Context,
    private val activity: Activity,
    private val sharedPreferences: SharedPreferences,
    private val link: String
) : WebViewClient() {

    /**
     * Becomes true only in onPageFinished, after a slide-6 or premium page has loaded and its
     * prices were scheduled. The skip paths reset it, and the privacy and terms routes read it to
     * decide whether to clear showDismissNotify.
     */
    var pageFinished: Boolean = false
        private set
    /**
     * Replaced with a new list each time the learnVideos route delivers a non-blank payload.
     */
    private var learnVideos: ArrayList<VideoDetails>? = null
    /**
     * One handler instance shared by every deep-link route below; each call receives the decoded
     * request URL.
     */
    private val preferenceWriter = PremiumPurchaseHandler(mContext, activity)

    /**
     * Recomputes premiumapp as the OR of the four purchase keys and always writes it, so it is
     * cleared as well as set. With only sixMonthSubscribed true it stores true; with all four
     * false it stores false.
     */
    private fun updatePremiumFlag() {
        try {
            val premiumapp = sharedPreferences.getBoolean("purchased", false) ||
                sharedPreferences.getBoolean("monthlySubscribed", false) ||
                sharedPreferences.getBoolean("sixMonthSubscribed", false) ||
                sharedPreferences.getBoolean("ConsumablePremiumFullApp", false)
            sharedPreferences.edit().putBoolean("premiumapp", premiumapp).apply()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Returns 100 when no purchase date is stored or it cannot be parsed.
    private fun daysSinceConsumablePurchase(): Long {
        return try {
            // Reads from the preferences file named after the package, not from sharedPreferences,
            // and the stored date must match the pattern used below.
            val date = mContext.getSharedPreferences(mContext.packageName, 0)
                .getString("fullAppConsumablePurchaseDate", "")
                .orEmpty()
            if (date.isEmpty()) {
                100L
            } else {
                val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                // A parse that returns null also yields 100. Whole days come from integer
                // division: a purchase 3.9 days ago gives 336960000 / 86400000 = 3. Because 100 is
                // not below 7, a missing or unparsable date never triggers the slide-3 premium
                // dialog.
                val purchaseDate = format.parse(date) ?: return 100L
                (System.currentTimeMillis() - purchaseDate.time) / (1000L * 60L * 60L * 24L)
            }
        } catch (_: Exception) {
            100L
        }
    }

    private fun finishOnboardingSkip(url: String, view: WebView) {
        try {
            // makeOldUserPurchaseCheck defaults to true and is set to false before anything else,
            // so this block runs only on the first skip. It stores exactly one of
            // assistantNewPremium or newAssistantParameter, depending on whether any purchase key
            // was already true.
            if (sharedPreferences.getBoolean("makeOldUserPurchaseCheck", true)) {
                sharedPreferences.edit().putBoolean("makeOldUserPurchaseCheck", false).apply()
                val premium = sharedPreferences.getBoolean("purchased", false) ||
                    sharedPreferences.getBoolean("monthlySubscribed", false) ||
                    sharedPreferences.getBoolean("sixMonthSubscribed", false) ||
                    sharedPreferences.getBoolean("ConsumablePremiumFullApp", false)
                sharedPreferences.edit()
                    .putBoolean(if (premium) "assistantNewPremium" else "newAssistantParameter", true)
                    .apply()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            // Reset because the client is leaving the price page.
            pageFinished = false
            preferenceWriter.handleDeepLink(url)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Runs after handleDeepLink so the flag sees whatever that call stored, and before
        // openSplashScreen, which finishes the activity.
        updatePremiumFlag()
        openSplashScreen()
        logAnalyticsEvent("onboardingSkipClicked")
    }

    /**
     * Expects the "b;b" separator. Text before it is sent as a quoted label, and text after it is
     * spliced in unquoted, so the page receives it as a JavaScript number. Without the separator
     * the whole string is sent with an empty third argument.
     */
    private fun sendSixMonthPrice(view: WebView, price: String) {
        val parts = price.split("b;b")
        if (parts.size > 1) {
            view.evaluateJavascript("setIAPValues('6month','${parts[0]}',${parts[1]})", null)
        } else {
            view.evaluateJavascript("setIAPValues('6month','$price',\"\")", null)
        }
    }

    /**
     * Same format as sendSixMonthPrice. For example, the cached value "$2.99 b;b 2990000" splits
     * into "$2.99 " and " 2990000" and produces setIAPValues('monthly','$2.99 ', 2990000).
     */
    private fun sendMonthlyPrice(view: WebView, price: String) {
        val parts = price.split("b;b")
        if (parts.size > 1) {
            view.evaluateJavascript("setIAPValues('monthly','${parts[0]}',${parts[1]})", null)
        } else {
            view.evaluateJavascript("setIAPValues('monthly','$price',\"\")", null)
        }
    }

    /**
     * Chooses one of two modes from the URL. It must be called on the main thread, because some of
     * its paths call evaluateJavascript directly.
     */
    fun injectIapValues(view: WebView, url: String) {
        // On newPremium.html the values are sent only after a one-second delay and are read from
        // colon-separated cache entries. The early return skips all of the fetch logic below.
        if (url.contains("newPremium.html")) {
            Handler(Looper.getMainLooper()).postDelayed({
                try {
                    val price = sharedPreferences.getString("6monthprice", "").orEmpty()
                    // For example, "$19.99:19990000" becomes
                    // setIAPValues('6month','$19.99','19990000'). A value without a colon is sent
                    // as a single argument.
                    val parts = price.split(":")
                    if (parts.size > 1) {
                        view.evaluateJavascript("setIAPValues('6month','${parts[0]}','${parts[1]}')", null)
                    } else {
                        view.evaluateJavascript("setIAPValues('6month','$price')", null)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                try {
                    val price = sharedPreferences.getString("6monthIntroprice", "").orEmpty()
                    val parts = price.split(":")
                    if (parts.size > 1) {
                        view.evaluateJavascript("setIAPValues('6month_intro','${parts[0]}','${parts[1]}')", null)
                    } else {
                        view.evaluateJavascript("setIAPValues('6month_intro','$price')", null)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                try {
                    // Read from sixmonth_period, which is a different key from the 6month_period
                    // read in the delayed block further down.
                    val period = sharedPreferences.getString("sixmonth_period", "").orEmpty()
                    view.evaluateJavascript("setIAPValues('6month_intro_period','$period',\"\")", null)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }, 1000L)
            return
        }

        try {
            // Lifetime is cached as the formatted price, then "||", then the micros. An empty or
            // "0" entry triggers a fetch; otherwise the cached text is sent at once.
            val lifetimePrice = sharedPreferences.getString("lifetime", "").orEmpty()
            if (lifetimePrice.isEmpty() || lifetimePrice == "0") {
                // The JavaScript call is posted to the view so it runs on the WebView's thread,
                // whichever thread the callback arrives on. Nothing is stored or sent if the fetch
                // fails or has no lifetime package.
                PurchaseManager2.fetchOfferings { result ->
                    if (result.isSuccess) {
                        val offerings = result.getOrNull() as? Offerings
                        val lifetimePackage = offerings?.current?.lifetime
                        if (lifetimePackage != null) {
                            // For example, "$49.99" with 49990000 micros is stored as
                            // "$49.99||49990000".
                            val value = lifetimePackage.product.price.formatted + "||" +
                                lifetimePackage.product.price.amountMicros
                            sharedPreferences.edit().putString("lifetime", value).apply()
                            view.post {
                                view.evaluateJavascript("setIAPValues('lifetime','$value')", null)
                            }
                        }
                    }
                }
            } else {
                view.evaluateJavascript("setIAPValues('lifetime','$lifetimePrice')", null)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            // A non-empty cached monthly value is sent immediately. Otherwise offerings are
            // fetched, and the formatted value is both cached and sent.
            val monthlyPrice = sharedPreferences.getString("monthly", "").orEmpty()
            if (monthlyPrice.isNotEmpty()) {
                sendMonthlyPrice(view, monthlyPrice)
            } else {
                PurchaseManager2.fetchOfferings { result ->
                    if (result.isSuccess) {
                        val offerings = result.getOrNull() as? Offerings
                        val monthlyPackage = offerings?.current?.monthly
                        if (monthlyPackage != null) {
                            // The spaces around b;b are stored too, so sendMonthlyPrice keeps them
                            // in both halves when it splits.
                            val value = monthlyPackage.product.price.formatted + " b;b " +
                                monthlyPackage.product.price.amountMicros
                            sharedPreferences.edit().putString("monthly", value).apply()
                            // The period is read from the cache when the callback runs; this
                            // branch only sends it and never stores it.
                            val period = sharedPreferences.getString("monthly_period", "").orEmpty()
                            view.post {
                                sendMonthlyPrice(view, value)
                                if (period.isNotEmpty()) {
                                    view.evaluateJavascript("setIAPValues('monthly_period','$period')", null)
                                }
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Resends every cached value one second later, so prices stored by a fetch that finished
        // within that second still reach the page. Lifetime and 6month_trial are sent even when
        // empty; the other keys are sent only when non-empty.
        Handler(Looper.getMainLooper()).postDelayed({
            try {
                val lifetimePrice = sharedPreferences.getString("lifetime", "").orEmpty()
                Log.d("RCBrowserData", "setIAPValues lifetime='$lifetimePrice'")
                view.evaluateJavascript("setIAPValues('lifetime','$lifetimePrice')", null)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            try {
                val monthlyPrice = sharedPreferences.getString("monthly", "").orEmpty()
                Log.d("RCBrowserData", "setIAPValues monthly='$monthlyPrice'")
                if (monthlyPrice.isNotEmpty()) {
                    sendMonthlyPrice(view, monthlyPrice)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            try {
                // Here the six-month price comes from the 6month key in the "b;b" format, unlike
                // the colon-separated 6monthprice key read for newPremium.html.
                val sixMonthPrice = sharedPreferences.getString("6month", "").orEmpty()
                Log.d("RCBrowserData", "setIAPValues 6month='$sixMonthPrice'")
                if (sixMonthPrice.isNotEmpty()) {
                    sendSixMonthPrice(view, sixMonthPrice)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            try {
                val monthlyPeriod = sharedPreferences.getString("monthly_period", "").orEmpty()
                Log.d("RCBrowserData", "setIAPValues monthly_period='$monthlyPeriod'")
                if (monthlyPeriod.isNotEmpty()) {
                    view.evaluateJavascript("setIAPValues('monthly_period','$monthlyPeriod')", null)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            try {
                val sixMonthPeriod = sharedPreferences.getString("6month_period", "").orEmpty()
                Log.d("RCBrowserData", "setIAPValues 6month_period='$sixMonthPeriod'")
                if (sixMonthPeriod.isNotEmpty()) {
                    view.evaluateJavascript("setIAPValues('6month_period','$sixMonthPeriod')", null)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            try {
                val sixMonthTrial = sharedPreferences.getString("6month_trial", "").orEmpty()
                Log.d("RCBrowserData", "setIAPValues 6month_trial='$sixMonthTrial'")
                view.evaluateJavascript("setIAPValues('6month_trial','$sixMonthTrial')", null)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }, 1000L)
    }

    override fun onPageFinished(view: WebView, url: String) {
        super.onPageFinished(view, url)
        try {
            // Only URLs containing #slide6 or premium.html count. The match is case-sensitive, and
            // any other page leaves pageFinished unchanged.
            if (url.contains("#slide6") || url.contains("premium.html")) {
                try {
                    // Cancels any work queued under the notEnterLastPage tag once this page is
                    // reached. A failure here does not stop the price injection.
                    WorkManager.getInstance(activity).cancelAllWorkByTag("notEnterLastPage")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                injectIapValues(view, url)
                // Set once injection is scheduled, not after the delayed JavaScript has run.
                pageFinished = true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Every path returns true, so the WebView loads nothing on its own; the fallback at the end
     * loads ordinary URLs into the same view explicitly. Routes are checked in order and the first
     * match wins, so narrower checks must stay above the broader contains checks that would also
     * match them.
     */
    @Suppress("DEPRECATION")
    override fun shouldOverrideUrlLoading(view: WebView, requestUrl: String): Boolean {
        // Computed before any route is matched; only the slide-3 check uses it.
        val daysSinceConsumablePurchase = daysSinceConsumablePurchase()
        // currentUrl is the page the navigation comes from, decoded so its parts can be searched
        // as plain text. A decoding error falls back to the raw string.
        val currentUrl = runCatching {
            URLDecoder.decode(view.url.orEmpty(), StandardCharsets.UTF_8.name())
        }.getOrDefault(view.url.orEmpty())
        val decodedUrl = runCatching {
            URLDecoder.decode(requestUrl, StandardCharsets.UTF_8.name())
        }.getOrDefault(requestUrl)

        // Every branch inside this labelled block returns true from the function, except
        // premiumpop. That branch leaves the block with return@premiumPopup and reaches the dialog
        // code after it.
        run premiumPopup@{
            try {
                Log.d("RCBrowserData", "url: $decodedUrl")
                // While offline, only bridge routes and bundled asset pages go through; anything
                // else shows a snackbar and is swallowed. isNetworkConnected reports true on
                // error, so a failed check never blocks.
                if (!requestUrl.contains("http://appbridge.example/") &&
                    !requestUrl.contains("file:///android_asset/") &&
                    !isNetworkConnected()
                ) {
                    try {
                        // A duration of 0 is Snackbar.LENGTH_LONG.
                        Snackbar.make(view, "Please check your internet connection!", 0).show()
                        return true
                    } catch (e: Exception) {
                        e.printStackTrace()
                        return true
                    }
                }

                // Shown on slide 3 only when appOpened is still false in the package-named
                // preferences and a consumable purchase is under 7 days old. appOpened is written
                // first so later navigations skip this branch. For example, a purchase 2 days ago
                // gives 2 < 7 and shows the dialog, while no stored date gives 100 and does not.
                if (currentUrl.contains("onboarding#slide3") &&
                    !mContext.getSharedPreferences(mContext.packageName, 0).getBoolean("appOpened", false) &&
                    daysSinceConsumablePurchase < 7L
                ) {
                    mContext.getSharedPreferences(mContext.packageName, 0).edit().putBoolean("appOpened", true).apply()
                    // The dialog cannot be dismissed except through RESTART, which finishes this
                    // activity and starts it again with its own intent.
                    activity.runOnUiThread {
                        try {
                            AlertDialog.Builder(mContext)
                                .setTitle("Premium User")
                                .setMessage("Congrats! You're a Premium user.")
                                .setCancelable(false)
                                .setPositiveButton("RESTART") { _, _ ->
                                    try {
                                        val intent = activity.intent
                                        activity.finish()
                                        activity.startActivity(intent)
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }
                                .create()
                                .show()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    return true
                }

                // Shares a store link built from this app's package name through the system
                // chooser.
                if (requestUrl.contains("http://appbridge.example/sharetheapp")) {
                    try {
                        val intent = Intent(Intent.ACTION_SEND)
                        intent.type = "text/plain"
                        intent.putExtra(Intent.EXTRA_SUBJECT, "Enjoy this awesome app")
                        intent.putExtra(
                            Intent.EXTRA_TEXT,
                            "https://play.google.com/store/apps/details?id=" + activity.packageName
                        )
                        mContext.startActivity(Intent.createChooser(intent, "Enjoy this awesome app"))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    return true
                }

                // premiumclose is matched here, before the broad premium contains check further
                // down that it would also satisfy. Both routes act as a back press.
                if (requestUrl.contains("http://appbridge.example/frompremiumBack") ||
                    requestUrl.contains("http://appbridge.example/premiumclose")
                ) {
                    try {
                        activity.onBackPressed()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    return true
                }

                if (requestUrl.contains("http://recipes.example/openurl2")) {
                    try {
                        // Splits the raw, undecoded URL, so the article address is passed on
                        // exactly as written. Nothing starts when the URL has no openurl2/
                        // segment.
                        val parts = requestUrl.split("openurl2/")
                        if (parts.size > 1) {
                            val intent = Intent(activity, SecondMainActivity::class.java)
                            intent.putExtra("botArticles", true)
                            intent.putExtra("botArticleUrl", parts[1])
                            activity.startActivity(intent)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    return true
                }

                if (requestUrl.contains("http://appbridge.example/learnVideos")) {
                    try {
                        // The payload after learnVideos/ is read from the decoded URL as a JSON
                        // array, and each element becomes one VideoDetails. Tags are added only
                        // when a tags key exists, and a blank payload leaves the previous list in
                        // place.
                        val parts = decodedUrl.split("appbridge.example/learnVideos/")
                        if (parts.size > 1 && parts[1].isNotBlank()) {
                            learnVideos = ArrayList()
                            val array = JSONArray(parts[1])
                            for (index in 0 until array.length()) {
                                val json = array.getJSONObject(index)
                                val video = VideoDetails()
                                video.setVideoId(json.optString("id"))
                                video.setChannelName(json.optString("title"))
                                video.setDuration(json.optString("high thumbnail"))
                                video.setPublishedDate(json.optString("low thumbnail"))
                                if (json.has("tags")) {
                                    video.addTags(json.getJSONArray("tags"))
                                }
                                learnVideos!!.add(video)
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    return true
                }

                // Hands the whole decoded URL to preferenceWriter, as do the introductory route,
                // the broad premium route and the appbridge catch-all.
                if (requestUrl.contains("http://appbridge.example/changePref")) {
                    try {
                        preferenceWriter.handleDeepLink(decodedUrl)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    return true
                }

                if (requestUrl.contains("http://appbridge.example/vibrate")) {
                    vibrate()
                    return true
                }

                // Exact match, so premiumpopsettings is not caught here. It is also checked before
                // the broad premium contains check, which this URL would satisfy.
                if (requestUrl == "http://appbridge.example/premiumpop") {
                    // Handled by the premium popup dialog after this block.
                    return@premiumPopup
                }

                // Records cancelPressedPremium and appOpened, then goes back instead of showing
                // the dialog.
                if (requestUrl == "http://appbridge.example/premiumpopsettings") {
                    try {
                        sharedPreferences.edit()
                            .putBoolean("cancelPressedPremium", true)
                            .putBoolean("appOpened", true)
                            .apply()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    try {
                        pageFinished = false
                        activity.onBackPressed()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    return true
                }

                // Records where the purchase came from, based on the originating page, then opens
                // the premium screen. The returned assistant flag is not used on this host.
                if (requestUrl == "http://recipes.example/premium") {
                    setPremiumSourceFromUrl(currentUrl)
                    try {
                        PremiumLauncher.openPremium(mContext)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    return true
                }

                // When the originating page is the assistant page, the assistant product is bought
                // directly instead of opening the premium screen. markAssistantPremiumFromUrl runs
                // second and checks the assistantUrl preference with a different default, so it
                // can overwrite the PremiumBuyFrom value just written.
                if (requestUrl == "http://appbridge.example/premium") {
                    val purchaseImmediately = setPremiumSourceFromUrl(currentUrl)
                    markAssistantPremiumFromUrl(currentUrl)
                    if (purchaseImmediately) {
                        purchaseAssistantPremium()
                    } else {
                        try {
                            PremiumLauncher.openPremium(mContext)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    return true
                }

                // Same handling as the appbridge premium route above, for the https host.
                if (requestUrl == "https://apps.appbridge.example/premium") {
                    val purchaseImmediately = setPremiumSourceFromUrl(currentUrl)
                    markAssistantPremiumFromUrl(currentUrl)
                    if (purchaseImmediately) {
                        purchaseAssistantPremium()
                    } else {
                        try {
                            PremiumLauncher.openPremium(mContext)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    return true
                }

                // The ImageName field of the JSON after open-live-camera/ is passed as
                // userElement. A missing or malformed payload passes an empty string, and the
                // activity is started either way.
                if (requestUrl.contains("https://apps.appbridge.example/open-live-camera")) {
                    var imageName = ""
                    try {
                        val parts = decodedUrl.split("open-live-camera/")
                        if (parts.size > 1) {
                            imageName = runCatching { JSONObject(parts[1]).optString("ImageName", "") }.getOrDefault("")
                        }
                        val intent = Intent(activity, GeminiWebActivity::class.java)
                        intent.putExtra("userElement", imageName)
                        activity.startActivity(intent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    return true
                }

                if (requestUrl.contains("http://appbridge.example/introductory")) {
                    try {
                        preferenceWriter.handleDeepLink(decodedUrl)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    return true
                }

                // Stores the text between the first and second AssistantJson/ in the decoded URL,
                // so a payload that itself contains AssistantJson/ is cut off there.
                if (requestUrl.contains("http://appbridge.example/AssistantJson")) {
                    try {
                        val parts = decodedUrl.split("AssistantJson/")
                        if (parts.size > 1) {
                            sharedPreferences.edit().putString("AssistantJson", parts[1]).apply()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    return true
                }

                // Sends the stored JSON back through a post to the view; an empty string is sent
                // when nothing was stored.
                if (requestUrl.contains("http://appbridge.example/AssistantPageLoaded")) {
                    try {
                        view.post {
                            // Passed as a quoted JavaScript string literal so quotes in the JSON cannot break the call.
                            view.evaluateJavascript(
                                "setAssistantJson(${JSONObject.quote(sharedPreferences.getString("AssistantJson", "").orEmpty())})",
                                null
                            )
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    return true
                }

                if (requestUrl == "http://appbridge.example/settingsPage") {
                    try {
                        mContext.startActivity(Intent(mContext, SettingsActivity::class.java))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    return true
                }

                // Only records the flag; the page is left as it is.
                if (requestUrl == "http://appbridge.example/assesmentCompleted") {
                    try {
                        sharedPreferences.edit().putBoolean("assistantOpened", true).apply()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    return true
                }

                if (requestUrl == "http://recipes.example/activateVoiceSearch") {
                    try {
                        // Voice input is started only when the host is RCOldOnboardingActivity.
                        // From any other activity the route does nothing but is still consumed.
                        if (activity is RCOldOnboardingActivity) {
                            activity.startVoiceInput("")
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    return true
                }

                // Matched anywhere in the URL, on any host, and opened in an external app rather
                // than inside the WebView.
                if (requestUrl.contains("subscription-terms")) {
                    openExternalUrl(decodedUrl)
                    return true
                }

                // Catches the remaining URLs that contain the appbridge premium path.
                // PremiumBuyFrom is set from the originating page before the decoded URL goes to
                // preferenceWriter.
                if (requestUrl.contains("http://appbridge.example/premium")) {
                    setPremiumSourceFromUrl(currentUrl)
                    try {
                        preferenceWriter.handleDeepLink(decodedUrl)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    logAnalyticsEvent("onboardingPremiumClicked")
                    return true
                }

                // Reinjects prices using the originating page's URL to choose the mode, so a
                // refresh on newPremium.html takes the delayed colon-format path.
                if (requestUrl.contains("http://appbridge.example/refresh")) {
                    try {
                        injectIapValues(view, currentUrl)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    return true
                }

                if (requestUrl.contains("http://appbridge.example/privacy")) {
                    // showDismissNotify is cleared only once the price page has loaded; the
                    // document screen opens either way.
                    if (pageFinished) {
                        sharedPreferences.edit().putBoolean("showDismissNotify", false).apply()
                    }
                    try {
                        val intent = Intent(mContext, PrivacyAndTerms::class.java)
                        intent.putExtra("privacy", "privacy")
                        mContext.startActivity(intent)
                        logAnalyticsEvent("onboardingPrivacyClicked")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    return true
                }

                if (requestUrl.contains("http://appbridge.example/terms")) {
                    if (pageFinished) {
                        sharedPreferences.edit().putBoolean("showDismissNotify", false).apply()
                    }
                    try {
                        val intent = Intent(mContext, PrivacyAndTerms::class.java)
                        intent.putExtra("termsofuse", "termsofuse")
                        mContext.startActivity(intent)
                        logAnalyticsEvent("onboardingTermsClicked")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    return true
                }

                // Checked before the appbridge catch-all, which would also match this URL.
                if (requestUrl.contains("http://appbridge.example/skip")) {
                    finishOnboardingSkip(decodedUrl, view)
                    return true
                }

                // Any other appbridge route is passed to preferenceWriter and the premium flag is
                // recomputed. Onboarding is left only if the decoded URL contains skip.
                if (requestUrl.contains("appbridge")) {
                    try {
                        preferenceWriter.handleDeepLink(decodedUrl)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    try {
                        updatePremiumFlag()
                        if (decodedUrl.contains("skip")) {
                            openSplashScreen()
                            pageFinished = false
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    return true
                }

                // Non-bridge URLs containing skip leave onboarding without calling
                // preferenceWriter.
                if (requestUrl.contains("skip")) {
                    updatePremiumFlag()
                    openSplashScreen()
                    pageFinished = false
                    return true
                }

                // Everything unmatched is loaded into this same WebView.
                view.loadUrl(requestUrl)
                return true
            } catch (e: Exception) {
                e.printStackTrace()
                return true
            }
        }

        // Reached only from premiumpop. It sets cancelPressedPremium and appOpened before showing
        // PremiumDialog.
        try {
            sharedPreferences.edit()
                .putBoolean("cancelPressedPremium", true)
                .putBoolean("appOpened", true)
                .apply()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            // The dialog is sized from the current display width in pixels.
            val metrics = DisplayMetrics()
            activity.windowManager.defaultDisplay.getMetrics(metrics)
            val dialog: Dialog = PremiumDialog(
                mContext,
                activity,
                metrics.widthPixels
            )
            dialog.create()
            dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return true
    }

    /**
     * Uses the active network's connected state, so having no active network means offline. Any
     * exception counts as online, so navigation is not blocked.
     */
    private fun isNetworkConnected(): Boolean {
        return try {
            val connectivityManager = mContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo = connectivityManager.activeNetworkInfo
            networkInfo != null && networkInfo.isConnected
        } catch (_: Exception) {
            true
        }
    }

    private fun markAssistantPremiumFromUrl(url: String) {
        try {
            // If assistantUrl was never stored, the default abc is searched for instead. It writes
            // only on a match and never clears PremiumBuyFrom.
            if (url.contains(sharedPreferences.getString("assistantUrl", "abc").orEmpty())) {
                sharedPreferences.edit().putString("PremiumBuyFrom", "PremiumBuyFromAssistant").apply()
                logAnalyticsEvent("fromAssistantPremiumPopup")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Every event carries the languageset value from the package-named preferences, defaulting to
     * en.
     */
    private fun logAnalyticsEvent(eventName: String) {
        try {
            val analytics = FirebaseAnalytics.getInstance(mContext)
            val params = Bundle().apply {
                putString("language", mContext.getSharedPreferences(mContext.packageName, Context.MODE_PRIVATE).getString("languageset", "en"))
            }
            analytics.logEvent(eventName, params)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Marks appOpened, starts the splash screen in a new task with CLEAR_TOP, forwards link only
     * when it is non-empty, and finishes this activity. The onboarding activity does not remain
     * afterwards.
     */
    private fun openSplashScreen() {
        try {
            sharedPreferences.edit().putBoolean("appOpened", true).apply()
            val intent = Intent(mContext, SplashScreen::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
            if (link.isNotEmpty()) {
                intent.putExtra("link", link)
            }
            mContext.startActivity(intent)
            activity.finish()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun openExternalUrl(rawUrl: String) {
        try {
            val url = if (rawUrl.startsWith("http://") || rawUrl.startsWith("https://")) {
                rawUrl
            } else {
                "http://$rawUrl"
            }
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            // NEW_TASK lets the launch work from a non-activity context.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            mContext.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Buys the product named by assistant_premiumId, or the default id, through PurchaseManager2.
     * On success it sets purchased and premiumapp directly and restarts the splash screen on the
     * UI thread without forwarding link. Failures are only logged.
     */
    private fun purchaseAssistantPremium() {
        try {
            val productId = sharedPreferences.getString("assistant_premiumId", "assistant_premium_iap_ios4").orEmpty()
            PurchaseManager2.purchase(activity, productId) { result ->
                if (result.isSuccess) {
                    sharedPreferences.edit()
                        .putBoolean("purchased", true)
                        .putBoolean("premiumapp", true)
                        .apply()
                    activity.runOnUiThread {
                        try {
                            val intent = Intent(mContext, SplashScreen::class.java)
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                            mContext.startActivity(intent)
                            activity.finish()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                } else {
                    result.exceptionOrNull()?.let {
                        Log.d("RCBrowserData", "Assistant purchase failed: ${it.message}")
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setPremiumSourceFromUrl(url: String): Boolean {
        return try {
            // The first match wins, in this order. Only the assistant match makes the function
            // return true, which tells the two premium routes to buy immediately. No match leaves
            // PremiumBuyFrom unchanged, and any exception returns false.
            val source = when {
                url.contains("premiumribson") -> "PremiumBuyFromRibson"
                url.contains("premium_notification") -> "PremiumBuyFromPremium_notificaiton"
                url.contains("recipeDetail") -> "PremiumBuyFromRecipeDetail"
                // Searches the originating URL for the stored assistantUrl, or the default shown
                // here.
                url.contains(sharedPreferences.getString("assistantUrl", "https://assistant.example/today/bots/ketoOrNot/genesisAI.php").orEmpty()) ->
                    "PremiumBuyFromAssistant"
                else -> null
            }
            source?.let { sharedPreferences.edit().putString("PremiumBuyFrom", it).apply() }
            source == "PremiumBuyFromAssistant"
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    private fun vibrate() {
        try {
            // Sends a single 40 ms pulse at default amplitude: VibrationEffect is used from API
            // 26, and the older call below that. A missing vibrator service does nothing.
            val vibrator = activity.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator?.vibrate(VibrationEffect.createOneShot(40L, VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                @Suppress("DEPRECATION")
                vibrator?.vibrate(40L)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
