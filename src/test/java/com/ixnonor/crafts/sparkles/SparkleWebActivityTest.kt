/*
 * Tests SparkleWebActivity, which loads the page given in its url extra into a WebView and handles
 * that page's links, its JavaScript bridge and its permission requests. hubLinksAndShare takes one
 * page through the premium link, a share through the Android bridge and the closing link.
 * answersToTheRequest builds a fresh activity for each case, feeds a mic-and-camera request to the
 * chrome client, then replays the system's permission result. GeminiWebActivityTest's online
 * helper sets the network before each activity is built.
 */
package com.ixnonor.crafts.sparkles

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.util.Base64
import android.webkit.PermissionRequest
import android.webkit.WebView
import com.ixnonor.crafts.Screens.permissionRequest
import com.ixnonor.crafts.Screens.request
import com.ixnonor.crafts.camera.GeminiWebActivityTest
import com.ixnonor.crafts.newOnboarding.PaywallActivityNew
import jump.rope.training.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The lesson hub page (the sparkles tab of the web-hub apps, or its url extra): premium link, close link, score share. */
@RunWith(RobolectricTestRunner::class)
class SparkleWebActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun hubLinksAndShare() {
        GeminiWebActivityTest().online()
        // Runs before the share below, which hands out the PNG as a content URI under the app's
        // provider authority.
        com.ixnonor.crafts.animegenerator.freshFileProvider()
        val page = "https://content.example/gen/portal-console/storage/prod/lesson/index.html"
        val a = Robolectric.buildActivity(SparkleWebActivity::class.java,
            Intent(app, SparkleWebActivity::class.java).putExtra("url", page)).setup().get()
        val web = a.findViewById<WebView>(R.id.sparkleWebview)
        // The page is loaded with a query string after '?'.
        assertTrue(shadowOf(web).lastLoadedUrl.startsWith("$page?"))
        val client = shadowOf(web).webViewClient
        // This uses the WebResourceRequest overload of shouldOverrideUrlLoading, built by
        // Screens.request.
        client.shouldOverrideUrlLoading(web, request("http://app.example/premium"))
        assertEquals(PaywallActivityNew::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        // The bridge is registered under the JavaScript name Android.
        val bridge = shadowOf(web).getJavascriptInterface("Android") as SparkleWebActivity.WebAppInterface
        // Three bytes, Base64-encoded without line wraps, come back as a three-byte PNG in the
        // cache's share folder. The started intent carries the real share intent in EXTRA_INTENT,
        // as a chooser does.
        bridge.share(Base64.encodeToString(byteArrayOf(1, 2, 3), Base64.NO_WRAP), "My score")
        val sent = shadowOf(app).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("My score", sent.getStringExtra(Intent.EXTRA_TEXT))
        val png = sent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("jump.rope.training.my.package.name.provider", png.authority)
        assertEquals(3L, java.io.File(app.cacheDir, "share/ukulele-score.png").length())

        // This link finishes the activity.
        client.shouldOverrideUrlLoading(web, request("http://app.example/premiumpopsettings"))
        assertTrue(a.isFinishing)
    }

    /** The page asks for mic and camera, neither held yet; the user answers the system dialog. */
    private fun answersToTheRequest(mic: Int, cam: Int): Int {
        GeminiWebActivityTest().online()
        val a = Robolectric.buildActivity(SparkleWebActivity::class.java,
            Intent(app, SparkleWebActivity::class.java).putExtra("url", "https://content.example/lesson/index.html")).setup().get()
        // Every answer given to the permission request is collected, so the size shows how many
        // times it was answered.
        val answers = mutableListOf<String>()
        shadowOf(a.findViewById<WebView>(R.id.sparkleWebview)).webChromeClient.onPermissionRequest(permissionRequest(
            "https://content.example/", answers, PermissionRequest.RESOURCE_AUDIO_CAPTURE, PermissionRequest.RESOURCE_VIDEO_CAPTURE))
        // The activity asked the system for the permissions. The result is replayed with the given
        // grants, mic first, then camera.
        val asked = shadowOf(a).lastRequestedPermission
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(mic, cam))
        return answers.size
    }

    @Test
    fun aMicAndCameraRequestIsAnsweredOnce() {
        // Whether the user denies both, grants only the mic or grants both, the page's request is
        // answered exactly once.
        assertEquals(1, answersToTheRequest(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED))
        assertEquals(1, answersToTheRequest(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED))
        assertEquals(1, answersToTheRequest(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED))
    }
}
