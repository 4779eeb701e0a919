/*
 * Exercises the web activity that hosts the coach page. It checks the asset URL it loads, the
 * JavaScript bridge registered as "Android", the WebChromeClient permission flow, the
 * WebViewClient link routing and the free-question limit that leads to the paywall. Tests call
 * bridge methods directly and read the WebView shadow's last evaluated script instead of running
 * page scripts. The server is started once for the class. online() runs before every test and is
 * also called by ConversationHistoryTest.
 */
package com.ixnonor.crafts.camera

import android.content.Intent
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import android.content.pm.PackageManager
import android.webkit.PermissionRequest
import org.robolectric.shadows.ShadowDialog
import android.util.Base64
import android.webkit.WebView
import android.widget.Button
import com.ixnonor.crafts.Screens.permissionRequest
import com.ixnonor.crafts.Screens.request
import com.ixnonor.crafts.Screens.waitFor
import com.ixnonor.crafts.newOnboarding.PaywallActivityNew
import jump.rope.training.R
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import standin.server.StandInServer
import java.io.ByteArrayOutputStream

/** The live camera coach page: its bridge, its links, the answer and voice from the server, the free-question limit. */
@RunWith(RobolectricTestRunner::class)
class GeminiWebActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences(app.packageName, 0)

    companion object {
        @BeforeClass @JvmStatic fun server() { StandInServer.start() }
    }

    @Before
    fun online() {
        val cm = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
    }

    /**
     * setClass fills in the component, so callers can pass a bare Intent that only carries extras,
     * as the fromCardView case does.
     */
    private fun open(intent: Intent = Intent()) =
        Robolectric.buildActivity(GeminiWebActivity::class.java, intent.setClass(app, GeminiWebActivity::class.java)).setup().get()

    @Test
    fun coachAnswersAndSpeaksThenAsksForPremium() {
        val a = open()
        val web = a.findViewById<WebView>(R.id.geminiWebView)
        // The page is loaded from bundled assets with two query parameters; changing either
        // parameter breaks this exact match.
        assertEquals("file:///android_asset/gemini/index.html?androidVersion=35&lang=en", shadowOf(web).lastLoadedUrl)
        // The value arrives asynchronously, so the test waits for it to become non-empty before
        // checking it.
        waitFor { prefs.getString("acdValue", "") != "" }
        assertEquals("standin-rope-coach", prefs.getString("acdValue", ""))
        val bridge = shadowOf(web).getJavascriptInterface("Android") as GeminiWebActivity.JsBridge

        // A real 4×4 JPEG is encoded so that the card's data URL decodes to a valid image in the
        // same JSON shape the page sends.
        val jpeg = ByteArrayOutputStream().also { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, it) }
        val card = "{\"text\":\"How do I jump higher?\",\"image\":\"data:image/jpeg;base64," + Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP) + "\"}"
        bridge.shareCard(card)
        // The answer is pushed to the page by evaluating displayTextFromAndroid, so the test waits
        // for that script instead of a fixed delay.
        waitFor { shadowOf(web).lastEvaluatedJavascript?.startsWith("displayTextFromAndroid") == true }
        assertTrue(shadowOf(web).lastEvaluatedJavascript.contains("How do I jump higher?"))
        // The first shared card counts as one used question.
        assertEquals(1, prefs.getInt("questionsCount", 0))

        bridge.shareCard(card)  // the free question is used up: the limit dialog leads to the paywall
        // The limit dialog is added by a fragment transaction, which runs only once the main
        // looper is idled.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = a.supportFragmentManager.findFragmentByTag("LiveModulePremiumDialog") as PremiumDialogFragment
        dialog.requireView().findViewById<Button>(R.id.btnBuyPremium).performClick()
        val paywall = shadowOf(app).nextStartedActivity
        assertEquals(PaywallActivityNew::class.java.name, paywall.component!!.className)
        assertTrue(paywall.getBooleanExtra("OfferPageOpen", false))
        // Tapping buy only opens the paywall; it must not mark anything as purchased.
        assertTrue(!prefs.getBoolean("purchased", false))
    }

    /** The page's getUserMedia, then one answer to every system prompt. */
    private fun askAndReply(answers: MutableList<String>, grant: Int, vararg resources: String): GeminiWebActivity {
        val a = open()
        shadowOf(a.findViewById<WebView>(R.id.geminiWebView)).webChromeClient.onPermissionRequest(
            permissionRequest("file:///android_asset/", answers, *resources))
        // The page's request becomes a runtime permission request; the test answers it the way the
        // system would, with every requested permission set to the given result.
        shadowOf(a).lastRequestedPermission.let { a.onRequestPermissionsResult(it.requestCode, it.requestedPermissions, IntArray(it.requestedPermissions.size) { grant }) }
        return a
    }

    @Test
    fun pageCameraAsksTheUserAndAnswersThePage() {
        val answers = mutableListOf<String>()
        val granted = askAndReply(answers, PackageManager.PERMISSION_GRANTED, PermissionRequest.RESOURCE_VIDEO_CAPTURE)
        // After a grant the activity also restarts the camera inside the page.
        assertEquals("restartCamera()", shadowOf(granted.findViewById<WebView>(R.id.geminiWebView)).lastEvaluatedJavascript)
        // Each call opens a new activity but appends to the same list, so the list holds grant and
        // then deny in call order.
        val denied = askAndReply(answers, PackageManager.PERMISSION_DENIED, PermissionRequest.RESOURCE_VIDEO_CAPTURE)
        assertEquals(listOf("grant", "deny"), answers)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Camera permission required", dialog.findViewById<android.widget.TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The negative button of the camera-permission dialog closes the activity.
        assertTrue(denied.isFinishing)
    }

    @Test
    fun pageMicrophoneIsGrantedOrRefusedOnce() {
        fun ask(grant: Int, vararg resources: String) = mutableListOf<String>().also { askAndReply(it, grant, *resources) }
        assertEquals(listOf("grant"), ask(PackageManager.PERMISSION_GRANTED, PermissionRequest.RESOURCE_AUDIO_CAPTURE))
        // Audio and video asked for together and refused give a single deny for the whole request,
        // not one per resource.
        assertEquals(listOf("deny"), ask(PackageManager.PERMISSION_DENIED, PermissionRequest.RESOURCE_AUDIO_CAPTURE, PermissionRequest.RESOURCE_VIDEO_CAPTURE))
    }

    @Test
    fun pageSavesHistoryAndOpensItsLinks() {
        val a = open()
        val web = a.findViewById<WebView>(R.id.geminiWebView)
        val bridge = shadowOf(web).getJavascriptInterface("Android") as GeminiWebActivity.JsBridge
        // The same id is sent twice, first with an empty answer and then with the answer; storage
        // must keep one entry updated in place, not two.
        bridge.currentQuestionData("{\"id\":7,\"question\":\"Q\",\"answer\":\"\"}")
        bridge.currentQuestionData("{\"id\":7,\"question\":\"Q\",\"answer\":\"A\"}")
        val saved = JSONArray(prefs.getString("conversations", "[]"))
        assertEquals(1, saved.length()); assertEquals("A", saved.getJSONObject(0).getString("answer"))
        bridge.showHistoryPage()
        assertEquals(GeminiHistoryListActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        val client = shadowOf(web).webViewClient
        // The segment after open-live-camera is URL-encoded JSON, and its ImageName value becomes
        // the userElement extra. A true return means the WebView does not load the link itself.
        assertTrue(client.shouldOverrideUrlLoading(web, request("https://host.example/open-live-camera/%7B%22ImageName%22%3A%22tree_house_3%22%7D")))
        assertEquals("tree_house_3", shadowOf(app).nextStartedActivity.getStringExtra("userElement"))
        assertTrue(client.shouldOverrideUrlLoading(web, request("https://host.example/premium")))
        assertEquals(PaywallActivityNew::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        // The fromCardView extra switches the load from the bundled asset to a hosted page.
        val card = open(Intent().putExtra("fromCardView", "fromDrawingAIAssistant"))
        assertTrue(shadowOf(card.findViewById<WebView>(R.id.geminiWebView)).lastLoadedUrl
            .startsWith("https://web.example/gen/learndrawing/frontend/index.html?"))
    }
}
