/*
 * Hosts a WebView onboarding and paywall flow. onCreate applies a saved language, registers for
 * RevenueCat customer-info updates, refreshes cached flags and remote data in SharedPreferences,
 * and builds the asset page URLs. It then either loads a premium-category page or hands control to
 * routeIncomingIntent, which picks one page from the intent extras or leaves through
 * openNextScreen, and then installs the web view client and fetches offering prices. Network and
 * RevenueCat callbacks write prices, product IDs and remote-config flags into the shared
 * preferences store, and prices are also pushed into the page through setIAPValues calls. Most
 * fetches are throttled by storing today's date under a seed key and refetching only when the
 * stored date differs.
 */
package com.ixnonor.crafts.rc_old_oboarding

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.speech.RecognizerIntent
import android.util.DisplayMetrics
import android.util.Log
import android.view.Window
import android.webkit.WebView
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import analytics.AppConfig
import app.billing.PurchaseManager2
import app.premium.OnboardingWebViewClient
import app.purchase.PremiumDialog
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.loopj.android.http.AsyncHttpResponseHandler
import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.Offerings
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.interfaces.UpdatedCustomerInfoListener
import com.revenuecat.purchases.models.Period
import com.ixnonor.crafts.activity.SplashScreen
import com.ixnonor.crafts.fragment.lanugage.LanguageActivity
import cz.msebera.android.httpclient.Header
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import jump.rope.training.R
import org.json.JSONArray
import org.json.JSONObject

/**
 * Onboarding screen that loads RevenueCat offering prices into its WebView.
 *
 * WebView JS contract:
 *   - setIAPValues('monthly', price, amountMicros)
 *   - setIAPValues('6month',  price, amountMicros)
 *   - setIAPValues('lifetime', price)
 */
class RCOldOnboardingActivity : AppCompatActivity(), UpdatedCustomerInfoListener {

    /**
     * Assigned in onCreate right after setContentView. Every method that loads URLs or posts
     * JavaScript must therefore run after that point.
     */
    private lateinit var webView: WebView
    /**
     * The package-named private store, assigned partway through onCreate. Almost every method here
     * uses it both as a cache for fetched data and as the flag store that other screens read.
     */
    private lateinit var sharedPreferences: SharedPreferences
    /**
     * Created in onCreate before buildOnboardingUrls. Every buildParams, buildQueryString and
     * asyncClient call below depends on it, so those calls must not move above its assignment.
     */
    private lateinit var mBaseValues: AppConfig
    /**
     * Set by fetchRemoveCardConfig or fetchRemoteConfig. applyRemoteConfigValues returns without
     * doing anything while it is null.
     */
    private var remoteConfig: FirebaseRemoteConfig? = null
    /**
     * Installed either on the premium-category path or at the end of routeIncomingIntent. While it
     * is null, the back handler and onResume treat the page as not finished.
     */
    private var riafyClient: OnboardingWebViewClient? = null

    /**
     * These start empty. buildOnboardingUrls fills them, and several routing branches later
     * overwrite premiumUrl with the page they actually opened.
     */
    private var onboardingUrl = ""
    private var premiumUrl = ""
    /**
     * Holds the "link" extra. It is handed to the web view client and forwarded to SplashScreen
     * when openNextScreen leaves this screen.
     */
    private var pendingLink = ""

    /**
     * This is registered as a property initializer so the launcher exists before the activity
     * starts. Whatever the user answers, the callback only records that the prompt was shown.
     */
    private val requestNotificationPermission = this@RCOldOnboardingActivity.registerForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { _ -> this@RCOldOnboardingActivity.clearCacheOnPermissionResult() }

    /**
     * Order matters in onCreate. The locale goes before super.onCreate and setContentView so the
     * inflated resources use it, insets and views come before any page load, mBaseValues comes
     * before URL building, and the web view client is installed only after the first page is
     * chosen.
     */
    @SuppressLint("MissingInflatedId", "HardwareIds")
    override fun onCreate(savedInstanceState: Bundle?) {
        // The locale is only touched when the saved language is not "en". setAppLocale narrows
        // this further, changing nothing unless the current configuration language is English.
        try {
            // Opens the same store as sharedPreferences, because that field is not assigned until
            // later in onCreate.
            val settings = getSharedPreferences(packageName, MODE_PRIVATE)
            val allsets = settings.getString("languageset", "en") ?: "en"
            if (allsets != "en") {
                setAppLocale(this, Locale.forLanguageTag(allsets))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onCreate(savedInstanceState)
        try {
            // requestWindowFeature has to precede setContentView. Any exception from it or from
            // enableEdgeToEdge is printed and setup continues.
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            enableEdgeToEdge()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        setContentView(R.layout.activity_rc_old_onboarding)

        webView     = findViewById(R.id.webView)

        // Pad the web container by the system-bar insets so the page does not sit under the bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById<RelativeLayout>(R.id.web_container)) { v, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // Only the top and bottom insets are applied; left and right stay unpadded. The insets
            // are returned unchanged so child views still receive them.
            v.updatePadding(top = bars.top, bottom = bars.bottom)
            insets
        }

        sharedPreferences = getSharedPreferences(packageName, MODE_PRIVATE)

        // Register listener so entitlement changes propagate automatically
        try {
            // While registered, onReceived clears the local subscription flags whenever RevenueCat
            // reports no pro entitlement. onDestroy unregisters it.
            Purchases.sharedInstance.updatedCustomerInfoListener = this
            if (isNetworkAvailable()) {
                // Offline, the check is skipped and the cached purchased flags stay exactly as
                // stored.
                refreshSubscriptionStatus()
            }
        } catch (e: Exception) { e.printStackTrace() }

        // Request notification permission (Android 13+)
        try {
            // The permission check runs on every API level, but the request is launched only on
            // API 33 and above. It is also launched only until the result callback sets
            // NotifyPermissionAsked, so the user is asked once.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED
            ) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                    val notifyasked = sharedPreferences.getBoolean("NotifyPermissionAsked", false)
                    if (!notifyasked) {
                        requestNotificationPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
                    }
                }
            }
        } catch (e: Exception) { e.printStackTrace() }

        // Check consumable premium expiry (7 days)
        try {
            // The stored date must match "yyyy-MM-dd HH:mm:ss". A value in any other format makes
            // parse throw, the catch prints it, and both premium flags keep their previous values.
            val purchaseDate = sharedPreferences.getString("fullAppConsumablePurchaseDate", "") ?: ""
            if (purchaseDate.isNotEmpty()) {
                val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                val parsedDate = formatter.parse(purchaseDate)
                if (parsedDate != null) {
                    // Integer division truncates to whole days. A purchase 6 days 23 hours ago
                    // gives 6 and stays active, while exactly 7 days gives 7 and turns inactive.
                    // Both flags receive the same value, so this can switch premiumapp off.
                    val diffDays = (System.currentTimeMillis() - parsedDate.time) / (1000 * 60 * 60 * 24)
                    val isActive = diffDays < 7
                    sharedPreferences.edit()
                        .putBoolean("ConsumablePremiumFullApp", isActive)
                        .putBoolean("premiumapp", isActive)
                        .apply()
                }
            }
        } catch (e: Exception) { e.printStackTrace() }

        // Code to remove premium card
        try {
            if (isNetworkAvailable()) {
                // This is a once-per-day gate keyed on the formatted date. The seed is written
                // before the fetch starts, so a failed fetch is not retried until the date string
                // changes.
                val remoteRemoveCardSeedDate  = sharedPreferences.getString("remoteRemoveCardSeed", "")
                // The "dd-MMM-yyyy" text depends on the default locale. If the locale changes, the
                // month name differs, the comparison fails, and a fetch runs the same day.
                val formatter = SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault())
                val todayString = formatter.format(Calendar.getInstance().time)
                if (remoteRemoveCardSeedDate != todayString) {
                    sharedPreferences.edit().putString("remoteRemoveCardSeed", todayString).apply()
                    fetchRemoveCardConfig()
                }
            }
        } catch (e: Exception) { e.printStackTrace() }

        try {
            // Kept for routeIncomingIntent, which passes it to the web view client, and for
            // openNextScreen, which forwards it to SplashScreen.
            if (intent.hasExtra("link")) {
                pendingLink = intent.getStringExtra("link") ?: ""
            }
        } catch (e: Exception) { e.printStackTrace() }

        try {
            val firebaseAnalytics = FirebaseAnalytics.getInstance(this)
            val bundle = Bundle()
            bundle.putString("language", sharedPreferences.getString("languageset", "en"))
            firebaseAnalytics.logEvent("onboardingActivityCalled", bundle)
        } catch (e: Exception) { e.printStackTrace() }

        // Must come before buildOnboardingUrls and every later buildParams call; mBaseValues is
        // lateinit and those calls read it.
        mBaseValues = AppConfig(this, null, null)
        // The URL choice reads the "6month_trial" value that updatePrices saved on an earlier run.
        // A first launch with no cached trial therefore always gets the weight.html pages.
        buildOnboardingUrls()

        // Only onboardingUrl gets this fragment. In every branch of buildOnboardingUrls it has no
        // fragment yet, so "...&pageType=onboarding" becomes "...&pageType=onboarding#slide3".
        if (intent.getBooleanExtra("fromNotEnter", false)) {
            onboardingUrl += "#slide3"
        }

        if (isNetworkAvailable()) {
            // Only caches removeAdsPrice for other screens; the current page does not use it.
            loadRemoveAdsPrice()
        }

        try {
            // Builds the URL for the premium-ID request from the version code, the shared params
            // and a fixed account parameter.
            val versionInt = AppConfig.versionCode
            var url = "https://cookbook.example/app/grid.php?page=isLang&type=isLang&versionCode=$versionInt"
            url += mBaseValues.buildParams(this)
            url += "&account=example"
            val idsJson = sharedPreferences.getString("premiumidJson", "") ?: ""
            // With cached IDs, the refetch happens at most once per date. With no cached IDs, it
            // runs on every launch and ignores the seed.
            if (idsJson.isNotEmpty()) {
                val formatter = SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault())
                val todayString = formatter.format(Calendar.getInstance().time)
                if (sharedPreferences.getString("PremiumIdSeed", "") != todayString) {
                    sharedPreferences.edit().putString("PremiumIdSeed", todayString).apply()
                    fetchPremiumIds(url)
                }
            } else {
                fetchPremiumIds(url)
            }
        } catch (e: Exception) { e.printStackTrace() }

        try {
            // Runs without a network check. Network failures end in the empty onFailure handler
            // and change nothing.
            fetchAppLanguages()
        } catch (e: Exception) { e.printStackTrace() }

        // WebView settings
        val ws = webView.settings
        // JavaScript must be enabled for the setIAPValues, handleSkip and askQuestion calls this
        // activity injects into the page.
        ws.javaScriptEnabled  = true
        ws.domStorageEnabled  = true

        // Routing + load first page
        try {
            // Reads the flag that fetchPremiumIds stores from the server's "onboarding" field.
            onboardingSkip = sharedPreferences.getBoolean("onboardingskip", false)
        } catch (e: Exception) { e.printStackTrace() }

        // A failure while reading the extra counts as false, so routing falls through to
        // routeIncomingIntent.
        val fromPremiumCategory = try {
            intent.getBooleanExtra("frompremiumcategory", false)
        } catch (e: Exception) { false }
        if (fromPremiumCategory) {
            try {
                // Example: the extra "X?a=1&data=1" plus params "&b=2" gives
                // "X?a=1&b=2&versioncode=255". Every "&data=1" in the combined string is removed,
                // not just the first.
                val raw = (intent.getStringExtra("premiumCategory") ?: "") + mBaseValues.buildParams(this)
                val cleaned = raw.replace("&data=1", "")
                loadPage(cleaned + "&versioncode=255")
                // This path passes an empty link and never calls loadOfferingPrices, so the page
                // gets no setIAPValues calls.
                riafyClient = OnboardingWebViewClient(this, this, sharedPreferences, "")
                webView.webViewClient = riafyClient!!
            } catch (e: Exception) { e.printStackTrace() }
        } else {
            routeIncomingIntent()
        }

        try {
            // The category list URL is the homeurl resource plus the version code and the shared
            // params.
            val url = getString(R.string.homeurl) + "?versionCode=" + AppConfig.versionCode
            fetchRandomCategory(url + mBaseValues.buildParams(this))
        } catch (e: Exception) { e.printStackTrace() }

        if (isNetworkAvailable()) {
            // Each refresh runs at once when its data key is empty. Otherwise it runs once per
            // date tracked by its seed key.
            refreshDaily("OtherCategories", "otherCatSeed") { refreshOtherCategories() }
            refreshDaily("festivalDatas", "FestivalSeed") { refreshFestivals() }
            refreshDaily("ketoGuideStories", "StoriesSeed") { refreshStories() }
        }

        // Registered last, after the web view client exists on both routing paths.
        registerBackHandler()
    }

    // ── Onboarding navigation ─────────────────────────────────────────────────

    private var onboardingSkip = false
    /**
     * Set when a route opens a premium page directly. The back handler then navigates history or
     * exits instead of running the skip or paywall logic.
     */
    private var premiumPageOpened = false
    private var changePrefsUrl = ""
    private var myPlanUrl = ""
    /**
     * Cleared only by the two assistant routes, so offering prices are not fetched for those
     * pages.
     */
    private var loadOfferings = true

    /** Runs [refresh] when [dataKey] is still empty, or once a day as tracked by [seedKey]. */
    private fun refreshDaily(dataKey: String, seedKey: String, refresh: () -> Unit) {
        // Example: with data present and the seed at yesterday's date, the seed is set to today
        // and refresh runs. A second launch the same day does nothing.
        try {
            val formatter = SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault())
            val todayString = formatter.format(Calendar.getInstance().time)
            // This branch returns without writing the seed. The next launch, with data now cached,
            // will still refresh once if the stored seed is not today's date.
            if (sharedPreferences.getString(dataKey, "").isNullOrEmpty()) {
                refresh()
                return
            }
            if (sharedPreferences.getString(seedKey, "") != todayString) {
                sharedPreferences.edit().putString(seedKey, todayString).apply()
                refresh()
            }
        } catch (e: Exception) { e.printStackTrace() }
    }

    private fun refreshOtherCategories() {
        fetchOtherCategories()
    }

    private fun refreshFestivals() {
        fetchFestivalData()
    }

    private fun refreshStories() {
        // Fetches the stories feed. fetchKetoStories stores only non-empty responses.
        val storiesApi = "https://api.example/story-console/get-stories-api.php?page=home&type=home"
        fetchKetoStories(storiesApi)
    }

    /**
     * Builds the URLs in layers. First come package-based defaults, then a dark-mode suffix, then
     * a language-based override. The override replaces whole strings, so any URL it sets carries
     * neither the dark suffix nor the appname parameter.
     */
    private fun buildOnboardingUrls() {
        try {
            val params = mBaseValues.buildParams(this)
            // Any package name containing "keto" gets the keto asset pages and an explicit
            // appname. Every other package uses the alternate pages and leaves myPlanUrl empty
            // here.
            if (packageName.contains("keto")) {
                onboardingUrl = "file:///android_asset/onboarding/onboarding_2020.html?" + params + "&appname=keto.weightloss.diet.plan"
                premiumUrl = "file:///android_asset/onboarding/premium2020.html?" + params + "&appname=keto.weightloss.diet.plan"
                changePrefsUrl = "file:///android_asset/onboarding/changePref.html?" + params + "&appname=keto.weightloss.diet.plan"
                val plan = sharedPreferences.getString("prefsPlan", "") ?: ""
                // Example: prefsPlan "abc" gives "...&pageType=plan&prefs=abc#plan". With an empty
                // plan the prefs parameter is left out, so the URL ends "&pageType=plan#plan".
                myPlanUrl = "file:///android_asset/onboarding/weight.html?" + params +
                        "&appname=keto.weightloss.diet.plan&pageType=plan" +
                        (if (plan.isNotEmpty()) "&prefs=$plan" else "") + "#plan"
            } else {
                onboardingUrl = "file:///android_asset/onboarding/onboardingaltnew.html?" + params
                premiumUrl = "file:///android_asset/onboarding/premiumaltnew.html?" + params
                changePrefsUrl = "file:///android_asset/onboarding/changePref.html?" + params
            }
            try {
                // The night bits of uiMode must equal UI_MODE_NIGHT_YES. Otherwise no suffix is
                // added.
                if ((resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
                    premiumUrl += "&android&dark"
                    onboardingUrl += "&android&dark"
                    changePrefsUrl += "&android&dark"
                    if (myPlanUrl.isNotEmpty()) myPlanUrl += "&android&dark"
                }
            } catch (e: Exception) { e.printStackTrace() }
            val language = sharedPreferences.getString("languageset", "en") ?: "en"
            val prefsPlan = sharedPreferences.getString("prefsPlan", "") ?: ""
            val prefsParam = if (prefsPlan.isNotEmpty()) "&prefs=$prefsPlan" else ""
            // English always gets the weight.html pages for all four URLs, each with its own
            // pageType and fragment.
            if (language == "en") {
                onboardingUrl = "file:///android_asset/onboarding/weight.html?" + params + "&pageType=onboarding"
                premiumUrl = "file:///android_asset/onboarding/weight.html?" + params + "&pageType=premium#slide6"
                changePrefsUrl = "file:///android_asset/onboarding/weight.html?" + params + "&pageType=change" + prefsParam + "#change"
                myPlanUrl = "file:///android_asset/onboarding/weight.html?" + params + "&pageType=plan" + prefsParam + "#plan"
            } else {
                // Non-English languages branch on whether updatePrices has cached a six-month
                // trial period. With none cached they get weight.html; with one cached they get
                // the alternate pages. changePrefsUrl and myPlanUrl keep their earlier values, so
                // myPlanUrl stays empty for non-keto packages.
                if (sharedPreferences.getString("6month_trial", "").isNullOrEmpty()) {
                    onboardingUrl = "file:///android_asset/onboarding/weight.html?" + params + "&pageType=onboarding"
                    premiumUrl = "file:///android_asset/onboarding/weight.html?" + params + "&pageType=premium#slide6"
                } else {
                    onboardingUrl = "file:///android_asset/onboarding/onboardingaltnew.html?" + params
                    premiumUrl = "file:///android_asset/onboarding/premiumaltnew.html?" + params
                }
            }
        } catch (e: Exception) { e.printStackTrace() }
    }

    /**
     * If the lookup throws, this reports true, so callers go ahead and load as if online.
     */
    fun isNetworkAvailable(): Boolean {
        return try {
            val cm = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
            val ni = cm.activeNetworkInfo
            ni != null && ni.isConnected
        } catch (e: Exception) { true }
    }

    /**
     * The dialog cannot be dismissed by tapping outside it. Retry reloads the same URL or shows
     * the dialog again, while Cancel finishes the activity.
     */
    private fun showNoConnectionDialog(url: String) {
        try {
            AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(getString(R.string.no_connection))
                .setMessage(getString(R.string.no_internet))
                .setPositiveButton(getString(R.string.retry)) { _, _ ->
                    if (isNetworkAvailable()) { loadPage(url) } else { showNoConnectionDialog(url) }
                }
                .setNegativeButton(getString(R.string.cancel)) { _, _ -> finish() }
                .create()
                .show()
        } catch (e: Exception) { e.printStackTrace() }
    }

    /**
     * The "fromCardView" extra takes precedence over "changePrefs", and only its string value is
     * matched. The first matching branch wins. Example: fromCardView="changePrefs" opens the
     * change-preferences page.
     */
    fun routeIncomingIntent() {
        val fromCard    = intent.getStringExtra("fromCardView")
        val fromToday   = intent.getStringExtra("changePrefs")
        val effective   = fromCard ?: fromToday
        // True when whichever extra was used carries the value "fromCardView".
        val fromCardOrig = effective == "fromCardView"
        when {
            fromCardOrig -> {
                loadPage(premiumUrl)
                premiumPageOpened = true
                logEvent("onboardingPremiumPageDirectly")
            }
            // Example: "<prefix>/openurl2/rest" splits into ["<prefix>", "rest"] and loads "rest".
            // Anything after a second "/openurl2/" marker is dropped, because only segments[1] is
            // used.
            effective != null && effective.startsWith("http://links.example/openurl2/") -> {
                val segments = effective.split("/openurl2/")
                if (segments.size > 1) loadPage(segments[1])
            }
            // The assistant URL comes from the "assistantUrl" preference, which
            // applyRemoteConfigValues writes, or from the built-in default. premiumUrl is replaced
            // with it.
            effective == "fromRemyAssistant" -> {
                logEvent("AssistantOpened")
                loadOfferings = false
                var url = sharedPreferences.getString("assistantUrl", "https://assistant.example/today/bots/ketoOrNot/genesisAI.php") ?: ""
                url += mBaseValues.buildQueryString(this)
                val name = sharedPreferences.getString("botName", "")
                url += "&botName=$name"
                // The assessment parameter is added while "assistantOpened" is false. This
                // activity never sets that flag.
                if (!sharedPreferences.getBoolean("assistantOpened", false)) {
                    url += "&assesment=1"
                }
                val prefsPlan = sharedPreferences.getString("prefsPlan", "") ?: ""
                if (prefsPlan.isNotEmpty()) url += "&prefs=$prefsPlan"
                premiumUrl = url
                loadPage(url)
            }

            // Works like the assistant branch but reads "AiPageUrl" and adds no botName.
            effective == "fromDrawingAIAssistant" -> {
                logEvent("DrawingAssistantOpened")
                loadOfferings = false
                var url =
                    sharedPreferences.getString("AiPageUrl", "https://drawing.example/gen/learndrawing/frontend/index.html")
                        ?: ""
                url += mBaseValues.buildQueryString(this)
                if (!sharedPreferences.getBoolean("assistantOpened", false)) {
                    url += "&assesment=1"
                }
                val prefsPlan = sharedPreferences.getString("prefsPlan", "") ?: ""
                if (prefsPlan.isNotEmpty()) url += "&prefs=$prefsPlan"
                premiumUrl = url
                loadPage(url)
            }
            // This branch and the three card branches that follow replace premiumUrl with a
            // specific asset page, mark a premium page as open, and log an event.
            effective == "fromOneTimeNotification" -> {
                premiumUrl = "file:///android_asset/onboarding/newPremium.html?" + mBaseValues.buildParams(this)
                loadPage(premiumUrl)
                premiumPageOpened = true
                logEvent("premium_notification_page_open")
            }
            effective == "fromCardNotifyPremium" -> {
                premiumUrl = "file:///android_asset/onboarding/premium_notification.html?" + mBaseValues.buildParams(this)
                loadPage(premiumUrl)
                premiumPageOpened = true
                logEvent("premium_notification_page_open")
            }
            effective == "fromCardClassic" -> {
                premiumUrl = "file:///android_asset/onboarding/premiumclassic.html?" + mBaseValues.buildParams(this)
                loadPage(premiumUrl)
                premiumPageOpened = true
                logEvent("premiumclassicOpen")
            }
            effective == "fromCardLifetime" -> {
                premiumUrl = "file:///android_asset/onboarding/premiumaltnew.html?" + mBaseValues.buildParams(this)
                loadPage(premiumUrl)
                premiumPageOpened = true
                logEvent("onboardingPremiumPageDirectly")
            }
            effective == "changePrefs" -> {
                loadPage(changePrefsUrl)
                logEvent("onboardingChangePrefPageDirectly")
            }
            effective == "myplan" -> {
                loadPage(myPlanUrl)
                logEvent("OnboardingMyplan")
            }
            // Loads the recipe_code extra as the URL itself. When that extra is missing, no page
            // is loaded.
            intent.getBooleanExtra("fromRecipe", false) -> {
                intent.getStringExtra("recipe_code")?.let { loadPage(it) }
            }
            // The recipe code becomes a query parameter of the local detail page. ItemPremium
            // defaults to true, and only an explicit false adds "&datanew=1".
            intent.getBooleanExtra("fromBabyLedRecipe", false) -> {
                val code = intent.getStringExtra("recipe_code") ?: ""
                var url = "file:///android_asset/onboarding/recipeDetail.html?" + mBaseValues.buildParams(this) +
                        "&code=$code&nopremium&appname=baby.led.weaning.cookbook_ingredients"
                if (!intent.getBooleanExtra("ItemPremium", true)) url += "&datanew=1"
                loadPage(url)
            }
            else -> openNextScreen()
        }
        // Only the "purchased" flag is checked here, not the subscription or consumable flags that
        // openNextScreen also considers.
        if (loadOfferings) {
            val purchased = sharedPreferences.getBoolean("purchased", false)
            if (!purchased) loadOfferingPrices()
        }
        // Installed after every branch, including openNextScreen, and it receives the pending deep
        // link.
        riafyClient = OnboardingWebViewClient(this, this, sharedPreferences, pendingLink)
        webView.webViewClient = riafyClient!!
    }

    // ── Premium-state helpers ─────────────────────────────────────────────────

    private fun openNextScreen() {
        // Any one of the four stored flags counts as purchased.
        val isPurchased = sharedPreferences.getBoolean("purchased", false)
                || sharedPreferences.getBoolean("monthlySubscribed", false)
                || sharedPreferences.getBoolean("sixMonthSubscribed", false)
                || sharedPreferences.getBoolean("ConsumablePremiumFullApp", false)
        val isAppOpened = sharedPreferences.getBoolean("appOpened", false)
        Log.d("RCBrowserDataActivity", "isPurchased: $isPurchased , isAppOpened: $isAppOpened")
        // The appOpened flag is set by the back handler once the onboarding page has finished.
        // After that, later launches skip onboarding.
        if (isPurchased || isAppOpened) {
            // Refresh the premium flag from RevenueCat entitlements before leaving
            PurchaseManager2.instance.fetchCustomerInfo { result ->
                val info = result.getOrNull()
                val hasPro = info?.entitlements?.get("pro")?.isActive == true
                val hasConsumable = info?.entitlements?.get("consumable")?.isActive == true
                val consumableFullApp = sharedPreferences.getBoolean("ConsumablePremiumFullApp", false)
                runOnUiThread {
                    sharedPreferences.edit()
                        .putBoolean("premiumapp", hasPro || hasConsumable || consumableFullApp)
                        .apply()
                }
            }
            val intent = Intent(this, SplashScreen::class.java)
            // The new task and clear-top flags make SplashScreen start fresh above any instance
            // already in the back stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            if (pendingLink.isNotEmpty()) intent.putExtra("link", pendingLink)
            startActivity(intent)
            finish()
        } else {
            // Defaults to true. The flag is cleared before LanguageActivity starts, so the
            // language screen appears once and later unpurchased launches load the onboarding
            // page.
            val notLangLoaded = sharedPreferences.getBoolean("notLangLoaded", true)
            if (notLangLoaded) {
                sharedPreferences.edit().putBoolean("notLangLoaded", false).apply()
                val intent = Intent(this, LanguageActivity::class.java)
                intent.putExtra("fromOnBoarding", true)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
                finish()
            } else {
                loadPage(onboardingUrl)
                logEvent("onboardingLoaded")
            }
        }
    }

    /**
     * This only ever clears the three flags and never sets them true. It applies the same rule as
     * onReceived, and failed fetches are ignored.
     */
    private fun refreshSubscriptionStatus() {
        PurchaseManager2.instance.fetchCustomerInfo { result ->
            result.onSuccess { info ->
                try {
                    if (!info.entitlements.active.containsKey("pro") && info.activeSubscriptions.isEmpty()) {
                        sharedPreferences.edit()
                            .putBoolean("purchased", false)
                            .putBoolean("monthlySubscribed", false)
                            .putBoolean("sixMonthSubscribed", false)
                            .apply()
                    }
                } catch (e: Exception) { e.printStackTrace() }
            }
        }
    }

    /**
     * Starts two independent offering fetches, this one and the one inside loadIntroductoryPrices.
     * Each posts its result to the UI thread.
     */
    private fun loadOfferingPrices() {
        PurchaseManager2.instance.fetchOfferings { result ->
            result.onSuccess { offerings ->
                runOnUiThread { updatePrices(offerings) }
            }
        }
        loadIntroductoryPrices()
    }

    /** Updates SharedPreferences with product prices from RC Offerings */
    private fun updatePrices(offerings: Offerings?) {
        // Each of the three packages is handled on its own. A missing package leaves its cached
        // preference values untouched and sends no JavaScript call for it.
        try {
            val monthly = offerings?.current?.monthly
            if (monthly != null) {
                val price = monthly.product.price.formatted
                val micros = monthly.product.price.amountMicros
                // The period comes from the last phase with a nonzero price, which is the
                // recurring phase after any free or intro phase. Example: phases [free P1W, paid
                // P1M] give "P1M".
                val period = monthly.product.defaultOption?.pricingPhases
                    ?.lastOrNull { it.price.amountMicros > 0L }
                    ?.billingPeriod?.let { formatPeriod(it) } ?: ""
                // Stored as the formatted price, the literal separator " b;b ", and the micros.
                // Lifetime uses "||" and the introductory values use ":", so readers must split on
                // the matching separator.
                sharedPreferences.edit()
                    .putString("monthly", "$price b;b $micros")
                    .putString("monthly_period", period)
                    .apply()
                // Posted to the web view's message queue, so the call runs on its thread after any
                // work already queued there.
                webView.post {
                    webView.loadUrl("javascript:setIAPValues('monthly','$price',$micros)")
                }
            }
            // Looks for RevenueCat's six-month package identifier first and falls back to the
            // annual package. The "$" is escaped so Kotlin does not treat it as a template.
            val sixMonth = offerings?.current?.getPackage("\$rc_six_month") ?: offerings?.current?.annual
            if (sixMonth != null) {
                val price = sixMonth.product.price.formatted
                val micros = sixMonth.product.price.amountMicros
                val phases = sixMonth.product.defaultOption?.pricingPhases
                val period = phases?.lastOrNull { it.price.amountMicros > 0L }
                    ?.billingPeriod?.let { formatPeriod(it) } ?: ""
                // The trial comes from the first zero-priced phase and is empty when there is
                // none. Example: [free P3D, paid P6M] stores trial "P3D" and period "P6M".
                // buildOnboardingUrls and the back handler branch on whether this value is empty.
                val trialPeriod = phases?.firstOrNull { it.price.amountMicros == 0L }
                    ?.billingPeriod?.let { formatPeriod(it) } ?: ""
                sharedPreferences.edit()
                    .putString("6month", "$price b;b $micros")
                    .putString("6month_period", period)
                    .putString("6month_trial", trialPeriod)
                    .apply()
                webView.post {
                    webView.loadUrl("javascript:setIAPValues('6month','$price',$micros)")
                }
            }
            val lifetime = offerings?.current?.lifetime
            if (lifetime != null) {
                val price = lifetime.product.price.formatted
                val micros = lifetime.product.price.amountMicros
                // Lifetime passes only the formatted price to the page; the micros go only into
                // preferences.
                sharedPreferences.edit().putString("lifetime", "$price||$micros").apply()
                webView.post {
                    webView.loadUrl("javascript:setIAPValues('lifetime','$price')")
                }
            }
        } catch (e: Exception) { e.printStackTrace() }
    }

    private fun loadIntroductoryPrices() {
        // The product ID comes from fetchPremiumIds' introductory block, with a built-in default
        // when none is cached.
        val productId = sharedPreferences.getString("six_month_premiumId_intro", "6month_premium_introductory")
            ?: "6month_premium_introductory"
        PurchaseManager2.instance.fetchOfferings { result ->
            result.onSuccess { offerings ->
                runOnUiThread { saveIntroductoryPrices(offerings, productId) }
            }
        }
    }

    private fun saveIntroductoryPrices(offerings: Offerings?, productId: String) {
        if (offerings != null) {
            try {
                // A package matches on the exact ID, on the ID plus ":p6m", or on the part before
                // the first colon. Example: productId "six" matches "six:p6m" by the second rule
                // and "six:other" by the third. A missing package, option or paid phase returns
                // without writing anything.
                val pkg = offerings.current?.availablePackages?.firstOrNull {
                    it.product.id == productId
                            || it.product.id == "$productId:p6m"
                            || it.product.id.substringBefore(':') == productId
                } ?: return
                val phases = pkg.product.defaultOption?.pricingPhases ?: return
                // The intro price is the first paid phase and the full price the last. Example:
                // [free, 1.99, 9.99] stores intro 1.99 and full 9.99. With only one paid phase,
                // both values are the same.
                val introPhase = phases.firstOrNull { it.price.amountMicros > 0L } ?: return
                val fullPhase = phases.lastOrNull { it.price.amountMicros > 0L } ?: introPhase
                sharedPreferences.edit()
                    .putString("6monthIntroprice", introPhase.price.formatted + ":" + introPhase.price.amountMicros)
                    .putString("6monthprice", fullPhase.price.formatted + ":" + fullPhase.price.amountMicros)
                    .apply()
            } catch (e: Exception) { e.printStackTrace() }
        }
    }

    private fun loadRemoveAdsPrice() {
        PurchaseManager2.instance.fetchOfferings { result ->
            result.onSuccess { offerings ->
                runOnUiThread { saveRemoveAdsPrice(offerings) }
            }
        }
    }

    private fun saveRemoveAdsPrice(offerings: Offerings?) {
        if (offerings != null) {
            try {
                // Takes the first package whose product ID contains either spelling. When none
                // matches, the previously stored price remains.
                val removeAds = offerings.current?.availablePackages?.firstOrNull {
                    it.product.id.contains("remove_ads") || it.product.id.contains("removeads")
                }
                if (removeAds != null) {
                    sharedPreferences.edit().putString("removeAdsPrice", removeAds.product.price.formatted).apply()
                }
            } catch (e: Exception) { e.printStackTrace() }
        }
    }

    /**
     * Every event carries the saved language, "en" by default, as its only parameter.
     */
    private fun logEvent(name: String) {
        try {
            val fa = FirebaseAnalytics.getInstance(this)
            val bundle = Bundle()
            bundle.putString("language", sharedPreferences.getString("languageset", "en"))
            fa.logEvent(name, bundle)
        } catch (e: Exception) { e.printStackTrace() }
    }

    // ── Speech / misc ─────────────────────────────────────────────────────────

    fun startVoiceInput(promptText: String) {
        // Request code 2378 ties this launch to onActivityResult. The silence-length extra asks
        // the recognizer to wait 10 000 ms of silence before it treats input as complete.
        try {
            val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault())
            intent.putExtra("android.speech.extras.SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS", 10000)
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, promptText.ifEmpty { getString(R.string.speak_now) })
            try {
                // With no speech recognizer installed, the launch throws and the user sees a toast
                // instead.
                startActivityForResult(intent, 2378)
            } catch (e: Exception) {
                Toast.makeText(this, getString(R.string.speech_not_supported), Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) { e.printStackTrace() }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the request code and non-null data are checked. resultCode is ignored, so a cancel
        // that still returns data is handled too.
        if (requestCode == 2378 && data != null) {
            try {
                val results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS) ?: return
                val spoken = results.getOrNull(0) ?: return
                // Only the first result is used. Single quotes are backslash-escaped so the text
                // stays inside the quoted JS argument. Example: it's becomes it\'s.
                val escaped = spoken.replace("'", "\\'")
                webView.post {
                    webView.evaluateJavascript("javascript:askQuestion('$escaped')", null)
                }
            } catch (e: Exception) { e.printStackTrace() }
        }
        // Called on every path, including the early returns inside the try, which only leave the
        // try block.
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The festival feed URL is the fixed endpoint plus the shared query string.
     */
    fun fetchFestivalData() {
        try {
            val url = "https://api.example/festival-api.php" + mBaseValues.buildQueryString(this)
            mBaseValues.asyncClient.get(this, url, object : AsyncHttpResponseHandler() {
                override fun onSuccess(statusCode: Int, headers: Array<out Header>?, responseBody: ByteArray?) {
                    try {
                        val editor = sharedPreferences.edit()
                        // The editor is created before the null check, but nothing is written when
                        // the body is null. Since the daily seed was already updated, a failed
                        // request is not retried that day.
                        if (responseBody == null) return
                        editor.putString("festivalDatas", String(responseBody).trim()).apply()
                    } catch (e: Exception) { e.printStackTrace() }
                }
                override fun onFailure(statusCode: Int, headers: Array<out Header>?, responseBody: ByteArray?, error: Throwable?) {}
            })
        } catch (e: Exception) { e.printStackTrace() }
    }

    /**
     * The body must be a JSON array. It is saved through adManager before a random element's
     * "category" is stored.
     */
    fun fetchRandomCategory(nailUrl: String) {
        try {
            mBaseValues.asyncClient.get(this, nailUrl, object : AsyncHttpResponseHandler() {
                override fun onSuccess(statusCode: Int, headers: Array<out Header>?, responseBody: ByteArray?) {
                    try {
                        if (responseBody != null) {
                            val jsonString = String(responseBody)
                            val randomData = JSONArray(jsonString)
                            mBaseValues.adManager.saveJson(jsonString, "main")
                            try {
                                // On an empty array, random() throws and the fallback
                                // getJSONObject(0) throws as well. The outer catch then leaves
                                // randomCategory unchanged, although the JSON was already saved.
                                val random = (0 until randomData.length()).random()
                                val randomObj = randomData.getJSONObject(random)
                                sharedPreferences.edit().putString("randomCategory", randomObj.getString("category")).apply()
                            } catch (e: Exception) {
                                sharedPreferences.edit().putString("randomCategory", randomData.getJSONObject(0).getString("category")).apply()
                            }
                        }
                    } catch (e: Exception) { e.printStackTrace() }
                }
                override fun onFailure(statusCode: Int, headers: Array<out Header>?, responseBody: ByteArray?, error: Throwable?) {}
            })
        } catch (e: Exception) { e.printStackTrace() }
    }

    fun fetchAppLanguages() {
        try {
            val url = this.getString(R.string.language_url) + this.packageName + mBaseValues.buildQueryString(this)
            mBaseValues.asyncClient.get(this, url, object : AsyncHttpResponseHandler() {
                override fun onSuccess(statusCode: Int, headers: Array<out Header>?, responseBody: ByteArray?) {
                    try {
                        if (responseBody != null) {
                            val jsonString = String(responseBody)
                            // For the four course packages listed here, the response is ignored,
                            // because fetchPremiumIds builds appLanguages for them from
                            // "coursesSupported".
                            val isCourseApp = this@RCOldOnboardingActivity.packageName == "academy.learn.piano"
                                    || this@RCOldOnboardingActivity.packageName == "learn.crafts.diy.arts"
                                    || this@RCOldOnboardingActivity.packageName == "meditate.sleep.relax.app"
                                    || this@RCOldOnboardingActivity.packageName == "animedrawing.tutorial.stepbystep"
                            if (!isCourseApp) {
                                sharedPreferences.edit().putString("appLanguages", jsonString).apply()
                                val json = JSONObject(jsonString)
                                val languages = json.getJSONArray("languages")
                                // This only ever sets multiplelanguages to true. A later response
                                // with one language does not clear it.
                                if (languages.length() > 1) sharedPreferences.edit().putBoolean("multiplelanguages", true).apply()
                            }
                        }
                    } catch (e: Exception) { e.printStackTrace() }
                }
                override fun onFailure(statusCode: Int, headers: Array<out Header>?, responseBody: ByteArray?, error: Throwable?) {}
            })
        } catch (e: Exception) { e.printStackTrace() }
    }

    fun fetchOtherCategories() {
        try {
            val url = "https://api.example/sub-section-console/get-sub-sections-api.php?appname=com.ixnonor.crafts" + mBaseValues.buildParams(this)
            mBaseValues.asyncClient.get(this, url, object : AsyncHttpResponseHandler() {
                override fun onSuccess(statusCode: Int, headers: Array<out Header>?, responseBody: ByteArray?) {
                    try {
                        val editor = sharedPreferences.edit()
                        if (responseBody == null) return
                        // Stores the raw body without parsing it.
                        editor.putString("OtherCategories", String(responseBody)).apply()
                    } catch (e: Exception) { e.printStackTrace() }
                }
                override fun onFailure(statusCode: Int, headers: Array<out Header>?, responseBody: ByteArray?, error: Throwable?) {}
            })
        } catch (e: Exception) { e.printStackTrace() }
    }

    fun fetchKetoStories(idUrl: String) {
        try {
            mBaseValues.asyncClient.get(this, idUrl, object : AsyncHttpResponseHandler() {
                override fun onSuccess(statusCode: Int, headers: Array<out Header>?, responseBody: ByteArray?) {
                    try {
                        if (responseBody != null) {
                            val jsonString = String(responseBody)
                            // Empty responses are skipped, so the cached stories remain.
                            if (jsonString.isNotEmpty()) {
                                sharedPreferences.edit().putString("ketoGuideStories", jsonString).apply()
                            }
                        }
                    } catch (e: Exception) { e.printStackTrace() }
                }
                override fun onFailure(statusCode: Int, headers: Array<out Header>?, responseBody: ByteArray?, error: Throwable?) {}
            })
        } catch (e: java.lang.Exception) { e.printStackTrace() }
    }

    fun fetchPremiumIds(idUrl: String) {
        try {
            mBaseValues.asyncClient.get(this, idUrl, object : AsyncHttpResponseHandler() {
                override fun onSuccess(statusCode: Int, headers: Array<out Header>?, responseBody: ByteArray?) {
                    try {
                        if (responseBody != null) {
                            val jsonString = String(responseBody)
                            // The "premiumIds" object is required. If it is missing, getJSONObject
                            // throws before anything is stored, including the raw JSON and the
                            // daily fields below.
                            val idsJson = JSONObject(jsonString)
                            val premiumIdJson = idsJson.getJSONObject("premiumIds")
                            if (jsonString.isNotEmpty()) sharedPreferences.edit().putString("premiumidJson", jsonString).apply()
                            // Each field is read in its own try, so a missing or malformed key
                            // skips only that preference and keeps its old value.
                            try {
                                try {
                                    // Only the exact string "true" gives true; any other value
                                    // stores false.
                                    sharedPreferences.edit().putBoolean("onboardingskip", idsJson.getString("onboarding") == "true").apply()
                                } catch (e: Exception) { e.printStackTrace() }
                                try { if (idsJson.has("botName")) sharedPreferences.edit().putString("botName", idsJson.getString("botName")).apply() } catch (e: Exception) { e.printStackTrace() }
                                try {
                                    // Reads the server key exactly as spelled here; only the
                                    // string "true" enables introductoryshow.
                                    sharedPreferences.edit().putBoolean("introductoryshow", idsJson.getString("indtroductory") == "true").apply()
                                } catch (e: java.lang.Exception) { e.printStackTrace() }
                                try { if (premiumIdJson.has("RemoveAds")) sharedPreferences.edit().putString("remove_ads_premiumId", premiumIdJson.getString("RemoveAds")).apply() } catch (e: Exception) { e.printStackTrace() }
                                try { if (premiumIdJson.has("assistant")) sharedPreferences.edit().putString("assistant_premiumId", premiumIdJson.getString("assistant")).apply() } catch (e: Exception) { e.printStackTrace() }
                                // The sixMonth, monthly and lifetime keys are read without has().
                                // When one is absent, getString throws, the catch prints it, and
                                // the old ID remains.
                                try { sharedPreferences.edit().putString("six_month_premiumId", premiumIdJson.getString("sixMonth")).apply() } catch (e: Exception) { e.printStackTrace() }
                                try { sharedPreferences.edit().putString("monthly_premiumId", premiumIdJson.getString("monthly")).apply() } catch (e: Exception) { e.printStackTrace() }
                                try { sharedPreferences.edit().putString("lifeTime_premiumId", premiumIdJson.getString("lifetime")).apply() } catch (e: Exception) { e.printStackTrace() }
                                try { if (premiumIdJson.has("article")) sharedPreferences.edit().putString("articles_premiumId", premiumIdJson.getString("article")).apply() } catch (e: Exception) { e.printStackTrace() }
                                try { if (premiumIdJson.has("fullAppSevenDay")) sharedPreferences.edit().putString("fullAppConsumable_premiumId", premiumIdJson.getString("fullAppSevenDay")).apply() } catch (e: Exception) { e.printStackTrace() }
                                try {
                                    // The intro IDs feed loadIntroductoryPrices. If the whole
                                    // introductory object is missing, all three keep their
                                    // previous values.
                                    val introPremiumIdJson = idsJson.getJSONObject("premiumIdsIntroductory")
                                    try { sharedPreferences.edit().putString("six_month_premiumId_intro", introPremiumIdJson.getString("sixMonth")).apply() } catch (e: java.lang.Exception) { e.printStackTrace() }
                                    try { sharedPreferences.edit().putString("monthly_premiumId_intro", introPremiumIdJson.getString("monthly")).apply() } catch (e: java.lang.Exception) { e.printStackTrace() }
                                    try { sharedPreferences.edit().putString("lifeTime_premiumId_intro", introPremiumIdJson.getString("lifetime")).apply() } catch (e: java.lang.Exception) { e.printStackTrace() }
                                } catch (e: Exception) { e.printStackTrace() }
                                try {
                                    if (idsJson.has("coursesSupported")) {
                                        val courseArray = idsJson.getJSONArray("coursesSupported")
                                        sharedPreferences.edit().putString("courseLangs", courseArray.toString()).apply()
                                        val isOslyPkg = this@RCOldOnboardingActivity.packageName == "academy.learn.piano"
                                                || this@RCOldOnboardingActivity.packageName == "learn.crafts.diy.arts"
                                                || this@RCOldOnboardingActivity.packageName == "meditate.sleep.relax.app"
                                                || this@RCOldOnboardingActivity.packageName == "animedrawing.tutorial.stepbystep"
                                        if (isOslyPkg) {
                                            // Every occurrence of the text "coursesSupported" in
                                            // the serialized JSON is renamed, so the stored data
                                            // has the shape of the languages response. Example:
                                            // {"coursesSupported":[...]} becomes
                                            // {"languages":[...]}.
                                            val dataString = idsJson.toString().replace("coursesSupported", "languages")
                                            sharedPreferences.edit().putString("appLanguages", dataString).apply()
                                            if (courseArray.length() > 1) sharedPreferences.edit().putBoolean("multiplelanguages", true).apply()
                                        }
                                    }
                                } catch (e: Exception) { e.printStackTrace() }
                            } catch (e: Exception) { e.printStackTrace() }
                        }
                    } catch (e: Exception) { e.printStackTrace() }
                }
                override fun onFailure(statusCode: Int, headers: Array<out Header>?, responseBody: ByteArray?, error: Throwable?) {}
            })
        } catch (e: Exception) { e.printStackTrace() }
    }

    /**
     * Called from loadPage whenever the cached visibility is empty, and otherwise once per date.
     */
    fun fetchCourseVisibility() {
        try {
            val url = "https://api.example/app-console/get-learn-series-apps-list-api.php?appname=list" + mBaseValues.buildParams(this) + "&appname=list"
            mBaseValues.asyncClient.get(this, url, object : AsyncHttpResponseHandler() {
                override fun onSuccess(statusCode: Int, headers: Array<out Header>?, responseBody: ByteArray?) {
                    try {
                        val editor = sharedPreferences.edit()
                        if (responseBody == null) return
                        // The body is stored as-is. A null body leaves the cached value unchanged.
                        editor.putString("courseVisibility", String(responseBody)).apply()
                    } catch (e: Exception) { e.printStackTrace() }
                }
                override fun onFailure(statusCode: Int, headers: Array<out Header>?, responseBody: ByteArray?, error: Throwable?) {}
            })
        } catch (e: Exception) { e.printStackTrace() }
    }

    /**
     * The fetch interval is at least 3600 seconds. The settings call is not awaited before
     * fetchAndActivate. Because the listener is bound to this activity, it is removed when the
     * activity stops.
     */
    fun fetchRemoveCardConfig() {
        try {
            remoteConfig = FirebaseRemoteConfig.getInstance()
            val settings: FirebaseRemoteConfigSettings = FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(60 * 60)
                .build()
            remoteConfig!!.setConfigSettingsAsync(settings)
            remoteConfig!!.fetchAndActivate().addOnCompleteListener(this) { task ->
                if (task.isSuccessful) {
                    applyRemoteConfigValues()
                    try {
                       // If reading the flag throws, removePremiumCard is stored as true. A failed
                       // fetch writes nothing and keeps the previous value.
                       val removecard =
                           remoteConfig!!.getBoolean("removePremiumCard")
                       sharedPreferences.edit().putBoolean("removePremiumCard", removecard).apply()
                    } catch (e: Exception) {
                       sharedPreferences.edit().putBoolean("removePremiumCard", true).apply()
                    }
                }
            }
        } catch (e: Exception) { e.printStackTrace() }
    }

    /**
     * Records that the prompt was shown, which stops onCreate from launching the request again.
     */
    private fun clearCacheOnPermissionResult() {
        try {
            sharedPreferences.edit().putBoolean("NotifyPermissionAsked", true).apply()
        } catch (e: Exception) { e.printStackTrace() }
    }

    /**
     * Unregistering stops onReceived from running after this activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        try { Purchases.sharedInstance.updatedCustomerInfoListener = null } catch (e: Exception) { e.printStackTrace() }
    }

    /**
     * This only clears flags. When no pro entitlement is active and there are no active
     * subscriptions, all three subscription flags become false. ConsumablePremiumFullApp is never
     * touched here.
     */
    override fun onReceived(customerInfo: CustomerInfo) {
        try {
            if (!customerInfo.entitlements.active.containsKey("pro") && customerInfo.activeSubscriptions.isEmpty()) {
                sharedPreferences.edit()
                    .putBoolean("purchased", false)
                    .putBoolean("monthlySubscribed", false)
                    .putBoolean("sixMonthSubscribed", false)
                    .apply()
            }
        } catch (e: Exception) { e.printStackTrace() }
    }

    /**
     * Once the web client reports that a page has finished, every resume, such as returning from
     * another screen, sets showDismissNotify before super.onResume.
     */
    override fun onResume() {
        try {
            if (riafyClient?.pageFinished == true) {
                sharedPreferences.edit().putBoolean("showDismissNotify", true).apply()
            }
        } catch (e: Exception) { e.printStackTrace() }
        super.onResume()
    }

    /**
     * Produces an ISO-8601 duration. Example: value 6 with unit MONTH gives "P6M". Any other unit
     * gives "", which callers store like a missing period.
     */
    private fun formatPeriod(period: Period): String {
        return when (period.unit) {
            Period.Unit.DAY -> "P${period.value}D"
            Period.Unit.WEEK -> "P${period.value}W"
            Period.Unit.MONTH -> "P${period.value}M"
            Period.Unit.YEAR -> "P${period.value}Y"
            else -> ""
        }
    }

    /**
     * The locale changes only when the configuration's first locale differs from the target and
     * its language is English. Example: an en-US device with target fr is switched, while a de
     * device is left as it is.
     */
    private fun setAppLocale(context: Context, locale: Locale) {
        try {
            val resources = context.resources
            val config = resources.configuration

            val systemLocale = config.locales.get(0)
            if (systemLocale != null && systemLocale != locale) {
                val language = systemLocale.language
                val englishLanguage = Locale("en").language
                if (language == englishLanguage) {
                    Locale.setDefault(locale)
                    val updatedConfig = Configuration(config)
                    updatedConfig.setLocale(locale)
                    // Updates the resources' configuration in place and also sets the JVM default
                    // locale, which the SimpleDateFormat calls later in onCreate use.
                    resources.updateConfiguration(updatedConfig, resources.displayMetrics)
                }
            }
        } catch (e: Exception) { e.printStackTrace() }
    }

    private fun registerBackHandler() {
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                try {
                    // A missing client counts as not finished, so back then navigates history or
                    // exits.
                    val pageFinished = riafyClient?.pageFinished ?: false
                    // On the finished onboarding page, back marks the app as opened, so
                    // openNextScreen will skip onboarding next time, and then hands over to the
                    // page or the paywall.
                    if (pageFinished && !premiumPageOpened) {
                        sharedPreferences.edit().putBoolean("appOpened", true).apply()
                        val allsets = sharedPreferences.getString("languageset", "en") ?: "en"
                        // English users, and users with no cached trial, get the page's own skip
                        // handler. Otherwise the native PremiumDialog opens, sized to the screen
                        // width.
                        if (allsets == "en") {
                            webView.post {
                                webView.loadUrl("javascript:handleSkip('back')")
                            }
                        } else {
                            val trial = sharedPreferences.getString("6month_trial", "")
                            if (trial.isNullOrEmpty()) {
                                webView.post {
                                    webView.loadUrl("javascript:handleSkip('back')")
                                }
                            } else {
                                try {
                                    val metrics = DisplayMetrics()
                                    @Suppress("DEPRECATION")
                                    windowManager.defaultDisplay.getMetrics(metrics)
                                    val proVersion = PremiumDialog(
                                        this@RCOldOnboardingActivity,
                                        this@RCOldOnboardingActivity,
                                        metrics.widthPixels
                                    )
                                    proVersion.create()
                                    proVersion.show()
                                } catch (e: Exception) { e.printStackTrace() }
                            }
                        }
                    } else if (webView.canGoBack()) {
                        webView.goBack()
                    } else {
                        // Disabling this callback before dispatching again lets the next handler,
                        // by default finishing the activity, run instead of re-entering this one.
                        isEnabled = false
                        onBackPressedDispatcher.onBackPressed()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    // On any error, back falls through to the default behaviour so the user is
                    // never stuck.
                    isEnabled = false
                    onBackPressedDispatcher.onBackPressed()
                }
            }
        })
    }

    fun loadPage(url: String) {
        try {
            // Offline, no page is loaded; the retry dialog takes over and calls loadPage again on
            // retry.
            if (isNetworkAvailable()) {
                webView.loadUrl(url)
                val remoteAssistantSeedDate  = sharedPreferences.getString("remoteAssistantSeed", "")
                val formatter = SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault())
                val todayString = formatter.format(Calendar.getInstance().time)
                // The remote-config refresh runs at most once per date. The seed is written first,
                // so a failed fetch waits for the next date.
                if (remoteAssistantSeedDate != todayString) {
                    sharedPreferences.edit().putString("remoteAssistantSeed", todayString).apply()
                    fetchRemoteConfig()
                }
                val visibility = sharedPreferences.getString("courseVisibility", "")
                // While the visibility cache is empty, every page load fetches it and ignores the
                // seed.
                if (visibility.isNullOrEmpty()) {
                    fetchCourseVisibility()
                } else {
                    val formatter = SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault())
                    val todayString = formatter.format(Calendar.getInstance().time)
                    if (sharedPreferences.getString("CourseVisibleSeed", "") != todayString) {
                        sharedPreferences.edit().putString("CourseVisibleSeed", todayString).apply()
                        fetchCourseVisibility()
                    }
                }
            } else {
                showNoConnectionDialog(url)
            }
        } catch (e: Exception) { e.printStackTrace() }
    }

    /**
     * Uses the same one-hour minimum interval as fetchRemoveCardConfig. On success it applies the
     * shared remote-config values but leaves removePremiumCard alone.
     */
    private fun fetchRemoteConfig() {
        try {
            remoteConfig = FirebaseRemoteConfig.getInstance()
            val settings: FirebaseRemoteConfigSettings = FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(60 * 60)
                .build()
            remoteConfig!!.setConfigSettingsAsync(settings)
            remoteConfig!!.fetchAndActivate().addOnCompleteListener(this) { task ->
                if (task.isSuccessful) applyRemoteConfigValues()
            }
        } catch (e: Exception) { e.printStackTrace() }
    }

    /**
     * Copies remote-config keys into preferences, each in its own try. A Firebase key with no
     * value comes back as its type default, for example false or an empty string, and that default
     * is stored.
     */
    private fun applyRemoteConfigValues() {
        val rc = remoteConfig ?: return
        try {
            sharedPreferences.edit().putBoolean(
                "showSevenDayFullAppConsumable",
                rc.getBoolean("showSevenDayFullAppConsumable")
            ).apply()
        } catch (e: Exception) { e.printStackTrace() }
        try {
            sharedPreferences.edit().putString("AiPageUrl", rc.getString("AiPageUrl")).apply()
        } catch (e: Exception) { e.printStackTrace() }
        try {
            sharedPreferences.edit().putBoolean("showHomeCardAnimation", rc.getBoolean("showHomeCardAnimation")).apply()
        } catch (e: Exception) { e.printStackTrace() }
        try {
            sharedPreferences.edit().putString("fromEnterPremium", rc.getString("fromEnterPremium")).apply()
        } catch (e: Exception) { e.printStackTrace() }
        try {
            sharedPreferences.edit().putBoolean("showCommunity", rc.getBoolean("showCommunity")).apply()
        } catch (e: Exception) { e.printStackTrace() }
        try {
            // The remote long is narrowed with toInt before it is stored as an Int preference.
            sharedPreferences.edit().putInt("AnimeImageGenerateCount", rc.getLong("AnimeImageGenerateCount").toInt()).apply()
        } catch (e: Exception) { e.printStackTrace() }
        try {
            sharedPreferences.edit().putBoolean("ShowRemoveAdsLaterButton", rc.getBoolean("ShowRemoveAdsLaterButton")).apply()
        } catch (e: Exception) { e.printStackTrace() }
        try {
            sharedPreferences.edit().putBoolean("ShowRevenuecatPaywall", rc.getBoolean("ShowRevenuecatPaywall")).apply()
        } catch (e: Exception) { e.printStackTrace() }
        try {
            // The remote key "AssistantUrl" is stored under "assistantUrl", the preference
            // routeIncomingIntent reads for the assistant page.
            sharedPreferences.edit().putString("assistantUrl", rc.getString("AssistantUrl")).apply()
        } catch (e: Exception) { e.printStackTrace() }
    }

    companion object

}
