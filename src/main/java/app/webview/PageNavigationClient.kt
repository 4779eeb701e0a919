/*
 * Intercepts every navigation inside the generator WebView and turns URL markers into native
 * actions: paywall, settings, voice input, share, download, favorites, token hand-off and image
 * generation. shouldOverrideUrlLoading tests the markers by substring in a fixed order, and every
 * branch returns true, so the WebView follows no intercepted link itself and the page is driven
 * back only through javascript: calls. Premium status is recomputed from four preference flags on
 * each request, and DailyImageGenerateCount gates generation. The create branch stores the chosen
 * model in a field that continueGeneration and regenerate reuse, and continueGeneration also needs
 * the view captured in onPageFinished.
 */
package app.webview

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.google.firebase.analytics.FirebaseAnalytics
import com.ixnonor.crafts.animegenerator.AnimeGeneratorActivity
import com.ixnonor.crafts.animegenerator.favorite.AnimeFavoriteActivity
import com.ixnonor.crafts.fragment.settings.SettingsActivity
import com.ixnonor.crafts.newOnboarding.PaywallActivityNew
import jump.rope.training.R
import org.json.JSONObject
import java.net.URLDecoder
import java.util.UUID

class PageNavigationClient(
    private val prefs: SharedPreferences,
    private val context: AnimeGeneratorActivity
) : WebViewClient() {

    /**
     * Holds the last model sent by a create URL. It stays empty until one arrives, so
     * continueGeneration or regenerate called before that passes an empty model.
     */
    private var model: String = ""
    /**
     * Assigned only in onPageFinished, so calling continueGeneration before any page has finished
     * loading throws UninitializedPropertyAccessException.
     */
    private lateinit var webView: WebView

    // Runs the generation for the last requested model, after a network check
    fun continueGeneration() {
        // Both paths call handleGenerateRequest, which checks the quota again itself. When
        // offline, that call is handed to showNoNetworkDialog as a callback.
        if (context.isNetworkAvailable()) {
            handleGenerateRequest(model, webView)
        } else {
            context.showNoNetworkDialog { handleGenerateRequest(model, webView) }
        }
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        if (view != null) {
            webView = view
        }
        if (url != null) {
            // Only the premium page receives the two stored price strings, each inserted inside a
            // single-quoted JS string literal.
            if (url.contains("anime-premium-page/premium.html")) {
                view?.loadUrl("javascript:setIAPValues('lifetime', '" + prefs.getString("lifetime", "") + "')")
                view?.loadUrl("javascript:setIAPValues('monthly', '" + prefs.getString("monthly", "") + "')")
            }
        }
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        // A null request is swallowed by returning true, which is the same result every other
        // branch gives.
        val uri = request?.url ?: return true
        Log.d("loadedUrl", uri.toString())
        val urlString = uri.toString()

        // The first marker found anywhere in the URL wins, in this order. For example, a URL
        // containing both premium-page and settings opens the paywall.
        if (urlString.contains("load-home")) {
            // Determine premium status
            val isPremium = prefs.getBoolean("purchased", false) ||
                    prefs.getBoolean("monthlySubscribed", false) ||
                    prefs.getBoolean("sixMonthSubscribed", false) ||
                    prefs.getBoolean("ConsumablePremiumFullApp", false)

            // loadPage gets three flags: ads-eligible (a free user under the limit with showAds
            // on), premium, and first-open. Example: on first open, a free user with a count of 2
            // against the default limit of 5 and showAds true gets loadPage(true,false,true).
            // Later opens pass false as the third flag.
            if (prefs.getBoolean("AnimeGeneratePageOpened", false)) {
                if (isPremium) {
                    view?.loadUrl("javascript:loadPage(" + false + "," + true + "," + false + ")")
                } else {
                    if (prefs.getInt("DailyImageGenerateCount", 0) < prefs.getInt("AnimeImageGenerateCount", 5) && prefs.getBoolean("showAds", false)) {
                        view?.loadUrl("javascript:loadPage(" + true + "," + false + "," + false + ")")
                    } else {
                        view?.loadUrl("javascript:loadPage(" + false + "," + false + "," + false + ")")
                    }
                }
            } else {
                if (isPremium) {
                    view?.loadUrl("javascript:loadPage(" + false + "," + true + "," + true + ")")
                } else {
                    if (prefs.getInt("DailyImageGenerateCount", 0) < prefs.getInt("AnimeImageGenerateCount", 5) && prefs.getBoolean("showAds", false)) {
                        view?.loadUrl("javascript:loadPage(" + true + "," + false + "," + true + ")")
                    } else {
                        view?.loadUrl("javascript:loadPage(" + false + "," + false + "," + true + ")")
                    }
                }
            }
            // This is written after the call, so only the first load-home reports first-open as
            // true.
            prefs.edit().putBoolean("AnimeGeneratePageOpened", true).apply()

            return true
        } else if (urlString.contains("https://stories.example")) {
            return true
        } else if (urlString.contains("anime-aiart-result")) {
            // Reloads the result URL in this same WebView rather than letting the original
            // navigation proceed.
            view?.loadUrl(uri.toString())
            return true
        } else if (urlString.contains("exit-app")) {
            context.finish()
            return true
        } else if (urlString.contains("go-back")) {
            context.finish()
            return true
        } else if (urlString.contains("premium-page")) {
            // ShowRevenuecatPaywall decides which extra the paywall receives. The same choice
            // recurs in both download branches.
            val intent = Intent(context, PaywallActivityNew::class.java)
            if (prefs.getBoolean("ShowRevenuecatPaywall", false)) {
                intent.putExtra("OpenNewPaywall", true)
            } else {
                intent.putExtra("OfferPageOpen", true)
            }
            context.startActivity(intent)
            return true
        } else if (urlString.contains("settings")) {
            val intent = Intent(context, SettingsActivity::class.java)
            context.startActivity(intent)
            return true
        } else if (urlString.contains("speech")) {
            context.startVoiceRecognition()
            return true
        } else if (urlString.contains("result-generated")) {
            // Decodes the whole URL and parses the text after result-generated/ as a JSON object.
            // An empty or non-JSON remainder makes JSONObject throw out of this callback.
            val decodedString = URLDecoder.decode(uri.toString(), "UTF-8")
            Log.d("decodedResultGenerate", decodedString)
            val myStringNew = decodedString.substringAfter("result-generated/", "")
            val jsonData = JSONObject(myStringNew)
            // The counters are raised here, when the page reports a result, not in
            // handleGenerateRequest. Example: imageCount 2 with a daily count of 3 and a total of
            // 10 stores 5 and 12. A missing imageCount counts as 1.
            val imageCount = jsonData.optInt("imageCount", 1)
            val dailyCount = prefs.getInt("DailyImageGenerateCount", 0) + imageCount
            prefs.edit().putInt("DailyImageGenerateCount", dailyCount).apply()

            val totalCount = prefs.getInt("TotalImageGenerateCount", 0) + imageCount
            prefs.edit().putInt("TotalImageGenerateCount", totalCount).apply()

            return true
        } else if (urlString.contains("share")) {
            val decodedString = URLDecoder.decode(uri.toString(), "UTF-8")
            Log.d("decodedStringFav", decodedString)
            // Only the link field is read. Connectivity is checked before sharing, with the share
            // deferred to the no-network dialog when offline.
            val myStringNew = decodedString.substringAfter("share/", "")
            val jsonData = JSONObject(myStringNew)
            val link = jsonData.optString("link", "")
            if (context.isNetworkAvailable()) {
                context.onShareImageClicked(link)
            } else {
                context.showNoNetworkDialog {
                    context.onShareImageClicked(link)
                }
            }
            return true
        } else if (urlString.contains("download/")) {
            // Determine premium status
            val isPremium = prefs.getBoolean("purchased", false) ||
                    prefs.getBoolean("monthlySubscribed", false) ||
                    prefs.getBoolean("sixMonthSubscribed", false) ||
                    prefs.getBoolean("ConsumablePremiumFullApp", false)
            
            // Check if premium is active
            if (!isPremium) {
                // Premium not active - open the paywall
                val intent = Intent(context, PaywallActivityNew::class.java)
                if (prefs.getBoolean("ShowRevenuecatPaywall", false)) {
                    intent.putExtra("OpenNewPaywall", true)
                } else {
                    intent.putExtra("OfferPageOpen", true)
                }
                context.startActivity(intent)
                return true
            }
            
            // Only premium users reach this point; everyone else is sent to the paywall before the
            // link is parsed.
            val decodedString = URLDecoder.decode(uri.toString(), "UTF-8")
            Log.d("decodedStringFav", decodedString)
            val myStringNew = decodedString.substringAfter("download/", "")
            val jsonData = JSONObject(myStringNew)
            val link = jsonData.optString("link", "")

            // The network check runs inside the download dialog's callback, so connectivity is
            // tested only when that callback runs.
            context.showDownloadDialog {
                if (context.isNetworkAvailable()) {
                    context.onDownloadImageClicked(link)
                } else {
                    context.showNoNetworkDialog {
                        context.onDownloadImageClicked(link)
                    }
                }
            }
            return true
        } else if (urlString.contains("download-all")) {
            // Determine premium status
            val isPremium = prefs.getBoolean("purchased", false) ||
                    prefs.getBoolean("monthlySubscribed", false) ||
                    prefs.getBoolean("sixMonthSubscribed", false) ||
                    prefs.getBoolean("ConsumablePremiumFullApp", false)
            
            // Check if premium is active
            if (!isPremium) {
                // Premium not active - open the paywall
                val intent = Intent(context, PaywallActivityNew::class.java)
                if (prefs.getBoolean("ShowRevenuecatPaywall", false)) {
                    intent.putExtra("OpenNewPaywall", true)
                } else {
                    intent.putExtra("OfferPageOpen", true)
                }
                context.startActivity(intent)
                return true
            }
            
            val decodedString = URLDecoder.decode(uri.toString(), "UTF-8")
            Log.d("decodedStringFav", decodedString)
            val myStringNew = decodedString.substringAfter("download-all/", "")
            val jsonData = JSONObject(myStringNew)
            // getJSONArray throws if images is missing, unlike the optString defaults used in the
            // other branches.
            val images = jsonData.getJSONArray("images")

            context.showDownloadDialog {
                // Each link is checked for the network separately, so while offline one no-network
                // dialog is requested per image.
                for (i in 0 until images.length()) {
                    val link: String? = images.getString(i)
                    if (context.isNetworkAvailable()) {
                        context.onDownloadImageClicked(link ?: "")
                    } else {
                        context.showNoNetworkDialog {
                            context.onDownloadImageClicked(link ?: "")
                        }
                    }
                }
            }
            return true
        } else if (urlString.contains("regenerate")) {
            if (context.isNetworkAvailable()) {
                // Uses the model from the most recent create, not anything carried in this URL.
                context.requestRegenerate(model, view)
            } else {
                context.showNoNetworkDialog {
                    context.requestRegenerate(model, view)
                }
            }
            return true
        } else if (urlString.contains("fav-list")) {
            val intent = Intent(context, AnimeFavoriteActivity::class.java)
            context.startActivity(intent)
            return true
        } else if (urlString.contains("load-favimage")) {
            // Passes the favorites file path and the localized favorites label as two
            // single-quoted JS string arguments.
            view?.loadUrl(
                "javascript:loadFavImage('" + context.getFavFilePath() + "'," +
                        "'" + context.getString(R.string.favorites) + "')"
            )
            return true
        } else if (urlString.contains("give-token")) {
            // Isolate try-catch for JSON operations
            var requestString: String
            try {
                val token = prefs.getString("AnimeGeneratorToken", "")
                // A new random UUID is made on each give-token call, so device_id never repeats
                // across requests.
                val guid = UUID.randomUUID()
                val requestJson = JSONObject().apply {
                    put("device_id", guid.toString())
                    put("token", token)
                }
                // The JSON object text is inserted unquoted, so triggerEncryption receives an
                // object literal.
                requestString = requestJson.toString()
                view?.loadUrl("javascript:triggerEncryption($requestString)")
            } catch (e: Exception) {
                // Errors are ignored; the page simply gets no token
            }
            return true
        } else if (urlString.contains("create")) {
            val decodedString = URLDecoder.decode(uri.toString(), "UTF-8")
            Log.d("decodedStringFav", decodedString)
            val myString = decodedString.substringAfter("create/", "")

            // The model is stored in the field before any quota or ad decision, so
            // continueGeneration and regenerate can reuse it later.
            val modelObj = JSONObject(myString)
            model = modelObj.optString("model", "")

            if (!prefs.getBoolean("purchased", false) &&
                !prefs.getBoolean("monthlySubscribed", false) &&
                !prefs.getBoolean("sixMonthSubscribed", false) &&
                !prefs.getBoolean("ConsumablePremiumFullApp", false)) {

                // A free user under the limit with showAds on gets a reward ad instead of
                // generation. Without ads, the request goes to handleGenerateRequest, which
                // repeats this quota check.
                if (prefs.getInt("DailyImageGenerateCount", 0) < prefs.getInt("AnimeImageGenerateCount", 5)) {
                    if (prefs.getBoolean("showAds", false)) {
                        context.showRewardAd()
                    } else {
                        if (context.isNetworkAvailable()) {
                            handleGenerateRequest(model, view)
                        } else {
                            context.showNoNetworkDialog { handleGenerateRequest(model, view) }
                        }
                    }
                } else {
                    // A free user at or over the limit never reaches handleGenerateRequest.
                    context.showPremiumDialog()
                }
            } else {
                // Premium users skip the free limit here; handleGenerateRequest applies their own
                // limit.
                if (context.isNetworkAvailable()) {
                    handleGenerateRequest(model, view)
                } else {
                    context.showNoNetworkDialog { handleGenerateRequest(model, view) }
                }
            }
            return true
        } else {
            // Unmatched URLs are blocked as well.
            return true
        }
    }

    // Function to handle generate request after network check
    private fun handleGenerateRequest(model: String, view: WebView?) {
        // Determine premium status
        val isPremium = prefs.getBoolean("purchased", false) ||
                prefs.getBoolean("monthlySubscribed", false) ||
                prefs.getBoolean("sixMonthSubscribed", false) ||
                prefs.getBoolean("ConsumablePremiumFullApp", false)
        
        // Apply unified quota check for both premium and free users
        val dailyLimit = if (isPremium) {
            // Example: a premium user with a count of 50 fails the check below and sees
            // showLimitExceededDialog. A free user at 5 with the default limit sees
            // showPremiumDialog instead.
            50 // Premium users have 50 limit
        } else {
            prefs.getInt("AnimeImageGenerateCount", 5) // Free users use configured limit
        }
        
        if (prefs.getInt("DailyImageGenerateCount", 0) < dailyLimit) {
            // Only the page switch happens here; the counter is raised later by the
            // result-generated branch.
            view?.loadUrl("javascript:gotoResultPage()")
            // Analytics failures are caught and printed, so they cannot block the page switch
            // already issued.
            try {
                val params = Bundle()
                params.putString("language", prefs.getString("languageset", "en"))
                FirebaseAnalytics.getInstance(context).logEvent("AnimeImageGenerated", params)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (isPremium) {
            context.showLimitExceededDialog()
        } else {
            context.showPremiumDialog()
        }
    }
}
