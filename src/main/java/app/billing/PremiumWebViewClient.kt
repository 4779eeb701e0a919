/*
 * Treats every navigation in the onboarding and paywall WebView as a command.
 * shouldOverrideUrlLoading matches substrings of the requested URL in order and turns each into an
 * activity call, an activity launch or a SharedPreferences write. It always returns true, so the
 * page itself never navigates. Answers arrive as URL-encoded JSON after /premium/ or /skip/ and
 * are stored before billing starts through BillingPremiumChecker or SplashScreen reopens.
 * sendSubscriptionDetails derives prices, trial length and savings from cached price strings and
 * pushes them into the page. Load errors and HTTP 502 show the activity's error dialog.
 */
package app.billing

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.Log
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import com.google.firebase.analytics.FirebaseAnalytics
import com.ixnonor.crafts.activity.SplashScreen
import com.ixnonor.crafts.newOnboarding.NewOnboardingActivity
import com.ixnonor.crafts.newOnboarding.PaywallActivityNew
import com.ixnonor.crafts.onboarding_activity.PrivacyAndTerms
import com.ixnonor.crafts.onboarding_activity.BillingPremiumChecker

import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import java.util.Locale

import kotlin.math.roundToInt

import org.json.JSONObject

/**
 * mContext starts every activity. activity supplies permission prompts, the error dialog, price
 * loading and currency symbols. sharedPreferences is the one store for both purchase flags and
 * questionnaire answers.
 */
class PremiumWebViewClient(
    private val mContext: Context,
    private val activity: NewOnboardingActivity,
    private val sharedPreferences: SharedPreferences,
    private val getPremium: BillingPremiumChecker
) : WebViewClient() {
    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        super.onReceivedError(view, request, error)
        error?.let { 
            // Only these four error codes show the dialog; a null error or any other code ends
            // after the default handling.
            if (it.errorCode == -8 || it.errorCode == -7 || it.errorCode == -6 || it.errorCode == -2) {
                activity.showErrorDialog()
            }
        }
    }

    override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
        super.onReceivedHttpError(view, request, errorResponse)
        errorResponse?.let {
            Log.e("ErrorMessageCode", "onReceivedHttpError error : " + it.statusCode)
            // Every HTTP status is logged, but only 502 shows the dialog; any other status, e.g.
            // 404, leaves the page as it is.
            if (it.statusCode == 502) {
                 activity.showErrorDialog()
            }
        }
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        Log.d("deeplinkVal", "shouldOverrideUrlLoading")
        // With a null request this yields the text "null", which matches no route and falls
        // through to the final branch.
        val url = request?.url.toString()
        Log.d("deeplinkVal", url)

        // Branches are tried top to bottom with contains, so the first matching substring wins: a
        // URL holding both /refresh and /premium/ is handled only as a refresh. Every branch
        // returns true, so the WebView never loads a URL on its own.
        when {
            url.contains("request-notification-permission") -> {
                // Prices are pushed to the page before the permission request is made.
                view?.let { sendSubscriptionDetails(it) }
                activity.requestNotificationPermission()
                Log.d("notifycheck", "permission granted")
                return true
            }

            url.contains("request-rating-permission") -> {
                activity.requestReview()
                return true
            }

            url.contains("request-camera-permission") -> {
                activity.checkCameraPermission()
                return true
            }

            url.contains("request-microphone-permission") -> {
                activity.checkMicrophonePermission()
                return true
            }

            url.contains("/refresh") -> {
                view?.let { sendSubscriptionDetails(it) }
                return true
            }

            url.contains("/premiumpop") -> {
                // Handled as a back press, so the activity's registered back handling decides what
                // happens.
                activity.onBackPressedDispatcher.onBackPressed()
                return true
            }

            url.contains("/OpenAppForTesting") -> {
                sharedPreferences.edit().putBoolean("appOpened", true).apply()
                sharedPreferences.edit().putBoolean("purchased", true).apply()
                sharedPreferences.edit().putBoolean("cookbookPremiumTest", true).apply()
                sharedPreferences.edit().putBoolean("checkForPlayUsers", false).apply()
                val i = Intent(mContext, SplashScreen::class.java)
                mContext.startActivity(i)
                return true
            }

            url.contains("/terms") -> {
                val k = Intent(mContext, PrivacyAndTerms::class.java)
                k.putExtra("termsofuse", "termsofuse")
                mContext.startActivity(k)
                try {
                    val params = Bundle().apply {
                        putString("language", Locale.getDefault().language)
                    }
                    // The activity has already been started, so a failure in analytics, caught
                    // below, cannot stop the navigation.
                    FirebaseAnalytics.getInstance(mContext)
                        .logEvent("NewOnBoardingTermsClicked", params)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return true
            }

            url.contains("/privacy") -> {
                val k = Intent(mContext, PrivacyAndTerms::class.java)
                k.putExtra("privacy", "privacy")
                mContext.startActivity(k)
                try {
                    val params = Bundle().apply {
                        putString("language", Locale.getDefault().language)
                    }
                    // Logs the same event name as the terms branch, with the device language.
                    FirebaseAnalytics.getInstance(mContext)
                        .logEvent("NewOnBoardingTermsClicked", params)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return true
            }

            url.contains("/open-a-lucky-premium-page") -> {
                // The stored flag only chooses which extra PaywallActivityNew receives:
                // OpenNewPaywall when true, OfferPageOpen when false or unset.
                val showNewPaywall = sharedPreferences.getBoolean("ShowRevenuecatPaywall", false)
                val k = Intent(mContext, PaywallActivityNew::class.java)
                if (showNewPaywall) {
                    k.putExtra("OpenNewPaywall", true)
                } else {
                    k.putExtra("OfferPageOpen", true)
                }
                mContext.startActivity(k)
                return true
            }

            url.contains("/open-revenuecat-paywall") -> {
                // Makes the same choice as the branch above, reached through a different URL.
                val showNewPaywall = sharedPreferences.getBoolean("ShowRevenuecatPaywall", false)
                val k = Intent(mContext, PaywallActivityNew::class.java)
                if (showNewPaywall) {
                    k.putExtra("OpenNewPaywall", true)
                } else {
                    k.putExtra("OfferPageOpen", true)
                }
                mContext.startActivity(k)
                return true
            }

            url.contains("/open-paywall-new") -> {
                // Passes the stored paywall address, or the built-in default when none is stored.
                val paywallUrl = sharedPreferences.getString("luckyPremiumURL", "https://onboarding.example/premium")
                val k = Intent(mContext, PaywallActivityNew::class.java)
                k.putExtra("paywallUrl", paywallUrl)
                mContext.startActivity(k)
                return true
            }

            url.contains("/vibrate") -> {
                try {
                    // Subscription details are sent first; a failure in them or in vibration is
                    // caught, so the click still returns true.
                    view?.let { sendSubscriptionDetails(it) }
                    // as? leaves v null when the service is missing, which skips vibration.
                    val v = activity.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
                    if (v != null) {
                        // API 26 and above get a 40 ms one-shot effect; older devices use the
                        // deprecated 40 ms call.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            v.vibrate(VibrationEffect.createOneShot(40, VibrationEffect.DEFAULT_AMPLITUDE))
                        } else {
                            @Suppress("DEPRECATION")
                            v.vibrate(40)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return true
            }

            url.contains("/restore") -> {
                // Restore proceeds only when at least one of the four purchase flags is set; with
                // none set, a toast is shown and checkSubscriptions is not called.
                if (!sharedPreferences.getBoolean("purchased", false) && !sharedPreferences.getBoolean("monthlySubscribed", false)
                            && !sharedPreferences.getBoolean("sixMonthSubscribed", false)
                            && !sharedPreferences.getBoolean("ConsumablePremiumFullApp", false)) {
                    
                    try {
                        Toast.makeText(activity, "You don\u2019t have any purchases to restore.", Toast.LENGTH_SHORT).show()
                    } catch (e: Exception){
                        e.printStackTrace()
                    }

                } else {
                    activity.checkSubscriptions()
                }
                return true
            }

            url.contains("/premium/") -> {
                var editor: SharedPreferences.Editor
                
                // Takes everything after the first premium/, e.g. a tail of
                // %7B%22food%22%3A%22veg%22%7D decodes to {"food":"veg"}. An empty tail skips all
                // work but still consumes the URL.
                val strValues = url.substringAfter("premium/")
                if (strValues.isNotEmpty()) {
                    val decoded = URLDecoder.decode(strValues, StandardCharsets.UTF_8.name())
                    Log.d("NewGetPremium", "decoded json: $decoded")

                    val obj = JSONObject(decoded)
                    
                    // This is the page currently shown, not the clicked URL; it decides both the
                    // prefsPlan handling and the change-preferences check below.
                    val currentUrl = view?.url.toString()
                    // On the stored lucky paywall page, a blank stored prefsPlan is removed and a
                    // non-blank one is kept; on any other page the decoded JSON overwrites
                    // prefsPlan.
                    if (currentUrl.contains(sharedPreferences.getString("luckyPremiumURL", "https://onboarding.example/premium").toString())) {
                        if (sharedPreferences.getString("prefsPlan", "")?.trim()?.isEmpty() == true) {
                            editor = sharedPreferences.edit()
                            editor.remove("prefsPlan").apply()
                        }
                    } else {
                        editor = sharedPreferences.edit()
                        editor.putString("prefsPlan", "" + decoded).apply()
                    }

                    try {
                        // Each answer that is present is copied to its own key; an exception here
                        // skips the remaining fields without stopping the flow.
                        if (obj.has("gender")) {
                            val gender = obj.getString("gender")
                            editor = sharedPreferences.edit()
                            editor.putString("g", gender).apply()
                        }
                        if (obj.has("food")) {
                            val food = obj.getString("food")
                            editor = sharedPreferences.edit()
                            editor.putString("f", food).apply()
                        }
                        if (obj.has("planCalorie")) {
                            val planCalorie = obj.getString("planCalorie")
                            editor = sharedPreferences.edit()
                            editor.putString("planCalorie", planCalorie).apply()
                            // An empty calorie value is replaced at once: 2500 for the two listed
                            // package names and 1600 for any other, so planCalorie does not stay
                            // empty after this step.
                            if (planCalorie.isEmpty()) {
                                if (activity.packageName == "pregnancy.health.tips.nutrition.dietplan" ||
                                    activity.packageName == "fit.mom.losing.weight.pregnancy"
                                ) {
                                    editor = sharedPreferences.edit()
                                    editor.putString("planCalorie", "2500").apply()
                                } else {
                                    editor = sharedPreferences.edit()
                                    editor.putString("planCalorie", "1600").apply()
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    // A missing key gives an empty SKU, which takes the no-SKU branch below.
                    val sku = if (obj.has("premiumSkuIdSelectedByUser")) obj.optString("premiumSkuIdSelectedByUser") else ""

                    if (sku.isNotEmpty()) {
                        // Any SKU containing monthly is billed as monthly; every other SKU is
                        // passed as 6month.
                        val subscription = if (sku.contains("monthly")) "monthly" else "6month"
                        // Billing starts only when no purchase flag is set and the page was not
                        // opened from change preferences. Otherwise appOpened is set and
                        // SplashScreen starts.
                        if (!sharedPreferences.getBoolean("purchased", false) && !sharedPreferences.getBoolean("monthlySubscribed", false)
                            && !sharedPreferences.getBoolean("sixMonthSubscribed", false)
                            && !sharedPreferences.getBoolean("ConsumablePremiumFullApp", false) && !currentUrl.contains("opened-from-change-preferences=true")) {
                            
                            getPremium.startBillingConnection(mContext, sku, subscription)
                        } else {
                            editor = sharedPreferences.edit()
                            editor.putBoolean("appOpened", true).apply()

                            val i = Intent(mContext, SplashScreen::class.java)
                            mContext.startActivity(i)
                        }
                    } else {
                        // Without a SKU, both outcomes are the same: appOpened is set and
                        // SplashScreen starts.
                        if (!sharedPreferences.getBoolean("purchased", false) && !sharedPreferences.getBoolean("monthlySubscribed", false)
                            && !sharedPreferences.getBoolean("sixMonthSubscribed", false)
                            && !sharedPreferences.getBoolean("ConsumablePremiumFullApp", false) && !currentUrl.contains("opened-from-change-preferences=true")) {
                            
                            editor = sharedPreferences.edit()
                            editor.putBoolean("appOpened", true).apply()

                            val i = Intent(mContext, SplashScreen::class.java)
                            mContext.startActivity(i)
                        } else {
                            editor = sharedPreferences.edit()
                            editor.putBoolean("appOpened", true).apply()

                            val i = Intent(mContext, SplashScreen::class.java)
                            mContext.startActivity(i)
                        }
                    }
                }

                return true
            }

            url.contains("/skip") -> {
                // Unlike /premium/, the decoded answers always overwrite prefsPlan, and this route
                // never starts billing.
                val strValues = url.substringAfter("skip/")
                // A URL ending in skip/ with nothing after it is consumed without further action.
                if (strValues.isNotEmpty()) {
                    val encoded = strValues
                    val decoded = URLDecoder.decode(encoded, StandardCharsets.UTF_8.name())
                    val editor = sharedPreferences.edit()
                    editor.putString("prefsPlan", "" + decoded).apply()

                    Log.d("premiumVal", "decoded json: $decoded")

                    val json = JSONObject(decoded)
                    
                    try {
                        if (json.has("gender")) {
                            val gender = json.getString("gender")
                            val editor2 = sharedPreferences.edit()
                            editor2.putString("g", gender).apply()
                        }

                        if (json.has("food")) {
                            val food = json.getString("food")
                            val editor2 = sharedPreferences.edit()
                            editor2.putString("f", food).apply()
                        }

                        if (json.has("planCalorie")) {
                            val planCalorie = json.getString("planCalorie")
                            val editor2 = sharedPreferences.edit()
                            editor2.putString("planCalorie", planCalorie).apply()
                            
                            if (planCalorie.isEmpty()) {
                                if (activity.packageName == "pregnancy.health.tips.nutrition.dietplan" ||
                                    activity.packageName == "fit.mom.losing.weight.pregnancy"
                                ) {
                                    val editor3 = sharedPreferences.edit()
                                    editor3.putString("planCalorie", "2500").apply()
                                } else {
                                    val editor3 = sharedPreferences.edit()
                                    editor3.putString("planCalorie", "1600").apply()
                                }
                            }
                        }
                    } catch (e: Exception) {
                         e.printStackTrace()
                    }

                    run {
                        val editor2 = sharedPreferences.edit()
                        editor2.putBoolean("appOpened", true).apply()
                        
                        val i = Intent(mContext, SplashScreen::class.java)
                        mContext.startActivity(i)
                    }
                }
                return true
            }

            // Consumed without any action, as is every unmatched URL in the final branch.
            url.contains("app.example") -> {
                return true
            }

            else -> {
                return true
            }
        }
    }

    private fun sendSubscriptionDetails(view: WebView) {
        val mPreferences = sharedPreferences
        val strMonthlyPriceVal = mPreferences.getString("monthlyData", "").toString()
        val str6MonthPriceVal = mPreferences.getString("6monthData", "").toString()

        // Both cached price strings must be non-empty; otherwise the activity is asked to load
        // prices and nothing is sent to the page.
        if (strMonthlyPriceVal != "" && str6MonthPriceVal != "") {
            // Monthly data splits on b;b into price and currency code. Six-month data splits on
            // c;c into price, then either the duration alone or a trial period followed by the
            // duration.
            val monthlyParts = strMonthlyPriceVal.split("b;b")
            val sixMonthParts = str6MonthPriceVal.split("c;c")

            var currency = ""
            if (monthlyParts.size > 1) {
                currency = monthlyParts[1] 
            }
            
            // The symbol is stripped from both prices before normalizing, e.g. $4.99 becomes 4.99.
            val mCurSymbol = activity.getCurrencySymbol(currency)
            Log.d("currencyVal", "currency: $currency , symbol $mCurSymbol")

            var monthlyPriceStr = "0.00"
            var yearlyPriceStr = "0.00"

            if (monthlyParts.isNotEmpty()) {
                var rawPrice = monthlyParts[0]
                rawPrice = rawPrice.replace(mCurSymbol, "")
                monthlyPriceStr = normalizePrice(rawPrice)
            }

            if (sixMonthParts.isNotEmpty()) {
                var rawPrice = sixMonthParts[0]
                rawPrice = rawPrice.replace(mCurSymbol, "")
                yearlyPriceStr = normalizePrice(rawPrice)
            }

            Log.d("NewGetPremium", "monthlyPriceStr $monthlyPriceStr , yearlyPriceStr: $yearlyPriceStr")

            var yearlyTrialDuration = 0
            var trialDurationUnit = "day"

            // Length of the plan in months, and whether it is a yearly ("year") or half-year ("6mo") plan
            var yearlyDuration = 0
            var yearlyDurationName = "year"

            // Only three or more parts carry a trial segment. A segment containing W counts its
            // digits as weeks, e.g. 1W gives 7 days; one containing D counts days, e.g. 3D gives
            // 3. The unit stays day in every case.
            if (sixMonthParts.size > 2) {
                val trans = sixMonthParts[1]

                if (trans.contains("W")) {
                    val durationVal = trans.filter { it.isDigit() }.toIntOrNull() ?: 0
                    yearlyTrialDuration = durationVal * 7
                } else if (trans.contains("D")) {
                    val durationVal = trans.filter { it.isDigit() }.toIntOrNull() ?: 0
                    yearlyTrialDuration = durationVal
                    trialDurationUnit = "day"
                }
            }

            // With three parts the duration is the third; with two it is the second; with one
            // there is none and yearlyDuration stays 0.
            var duration: String? = null
            if (sixMonthParts.size > 2) {
                duration = sixMonthParts[2]
            } else if (sixMonthParts.size == 2) {
                duration = sixMonthParts[1]
            }

            if (duration != null) {
                val lowerDuration = duration.lowercase(Locale.ROOT)
                var durationVal = lowerDuration.filter { it.isDigit() }.toIntOrNull() ?: 0
                
                // Any y marks years, converted to months, e.g. a segment such as P1Y gives 12.
                // Anything else is read as months and labelled 6mo, e.g. P6M gives 6.
                if (lowerDuration.contains('y')) {
                    yearlyDurationName = "year"
                    durationVal *= 12
                } else {
                    yearlyDurationName = "6mo"
                }
                yearlyDuration = durationVal
            }
            
            Log.d("NewGetPremium", "yearlyDuration $yearlyDuration")

            val monthlyPrice = monthlyPriceStr.toDoubleOrNull() ?: 0.0
            val yearlyPrice = yearlyPriceStr.toDoubleOrNull() ?: 0.0
            // This is what the plan period would cost month by month; it is zero when no duration
            // was found, which leaves savings at 0.
            val monthlyYearlyPrice = monthlyPrice * yearlyDuration

            var yearlySavingsPercentage = 0
            if (monthlyYearlyPrice > 0) {
                // E.g. monthly 9.99 over 12 months is 119.88; against a yearly 59.99 the saving is
                // 59.89 / 119.88 = 49.96%, rounded to 50. A yearly price above that total gives a
                // negative percentage.
                yearlySavingsPercentage = (((monthlyYearlyPrice - yearlyPrice) / monthlyYearlyPrice) * 100).roundToInt()
            }

            val newJson = JSONObject()
            newJson.put("monthlyPrice", monthlyPriceStr)
            newJson.put("yearlyPrice", yearlyPriceStr)
            
            // The month count comes from the name alone, not from yearlyDuration.
            if (yearlyDurationName == "year") {
                newJson.put("mainDurationName", "year")
                newJson.put("mainDurationMonthCount", "12")
            } else {
                newJson.put("mainDurationName", "6mo")
                newJson.put("mainDurationMonthCount", "6")
            }
            
            newJson.put("yearlySavingsPercentage", yearlySavingsPercentage.toString())
            newJson.put("currency", mCurSymbol)
            newJson.put("trialDuration", yearlyTrialDuration.toString())
            newJson.put("trialDurationUnit", trialDurationUnit)
            // The {{...}} placeholders are sent as literal text; nothing here substitutes them.
            newJson.put("reminderDay", "{{trialDuration}} - 1")
            newJson.put("billingStartDate", "today")
            newJson.put("formattedBillingDate", "today + {{trialDuration}} {{trialDurationUnit}}")
            newJson.put("subscriptionInfoMonthly", "{{trialDuration}} days free, then {{currency}}{{monthlyPrice}} per month")
            
            if (yearlyDurationName == "year") {
                newJson.put("subscriptionInfoYearly", "{{trialDuration}} days free, then {{currency}}{{yearlyPrice}} per year")
            } else {
                newJson.put("subscriptionInfoYearly", "{{trialDuration}} days free, then {{currency}}{{yearlyPrice}} per 6 month")
            }

            // SKU ids come from preferences, with built-in fallbacks when they are unset.
            newJson.put("monthlySku", sharedPreferences.getString("monthlyTrialId", "monthly_premium_ios4_3trial"))
            newJson.put("yearlySku", sharedPreferences.getString("annualTrialId", "6month_premium_annually_ios4_3trial"))

            val jsonObj = newJson
            val weekV = view 
            
            // post queues the script call on the WebView's message queue, so it runs after the
            // current URL callback has returned.
            weekV.post {
                evaluateSubscriptionDetails(jsonObj, weekV)
            }

        } else {
            activity.loadBuyPrices()
        }
    }

    private fun evaluateSubscriptionDetails(jsonObj: JSONObject, weekV: WebView?) {
        try {
            Log.d("NewGetPremium", "javascript:setSubscriptionDetails($jsonObj)")
            // The JSON text is embedded between single quotes, so the page receives it as a string
            // argument, not as an object.
            weekV?.evaluateJavascript("javascript:setSubscriptionDetails('$jsonObj')", null)
        } catch (e: Exception) {
            Log.e("webviewurl", e.message!!)
            e.printStackTrace()
        }
    }

    /**
     * Decides for each comma whether it is a decimal mark. Followed by one or two digits it
     * becomes a dot; otherwise it is dropped as a thousands separator. Every other character is
     * kept, e.g. 4,99 gives 4.99, 1,299 gives 1299 and 12, gives 12.
     */
    fun normalizePrice(input: String): String {
        val result = StringBuilder()
        var i = 0
        while (i < input.length) {
            val c = input[i]
            if (c == ',') {
                // count digits after comma
                var digits = 0
                var j = i + 1
                // Counts only the unbroken run of digits right after the comma.
                while (j < input.length && input[j].isDigit()) {
                    digits++
                    j++
                }

                // if only 1 or 2 cents then treat , as decimal
                if (digits in 1..2) {
                    result.append('.')
                }
            } else {
                result.append(c)
            }
            i++
        }
        return result.toString()
    }
}
