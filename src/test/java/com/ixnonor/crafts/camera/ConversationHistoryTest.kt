/*
 * Drives the saved-conversation flow with Robolectric. Conversations are seeded as a JSON array in
 * the app's package-named SharedPreferences, and the history list is laid out so its first row can
 * be read. The intent started by a row tap is fed into the detail screen. Feedback submitted in
 * the dialog is checked in the stored JSON and by the server's answered count. The second test
 * recreates the detail screen while the dialog is open and checks that the dialog is found again
 * and its submit is still saved. This class has no setup methods, so each test starts the server
 * and marks the network online itself.
 */
package com.ixnonor.crafts.camera

import android.content.Intent
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixnonor.crafts.Screens
import jump.rope.training.R
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.server.StandInServer

/** The coach's history: newest first, a tap opens the answer, thumbs up sends feedback to the server and marks it. */
@RunWith(RobolectricTestRunner::class)
class ConversationHistoryTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences(app.packageName, 0)

    @Test
    fun historyOpensAnAnswerAndTakesFeedback() {
        StandInServer.start()
        // Reuses the other test class's setup method to give the shadow ConnectivityManager a
        // Wi-Fi network with internet capability, so the screens see a connection.
        GeminiWebActivityTest().online()
        // Id 1 is stored before id 2, and id 2 has the later timestamp, so a newest-first list
        // must show id 2, "New", at position 0.
        prefs.edit().putString("conversations", "[{\"id\":1,\"question\":\"Old\",\"answer\":\"a\",\"timestamp\":\"2026-01-01T10:00:00.000Z\"}," +
            "{\"id\":2,\"question\":\"New\",\"answer\":\"Keep elbows in\",\"timestamp\":\"2026-02-01T10:00:00.000Z\"}]").apply()
        val list = Robolectric.buildActivity(GeminiHistoryListActivity::class.java).setup().get()
        val rv = list.findViewById<RecyclerView>(R.id.recyclerView)
        // RecyclerView binds view holders only after measure and layout; without this,
        // findViewHolderForAdapterPosition returns null and the !! throws.
        rv.measure(0, 0); rv.layout(0, 0, 1000, 2000)
        val row = rv.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("New", row.findViewById<TextView>(R.id.titleText).text.toString())
        row.performClick()
        // Robolectric records the started intent instead of launching it, so the detail activity
        // is built by hand from that same intent.
        val open = shadowOf(app).nextStartedActivity
        assertEquals(2L, open.getLongExtra("conversationId", -1))

        val detail = Robolectric.buildActivity(ConversationDetailActivity::class.java, open).setup().get()
        assertEquals("Keep elbows in", detail.findViewById<TextView>(R.id.aText).text.toString())
        detail.findViewById<android.view.View>(R.id.positiveFeedBack).performClick()
        // Runs the posted fragment transaction so the dialog is in the fragment manager under its
        // tag.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = detail.supportFragmentManager.findFragmentByTag("feedbackDialog") as FeedbackDialogFragment
        val view = dialog.requireView()
        // The server count is taken before submitting so the wait below can compare against it.
        val before = StandInServer.answered()
        view.findViewById<EditText>(R.id.feedbackEdit).setText("Clear tip")
        view.findViewById<android.view.View>(R.id.submitBtn).performClick()
        // Index 1 is the id 2 entry in storage order; the mark is already saved when the click
        // returns, while the server call ends later, hence the wait below.
        assertEquals("like", JSONArray(prefs.getString("conversations", "")).getJSONObject(1).getString("isFeedBackGiven"))
        // Polls until the server has handled one more request; the exact assert after it also
        // rules out a second send.
        Screens.waitFor { StandInServer.answered() > before }
        assertEquals(before + 1, StandInServer.answered())
    }

    @Test
    fun feedbackGivenAfterTheScreenIsRecreatedIsSaved() {
        StandInServer.start()
        GeminiWebActivityTest().online()
        // A single entry without a timestamp, so index 0 below is the one being marked.
        prefs.edit().putString("conversations", "[{\"id\":2,\"question\":\"New\",\"answer\":\"Keep elbows in\"}]").apply()
        val open = Intent(app, ConversationDetailActivity::class.java).putExtra("conversationId", 2L)
        val controller = Robolectric.buildActivity(ConversationDetailActivity::class.java, open).setup()
        controller.get().findViewById<android.view.View>(R.id.negativeFeedBack).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Recreation destroys and rebuilds the activity, so the dialog is looked up again by tag
        // on the new fragment manager rather than reused.
        val detail = controller.recreate().get()
        val view = (detail.supportFragmentManager.findFragmentByTag("feedbackDialog") as FeedbackDialogFragment).requireView()
        view.findViewById<EditText>(R.id.feedbackEdit).setText("Too short")
        view.findViewById<android.view.View>(R.id.submitBtn).performClick()
        assertEquals("unlike", JSONArray(prefs.getString("conversations", "")).getJSONObject(0).getString("isFeedBackGiven"))
    }
}
