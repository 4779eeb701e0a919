/*
 * Intercepts navigation in a WebView hosted by an Activity and reacts when pages finish loading.
 * shouldOverrideUrlLoading acts on two URLs. The live-camera link logs an analytics event, reads
 * optional JSON after "open-live-camera/" and starts GeminiWebActivity. The premium link goes to
 * PremiumLauncher. onPageFinished handles pages whose URL contains "gemini/index.html": it updates
 * flags on the host activity, may call restartCamera(), and tells the page which camera and
 * microphone permissions are granted. On any other finished page it shows the WebView and hides
 * the progress bar.
 */
package app.audio

import analytics.PremiumLauncher
import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.content.ContextCompat
import com.google.firebase.analytics.FirebaseAnalytics
import com.ixnonor.crafts.camera.GeminiWebActivity
import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import org.json.JSONException
import org.json.JSONObject

class GeminiWebViewClient(private val activity: Activity, private val context: Context) :
    WebViewClient() {

    override fun shouldOverrideUrlLoading(
        view: WebView?,
        request: WebResourceRequest?
    ): Boolean {
        // A null request or URL returns false, so the WebView loads it normally.
        val url = request?.url?.toString() ?: return false

        when {
            // The check uses contains, so the link may carry a data suffix. Analytics failures are
            // caught here so that the navigation below still runs.
            url.contains("https://host.example/open-live-camera") -> {
                try {
                    val firebaseAnalytics = FirebaseAnalytics.getInstance(activity)
                    val bundle =
                        Bundle().apply {
                            // The language comes from private shared preferences named after the
                            // package, key "languageset", falling back to "en".
                            putString(
                                "language",
                                activity.getSharedPreferences(
                                    activity.packageName,
                                    Context.MODE_PRIVATE
                                )
                                    .getString("languageset", "en")
                            )

                        }
                    firebaseAnalytics.logEvent("drawingCameraModuleOpen", bundle)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                return try {
                    // Decoding happens before the split so percent-encoded JSON becomes parseable.
                    // For example, ".../open-live-camera/%7B%22ImageName%22%3A%22cat%22%7D"
                    // decodes and splits into two parts, and "cat" is passed as extra
                    // "userElement".
                    val decodedUrl = URLDecoder.decode(url, StandardCharsets.UTF_8.name())
                    val urlItems = decodedUrl.split("open-live-camera/")
                    val intent = Intent(activity, GeminiWebActivity::class.java)

                    // If there is extra data, parse and pass it
                    if (urlItems.size > 1) {
                        // Malformed JSON is only logged and the activity still starts without the
                        // extra. A missing ImageName key yields an empty string.
                        try {
                            val jsonObject = JSONObject(urlItems[1])
                            val imageName = jsonObject.optString("ImageName", "")
                            intent.putExtra("userElement", imageName)
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }

                    activity.startActivity(intent)
                    // Returning true stops the WebView from loading this URL itself. Any failure
                    // while building or starting the intent returns false instead.
                    true
                } catch (e: Exception) {
                    e.printStackTrace()
                    false
                }
            }
            // Only an exact match counts, so a trailing slash or query string falls through to the
            // final false.
            url == "https://host.example/premium" -> {
                PremiumLauncher.launch(activity)

                return true
            }
        }
        return false
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)


        Log.d("urlPageFinished", "url: $url")
        if (url != null && url.contains("gemini/index.html")) {
            try {
                // Safe casts mean a host that is not a GeminiWebActivity skips the flags and never
                // triggers restartCamera.
                val geminiWebActivity =
                    activity as? GeminiWebActivity
                (activity as? GeminiWebActivity)?.cameraRestartNeeded = true
                (activity as? GeminiWebActivity)?.webBackEnabled = true
                Log.d("restartCam","val: "+geminiWebActivity?.cameraEnabled)
                Log.d("restartCam","cameraPermissionGranted: "+geminiWebActivity?.cameraGranted)
                // restartCamera runs only when the activity reports both the camera as enabled and
                // the permission as granted.
                if(geminiWebActivity?.cameraEnabled == true && geminiWebActivity.cameraGranted == true)
                    view?.evaluateJavascript("restartCamera();",null)

            }catch (e:Exception){
                e.printStackTrace()
            }
            // This check has its own try block so that a failure in the flag block cannot skip the
            // permission reports. Only granted permissions are reported; a denied one sends
            // nothing to the page.
            try {
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) ==
                    PackageManager.PERMISSION_GRANTED
                ) {
                    Log.d("CheckPermission","cam permission granted")
                    // post queues the JavaScript call on the view's message queue so it runs after
                    // the current work on the UI thread.
                    view?.post {
                        grantCameraPermission(view)

                    } // grant camera permission


                }
                if (ContextCompat.checkSelfPermission(
                        activity,
                        Manifest.permission.RECORD_AUDIO
                    ) ==
                    PackageManager.PERMISSION_GRANTED
                ) {
                    Log.d("CheckPermission","mic permission granted")
                    view?.post { grantMicPermission(view) } // grant mic permission
                }
            }catch (e:Exception){
                e.printStackTrace()
            }


        }
        else{

            // Any other finished page, including a null URL, makes the WebView visible and enables
            // back navigation.
            if (view != null) {
                try {
                    Log.d("urlPageFinished", "loading completed")
                    view.visibility = View.VISIBLE
                    (activity as? GeminiWebActivity)?.webBackEnabled = true
                    (activity as? GeminiWebActivity)?.geminiProgressBar?.visibility = View.GONE

                }catch (e:Exception){
                    e.printStackTrace()
                }
            }
        }

    }
    /**
     * Both helpers pass a null callback, so whatever the page function returns is ignored.
     */
    private fun grantCameraPermission(view: WebView) {
        view.evaluateJavascript("setCamPermission(true)", null)
    }

    private fun grantMicPermission(view: WebView) {
        view.evaluateJavascript("setMicPermission(true)", null)
    }
}
