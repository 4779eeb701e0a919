/*
 * Lists every stored assistant conversation, newest first, and opens the detail screen for a
 * tapped one. onCreate calls setupRecyclerView, which creates the adapter over the shared
 * conversations list and then runs loadConversations. That method refills the same list from the
 * "conversations" JSON array in preferences, sorts it and notifies the adapter, while
 * updateEmptyState switches between the empty view and the list. A tap passes the item's id as the
 * "conversationId" extra to ConversationDetailActivity.
 */
package com.ixnonor.crafts.camera

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.audio.Conversation
import app.audio.HistoryAdapter
import com.google.firebase.analytics.FirebaseAnalytics
import jump.rope.training.R
import org.json.JSONArray
import org.json.JSONObject

class GeminiHistoryListActivity : AppCompatActivity() {

    /**
     * Must be set before loadConversations runs, since that method calls notifyDataSetChanged on
     * it; setupRecyclerView keeps this order.
     */
    private lateinit var adapter: HistoryAdapter
    /**
     * The adapter holds this same list, so loading clears and refills it in place instead of
     * replacing it.
     */
    private val conversations = mutableListOf<Conversation>()

    // Read a conversation's id, falling back to the current time
    private fun parseConversationId(obj: JSONObject): Long {
        // getLong covers numeric ids. When it throws, the id is read as a string and parsed, and a
        // non-numeric string or a missing id falls back to the current time in milliseconds.
        return try {
            if (obj.has("id")) {
                try {
                    // If id stored as long
                    obj.getLong("id")
                } catch (e: Exception) {
                    // If id stored as string
                    obj.getString("id").toLongOrNull() ?: System.currentTimeMillis()
                }
            } else {
                System.currentTimeMillis() // Generate a new ID if none exists
            }
        } catch (e: Exception) {
            System.currentTimeMillis()
        }
    }

    // Load conversations from SharedPreferences
    private fun loadConversations() {
        val prefs = getSharedPreferences(packageName, MODE_PRIVATE)
        val json = prefs.getString("conversations", null)

        // Clear existing list for fresh load
        conversations.clear()

        // A missing or blank key shows the empty state and still notifies the adapter, since the
        // list was just cleared.
        if (json.isNullOrBlank()) {
            updateEmptyState(true)
            adapter.notifyDataSetChanged()
            return
        }

        try {
            val jsonArray = JSONArray(json)
            for (i in 0 until jsonArray.length()) {
                // Non-object entries are skipped; missing text fields become empty strings, and
                // missing feedback becomes "no".
                val obj = jsonArray.optJSONObject(i) ?: continue
                val id = parseConversationId(obj)
                val question = obj.optString("question", "")
                val answer = obj.optString("answer", "")
                val feedback = obj.optString("isFeedBackGiven", "no")
                val timestamp = obj.optString("timestamp", null)
                val answeredAt = obj.optString("answeredAt", null)

                conversations.add(Conversation(id, question, answer, feedback, timestamp, answeredAt))
            }

            // Sort keys compare as plain strings. An entry without answeredAt uses its timestamp,
            // and one with neither uses its id, so "9" sorts ahead of "10".
            if (conversations.isEmpty()) {
                updateEmptyState(true)
            } else {
                // Sort descending by answeredAt, then timestamp, then id (compared as strings)
                conversations.sortByDescending { it.answeredAt ?: it.timestamp ?: it.id.toString() }
                updateEmptyState(false)
            }
            adapter.notifyDataSetChanged()
        } catch (e: Exception) {
            Log.e("GeminiHistory", "Failed to parse conversations JSON: ${e.message}")
            // A parse failure shows the empty view, and this path makes no adapter notification.
            updateEmptyState(true)
        }
    }

    // Setup RecyclerView with adapter
    private fun setupRecyclerView() {
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        adapter = HistoryAdapter(conversations) { conv ->
            openConversation(conv)
        }
        // Apply vertical linear layout manager
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter

        // Load data
        loadConversations()
    }

    // Show or hide empty state
    private fun updateEmptyState(isEmpty: Boolean) {
        // Views are looked up on each call and accessed null-safely; the heading is reset to the
        // chat history string either way.
        val emptyView = findViewById<View>(R.id.emptyView)
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        val heading = findViewById<TextView>(R.id.headingText)
        if (isEmpty) {
            emptyView?.visibility = View.VISIBLE
            recyclerView?.visibility = View.GONE
        } else {
            emptyView?.visibility = View.GONE
            recyclerView?.visibility = View.VISIBLE
        }
        // Update heading with resource text
        heading?.text = getResources().getString(R.string.chat_history)
    }

    // Open conversation detail screen, log click then launch
    private fun openConversation(conv: Conversation) {
        Log.d("GeminiHistory", "Clicked item id=${conv.id}")
        // The Long id goes under "conversationId", the key ConversationDetailActivity reads with a
        // -1L default.
        val intent = Intent(this, ConversationDetailActivity::class.java)
        intent.putExtra("conversationId", conv.id)
        startActivity(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_gemini_history_list)

        // Pads the root by the system bar insets, because edge-to-edge drawing is enabled above.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(
                systemBars.left,
                systemBars.top,
                systemBars.right,
                systemBars.bottom
            )
            insets
        }

        // Log event for history list open
        try {
            // Logs the list-open event with the stored language, or "en" by default; failures are
            // only printed.
            val myId = Bundle()
            val data = getSharedPreferences(packageName, MODE_PRIVATE)
            val language = data.getString("languageset", "en")
            myId.putString("language", language)
            val mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
            mFirebaseAnalytics.logEvent("drawingAIHistoryList", myId)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }

        setupRecyclerView()
    }
}
