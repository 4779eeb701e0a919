/*
 * Hosts a WebView coach screen that loads either a bundled asset page or a remote AI page, and
 * bridges that page to native features. The page calls JsBridge, exposed as window.Android, to
 * save conversations, open history, play haptics, request permissions, open the paywall and submit
 * a question with an image. analyseImage posts the question and image to a remote endpoint, and
 * sayMessage streams the reply as audio through AudioStreamer. Media requests from the page are
 * held in permissionRequest while permissionLauncher asks the user; onPermissionsResult then
 * grants or denies them and reports back through setMicPermission and setCamPermission. Shared
 * preferences named after the package hold the language, subscription flags, question counts,
 * saved conversations and the key that fetchDexConfig refreshes. The flags paused,
 * permissionRequested, returnedFromSettings, reloadOnResume and cameraRestartNeeded decide in
 * onResume whether to reload the page or restart the camera.
 */
package com.ixnonor.crafts.camera

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.util.Base64
import android.util.DisplayMetrics
import android.util.Log
import android.view.HapticFeedbackConstants
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.Toast

import androidx.activity.addCallback
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope

import analytics.AppConfig
import app.audio.AudioStreamer
import app.audio.GeminiWebViewClient

import com.google.firebase.analytics.FirebaseAnalytics
import com.loopj.android.http.AsyncHttpClient
import com.loopj.android.http.AsyncHttpResponseHandler
import com.loopj.android.http.JsonHttpResponseHandler
import com.ixnonor.crafts.newOnboarding.PaywallActivityNew

import cz.msebera.android.httpclient.Header
import cz.msebera.android.httpclient.entity.StringEntity

import jump.rope.training.R

import kotlinx.coroutines.launch

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Lifecycle callbacks run on the main thread, but the WebView calls JsBridge methods on its own
 * background thread. That is why the bridge methods that touch views, dialogs or the permission
 * launcher wrap their work in runOnUiThread.
 */
class GeminiWebActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before setupWebView runs, and torn down in onDestroy.
     */
    private lateinit var webView: WebView
    /**
     * Made visible, with the WebView hidden, when the remote page starts loading or when the
     * device is offline. Nothing in this class hides it again.
     */
    lateinit var geminiProgressBar: ProgressBar
    /**
     * Supplies the query string and extra parameters that are appended to every remote URL this
     * activity builds.
     */
    private lateinit var mbaseValues: AppConfig

    /**
     * At most one WebView media request waits here for the system permission result. A newer
     * request denies the older one before replacing it, and onPermissionsResult always clears it.
     */
    private var permissionRequest: PermissionRequest? = null
    lateinit private var webClient: GeminiWebViewClient

    /**
     * Refreshed from the real system state in onCreate and after every permission result. onResume
     * reads it before restarting the camera.
     */
    var cameraGranted = false
        private set
    private lateinit var prefs: SharedPreferences
    /**
     * Set by openAppSettings. onResume consumes it exactly once to re-check permissions after the
     * user comes back from the settings screen.
     */
    private var returnedFromSettings = false
    /**
     * Set when the user chooses to buy from the premium dialog, so that onResume reloads the page
     * without cache after the paywall closes.
     */
    var reloadOnResume: Boolean = false
    /**
     * True between onPause and the next onResume. onResume uses it to tell a real return from the
     * background apart from a first resume.
     */
    private var paused = false

    /**
     * Must be true for onResume to restart the camera after the app was in the background. Nothing
     * in this class sets it to true.
     */
    var cameraRestartNeeded = false
    /**
     * True while a system permission dialog is open. The pause and resume caused by that dialog
     * then do not trigger a camera restart in onResume.
     */
    private var permissionRequested = false
    /**
     * Makes the element context from the launch intent go only into the first question that has a
     * non-empty context.
     */
    private var firstMessage = true
    /**
     * Read by the back-press callback to decide whether back closes the activity.
     */
    var webBackEnabled: Boolean = false
    private var launchSource: String? = null
    private val voiceController = AudioStreamer()


    /**
     * Registered as a field initializer, so the registration happens before the activity starts,
     * as the activity result API requires. All three request paths (the web request, the dialog
     * retry and requestMicPermission) end in onPermissionsResult.
     */
    private val permissionLauncher =
        registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) { result -> onPermissionsResult(result) }

    /**
     * Set to false whenever a web media request has to wait for the user. This class never reads
     * it.
     */
    var cameraEnabled = true

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        val settings = webView.settings

        settings.javaScriptEnabled = true
        // Lets the page start audio or video playback without a user tap, which streamed replies
        // and camera previews depend on.
        settings.mediaPlaybackRequiresUserGesture = false
        settings.domStorageEnabled = true
        settings.databaseEnabled = true
        settings.allowFileAccess = true
        settings.allowContentAccess = true
        // An HTTPS page may not load HTTP subresources, so the remote AI page must serve all of
        // its assets over HTTPS.
        settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW

        settings.setRenderPriority(WebSettings.RenderPriority.HIGH)
        settings.cacheMode = WebSettings.LOAD_DEFAULT

        // Every @JavascriptInterface method of JsBridge can be called from any page this WebView
        // loads, including the remote page.
        webView.addJavascriptInterface(JsBridge(), "Android")

        webClient = GeminiWebViewClient(this, this)
        webView.webViewClient = webClient

        webView.webChromeClient = object : WebChromeClient() {
            // The WebView asks here when a page requests the microphone or camera. The request is
            // granted at once if the app already holds the matching Android permissions; otherwise
            // it is parked and the missing permissions are requested.
            override fun onPermissionRequest(request: PermissionRequest?) {
                if (request == null) return

                // Only audio and video capture are checked. When nothing is missing,
                // grant(request.resources) grants every resource the page asked for.
                val wantsAudio = request.resources.contains(PermissionRequest.RESOURCE_AUDIO_CAPTURE)
                val wantsVideo = request.resources.contains(PermissionRequest.RESOURCE_VIDEO_CAPTURE)
                val permsToAsk = mutableListOf<String>()

                if (wantsAudio && ContextCompat.checkSelfPermission(this@GeminiWebActivity, Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {
                    permsToAsk.add(Manifest.permission.RECORD_AUDIO)
                }

                if (wantsVideo && ContextCompat.checkSelfPermission(this@GeminiWebActivity, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                    permsToAsk.add(Manifest.permission.CAMERA)
                    Log.d("restartCam", "ask camera permission")
                }

                // Example: the page asks for audio and video, and the app holds RECORD_AUDIO but
                // not CAMERA. Then permsToAsk is [CAMERA], the request is parked, and
                // onPermissionsResult sees only camAsked.
                if (permsToAsk.isEmpty()) {
                    request.grant(request.resources)
                    if (wantsAudio) {
                        webView.evaluateJavascript("setMicPermission(true)", null)
                    }
                    if (wantsVideo) {
                        webView.evaluateJavascript("setCamPermission(true)", null)
                    }
                } else {

                    Log.d("restartCam", "val setting false")
                    cameraEnabled = false
                    // The older pending request is denied first, so the page is never left waiting
                    // on a request that no result will answer.
                    permissionRequest?.deny()
                    permissionRequest = request
                    permissionRequested = true
                    permissionLauncher.launch(permsToAsk.toTypedArray())
                }
            }
        }

        // The fromCardView extra decides which page is loaded
        val androidVersion = Build.VERSION.SDK_INT
        // Only the value "fromDrawingAIAssistant" loads the remote AI page. A missing extra or any
        // other value falls through to the bundled asset page.
        launchSource = intent.getStringExtra("fromCardView")
        if(launchSource!=null){
            if(launchSource == "fromDrawingAIAssistant"){
                if(isNetworkAvailable()){
                    openAiPage()
                }else{
                    // When offline, the WebView stays hidden behind the progress bar, and the
                    // dialog's Retry button loads the remote page once the network is back.
                    webView.visibility = View.GONE
                    geminiProgressBar.visibility = View.VISIBLE
                    showNoConnectionDialog()
                }
                // Returns early so the bundled page is not also loaded over the remote one.
                return
            }
        }

        val lang = prefs.getString("languageset", "en")

        // Passes the SDK level and the stored language code to the bundled page in its query
        // string, for example ?androidVersion=34&lang=en.
        val url = "file:///android_asset/gemini/index.html" +
                "?androidVersion=${androidVersion}&lang=${lang}"

        webView.loadUrl(url)
    }

    /**
     * The dialog cannot be cancelled, so the user must choose Retry or Cancel. Cancel finishes the
     * activity.
     */
    private fun showNoConnectionDialog() {
        try {
            AlertDialog.Builder(this)
                .setTitle(getString(R.string.no_connection))
                .setMessage(getString(R.string.no_internet))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.retry)) { dialog, _ ->
                    dialog.dismiss()
                    // Retry checks the network again. The remote AI page is reloaded only for that
                    // launch source; otherwise the page is only asked to restart its camera.
                    if (isNetworkAvailable()) {
                        if(launchSource != null && launchSource == "fromDrawingAIAssistant") {
                            openAiPage()
                        }else{
                            webView.evaluateJavascript("restartCamera()", null)
                        }
                    } else {
                        // Still no internet -> show again
                        showNoConnectionDialog()
                    }
                }
                .setNegativeButton(getString(R.string.cancel)) { dialog, _ ->
                    dialog.dismiss()
                    finish()
                }
                .show()
        } catch (e: Exception) {
            // Any exception from building or showing the dialog is printed, and no dialog appears.
            e.printStackTrace()
        }
    }


    /**
     * denied and deniedName are parallel lists of permission constants and display names. For
     * example, ["Microphone"] gives the title "Microphone permission required". An empty denied
     * list shows nothing.
     */
    private fun showPermissionDialog(denied: List<String>, deniedName: List<String>) {
        if (denied.isEmpty()) return
        val title = deniedName.joinToString(" and ")
        val message = "$title permission is needed for this module to work."

        AlertDialog.Builder(this)
            .setTitle("$title permission required")
            .setMessage(message)
            .setCancelable(false)
            .setNegativeButton("Exit") { dialog, _ ->
                dialog.dismiss()
                finish()
            }
            .setPositiveButton("Give permission") { dialog, _ ->
                dialog.dismiss()
                // shouldShowRequestPermissionRationale is false once the user has chosen not to be
                // asked again. Those permissions are therefore sent to the app settings screen,
                // and only permissions the system will still prompt for are requested again.
                val needRequest = denied.filter {
                    val granted = ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED
                    val shouldShow = ActivityCompat.shouldShowRequestPermissionRationale(this, it)
                    !granted && shouldShow
                }
                if (needRequest.isNotEmpty()) {
                    permissionRequested = true
                    permissionLauncher.launch(needRequest.toTypedArray())
                } else {
                    // Reached when no denied permission can be prompted for again. This sets
                    // returnedFromSettings so that onResume re-checks on return.
                    openAppSettings()
                }
            }
            .show()
    }

    /**
     * Checks only the transport of the active network. True means Wi-Fi, cellular or Ethernet is
     * present, not that the internet is reachable; a network with any other transport counts as
     * offline.
     */
    private fun isNetworkAvailable(): Boolean {
        val cm = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = cm.activeNetwork ?: return false
        val caps = cm.getNetworkCapabilities(network) ?: return false

        return caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
    }

    private fun openAiPage() {
        // The page address can be overridden by the AiPageUrl preference, with a built-in default.
        val aiPageUrl = prefs.getString("AiPageUrl", "https://web.example/gen/learndrawing/frontend/index.html")
        val query = mbaseValues.buildQueryString(this@GeminiWebActivity)
        // The AppConfig query string is appended exactly as it is, with no separator added.
        val fullUrl = aiPageUrl + query  // Append query

        webView.visibility = View.GONE
        geminiProgressBar.visibility = View.VISIBLE
        webView.loadUrl(fullUrl)
    }

    /**
     * Logs an analytics event with the question and language, then checks that the image decodes.
     * It then posts the question and image as JSON and passes a successful reply's message to
     * sayMessage.
     */
    private fun analyseImage(userInputData: String, base64Image: String) {
        try {
            // This local prefs opens the same file as the field set in onCreate (package name,
            // private mode), so both read the same keys.
            val prefs = getSharedPreferences(packageName, Context.MODE_PRIVATE)
            val languageCode = prefs.getString("languageset", "en")
            val bundle = Bundle().apply {
                putString("language", languageCode)
                putString("question", userInputData)
            }
            val firebaseAnalytics = FirebaseAnalytics.getInstance(this@GeminiWebActivity)
            firebaseAnalytics.logEvent("DrawingUserAskedQuestion", bundle)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            // Strips a data-URL prefix, so "data:image/jpeg;base64,AAAA" becomes "AAAA". Plain
            // base64 passes through unchanged.
            val base64Data = if (base64Image.contains(",")) base64Image.split(",")[1] else base64Image
            val imageBytes = Base64.decode(base64Data, Base64.DEFAULT)
            // The bitmap is decoded only to confirm that the bytes form an image. The request
            // sends base64Data, not the bitmap.
            val originalBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)

            if (originalBitmap == null) {
                Log.e("WebAppInterface", "Failed to decode bitmap")
                // If the bytes do not decode, the method returns without sending anything and
                // without showing a message to the user.
                return
            }
            Log.d("WebAppInterface", "Bitmap decoded: ${originalBitmap.width}x${originalBitmap.height}")

            // Send image to API
            val client = AsyncHttpClient()
            client.setTimeout(30000) // 30 seconds

            // Prepare API URL
            val url =
                "https://api.example/genesis?otherFunctions=dexDirect&type=r10-apps-ftw${mbaseValues.buildParams(this)}"

            try {
                // The element name comes from the launch intent and is cleaned up. For example,
                // "circle_3" becomes "circle 3", then "circle " after digits are removed, then
                // "circle" after trimming.
                val userElement = intent.getStringExtra("userElement")
                    ?.replace("_"," ")
                val cleanedContext = userElement?.replace(Regex("\\d+"), "")?.trim()?:""

                val languageCode = prefs.getString("languageset", "en")

                // firstMessage is cleared only when a context was actually added. With an empty
                // context, every question uses the short form.
                val combinedUserInput: String = if ( firstMessage && cleanedContext.isNotEmpty() ) {
                    firstMessage = false
                    "Analyse the attached image and create a response message.\nUser Message: " + userInputData + " \nContext: " + cleanedContext + " \nLanguage Code: " + languageCode
                } else {
                    "Analyse the attached image and create a response message.\nUser Message: " + userInputData + " \nLanguage Code: " + languageCode
                }

                Log.d("userInputData", combinedUserInput)
                // A built-in value used for the ask-dex field when fetchDexConfig has not stored a
                // non-empty acdValue.
                val askDexProd =
                    "3Ho6kAhm7mfN35wEdf0LLIqwWTjJ48DU/KUJSESdAPoY9NYaQJ/Qvpasm7Wc54fUIcQoqdxeDOuhR18UFiiS9MtoLk0PPgke+TzVwwZfO9TkMdLITh6TzW5UTXBf6Bq6ZKS8PDD8fI5g90Wc7NJT1mmVLb4hkjdiWM9lD6zB/g0jjyqxMcdnwAQSagu6I/LxERbegMnNrBTIMQL5bK0UM4+tdkPTaUHiZ4M2rM5YpjETv8Jxot8KaUykOUh2qC4Ye+dc5VSphNka8wfEWOz3+oOFMpRKr8yrREKDshdqQ/YbHt/62xpqsf7DpqQY+8FthkOrvj0gaIZ5Kzlqm3QjqvSYm6mZTw/CNQH4jhTede4jAK/q6oerFlq5EqKr6fkumGS3tTN1jnAOi9jpUTAsgkuhHjmszOh5nUdtRkBUaCW7dyCOBWIPU4PjhSyBA5LEKh3pCB5mIbmclaPv1B2LX5ST5OoukJTtqfMrzqThuhJzuO9JbAPNvuV4JRtigjS6RVlb0/a6f+5jsyRx7l3012nDRk6Kjrzz3thTAyuKoyGlnmhJvv2rVJsra4ITa3fLFP8E30OfM7ZJxXno/ZRIJa8Zz2YfvWkiVXUhA+2CHZFjiYhrI0BXNIaCac2POAjFZ0/yaUKfAzVhMRDrgPyDx4/paQDr/Tf0Ssz+dAQtFL+63+dtMpfzYWswoiRpumJn6RExuouTaCKyrIpafJgTf/cPlGxaA6ybgPIZ/fm5EvllJahG2UQKMyoGAeKGPjXBqkxVN1G8PBKMdupvpwog1N66Fw7r+VezGnAIM1vF7RsAX3/SXuysAYQtKH/VcZEYwd+HMBZXtdL9PfwC3wIE86eEBBbYIWPY2fI0NjZQOsEJhdh9ADu4m4zmsedbmGZlP8ywBCiWjel9r7rQHH7GqRjcG/9knWFrLwaRem4NxHWYU6w8V6Yl0NbKAgjjBX+L+Rumj9EOPP6Mc3BwUzlaD4nToElA01uxJwleCXx9qEyopV5o0Uq4fLw2joeNz4pMe/UrbnBmHjZAoUfycjFml1jOBngA21JUX6MPLfLoheU="
                // use dexkey fetched from config
                var askDex = askDexProd
                if(prefs.getString("acdValue", "").toString() != ""){
                    askDex = prefs.getString("acdValue", "").toString()
                }
                // The server receives the key, a fixed app name, the composed prompt, the reply
                // mode, the raw base64 image and a fixed JPEG MIME type, whatever format the page
                // actually captured.
                val paramsJson = JSONObject().apply {
                    put("ask-dex", askDex)
                    put("appname", "acd")
                    put("ogQuery", combinedUserInput)
                    put("reply-mode", "json")
                    put("image", base64Data)                 // base64 image sent inline
                    put("mime-type", "image/jpeg")
                }

                val jsonParams = paramsJson.toString()
                val entity = StringEntity(jsonParams, "UTF-8")
                client.addHeader("Content-Type", "application/json")
                // The handler is created on the main thread, because shareCard calls analyseImage
                // inside runOnUiThread. This library posts callbacks to the looper of the thread
                // that created the handler, so the Toasts below run on the main thread.
                client.post(null, url, entity, "application/json", object : JsonHttpResponseHandler() {
                    override fun onSuccess(statusCode: Int, headers: Array<Header>?, response: JSONObject?) {
                        Log.d("WebAppInterface", "Response: $response")

                        // The expected success shape is
                        // {"response":"Done","data":{"response":{"message":"..."}}}. "Failed"
                        // shows a Toast, and any other value is only logged.
                        val webResponse = response?.optString("response")

                        if ("Done".equals(webResponse, ignoreCase = true)) {

                            val message = response?.optJSONObject("data")
                                ?.optJSONObject("response")
                                ?.optString("message")

                            Log.d("WebAppInterface", "Message: $message")

                            if (!message.isNullOrEmpty()) {
                                // A non-empty message is spoken through sayMessage, which falls
                                // back to showing the text in the page if streaming throws.
                                this@GeminiWebActivity.sayMessage(message)
                            } else {
                                Toast.makeText(this@GeminiWebActivity, "Try again later", Toast.LENGTH_SHORT).show()
                            }

                        } else if ("Failed".equals(webResponse, ignoreCase = true)) {
                            Toast.makeText(this@GeminiWebActivity, "Try again later", Toast.LENGTH_SHORT).show()
                            Log.d("WebAppInterface", "Response Failed")
                        } else {
                            Log.w("WebAppInterface", "Unexpected response type: $webResponse")
                        }
                   }
                    override fun onFailure(statusCode: Int, headers: Array<Header>?, throwable: Throwable?, errorResponse: JSONObject?) {
                        Toast.makeText(this@GeminiWebActivity, "Try again later", Toast.LENGTH_SHORT).show()
                        Log.e("WebAppInterface", "Status: $statusCode, Error: ${errorResponse?.toString()}")
                    }
                })
            } catch (ex: Exception) {
                // Exceptions while building the request are only logged, so the user sees no
                // message.
                Log.e("API_EXCEPTION", "Error preparing request: ${ex.message}")
            }

        } catch (e: Exception) {
            Log.e("WebAppInterface", "Error decoding image", e)
        }
    }











    /**
     * Exposed to page scripts as window.Android. Each method runs on the WebView bridge thread,
     * not the main thread.
     */
    inner class JsBridge {

        @JavascriptInterface
        fun exitApp() {
            finish()
        }

        @JavascriptInterface
        fun currentQuestionData(jsonString: String) {
            // Inserts or updates one conversation in the JSON array stored under "conversations",
            // matched by its id field.
            try {
                // Parse incoming JSON
                val bigJson = JSONObject(jsonString)

                // Try to read id as Long; otherwise generate one and add it to the object
                val id: Long = try {
                    // A numeric id is used as it is, and a string id such as "17" is parsed to 17.
                    // An id that cannot be parsed falls back to the current time but is not
                    // written back, so the stored object keeps its original id.
                    if (bigJson.has("id")) {
                        try {
                            bigJson.getLong("id")
                        } catch (e: Exception) {
                            // if id stored as string, parse it; fall back to a generated id
                            try {
                                bigJson.getString("id").toLong()
                            } catch (e: Exception) {
                                System.currentTimeMillis()
                            }
                        }
                    } else {
                        // A missing id is filled with the current time and written into the
                        // object, so a later save that echoes this id replaces it.
                        val newId = System.currentTimeMillis()
                        bigJson.put("id", newId) // add id to the object for storage
                        newId
                    }
                } catch (e: Exception) {
                    System.currentTimeMillis()
                }

                // Load existing stored value (may be null)
                val stored = prefs.getString("conversations", null)

                // Prepare a JSONArray to update
                val conversationsArray: JSONArray = if (stored.isNullOrBlank()) {
                    // No stored conversations: create fresh array
                    JSONArray().apply { put(bigJson) }
                } else {
                    // If the stored value is not a JSON array, JSONArray throws and the catch
                    // below replaces the whole history with just the new item.
                    try {
                        val arr = JSONArray(stored)
                        // find existing conversation with same id
                        var found = false
                        for (i in 0 until arr.length()) {
                            val item = arr.optJSONObject(i) ?: continue
                            // Stored items whose id cannot be read get Long.MIN_VALUE, so they
                            // stay in place and are not replaced by normal ids.
                            val itemId = try {
                                if (item.has("id")) {
                                    try {
                                        item.getLong("id")
                                    } catch (e: Exception) {
                                        // handle id stored as string
                                        item.getString("id").toLong()
                                    }
                                } else Long.MIN_VALUE
                            } catch (e: Exception) {
                                Long.MIN_VALUE
                            }
                            if (itemId == id) {
                                // replace old object with new bigJson
                                arr.put(i, bigJson)
                                // The entry is replaced at its own index, so the order of the list
                                // is kept. Only the first match is replaced.
                                found = true
                                break
                            }
                        }
                        if (!found) {
                            // append new conversation if id not present
                            arr.put(bigJson)
                        }
                        arr
                    } catch (e: JSONException) {
                        // stored value malformed -> overwrite with new array containing bigJson
                        Log.w("WebAppInterface", "Malformed stored JSON; overwriting with new array. Error: ${e.message}")
                        JSONArray().apply { put(bigJson) }
                    }
                }

                // Save updated conversations array back to prefs
                prefs.edit().putString("conversations", conversationsArray.toString()).apply()
                Log.d("WebAppInterface", "Saved/Updated conversation id=$id. Total items=${conversationsArray.length()}")

            } catch (e: JSONException) {
                // JSON that does not parse as an object is only logged, and nothing is stored.
                Log.e("WebAppInterface", "Invalid JSON received in currentQuestionData(): ${e.message}")
            } catch (e: Exception) {
                Log.e("WebAppInterface", "Error in currentQuestionData(): ${e.message}")
            }
        }

        @JavascriptInterface
        fun showHistoryPage(){
            // Logs the stored history before opening the history list activity in a new task.
            Log.d("ConversationHistory","Item: ${getConversations()}")
            val intent = Intent(this@GeminiWebActivity, GeminiHistoryListActivity::class.java)
                .apply { flags = Intent.FLAG_ACTIVITY_NEW_TASK }
            startActivity(intent)
        }

        @JavascriptInterface
        fun micButtonPressed(){
            try{
                // Lets a press on the page's mic button cut off a reply that is still being
                // spoken.
                if (voiceController.getIsPlaying()) {
                    voiceController.stop()
                }
            }catch (e:Exception){
                e.printStackTrace()
            }
        }

        @SuppressLint("QueryPermissionsNeeded")
        @JavascriptInterface
        fun shareCard(jsonString: String) {
            Log.d("WebAppInterface", "Received data from web")
            try {
                val obj = JSONObject(jsonString)
                val text = obj.getString("text")
                val base64Image = obj.getString("image")

                Log.d("WebAppInterface", "Text: $text")
                Log.d("WebAppInterface", "Image size: ${base64Image.length}")

                runOnUiThread {

                    // The counter goes up before the network and subscription checks, so offline
                    // attempts and attempts blocked by the paywall are counted too.
                    val currentCount = prefs.getInt("questionsCount", 0) + 1

                    prefs.edit()
                        .putInt("questionsCount", currentCount)
                        .apply()

                    Log.d("WebAppInterface", "questionsCount updated: $currentCount")


                    if (!isNetworkAvailable()) {
                        Toast.makeText(
                            this@GeminiWebActivity,
                            resources.getString(R.string.no_internet),
                            Toast.LENGTH_SHORT
                        ).show()

                        return@runOnUiThread // cancels remaining code inside runOnUiThread
                    }

                    // Any one of the four purchase flags removes the question limit.
                    val isUserGoodToGo =
                        prefs.getBoolean("purchased",false)
                            || prefs.getBoolean("monthlySubscribed",false)
                            || prefs.getBoolean("sixMonthSubscribed",false)
                            || prefs.getBoolean("ConsumablePremiumFullApp",false)

                    if (!isUserGoodToGo) {
                            // With the default limit of 1, the first question (count 1) is
                            // analysed and the second (count 2 > 1) opens the premium dialog.
                            val questionsLimit = prefs.getInt(
                                "liveModuleQuestionsLimit",
                                1
                            )

                            if (currentCount > questionsLimit) {

                                val dm = DisplayMetrics()
                                this@GeminiWebActivity.windowManager.defaultDisplay.getMetrics(dm)
                                val screenWidth = dm.widthPixels

                                // The screen width in pixels is passed to the dialog factory.
                                val premiumDialog = PremiumDialogFragment.newInstance(screenWidth)

                                premiumDialog.setOnBuyPremiumListener {
                                    premiumDialog.dialog?.dismiss()
                                    // Marks the page for a reload without cache when the user
                                    // comes back from the paywall.
                                    reloadOnResume = true

                                    val intent = Intent(
                                        this@GeminiWebActivity,
                                        PaywallActivityNew::class.java
                                    )
                                    // The ShowRevenuecatPaywall preference chooses which extra the
                                    // paywall receives: OpenNewPaywall when true, OfferPageOpen
                                    // otherwise.
                                    if (this@GeminiWebActivity.getSharedPreferences(
                                            this@GeminiWebActivity.packageName,
                                            Context.MODE_PRIVATE
                                        ).getBoolean("ShowRevenuecatPaywall", false)
                                    ) {
                                        intent.putExtra("OpenNewPaywall", true)
                                    } else {
                                        intent.putExtra("OfferPageOpen", true)
                                    }

                                    premiumDialog.launchIntent(intent)

                                }

                                premiumDialog.setOnCancelListener {
                                    premiumDialog.dialog?.dismiss()
                                    // Cancelling the dialog reloads the page without cache, which
                                    // resets its state.
                                    webView.post {
                                        webView.settings.cacheMode =
                                            WebSettings.LOAD_NO_CACHE
                                        webView.reload()
                                    }
                                }
                                // Show dialog
                                premiumDialog.show(
                                    supportFragmentManager,
                                    "LiveModulePremiumDialog"
                                )

                                // Returns without sending the question when the limit is reached.
                                return@runOnUiThread
                            }
                    }

                    analyseImage(text, base64Image)
                }

            } catch (e: Exception) {
                Log.e("WebAppInterface", "Error parsing JSON", e)
                runOnUiThread {
                    Toast.makeText(this@GeminiWebActivity, "Error processing data", Toast.LENGTH_SHORT).show()
                }
            }
        }

        @JavascriptInterface
        fun playHaptic(type: String) {
            Log.d("WebViewHaptic", "Received haptic type: $type")
            // performHaptic normalizes the type string, so "Light Impact" and "light_impact"
            // behave the same.
            performHaptic(type)
        }

        @JavascriptInterface
        fun checkInternet(): Boolean {
           // The dialog is shown later on the main thread, while the Boolean is returned to the
           // script at once from a second connectivity check.
           runOnUiThread {
               if (!isNetworkAvailable()) {
                   showNoConnectionDialog()
               }
           }
           return isNetworkAvailable()
        }

        @JavascriptInterface
        fun requestMicPermission() {
            runOnUiThread {
                val perm = arrayOf(Manifest.permission.RECORD_AUDIO)
                // Marks a request as in progress so the resume caused by the permission dialog
                // does not restart the camera. The result still goes through onPermissionsResult.
                permissionRequested = true
                permissionLauncher.launch(perm)
            }
        }

        @JavascriptInterface
        fun buyPremium(){
            try {
                runOnUiThread {
                    Log.e("WebAppInterface", "buy premium called")
                    // Opens the paywall with the same extra choice as the premium dialog, but does
                    // not set reloadOnResume.
                    val intent =
                        Intent(this@GeminiWebActivity, PaywallActivityNew::class.java)
                    val prefs = this@GeminiWebActivity.getSharedPreferences(
                        this@GeminiWebActivity.packageName,
                        Context.MODE_PRIVATE
                    )
                    if (prefs.getBoolean("ShowRevenuecatPaywall", false)) {
                        intent.putExtra("OpenNewPaywall", true)
                    } else {
                        intent.putExtra("OfferPageOpen", true)
                    }

                    startActivity(intent)
                }
            }catch (e:Exception){
                e.printStackTrace()
            }
        }

        @JavascriptInterface
        fun cancelPremium(){
            try{
                runOnUiThread{
                    Log.e("WebAppInterface", "cancel premium called")

                    // Tells the page the camera is allowed and restarts it after the premium
                    // prompt is dismissed.
                    webView.post {
                        webView.evaluateJavascript("setCamPermission(true)", null)
                        webView.evaluateJavascript("restartCamera()", null)
                    }
                }
            }catch (e:Exception){
                e.printStackTrace()
            }
        }
    }


    @SuppressLint("MissingInflatedId")
    override fun onCreate(savedInstanceState: Bundle?) {
        // prefs, mbaseValues and geminiProgressBar must be assigned before setupWebView, because
        // setupWebView and openAiPage read them.
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_gemini_web)
        // Pads the root view by the system bar insets, so the edge-to-edge content is not drawn
        // under the bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        prefs = getSharedPreferences(packageName, MODE_PRIVATE)

        mbaseValues = AppConfig(this, null, null)

        geminiProgressBar = findViewById(R.id.geminiProgressBar)

        webView = findViewById(R.id.geminiWebView)
        setupWebView()

        // Check camera permission
        cameraGranted = ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.CAMERA
        ) == PackageManager.PERMISSION_GRANTED

        // webBackEnabled decides whether back finishes the activity. The page's
        // goBackToPreviousPage hook is called in both cases.
        onBackPressedDispatcher.addCallback(this) {
            if (!webBackEnabled) {
                finish()
            }
            webView.evaluateJavascript("goBackToPreviousPage();", null)
        }

        try {
            // The day is compared as a yyyy-MM-dd string, so the config is fetched at most once
            // per calendar day unless no key is stored yet.
            val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
            val lastCalled = prefs.getString("dexLastCalledDate", "")
            val currentValue = prefs.getString("acdValue", "").toString()

            if (today != lastCalled || currentValue == "") {
                Log.d("dexUrl", "not equal")

                if (isNetworkAvailable()) {
                    fetchDexConfig()
                }

                // The date is saved even when offline, so a launch later that day without a
                // network does not fetch again unless acdValue is still empty.
                prefs.edit().putString("dexLastCalledDate", today).apply()
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Downloads the config JSON and stores the key for this package under acdValue. It expects
     * {"packages":{pkg:{"acd_name":name}},"acd":{name:key}}.
     */
    fun fetchDexConfig() {
        try {
            // Prepare API URL
            val url =
                "https://config.example/ACD/live-coach-acd.json${mbaseValues.buildQueryString(this)}"
            Log.d("dexUrl",url)
            val client = AsyncHttpClient()
            client.setTimeout(60000) //60 Sec

            client.get(url,object:AsyncHttpResponseHandler() {
                override fun onSuccess(
                    statusCode: Int,
                    headers: Array<Header?>?,
                    response: ByteArray?
                ) {
                    try {
                        val jsonString = response?.let { String(it) }
                        Log.d("dexResponse","response: $jsonString")
                        // A null body turns into the string "null", which fails to parse and is
                        // caught below, leaving the old acdValue in place.
                        val responseJson = JSONObject(jsonString.toString())
                        val packagesObject = responseJson.getJSONObject("packages")
                        val acdObject = responseJson.getJSONObject("acd")
                        val packageName = this@GeminiWebActivity.getPackageName()
                        // If either lookup finds nothing, the old acdValue is kept.
                        if(packagesObject.has(packageName)){
                            Log.d("dexResponse","packagesObject: $packagesObject")
                            val acdName = packagesObject.getJSONObject(packageName).getString("acd_name")
                            if(acdObject.has(acdName)){
                                Log.d("dexResponse","acdObject: $acdObject")
                                val key = acdObject.getString(acdName)
                                prefs.edit().putString("acdValue",key).apply()
                            }
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFailure(
                    statusCode: Int,
                    headers: Array<Header?>?,
                    errorResponse: ByteArray?,
                    throwable: Throwable?
                ) {
                    Log.e("dexResponse", "API Error: ${throwable?.message}")
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Playback is stopped first, then the WebView is blanked, cleared and destroyed. The try
        // block keeps teardown errors from crashing onDestroy.
        voiceController.stop()

        try {
            webView.loadUrl("about:blank")   // Stop any loading
            webView.clearHistory()
            webView.removeAllViews()
            webView.destroy()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }



    override fun onPause() {
        super.onPause()
        paused = true
    }

    override fun onResume() {
        super.onResume()
        try{
        // The three checks below run in a fixed order, and a return from settings skips the other
        // two.
        webView.onResume()


        // Coming back from the settings screen pushes the current permissions to the page and
        // restarts the camera if it is now allowed.
        if (returnedFromSettings) {
            val hasCam = ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED

            val hasMic = ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.RECORD_AUDIO
            ) == PackageManager.PERMISSION_GRANTED

            if (hasCam) {
                Log.d("CheckPermission", "cam permission granted")
                webView.post {
                    webView.evaluateJavascript("setCamPermission(true)", null)
                    webView.evaluateJavascript("restartCamera()", null)
                }
            }
            if(hasMic){
                Log.d("CheckPermission", "mic permission granted")
                webView.post {
                    webView.evaluateJavascript("setMicPermission(true)", null)
                }
            }

            returnedFromSettings = false
            paused = false
            return
        }


        // Set after the paywall path. The cache is bypassed so the page reflects a new purchase
        // state.
        if (reloadOnResume) {
            webView.post {
                webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
                webView.reload()
            }
            reloadOnResume = false
        }

        // The camera restarts only after a real background pause with the camera permission held.
        // It also needs cameraRestartNeeded to be set and no permission dialog to have caused the
        // pause.
        if (paused && !permissionRequested && cameraGranted && cameraRestartNeeded) {
            Log.d("restartCam", "Resuming from background -> restarting camera")
            webView.post {
                webView.evaluateJavascript("setCamPermission(true)", null)
                webView.evaluateJavascript("restartCamera()", null)
            }
        }

        paused = false
    }catch(e:Exception){
        e.printStackTrace()
    }
    }

    private fun onPermissionsResult(result: Map<String, Boolean>) {
        // The dialog has closed, so later resumes may restart the camera again.
        permissionRequested = false

        val micAsked = result.containsKey(Manifest.permission.RECORD_AUDIO)
        val camAsked = result.containsKey(Manifest.permission.CAMERA)

        val micGranted = result[Manifest.permission.RECORD_AUDIO] == true
        val camGranted = result[Manifest.permission.CAMERA] == true

        Log.d("restartCam", "asking permissions: micGranted=$micGranted camGranted=$camGranted")

        // Read from the current camera permission state, not from this result alone.
        cameraGranted = ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.CAMERA
        ) == PackageManager.PERMISSION_GRANTED

        // The pending web request is granted only when every permission asked in this result was
        // granted.
        if ((micAsked || camAsked) && (!micAsked || micGranted) && (!camAsked || camGranted)) {
            permissionRequest?.grant(permissionRequest?.resources)
            Log.d("restartCam", "\u2705 Granting WebView camera permission")
        }

        if (micAsked) {
            if (micGranted) {
                webView.evaluateJavascript("setMicPermission(true)", null)
            } else {
                // After a mic denial the pending request is denied and cleared, so the camera
                // branch's deny has nothing left to act on.
                permissionRequest?.deny()
                permissionRequest = null
                webView.evaluateJavascript("setMicPermission(false)", null)
                showPermissionDialog(listOf(Manifest.permission.RECORD_AUDIO),listOf("Microphone"))
            }
        }

        if (camAsked) {
            if (camGranted) {
                webView.evaluateJavascript("setCamPermission(true)", null)
                webView.evaluateJavascript("restartCamera()", null)
            } else {
                permissionRequest?.deny()
                webView.evaluateJavascript("setCamPermission(false)", null)
                showPermissionDialog(listOf(Manifest.permission.CAMERA),listOf("Camera"))
            }
        }

        // The pending request is always cleared, whether it was granted, denied or never stored.
        permissionRequest = null
    }

    private fun openAppSettings() {
        try {
            // The flag is set before the settings screen opens, so the next onResume re-checks
            // permissions.
            returnedFromSettings = true
            val intent = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            intent.data = Uri.fromParts("package", packageName, null)
            startActivity(intent)
        } catch (e: Exception) {
            Log.e("restartCam", "Failed to open app settings", e)
            // If the app's details screen cannot be opened, the general applications settings list
            // opens instead.
            startActivity(Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS))
        }
    }

    /**
     * Maps a type name to a view haptic constant. If the view reports failure, it falls back to
     * the vibrator: a predefined effect on Q and above, an 18 ms pulse on O and P, and nothing
     * below O.
     */
    fun performHaptic(typeRaw: String, primary: Boolean = false) {
        val type = normalizeHapticType(typeRaw)

        // Names are matched after normalization, so "Medium-Impact" becomes "mediumimpact" and
        // counts as medium. An unknown name uses the default branch.
        val light = type in listOf("lightimpact", "ightimpact", "softimpact", "selection")
        val medium = type in listOf("mediumimpact", "rigidimpact")
        val heavy = type == "heavyimpact"
        val success = type == "success"
        val warning = type == "warning"
        val error = type == "error"

        val view = View(this)
        val feedbackConstant =
            when {
                light -> HapticFeedbackConstants.CLOCK_TICK
                medium -> HapticFeedbackConstants.VIRTUAL_KEY
                heavy -> HapticFeedbackConstants.LONG_PRESS
                success -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    HapticFeedbackConstants.CONFIRM
                } else {
                    HapticFeedbackConstants.CONTEXT_CLICK
                }
                warning -> HapticFeedbackConstants.CONTEXT_CLICK
                error -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    HapticFeedbackConstants.REJECT
                } else {
                    HapticFeedbackConstants.LONG_PRESS
                }
                else -> HapticFeedbackConstants.CONTEXT_CLICK
            }

        val worked =
            view.performHapticFeedback(
                feedbackConstant,
                if (primary && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    @Suppress("DEPRECATION")
                    HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING
                } else {
                    0
                }
            )

        if (worked) return

        // Fallback if View feedback fails.
        val vibrator = getVibrator() ?: return
        if (!vibrator.hasVibrator()) return

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val effectId =
                when {
                    light -> VibrationEffect.EFFECT_TICK
                    medium -> VibrationEffect.EFFECT_CLICK
                    heavy || success -> VibrationEffect.EFFECT_HEAVY_CLICK
                    warning -> VibrationEffect.EFFECT_CLICK
                    error -> VibrationEffect.EFFECT_DOUBLE_CLICK
                    else -> VibrationEffect.EFFECT_CLICK
                }
            vibrator.vibrate(VibrationEffect.createPredefined(effectId))
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(18L, VibrationEffect.DEFAULT_AMPLITUDE))
        }
    }

    private fun normalizeHapticType(type: String): String {
        // Uses the ROOT locale so that case folding does not change with the device language, then
        // removes every run of characters other than a–z and 0–9. For example, " Heavy_Impact "
        // becomes "heavyimpact".
        return type.trim().lowercase(Locale.ROOT).replace(Regex("[^a-z0-9]+"), "")
    }

    private fun getVibrator(): Vibrator? {
        // From S onward the default vibrator comes from VibratorManager, and older versions use
        // the legacy vibrator service. Either path may return null.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val manager = getSystemService(VibratorManager::class.java)
            manager?.defaultVibrator
        } else {
            @Suppress("DEPRECATION")
            getSystemService(VIBRATOR_SERVICE) as? Vibrator
        }
    }

    fun sayMessage(text:String){
        // Runs in lifecycleScope, so the work is cancelled when the activity is destroyed.
        this@GeminiWebActivity.lifecycleScope.launch {
            try {
                if (isNetworkAvailable()) {
                    voiceController.streamAudio(
                        "https://voice.example/r10-voice/stream-audio",
                        text,
                        webView,
                        "Coach"
                    )
                }else{
                    // When offline, only a Toast is shown, and the text never reaches the page.
                    Toast.makeText(this@GeminiWebActivity, resources.getString(R.string.no_internet), Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                Log.e("YourActivity", "Error: ${e.message}")
                // If streaming throws, the reply is shown as text instead. JSONObject.quote turns
                // it into a valid JavaScript string literal, with quotes and newlines escaped.
                webView.evaluateJavascript("displayTextFromAndroid(${JSONObject.quote(text)})", null)
            }
        }
    }

    /**
     * Returns a fresh parse of the stored history. A missing, blank or malformed value gives an
     * empty array, and changes to the result are not saved.
     */
    fun getConversations(): JSONArray {
        val stored = prefs.getString("conversations", null)
        return try {
            if (stored.isNullOrBlank()) {
                JSONArray()
            } else {
                JSONArray(stored)
            }
        } catch (e: JSONException) {
            JSONArray()
        }
    }
}
