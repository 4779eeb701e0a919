/*
 * Tests StoriesActivityNew and OtherCategoriesActivity, each built straight from its intent. The
 * stories test calls the page's JsBridge in place of the bundled page. It repeats onPageReady
 * until the activity evaluates setStoriesData(...) with the story text, then calls
 * onStoriesComplete, which must finish the activity. The categories test waits for four rows, then
 * checks the cached categories, the stored title and the order of the sections.
 */
package com.ixnonor.crafts.fragment.newTracking

import android.content.Intent
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import com.ixnonor.crafts.Screens.waitFor
import jump.rope.training.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.server.StandInServer

/** Home's story circles open the stories player fed by the server; a partner-app card opens its categories and articles. */
@RunWith(RobolectricTestRunner::class)
class StoriesAndCategoriesTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences(app.packageName, 0)

    companion object {
        // @JvmStatic turns the companion function into a static method, which JUnit needs for
        // @BeforeClass.
        @BeforeClass @JvmStatic fun server() { StandInServer.start() }
    }

    @Test
    fun storiesPlayerGetsTheStoryPagesOncePageIsReady() {
        val a = Robolectric.buildActivity(StoriesActivityNew::class.java,
            Intent(app, StoriesActivityNew::class.java).putExtra("dietData", "Warm-up")).setup().get()
        val web = shadowOf(a.findViewById<WebView>(R.id.storiesWebView))
        assertTrue(web.lastLoadedUrl.startsWith("file:///android_asset/stories/index.html?"))
        // The bridge registered under "appInterface" is the object the page's script calls.
        val bridge = web.getJavascriptInterface("appInterface") as StoriesActivityNew.JsBridge
        var js = ""
        // onPageReady is repeated on every poll because an early call may come before the data; js
        // keeps the last evaluated script for the checks below.
        waitFor {
            bridge.onPageReady()  // the page reports ready; the stories go in once the server answered
            web.lastEvaluatedJavascript.orEmpty().also { js = it }.startsWith("setStoriesData(")
        }
        // Both story lines must appear in the script passed to setStoriesData.
        assertTrue(js.contains("Warm up for 3 minutes") && js.contains("Then speed up"))
        bridge.onStoriesComplete()
        // Idling the main looper lets the completion callback's work run before isFinishing is
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(a.isFinishing)
    }

    @Test
    fun otherCategoriesShowsTheAppsCategoriesAndArticles() {
        val a = Robolectric.buildActivity(OtherCategoriesActivity::class.java, Intent(app, OtherCategoriesActivity::class.java)
            .putExtra("name", "HIIT Rope").putExtra("package_name", "hiit.jumprope.intervals")
            .putExtra("image", "https://cdn.example/h.png").putExtra("desc", "Intervals")).setup().get()
        val list = a.findViewById<RecyclerView>(R.id.subCatDataListRV)
        // A null adapter compares false, so polling continues until the adapter exists and holds 4
        // items.
        waitFor { list.adapter?.itemCount == 4 }  // header, two categories, the articles row
        assertTrue(prefs.getString("hiit.jumprope.intervals_en_cat", "")!!.contains("Tabata Rope"))
        // The "name" extra is stored under "otherCatTopName".
        assertEquals("HIIT Rope", prefs.getString("otherCatTopName", ""))
        assertEquals(listOf("topImage", "catName", "catName", "articles"), a.sectionNames)  // articles last, whichever answer came first
    }
}
