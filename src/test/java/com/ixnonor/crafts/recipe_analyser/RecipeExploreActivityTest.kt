/*
 * Drives the recipe screens end to end under Robolectric against a local server:
 * RecipeExploreActivity's categories, RecipeListActivity, the HealthyInsights page and
 * RecentAnalysedListActivity. Screens are chained by taking the intent one screen starts and
 * building the next activity from it with start. The recipeViewCountLimit preference caps free
 * recipe views, so with a limit of one the second recipe opened is marked premium.
 * GeminiWebActivityTest's online helper sets the network before each test. One test then cuts the
 * network to show that a stored list still appears.
 */
package com.ixnonor.crafts.recipe_analyser

import android.app.Activity
import android.content.Intent
import android.view.View
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import com.ixnonor.crafts.Screens.waitFor
import com.ixnonor.crafts.camera.GeminiWebActivityTest
import com.ixnonor.crafts.newOnboarding.PaywallActivityNew
import jump.rope.training.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.robolectric.shadows.ShadowDialog
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.server.StandInServer

/** The recipe hub (Sparkles' recipe card): categories and recipes from the server, free views up to the limit. */
@RunWith(RobolectricTestRunner::class)
class RecipeExploreActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences(app.packageName, 0)

    companion object {
        // A JvmStatic function in the companion object gives JUnit the static method that
        // @BeforeClass needs, so the server starts once for the class.
        @BeforeClass @JvmStatic fun server() { StandInServer.start() }
    }

    @Before
    fun online() = GeminiWebActivityTest().online()

    /**
     * Measures and lays out the list at 1080×1920 so view holders exist. It then clicks the row's
     * categoryCardView if it has one, else the row itself, and returns the next activity the click
     * started.
     */
    private fun tap(rv: RecyclerView, position: Int): Intent {
        rv.measure(0, 0); rv.layout(0, 0, 1080, 1920)
        val v = rv.findViewHolderForAdapterPosition(position)!!.itemView
        (v.findViewById<View>(R.id.categoryCardView) ?: v).performClick()
        return shadowOf(app).nextStartedActivity
    }

    /**
     * Builds an activity of the reified type from the given intent and carries it through setup().
     */
    private inline fun <reified T : Activity> start(intent: Intent): T = Robolectric.buildActivity(T::class.java, intent).setup().get()

    @Test
    fun categoriesLeadToRecipesAndFreeViews() {
        // A limit of one: the first recipe opened is free and the second is locked.
        prefs.edit().putInt("recipeViewCountLimit", 1).apply()
        val hub = Robolectric.buildActivity(RecipeExploreActivity::class.java, Intent().putExtra("openPage", "categoryList")).setup().get()
        val rv = hub.findViewById<RecyclerView>(R.id.rvCategories)
        waitFor { rv.adapter != null }
        // The outer list is laid out so its first row's nested rvChildren list exists to be
        // tapped.
        rv.measure(0, 0); rv.layout(0, 0, 1080, 1920)
        val open = tap(rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById(R.id.rvChildren), 0)
        assertEquals("high-protein", open.getStringExtra("recipeCategory"))

        val list = start<RecipeListActivity>(open)
        val recipes = list.findViewById<RecyclerView>(R.id.rvRecipes)
        // Waits until all three recipes from the server are bound to the list.
        waitFor { recipes.adapter?.itemCount == 3 }
        val first = tap(recipes, 0)
        assertEquals("r-301", first.getStringExtra("recipe_code"))
        assertFalse(first.getBooleanExtra("ItemPremium", true))
        val page = start<HealthyInsights>(first).window.decorView.findViewById<View>(android.R.id.content)
        // The page's first content child is its WebView, whose URL ends with the recipe code and
        // datanew=1.
        assertTrue(shadowOf((page as android.view.ViewGroup).getChildAt(0) as WebView).lastLoadedUrl.endsWith("&code=r-301&datanew=1"))
        assertTrue(tap(recipes, 1).getBooleanExtra("ItemPremium", false))  // the free view is used up

        val cm = app.getSystemService(android.net.ConnectivityManager::class.java)  // offline, the stored list still shows
        // Null capabilities on the active network make it count as offline. The list below still
        // holds three recipes and shows no dialog.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, null)
        val again = start<RecipeListActivity>(open).findViewById<RecyclerView>(R.id.rvRecipes)
        assertEquals(3, again.adapter!!.itemCount)
        assertNull(ShadowDialog.getLatestDialog())
    }

    // A locked recipe's page: Unlock opens the paywall (the stand-in store leaves the user unpaid), Back closes the page.
    @Test
    fun lockedRecipePageOpensThePaywallAndGoesBack() {
        val page = start<HealthyInsights>(Intent().putExtra("recipe_code", "r-302"))
        val web = page.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as WebView
        // The premium link opens the paywall and records PremiumBuyFromRecipeDetail as the source,
        // without making the user premium.
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "http://appbridge.example/premium")
        assertEquals(PaywallActivityNew::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertEquals("PremiumBuyFromRecipeDetail", prefs.getString("PremiumBuyFrom", ""))
        assertFalse(prefs.getBoolean("premiumapp", false))
        // The back link finishes the page.
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "http://appbridge.example/frompremiumBack")
        assertTrue(page.isFinishing)
    }

    @Test
    fun analysedRecipesOpenTheirList() {
        // Eleven analysed recipes are stored as JSON. The hub's recent list shows 10 of them, and
        // More opens a list holding all 11.
        prefs.edit().putString("analysedRecipeJson", "[" + (1..11).joinToString(",") {
            "{\"recipeData\":{\"name\":\"Dish $it\",\"img\":\"\",\"duration\":\"5 min\",\"id\":\"a-$it\"}}" } + "]").apply()
        val hub = Robolectric.buildActivity(RecipeExploreActivity::class.java).setup().get()
        assertEquals(10, hub.findViewById<RecyclerView>(R.id.recentRecipeRecyclerView).adapter!!.itemCount)
        hub.findViewById<View>(R.id.moreButton).performClick()
        val all = start<RecentAnalysedListActivity>(shadowOf(app).nextStartedActivity)
        val rv = all.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(11, rv.adapter!!.itemCount)
        // Tapping an analysed recipe starts an intent marked fromRecipe.
        assertTrue(tap(rv, 0).getBooleanExtra("fromRecipe", false))
    }
}
