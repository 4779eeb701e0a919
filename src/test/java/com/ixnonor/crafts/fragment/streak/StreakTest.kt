/*
 * Robolectric tests for the video streak flow, where a streak count in shared preferences leads to
 * StreakRewardActivity with that count in the writerPageCount extra. The count reaches it either
 * through the reward dialog MainActivity shows on launch or through a cell in StreakActivity's
 * grid. The first test then drives the reward screen's WebView: it loads once connectivity
 * returns, answers its share link with card data, shares through the appInterface JavaScript
 * bridge as a chooser with a content URI, and closes on its close link. StandInServer.start() runs
 * once for the class before any test.
 */
package com.ixnonor.crafts.fragment.streak

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import app.streak.RewardAchieveDialog
import app.streak.StreakSampleDialog
import com.ixnonor.crafts.Screens.request
import com.ixnonor.crafts.Screens.waitFor
import com.ixnonor.crafts.activity.MainActivity
import com.ixnonor.crafts.animegenerator.freshFileProvider
import jump.rope.training.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowAlertDialog
import streak.AppInterface
import standin.server.StandInServer

/** A third day of videos: MainActivity celebrates, the share card shows that milestone; the streak grid unlocks by day count. */
@RunWith(RobolectricTestRunner::class)
class StreakTest {
    /**
     * The same package-named preferences file the activities read.
     */
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences(app.packageName, 0)

    companion object {
        @BeforeClass @JvmStatic fun server() { StandInServer.start() }
    }

    /**
     * The match is captured inside the predicate, because the predicate itself only returns a
     * boolean. Started intents for other classes that are popped while waiting are dropped.
     */
    private fun started(cls: Class<*>): Intent {
        var i: Intent? = null
        waitFor { shadowOf(app).nextStartedActivity?.takeIf { it.component?.className == cls.name }?.also { i = it } != null }
        return i!!
    }

    @Test
    fun milestoneDialogOpensTheShareCard() {
        // streakIncreased together with a count of 3 must lead MainActivity to show one
        // RewardAchieveDialog. single() fails if there are none or several.
        prefs.edit().putBoolean("streakIncreased", true).putInt("VideoStreakCount", 3).apply()
        Robolectric.buildActivity(MainActivity::class.java, Intent()).setup()
        val dialog = ShadowDialog.getShownDialogs().filterIsInstance<RewardAchieveDialog>().single()
        // The dialog's goBackButton is the control that leads on to the reward screen.
        dialog.findViewById<View>(R.id.goBackButton).performClick()
        val intent = started(StreakRewardActivity::class.java)
        assertEquals(3, intent.getIntExtra("writerPageCount", 0))

        val a = Robolectric.buildActivity(StreakRewardActivity::class.java, intent).setup().get()
        val web = a.findViewById<WebView>(R.id.rewardWebView)
        assertNull(shadowOf(web).lastLoadedUrl)  // no internet here yet: the retry dialog
        com.ixnonor.crafts.Screens.online()
        // The retry dialog's positive button retries the load once the app is online. Idling the
        // looper lets that load run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shadowOf(web).lastLoadedUrl.startsWith("file:///android_asset/shareCard/shareCard.html?"))
        // The shareImageCard link is answered by calling openButtonTrigger with card data. For a
        // count of 3, that data names Triumphant Harmony and ./assets/3.png.
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, request("https://app.example/shareImageCard"))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shadowOf(web).lastEvaluatedJavascript.run {
            startsWith("javascript:openButtonTrigger(cardData = {") && contains("Triumphant Harmony") && contains("./assets/3.png") })

        // freshFileProvider runs just before the bridge shares. The chooser's inner intent must
        // stream a content URI from the app's provider authority.
        freshFileProvider()
        (shadowOf(web).getJavascriptInterface("appInterface") as AppInterface).shareImage("data:image/png;base64,iVBORw0KGgo=")
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val stream = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("jump.rope.training.my.package.name.provider", stream.authority)
        // The close link finishes the reward screen.
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, request("https://app.example/shareCloseButton"))
        assertTrue(a.isFinishing)
    }

    @Test
    fun streakGridSharesReachedMilestonesAndPreviewsLockedOnes() {
        // Only the count is set, without streakIncreased, so the grid alone decides which cells
        // open the share card.
        prefs.edit().putInt("VideoStreakCount", 3).apply()
        val a = Robolectric.buildActivity(StreakActivity::class.java).setup().get()
        val grid = a.findViewById<RecyclerView>(R.id.rewardsRecyclerView)
        // RecyclerView binds view holders only after measure and layout. The 1080 by 4000 box must
        // hold positions 2 and 3, otherwise findViewHolderForAdapterPosition returns null and the
        // !! throws.
        grid.measure(0, 0); grid.layout(0, 0, 1080, 4000)
        // Position 2, the third cell, is within a count of 3, so it opens the share card with 3.
        grid.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<View>(R.id.itemLayout).performClick()
        assertEquals(3, started(StreakRewardActivity::class.java).getIntExtra("writerPageCount", 0))
        // Position 3 lies beyond the count: it shows a StreakSampleDialog and starts no activity.
        grid.findViewHolderForAdapterPosition(3)!!.itemView.findViewById<View>(R.id.itemLayout).performClick()
        assertTrue(ShadowDialog.getLatestDialog() is StreakSampleDialog)
        assertEquals(null, shadowOf(app).nextStartedActivity)
    }
}
