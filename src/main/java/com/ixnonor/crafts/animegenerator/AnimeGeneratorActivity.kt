/*
 * Hosts a bundled HTML anime art generator in a WebView and handles the device-side work around
 * it. onCreate resets the per-day generation counter, logs an analytics event, preloads a rewarded
 * ad when ads are enabled and the device is online, and wires a JavaScript bridge whose favorite
 * and share callbacks go to updateFavorites and onShareImageClicked. It then requests a login
 * token and loads either the prompt page or the favorites page. Its public methods, such as
 * showRewardAd, requestRegenerate, startVoiceRecognition and the dialog helpers, are entry points
 * for callers outside this class, and the ad callbacks resume the page through
 * animeWebViewClient.continueGeneration. SharedPreferences under the package name is the shared
 * state: daily counters, subscription flags, the favorites list as a JSON array of file paths, and
 * the token.
 */
package com.ixnonor.crafts.animegenerator

import analytics.AppConfig
import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.speech.RecognizerIntent
import android.util.Base64
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Toast
import com.google.modernstorage.storage.AndroidFileSystem
import com.google.modernstorage.storage.toPath
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.firebase.analytics.FirebaseAnalytics
import com.loopj.android.http.AsyncHttpClient
import com.loopj.android.http.JsonHttpResponseHandler
import com.ixnonor.crafts.newOnboarding.PaywallActivityNew
import cz.msebera.android.httpclient.Header
import cz.msebera.android.httpclient.entity.StringEntity
import dialogs.DialogHelper
import jump.rope.training.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okio.Path.Companion.toOkioPath
import org.json.JSONArray
import org.json.JSONObject
import app.permission.MultiplePermissionsContract
import com.google.modernstorage.permissions.StoragePermissions
import app.webview.PageNavigationClient
import app.webview.WebBridge
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class AnimeGeneratorActivity : AppCompatActivity() {
    private lateinit var webView: WebView
    /**
     * Read only by the No button of showNoNetworkDialog: when true the dialog just closes, and
     * when false the activity finishes.
     */
    private var canStayOpen: Boolean = false

    private lateinit var mBaseValues: AppConfig

    private lateinit var sharedPreferences: SharedPreferences
    private lateinit var animeWebViewClient : PageNavigationClient
    /**
     * Built at construction from the activity; ensurePermission uses it to test image and document
     * read/write access for files the app itself creates.
     */
    private val permissionHelper = StoragePermissions(this)
    /**
     * Request code that startVoiceRecognition passes to startActivityForResult; onActivityResult
     * acts only on results that carry this same code.
     */
    private val speechRequestCode = 184
    /**
     * Set true when an ad loads and false whenever rewardedAd is cleared, so it follows whether
     * rewardedAd is non-null.
     */
    private var rewardAdReady = false
    /**
     * Filled only when the activity opens from favorites and returned by getFavFilePath; otherwise
     * it stays empty.
     */
    private var favFilePath: String = "";




    /**
     * Holds the loaded rewarded ad until it is shown, dismissed or fails to show; while it is
     * null, showRewardAd skips straight to continuing generation.
     */
    private var rewardedAd : RewardedAd? = null

    //For permission request Launcher
    private val permissionLauncher =
        registerForActivityResult(MultiplePermissionsContract()) {
            // Delivers the outcome of the permission request. The launcher is registered as a
            // field because registerForActivityResult must be called before the activity reaches
            // STARTED.
            onPermissionResult(it)
        }


    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_anime_generator)
        // The root view is padded by the system bar insets so page content isn't drawn under the
        // status or navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            applyInsets(v, insets)
        }

        sharedPreferences = this.getSharedPreferences(this.packageName, Context.MODE_PRIVATE)
        //To log anime page open event
        try {
            // The language value comes from the languageset preference, defaulting to en. Any
            // failure while logging is printed and ignored, so the page still opens.
            val bundle = Bundle().apply {
                putString("language", getSharedPreferences(packageName, MODE_PRIVATE).getString("languageset", "en"))
            }
            FirebaseAnalytics.getInstance(this).logEvent("AnimeGeneratorPageOpened", bundle)
        } catch (e: Exception) {e.printStackTrace()}

        //Resetting Anime Image daily generation count
        // Get the current date in YYYYMMDD format
        val simpleDateFormat = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
        val currentDate = simpleDateFormat.format(Date())

        // The stored date uses yyyyMMdd in the local calendar, so the counter resets on the first
        // open of each new day. On the first run no date is stored yet, so the default differs
        // from today and the counter starts at zero.
        if(currentDate != sharedPreferences.getString("AnimeImageDate", "")){
            sharedPreferences.edit().putInt("DailyImageGenerateCount", 0).apply()
            sharedPreferences.edit().putString("AnimeImageDate", currentDate).apply()
        }


        mBaseValues = AppConfig(this, null, null)

        //Reward ad checks
        val show_ad = sharedPreferences.getBoolean("showAds", false)

        // The rewarded ad is preloaded only when the device reports a connection and the showAds
        // preference is true. Otherwise rewardedAd stays null and showRewardAd falls through to
        // continueGeneration.
        if (this.isNetworkAvailable()){
            if (show_ad) {
                loadRewardAd()
            }
        }

        //link webView
        webView = findViewById(R.id.webView)
        val favoritesPress = intent.getBooleanExtra("fromFavorites", false)

        //Apply web settings
        val webSettings =  webView.settings
        webSettings.javaScriptEnabled = true
        webSettings.allowContentAccess = true
        webSettings.allowUniversalAccessFromFileURLs = true
        webSettings.allowFileAccess = true
        webSettings.domStorageEnabled = true
        webSettings.blockNetworkLoads = false
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE


        //For javascript bridge
        val webBridge = WebBridge(
            context = this,
            webView = webView,
            imageFavAction = { action, base64ImageString ->
                Log.d("Action", action)
                updateFavorites(action, base64ImageString)
            },

            imageShareAction = { base64ImageString ->
                Log.d("shareImage", "base 64: " + base64ImageString)
                onShareImageClicked(base64ImageString)
            }

        )

        // Page scripts reach the bridge under the name AndroidBridge; its two callbacks feed the
        // favorites and share methods below.
        webView.addJavascriptInterface(webBridge,  "AndroidBridge")

        animeWebViewClient = PageNavigationClient(sharedPreferences, this)

        webView.webViewClient = animeWebViewClient

        // Its output is placed directly after the page path and before the fixed parameters, which
        // start with an ampersand.
        val revenueCatAppID = mBaseValues.buildQueryString(this)

        // Build the URL with all parameters upfront
        val baseUrl = "file:///android_asset/ai-anime-art-web/anime-aiart-prompt.html"
        // The prefs parameter carries the stored prefsPlan value, or nothing when that preference
        // is unset.
        val defaultParams = "&nameofapp=AI Anime Generator&appname=ai.anime.art.generator&g=woman&stylesnum=3&prefs=${sharedPreferences.getString("prefsPlan", "")}"
        var url = baseUrl + revenueCatAppID + defaultParams

        // If opened from favorites, switch to fav pages
        if (favoritesPress) {
            // Uses the same query layout as the prompt page, pointed at the favorites page
            // instead.
            val favBaseUrl = "file:///android_asset/ai-anime-art-web/anime-aiart-favpage.html"
            val revenueCatAppID2 = mBaseValues.buildQueryString(this)
            val favParams = "&nameofapp=AI Anime Generator&appname=ai.anime.art.generator&g=woman&stylesnum=3&prefs=${sharedPreferences.getString("prefsPlan", "")}"
            url = favBaseUrl + revenueCatAppID2 + favParams
            // When the extra is missing, toString on the null value stores the text "null" rather
            // than an empty string.
            favFilePath = intent.getStringExtra("favFilePath").toString()
        }

        // Replace optional suffix if exists
        if (url.contains("&appname=learn.all.anime.drawing")) {
            // The fixed parameters don't contain this substring, so it can only come from the
            // query string that AppConfig built. Removing it leaves the appname given in the fixed
            // parameters.
            url = url.replace("&appname=learn.all.anime.drawing", "")
        }

        // Log and load
        Log.d("WebUrl", url)
        // The token request is asynchronous, so the page starts loading without waiting for a
        // token to be stored.
        fetchToken()
        webView.loadUrl(url)


        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                Log.d("goBackCheck", "here")
                // Back presses don't finish the activity directly; the page's goBack() script
                // decides what back does.
                webView.evaluateJavascript("goBack()", null)
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only results from startVoiceRecognition with RESULT_OK are handled; cancelled or
        // unrelated results pass to super untouched.
        if (requestCode == speechRequestCode && resultCode == RESULT_OK) {
            // Retrieve the result and do something with it
            val results = data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
            // The first recognition hypothesis is used, and a missing extra yields empty text,
            // which is still sent. JSONObject.quote wraps the text in double quotes and escapes
            // quotes and backslashes, so speech such as say "hi" reaches feedText as one valid
            // string literal.
            val spokenText = results?.get(0) ?: ""

            // Pass the text to JavaScript using WebView's loadUrl, quoted as a JS string literal
            webView.loadUrl("javascript:feedText(${JSONObject.quote(spokenText)})")  // Sending the result to JS via webView

        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Posts a login request with ispremium set to false and the current epoch millis as username.
     * On success, a non-empty token field is stored under AnimeGeneratorToken, while a missing
     * token leaves any earlier value in place. Failures are only logged.
     */
    private fun fetchToken(){
        val client = AsyncHttpClient()
        client.addHeader("Content-Type", "application/json")
        val timestamp = System.currentTimeMillis()
        val requestBody = JSONObject()
        requestBody.put("ispremium", false)
        requestBody.put("operation", "login")
        requestBody.put("username", timestamp)

        client.post(this, "https://token-api.example/jwtimage/verification2.php", StringEntity(requestBody.toString()),
            "application/json",  object : JsonHttpResponseHandler() {
                override fun onSuccess(statusCode: Int, headers: Array<Header>?, response: JSONObject?) {
                    // Log the status only, the response carries the token
                    Log.d("WebUrl", "Response: statusCode=$statusCode")

                    val token = response?.optString("token", "") ?: ""
                    if (token.isNotEmpty()) { // Check if token exists
                        sharedPreferences.edit().putString("AnimeGeneratorToken", token).apply()
                    }
                }
                override fun onFailure(statusCode: Int, headers: Array<Header>?, throwable: Throwable?, errorResponse: JSONObject?) {
                    Log.e("API_FAILURE", "Error: ${throwable?.message}")
                }
            })

    }

    /**
     * Pads the given view by the system bar insets and returns the insets unconsumed, so child
     * views still receive them.
     */
    private fun applyInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        // --- systemBars padding on the real root ---
        insets.getInsets(WindowInsetsCompat.Type.systemBars()).apply {
            v.setPadding(left, top, right, bottom)
        }
        return insets
    }



    //If permission is given then run the action, else request it
    private fun ensurePermission(onGranted: () -> Unit){
        // Runs onGranted synchronously on the caller's thread, but only when access is already
        // held. Otherwise it launches the system request and returns without running onGranted, so
        // the caller's work does not happen in this call.
        val action = StoragePermissions.Action.READ_AND_WRITE
        val list = listOf(StoragePermissions.FileType.Image, StoragePermissions.FileType.Document)
        val scope = StoragePermissions.CreatedBy.Self

        if (!permissionHelper.hasAccess(action, list, scope)) {
            val permissionList = StoragePermissions.getPermissions(action, list, scope)
            println("permissionsList ${permissionList.joinToString()}")

            permissionLauncher.launch(
                MultiplePermissionsContract.Input(action, list, scope)
            )
        } else {
            // Permission already granted
            onGranted.invoke()
        }

    }

    private fun onPermissionResult(granted: Boolean){}

    //To download the image to the device gallery
    fun onDownloadImageClicked(url: String) {
        // Work runs on the IO dispatcher. saved and failed are tracked separately because, when
        // permission is missing, neither a save nor an exception happens, and then no toast is
        // shown.
        lifecycleScope.launch(Dispatchers.IO) {
            var saved = false
            var failed = false
            var inserted: Uri? = null
            try{
                ensurePermission{
                    //For saving image on disk
                    val androidFileSystem = AndroidFileSystem(this@AnimeGeneratorActivity)

                    // ---- Insert Into MediaStore images ----
                    val time = System.currentTimeMillis()
                    val date =
                        SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS", Locale.US).format(time)
                    // The name is built from the current time down to milliseconds, with a .jpg
                    // extension.
                    val displayName = "$date.jpg"

                    // API 29 and later target the primary external volume by name; older releases
                    // use the legacy external volume.
                    val uri =
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            MediaStore.Images.Media.getContentUri(
                                MediaStore.VOLUME_EXTERNAL_PRIMARY
                            )
                        } else {
                            MediaStore.Images.Media.getContentUri("external")
                        }
                    val values =
                        ContentValues().apply {
                            put(MediaStore.MediaColumns.DISPLAY_NAME, displayName)
                        }
                    // insert creates the gallery row first, and its Uri is kept in inserted so
                    // that a later failure can delete the entry. A null insert result makes path!!
                    // throw, which lands in the catch and shows the failure toast.
                    val path =
                        contentResolver
                            .insert(uri, values)
                            .also { inserted = it }
                            ?.toPath()

                    //For saving
                    val file = File(filesDir, displayName)
                    // The image is first written to a private file in filesDir and then copied
                    // into the MediaStore path. Bytes are copied exactly as received, so the .jpg
                    // name doesn't convert the format.
                    val filePath = file.toOkioPath()

                    //To fetch and store in image in filepath
                    openImageStream(url).use { input ->
                        file.outputStream().use { output -> input.copyTo(output) }
                    }

                    //Store the 'filePath' (app file) in 'path' (Android MediaStore file)
                    androidFileSystem.copy(filePath, path!!)
                    saved = true
                }
            }catch (e: Exception){
                e.printStackTrace()
                failed = true
                // Deleting the inserted row keeps an empty gallery entry from remaining after a
                // failed copy; errors from the delete are only printed.
                try { inserted?.let { contentResolver.delete(it, null, null) } } catch (e: Exception) { e.printStackTrace() }
            }
            // Runs after every outcome, on the IO dispatcher, so the dialogs that DialogHelper
            // tracks close even when nothing was saved.
            DialogHelper.dismissAll()

            if (saved) withContext(Dispatchers.Main){
                Toast.makeText(
                    this@AnimeGeneratorActivity,
                    getString(R.string.image_saved_successfully),
                    Toast.LENGTH_SHORT
                ).show()
            } else if (failed) withContext(Dispatchers.Main){
                Toast.makeText(
                    this@AnimeGeneratorActivity,
                    "Couldn't save the image",
                    Toast.LENGTH_SHORT
                ).show()
            }

        }
    }

    //To share the image
    fun onShareImageClicked(url: String) {
        // Saves to the gallery as onDownloadImageClicked does, then shares the private copy
        // through a content Uri. Any exception on the way shows the share error toast.
        lifecycleScope.launch(Dispatchers.IO) {
            try{
                ensurePermission{
                    //For saving image on disk
                    val androidFileSystem = AndroidFileSystem(this@AnimeGeneratorActivity)

                    // ---- Insert Into MediaStore images ----
                    val time = System.currentTimeMillis()
                    val date =
                        SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS", Locale.US).format(time)
                    val displayName = "$date.png"

                    val uri =
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            MediaStore.Images.Media.getContentUri(
                                MediaStore.VOLUME_EXTERNAL_PRIMARY
                            )
                        } else {
                            MediaStore.Images.Media.getContentUri("external")
                        }
                    val values =
                        ContentValues().apply {
                            put(MediaStore.MediaColumns.DISPLAY_NAME, displayName)
                        }
                    val path =
                        contentResolver
                            .insert(uri, values)
                            ?.toPath()

                    //For saving
                    val file = File(filesDir, displayName)
                    val filePath = file.toOkioPath()

                    //To fetch and store in image in filepath
                    //Load from Local or from URL
                    val bitmap = openImageStream(url).use { BitmapFactory.decodeStream(it) }

                    // If decoding failed, bitmap is null and the file is left empty, yet the flow
                    // still copies and shares it.
                    file.outputStream().use { outputStream ->
                        bitmap?.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
                    }

                    //Store the 'filePath' (app file) in 'path' (Android MediaStore file)
                    androidFileSystem.copy(filePath, path!!)

                    // ----- Share the image file -----
                    val shareImageURI = FileProvider.getUriForFile(
                        this@AnimeGeneratorActivity,
                        "jump.rope.training.my.package.name.provider",
                        file
                    )
                    // getUriForFile throws unless this authority matches a FileProvider in the
                    // manifest whose paths cover filesDir. FLAG_GRANT_READ_URI_PERMISSION lets the
                    // receiving app read the private file through the returned Uri.
                    if (shareImageURI != null) {
                        val shareIntent =
                            Intent().apply {
                                action = Intent.ACTION_SEND
                                putExtra(
                                    Intent.EXTRA_TEXT,
                                    "Crafted just for you!\u2728\n \n" +
                                        "https://play.google.com/store/apps/details?id=jump.rope.training"
                                )
                                putExtra(Intent.EXTRA_STREAM, shareImageURI)
                                type = contentResolver.getType(shareImageURI)
                                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            }
                        // The chooser lets the user pick the target app; the send intent also
                        // carries a fixed caption as text.
                        startActivity(Intent.createChooser(shareIntent, "Choose an app"))

                    }
                }
            }catch (e: Exception){
                e.printStackTrace()
                withContext(Dispatchers.Main){
                    Toast.makeText(
                        this@AnimeGeneratorActivity,
                        "Couldn't share the image",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
            DialogHelper.dismissAll()
        }
    }

    //Opens a saved favourite from the app files folder, or a remote http(s) image
    private fun openImageStream(url: String): InputStream {
        // Any string containing the favorite prefix is treated as a local path. It is made
        // canonical, so ../ segments and symlinks are resolved, and it is accepted only if it sits
        // directly in filesDir with a name starting with the prefix. For example,
        // filesDir/anime_fav_image_1.png passes, while filesDir/sub/anime_fav_image_1.png fails
        // require with IllegalArgumentException.
        if (url.contains("anime_fav_image_")) {
            val file = File(url).canonicalFile
            require(file.parentFile == filesDir.canonicalFile && file.name.startsWith("anime_fav_image_")) {
                "Invalid image path"
            }
            return file.inputStream()
        }
        // Everything else must parse as a URL with an http or https scheme. Other schemes fail
        // require, and a malformed string throws from URL itself; both exceptions reach the
        // callers' catch blocks.
        val remote = URL(url)
        require(remote.protocol.equals("http", true) || remote.protocol.equals("https", true)) {
            "Invalid image url"
        }
        return remote.openConnection().getInputStream()
    }

    /**
     * The favorites list is a JSON array of absolute file paths under animeImageFavorites,
     * defaulting to an empty array. For fav, the data is written to a new file and its path is
     * appended. For remove-fav, the argument is compared against the stored paths, so it must be a
     * path returned earlier by saveBase64Image; each match is dropped and its file deleted. Any
     * other action changes nothing.
     */
    private fun updateFavorites(action: String, base64ImageString: String){
        val favoritesString = sharedPreferences.getString("animeImageFavorites", "[]")
        val jsonArray = JSONArray(favoritesString)


        if(action == "fav"){
            //Save the image on app file system
            val path: String = saveBase64Image(this, base64ImageString)

            // Each save uses a new timestamped name, so this check only skips a path that is
            // already listed.
            if (!jsonArray.containsString(path)) {
                jsonArray.put(path)
                sharedPreferences.edit().putString("animeImageFavorites", jsonArray.toString()).apply()
            }
        } else if (action == "remove-fav"){
            val updatedArray = JSONArray()
            for (i in 0 until jsonArray.length()) {
                if (jsonArray.getString(i) != base64ImageString) {
                    updatedArray.put(jsonArray.getString(i))
                } else{
                    val filePathString = jsonArray.getString(i)
                    deleteImageFile(filePathString)
                }
            }
            // The rebuilt array is written even when nothing matched, which leaves the list
            // unchanged in that case.
            sharedPreferences.edit().putString("animeImageFavorites", updatedArray.toString()).apply()
        }
    }

    private fun saveBase64Image(context: Context, base64String: String): String {
        // Only the text after the first base64, marker is decoded, so
        // data:image/png;base64,<payload> decodes just the payload. Without the marker,
        // substringAfter returns the whole string, and invalid base64 makes Base64.decode throw
        // IllegalArgumentException.
        val pureBase64 = base64String.substringAfter("base64,")
        val decodedBytes = Base64.decode(pureBase64, Base64.DEFAULT)

        // The name keeps the anime_fav_image_ prefix that openImageStream requires and sits
        // directly in filesDir, so a favorite can later be opened for sharing or downloading.
        val fileName = "anime_fav_image_${System.currentTimeMillis()}.png"
        val file = File(context.filesDir, fileName)

        FileOutputStream(file).use { it.write(decodedBytes) }

        return file.absolutePath
    }

    private fun deleteImageFile(filePath: String){
        val file = File(filePath)
        // A path that no longer exists is ignored, and the boolean returned by delete is not
        // checked.
        if (file.exists()) { file.delete() }
    }

    /**
     * Does a linear scan with exact string equality; getString turns non-string entries into text
     * before comparing.
     */
    private fun JSONArray.containsString(value: String): Boolean {
        for (i in 0 until length()) {
            if (getString(i) == value) return true
        }
        return false
    }

    /**
     * Requests a new rewarded ad using the ad unit id from resources. On success the ad is stored
     * and its full-screen callback attached; on failure both ad fields are cleared, so
     * showRewardAd continues without an ad.
     */
    private fun loadRewardAd() {
        val adRequest = AdRequest.Builder().build()

        RewardedAd.load(
            this,
            getString(R.string.anime_reward_ad_id),
            adRequest,
            object : RewardedAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    Log.d("RewardAds", "Ad failed to load: ${adError.message}")
                    rewardedAd = null
                    rewardAdReady = false
                }

                override fun onAdLoaded(ad: RewardedAd) {
                    Log.d("RewardAds", "Ad was loaded successfully.")
                    rewardedAd = ad
                    rewardAdReady = true
                    setupFullScreenCallback()
                }
            }
        )
    }

    fun showRewardAd() {
        val ad = rewardedAd
        // With no loaded ad the user isn't blocked: a new load starts and generation continues
        // right away.
        if (ad != null) {
            ad.show(this) { rewardItem ->
                onRewardEarned(rewardItem)
            }
        } else {
            Log.d("RewardAds", "The rewarded ad wasn't ready yet.")
            // Preload again so it's ready next time
            loadRewardAd()
            animeWebViewClient.continueGeneration()
        }
    }

    private fun onRewardEarned(rewardItem: RewardItem) {
        // Earning the reward only logs; generation resumes from the dismissal callback, not here.
        Log.d("RewardAds", "User earned the reward: ${rewardItem.amount} ${rewardItem.type}")
    }


    private fun setupFullScreenCallback() {
        // Attached right after each load, so every shown ad clears itself and resumes the page
        // when it closes.
        rewardedAd?.fullScreenContentCallback = object : FullScreenContentCallback() {

            override fun onAdDismissedFullScreenContent() {
                Log.d("RewardAds", "Ad dismissed fullscreen content.")
                // A rewarded ad object is single use, so it is dropped before generation resumes
                // and a fresh one is requested.
                rewardedAd = null
                rewardAdReady = false

                animeWebViewClient.continueGeneration()

                // reload next ad
                loadRewardAd()
            }

            override fun onAdShowedFullScreenContent() {
                Log.d("RewardAds", "Ad showed fullscreen content.")
            }

            override fun onAdImpression() {
                Log.d("RewardAds", "Ad recorded an impression.")
            }

            override fun onAdClicked() {
                Log.d("RewardAds", "Ad was clicked.")
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                super.onAdFailedToShowFullScreenContent(adError)
                Log.e("RewardAds", "Ad failed to show fullscreen content: ${adError.message}")
                // A failed show also clears the ad and resumes generation but starts no new load
                // here. The next showRewardAd call starts one, since rewardedAd is then null.
                rewardedAd = null
                rewardAdReady = false


                 animeWebViewClient.continueGeneration()
            }
        }
    }


    //For checking network availability
    fun isNetworkAvailable(): Boolean {
        // Uses the deprecated activeNetworkInfo. If the check itself throws, the device is treated
        // as online, so callers go ahead.
        return try{
            val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetworkInfo: NetworkInfo? = connectivityManager.activeNetworkInfo
            activeNetworkInfo != null && activeNetworkInfo.isConnected
        } catch (e: Exception){
            e.printStackTrace()
            true
        }
    }

    fun startVoiceRecognition() {
        // Uses the free-form language model; the result returns through onActivityResult with
        // speechRequestCode.
        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
        startActivityForResult(intent, speechRequestCode)
    }

    fun getFavFilePath(): String{
        // Returns the favorites path captured in onCreate, which is empty unless the activity was
        // opened from favorites.
        return favFilePath;
    }


    /**
     * Any one of four purchase or subscription flags counts as premium, with a fixed cap of 50
     * generations per day. Free users are capped by the AnimeImageGenerateCount preference,
     * default 5. This method only reads DailyImageGenerateCount. For example, a free user with
     * count 5 and limit 5 fails 5 < 5 and sees the premium dialog, while count 4 reloads the page
     * and logs the event.
     */
    fun requestRegenerate(model: String, webView: WebView?) {
        val isPurchased = sharedPreferences.getBoolean("purchased", false)
        val isMonthly = sharedPreferences.getBoolean("monthlySubscribed", false)
        val is6Months = sharedPreferences.getBoolean("sixMonthSubscribed", false)
        val isConsumable = sharedPreferences.getBoolean("ConsumablePremiumFullApp", false)

        if (isPurchased || isMonthly || is6Months || isConsumable) {
            // Premium user - high daily limit
            val dailyCount = sharedPreferences.getInt("DailyImageGenerateCount", 0)
            val maxPremium = 50

            if (dailyCount < maxPremium) {
                // Allow image generation
                webView?.loadUrl("javascript:reloadPage()")
                // With a null webView the reload is skipped, but the regenerate event is still
                // logged.
                try {
                    val bundle = Bundle().apply {
                        putString("language", sharedPreferences.getString("languageset", "en"))
                    }
                    FirebaseAnalytics.getInstance(this).logEvent("AnimeImageReGenerated", bundle)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                // Premium limit reached
                showLimitExceededDialog()
            }

        } else {
            // Free user - check the daily limit
            val dailyCount = sharedPreferences.getInt("DailyImageGenerateCount", 0)
            val freeUsageLimit = sharedPreferences.getInt("AnimeImageGenerateCount", 5)

            if (dailyCount < freeUsageLimit) {
                // Allow image generation
                webView?.loadUrl("javascript:reloadPage()")
                try {
                    val bundle = Bundle().apply {
                        putString("language", sharedPreferences.getString("languageset", "en"))
                    }
                    FirebaseAnalytics.getInstance(this).logEvent("AnimeImageReGenerated", bundle)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                // Show subscription dialog for free users
                showPremiumDialog()
            }
        }
    }



    // ----------- Dialog Helper -------------

    fun showNoNetworkDialog(onRetryClicked: () -> Unit) {
        val dialogView = layoutInflater.inflate(R.layout.poup_no_network, null)
        val builder = AlertDialog.Builder(this)
        builder.setView(dialogView)
        builder.setCancelable(false)
        val alertDialog = builder.show()

        // Buttons
        dialogView.findViewById<Button>(R.id.btn_yes).setOnClickListener {
            // Retry keeps the dialog open while the device is still offline; the callback runs
            // only once a connection is reported.
            if (isNetworkAvailable()) {
                alertDialog.dismiss()
                onRetryClicked.invoke()
            }
        }

        dialogView.findViewById<Button>(R.id.btn_no).setOnClickListener {
            try {
                if (canStayOpen) {
                    alertDialog.dismiss()
                } else {
                    finish()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
    fun showDownloadDialog(onYesClicked: () -> Unit) {
        val dialogView = layoutInflater.inflate(R.layout.poup_download_image, null)
        val builder = AlertDialog.Builder(this)
        builder.setView(dialogView)
        builder.setCancelable(false)
        val alertDialog = builder.show()

        dialogView.findViewById<Button>(R.id.btn_yes).setOnClickListener {
            // All DialogHelper dialogs close before the network check, so they are gone even when
            // this dialog stays open because the device is offline.
            DialogHelper.dismissAll()
            if (isNetworkAvailable()) {
                alertDialog.dismiss()
                onYesClicked.invoke()
            }
        }

        dialogView.findViewById<Button>(R.id.btn_no).setOnClickListener {
            try {
                DialogHelper.dismissAll()
                alertDialog.dismiss()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun showLimitExceededDialog() {
        val dialogView = layoutInflater.inflate(R.layout.poup_limit_exceed, null)
        val builder = AlertDialog.Builder(this)
        builder.setView(dialogView)
        builder.setCancelable(false)
        val alertDialog = builder.show()

        // Wrap-content size and a transparent window background let the inflated layout's own
        // shape define how the dialog looks.
        alertDialog.window?.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
        alertDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        dialogView.findViewById<LinearLayout>(R.id.buttonAction).setOnClickListener {
            alertDialog.dismiss()
        }
    }

    fun showPremiumDialog() {
        val dialogView = layoutInflater.inflate(R.layout.anime_premium_dialog, null)
        val builder = AlertDialog.Builder(this)
        builder.setView(dialogView)
        builder.setCancelable(false)
        val alertDialog = builder.show()

        alertDialog.window?.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
        alertDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        dialogView.findViewById<LinearLayout>(R.id.buttonAction).setOnClickListener {
            alertDialog.dismiss()
            val intent = Intent(this, PaywallActivityNew::class.java)
            // The paywall flag in preferences chooses which extra the paywall screen receives:
            // OpenNewPaywall when it is set, OfferPageOpen otherwise.
            if (sharedPreferences.getBoolean("ShowRevenuecatPaywall", false)) {
                intent.putExtra("OpenNewPaywall", true)
            } else {
                intent.putExtra("OfferPageOpen", true)
            }
            startActivity(intent)
        }
    }
}
