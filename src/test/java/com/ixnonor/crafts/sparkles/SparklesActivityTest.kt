/*
 * Drives the Sparkles screen under Robolectric and checks where each card tap and hub link leads.
 * The activity is built and the main looper idled, and the fragment in fragment_container_sparkles
 * is looked up. Each card click starts an activity, which is read back from the shadow
 * application's queue of started intents. The hub's web client gets requests built by request(),
 * and each must be overridden (return true) and start the matching screen. Both helpers take one
 * queued intent per call, so each assertion must follow the click or link that produced it.
 */
package com.ixnonor.crafts.sparkles

import android.os.Looper
import android.view.View
import com.ixnonor.crafts.Screens.request
import com.ixnonor.crafts.animegenerator.AnimeGeneratorActivity
import com.ixnonor.crafts.camera.GeminiWebActivity
import com.ixnonor.crafts.fragment.newAI.NewAIActivity
import com.ixnonor.crafts.recipe_analyser.RecipeExploreActivity
import jump.rope.training.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The Sparkles hub (NewHome's assistant image): its cards and the hub page's links open the AI screens. */
@RunWith(RobolectricTestRunner::class)
class SparklesActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun cardsAndHubLinksOpenTheAiScreens() {
        val a = Robolectric.buildActivity(SparklesActivity::class.java).setup().get()
        // Runs tasks posted during setup, so the fragment and its view are in place before the
        // lookup below.
        shadowOf(Looper.getMainLooper()).idle()
        val f = a.supportFragmentManager.findFragmentById(R.id.fragment_container_sparkles) as SparklesFragment
        fun opened(id: Int): android.content.Intent {
            f.requireView().findViewById<View>(id).performClick()
            // Takes the earliest started intent not yet read, so each call sees only what its own
            // click started.
            return shadowOf(app).nextStartedActivity
        }
        assertEquals("fromDrawingAIAssistant", opened(R.id.learnDrawingLayout).getStringExtra("fromCardView"))
        assertEquals("categoryList", opened(R.id.recipeAnalyserLayout).getStringExtra("openPage"))
        assertEquals(AnimeGeneratorActivity::class.java.name, opened(R.id.imageGenerateLayout).component!!.className)

        // SparkleWebViewClient is an inner class, so it is built from the fragment instance.
        val hub = f.SparkleWebViewClient()
        fun routed(path: String): android.content.Intent {
            assertTrue(hub.shouldOverrideUrlLoading(null, request("https://hub.example/$path")))
            return shadowOf(app).nextStartedActivity
        }
        assertEquals(GeminiWebActivity::class.java.name, routed("live-module").component!!.className)
        // This route carries openPage as a boolean, unlike the recipe card above, which sends it
        // as the string "categoryList".
        assertTrue(routed("skinAnalysis").let { it.component!!.className == NewAIActivity::class.java.name && it.getBooleanExtra("openPage", false) })
        assertEquals(RecipeExploreActivity::class.java.name, routed("recipe-analyzer").component!!.className)
    }
}
