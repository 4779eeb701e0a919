package com.ixnonor.crafts.animegenerator

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.speech.RecognizerIntent
import android.util.Base64
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import app.webview.WebBridge
import com.ixnonor.crafts.Screens.request
import com.ixnonor.crafts.Screens.waitFor
import com.ixnonor.crafts.animegenerator.favorite.AnimeFavoriteActivity
import com.ixnonor.crafts.newOnboarding.PaywallActivityNew
import com.ixnonor.crafts.rc_old_oboarding.RCOldOnboardingActivity
import jump.rope.training.R
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import standin.server.StandInServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/** FileProvider keeps each authority's roots in a static map: forget an earlier test's temporary folders. */
internal fun freshFileProvider() = (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache")
    .apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()

/** The Sparkles card opens the generator: the page's links, the server's token, the free quota, favourites, share, download. */
@RunWith(RobolectricTestRunner::class)
class AnimeGeneratorTest {
    private val app = RuntimeEnvironment.getApplication()
    // The package-name preferences file, where the activity keeps its token, counters and
    // favourites.
    private val prefs = app.getSharedPreferences(app.packageName, 0)

    companion object {
        @BeforeClass @JvmStatic fun server() { StandInServer.start() }
    }

    // Defaults to a plain generator intent; a favourite's intent from AnimeFavoriteActivity can be
    // passed instead to open the favourites page.
    private fun open(intent: Intent = Intent(app, AnimeGeneratorActivity::class.java)) =
        Robolectric.buildActivity(AnimeGeneratorActivity::class.java, intent).setup().get()

    // Sends the path to the WebView client and returns the last URL loaded afterwards: the
    // javascript: reply when the handler loads one, otherwise the URL loaded before.
    private fun go(a: Activity, path: String): String? {
        val web = a.findViewById<WebView>(R.id.webView)
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, request("https://app.example/" + path))
        return shadowOf(web).lastLoadedUrl
    }

    // URLEncoder does form encoding and writes spaces as +; swapping them for %20 gives path-style
    // encoding, so "a fox" becomes a%20fox.
    private fun json(s: String) = URLEncoder.encode(s, "UTF-8").replace("+", "%20")

    @Test
    fun promptPageTokenQuotaAndPremiumGate() {
        val a = open()
        assertTrue(shadowOf(a.findViewById<WebView>(R.id.webView)).lastLoadedUrl
            .startsWith("file:///android_asset/ai-anime-art-web/anime-aiart-prompt.html?"))
        // The token is stored asynchronously, so the test waits for a value starting with standin.
        // before checking its .false ending.
        waitFor { prefs.getString("AnimeGeneratorToken", "")!!.startsWith("standin.") }
        val token = prefs.getString("AnimeGeneratorToken", "")!!
        assertTrue(token.endsWith(".false"))
        assertEquals("javascript:loadPage(false,false,true)", go(a, "load-home"))
        assertTrue(go(a, "give-token")!!.run { startsWith("javascript:triggerEncryption(") && contains(token) })

        prefs.edit().putBoolean("showAds", true).apply()  // no rewarded ad loads, the picture is still made
        // Robolectric's WebView never finishes loading a page by itself, so the client's
        // onPageFinished is called directly after showAds is set.
        a.findViewById<WebView>(R.id.webView).let { shadowOf(it).webViewClient.onPageFinished(it, it.url) }
        assertEquals("javascript:gotoResultPage()", go(a, "create/" + json("{\"model\":\"anime\"}")))
        go(a, "result-generated/" + json("{\"imageCount\":1}"))
        // One generated image raises DailyImageGenerateCount from 0 to 1.
        assertEquals(1, prefs.getInt("DailyImageGenerateCount", 0))

        prefs.edit().putInt("DailyImageGenerateCount", 5).apply()  // the free quota is spent
        // At a count of 5 the create is refused; the dialog's action button starts
        // PaywallActivityNew with OfferPageOpen set.
        go(a, "create/" + json("{\"model\":\"anime\"}"))
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.buttonAction).performClick()
        val paywall = shadowOf(app).nextStartedActivity
        assertEquals(PaywallActivityNew::class.java.name, paywall.component!!.className)
        assertTrue(paywall.getBooleanExtra("OfferPageOpen", false))
        go(a, "download/" + json("{\"link\":\"https://cdn.example/a.png\"}"))  // unpaid: no download, the paywall
        assertEquals(PaywallActivityNew::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        // speech starts the recogniser for a result; receiveResult hands back "a fox", which
        // reaches the page quoted inside feedText.
        go(a, "speech")
        val speech = shadowOf(a).nextStartedActivityForResult
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.intent.action)
        shadowOf(a).receiveResult(speech.intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf("a fox")))
        assertEquals("javascript:feedText(\"a fox\")", shadowOf(a.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
    }

    @Test
    fun createMakesAPictureThroughTheBridgeAndTheGenerator() {
        ShadowEnvironment.addExternalDir("sdcard")
        freshFileProvider()
        val a = open()
        val web = a.findViewById<WebView>(R.id.webView)
        waitFor { prefs.getString("AnimeGeneratorToken", "")!!.isNotEmpty() }
        // The argument of triggerEncryption is a JSON object whose token and device_id go into the
        // request below.
        val given = JSONObject(go(a, "give-token")!!.removePrefix("javascript:triggerEncryption(").removeSuffix(")"))
        assertEquals("javascript:gotoResultPage()", go(a, "create/" + json("{\"model\":\"anime\"}")))

        // the page's part: its key asset and generator, the request encrypted through the bridge, the payload posted
        val page = app.assets.open("ai-anime-art-web/anime-aiart-prompt.html").reader().readText()
        // The page asset declares both the generator address and the key; the regex reads both
        // from it.
        val (generator, key) = Regex("GENERATOR = '([^']+)', KEY = '([^']+)'").find(page)!!.destructured
        val request = JSONObject().put("prompt", "a fox in the snow").put("model", "anime")
            .put("token", given.getString("token")).put("device_id", given.getString("device_id"))
        (shadowOf(web).getJavascriptInterface("AndroidBridge") as WebBridge).encryptPayload(request.toString(), key)
        // encryptPayload answers by posting JavaScript to the WebView, so the main looper is idled
        // before lastEvaluatedJavascript is read.
        shadowOf(Looper.getMainLooper()).idle()
        val payload = Regex("handleEncryptedPayload\\('([^']+)'\\)").find(shadowOf(web).lastEvaluatedJavascript)!!.groupValues[1]
        val post = URL(generator).openConnection() as HttpURLConnection
        post.doOutput = true
        // Posted as one URL-encoded form field named payload.
        post.outputStream.use { it.write(("payload=" + URLEncoder.encode(payload, "UTF-8")).toByteArray()) }
        val answer = JSONObject(post.inputStream.reader().readText())
        // The answer echoes the prompt and lists image URLs under images; the first is shared and
        // downloaded below.
        assertEquals("a fox in the snow", answer.getString("prompt"))
        val picture = answer.getJSONArray("images").getString(0)
        assertTrue(picture, picture.startsWith("https://cdn.example/anime/anime/") && picture.endsWith(".png"))

        go(a, "share/" + json("{\"link\":\"$picture\"}"))
        var chooser: Intent? = null
        // The chooser is started asynchronously, so the queue is polled until an intent appears,
        // which also is kept in chooser.
        waitFor { shadowOf(app).nextStartedActivity?.also { chooser = it } != null }
        assertNotNull(chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
        prefs.edit().putBoolean("purchased", true).apply()  // downloads are for premium users
        go(a, "download/" + json("{\"link\":\"$picture\"}"))
        // Download asks for confirmation first; btn_yes starts the save, whose toast is awaited.
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.btn_yes).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(a.getString(R.string.image_saved_successfully), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun afterTheOnboardingAFreeUsersFirstCreateGoesToTheResult() {
        com.ixnonor.crafts.RouterActivityTest.awaitRevenueCat()
        com.ixnonor.crafts.Screens.online()
        prefs.edit().putBoolean("notLangLoaded", false).apply()
        Robolectric.buildActivity(RCOldOnboardingActivity::class.java).setup()  // stores the console's values
        // Idling lets the onboarding's posted work store its values before the generator opens.
        shadowOf(Looper.getMainLooper()).idle()
        // With those values in place a free user's first create goes straight to the result page
        // instead of a quota dialog.
        assertEquals("javascript:gotoResultPage()", go(open(), "create/" + json("{\"model\":\"anime\"}")))
    }

    @Test
    fun favouritesAreSavedListedSharedDownloadedAndRemoved() {
        ShadowEnvironment.addExternalDir("sdcard")  // a device has shared storage
        freshFileProvider()
        val a = open()
        val bridge = shadowOf(a.findViewById<WebView>(R.id.webView)).getJavascriptInterface("AndroidBridge") as WebBridge
        // A 4×4 bitmap compressed to PNG gives a small valid image for the data: URI passed to the
        // bridge.
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        bridge.imageAction("fav", "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP))
        // The fav action saves the image as a file and stores its path as the first element of the
        // animeImageFavorites JSON array.
        val path = JSONArray(prefs.getString("animeImageFavorites", "[]")).getString(0)
        assertTrue(File(path).isFile)

        go(a, "fav-list")
        val list = Robolectric.buildActivity(AnimeFavoriteActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val grid = list.findViewById<RecyclerView>(R.id.recyclerView)
        // Robolectric does not lay out views by itself; measuring and laying out at 1080×1920
        // makes the RecyclerView bind its first holder, without which
        // findViewHolderForAdapterPosition returns null.
        grid.measure(0, 0); grid.layout(0, 0, 1080, 1920)
        grid.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val background = list.findViewById<android.widget.ImageView>(R.id.bgImageView)
        waitFor { background.drawable != null }  // the blurred asset picture
        assertNotNull(background.drawable)
        val fav = shadowOf(app).nextStartedActivity
        // Clicking the tile starts the generator again with the saved file path as favFilePath.
        assertEquals(path, fav.getStringExtra("favFilePath"))

        val f = open(fav)
        assertTrue(shadowOf(f.findViewById<WebView>(R.id.webView)).lastLoadedUrl.contains("anime-aiart-favpage.html"))
        assertEquals("javascript:loadFavImage('$path','Favorites')", go(f, "load-favimage"))
        go(f, "share/" + json("{\"link\":\"$path\"}"))
        var chooser: Intent? = null
        waitFor { shadowOf(app).nextStartedActivity?.also { chooser = it } != null }
        assertEquals(Intent.ACTION_CHOOSER, chooser!!.action)
        val send = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The shared file goes out as a FileProvider content URI under this authority, not as a
        // file path.
        assertEquals("jump.rope.training.my.package.name.provider", send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.authority)

        f.onDownloadImageClicked("not-a-link")  // nothing saved
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Couldn't save the image", ShadowToast.getTextOfLatestToast())
        f.onDownloadImageClicked(path)
        // Each download attempt shows one toast, so a count of two means both attempts have
        // finished.
        waitFor { ShadowToast.shownToastCount() == 2 }
        assertEquals(2, ShadowToast.shownToastCount())
        assertEquals(f.getString(R.string.image_saved_successfully), ShadowToast.getTextOfLatestToast())
        // && binds before ||, so every .jpg counts but a .png counts only without the
        // anime_fav_image_ prefix; two such files are expected in filesDir.
        assertEquals(2, app.filesDir.list { _, n -> n.endsWith(".jpg") || n.endsWith(".png") && !n.startsWith("anime_fav_image_") }!!.size)

        // remove-fav takes the file path, deletes the file and leaves the favourites list empty.
        bridge.imageAction("remove-fav", path)
        assertFalse(File(path).exists())
        assertEquals("[]", prefs.getString("animeImageFavorites", ""))
    }
}
