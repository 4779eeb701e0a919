/*
 * Shows one stored assistant conversation and lets the user rate the answer with a thumbs-up or
 * thumbs-down. onCreate reads the conversationId extra into a field, then loadConversation scans
 * the "conversations" JSON array in the app's preferences for the entry with that id, and
 * bindConversation fills the views. A thumb tap opens FeedbackDialogFragment, whose result returns
 * to onFeedbackSubmitted. When the device is online, saveFeedback marks the stored entry "like" or
 * "unlike", writes the array back, locks the thumbs and posts the feedback as JSON to a server.
 * The conversationId field links the loading step to the later save.
 */
package com.ixnonor.crafts.camera

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import app.audio.RelativeTimeFormatter
import com.google.firebase.analytics.FirebaseAnalytics
import com.loopj.android.http.AsyncHttpClient
import com.loopj.android.http.AsyncHttpResponseHandler
import com.loopj.android.http.RequestParams
import cz.msebera.android.httpclient.Header
import jump.rope.training.R
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Acts as the dialog's FeedbackListener, so submitted ratings arrive in onFeedbackSubmitted.
 */
class ConversationDetailActivity : AppCompatActivity(), FeedbackDialogFragment.FeedbackListener {

    /**
     * -1L means no conversation: onCreate finishes when the extra is absent, and saveFeedback
     * matches stored entries against this value.
     */
    private var conversationId: Long = -1L

    private lateinit var questionTitle: TextView
    private lateinit var questionText: TextView
    private lateinit var answerTitle: TextView
    private lateinit var answerText: TextView
    private lateinit var timeText: TextView

    /**
     * Once feedback is recorded, the unchosen thumb is hidden and the chosen one is disabled, both
     * when the conversation loads and after saving.
     */
    private lateinit var positiveFeedBack: ImageView
    private lateinit var negativeFeedBack: ImageView

    // Callback for the feedback upload
    private class ResponseHandler : AsyncHttpResponseHandler() {
        /**
         * Both callbacks are empty, so the upload's outcome changes nothing on screen or in
         * storage.
         */
        override fun onSuccess(fstatus: Int, headers: Array<out Header?>?, res: ByteArray?) {
        }

        override fun onFailure(
            statusCode: Int,
            headers: Array<out Header?>?,
            responseBody: ByteArray?,
            error: Throwable?
        ) {
        }
    }
    /**
     * Shows a stored conversation and its feedback state.
     */

    private fun bindConversation(obj:JSONObject){
        val question = obj.optString("question", "")
        val answer = obj.optString("answer", "")
        val feedback = obj.optString("isFeedBackGiven", "no")
        // Both times may be absent and then come back null; answeredAt is preferred and timestamp
        // is used when it is missing.
        val timestamp = obj.optString("timestamp", null)
        val answeredAt = obj.optString("answeredAt", null)

        questionText.text = question
        answerText.text= answer
        timeText.text =  RelativeTimeFormatter.formatRelative(answeredAt ?: timestamp)

        // Show all content only after data is loaded
        questionTitle.visibility = View.VISIBLE
        questionText.visibility = View.VISIBLE
        answerTitle.visibility = View.VISIBLE
        answerText.visibility = View.VISIBLE
        timeText.visibility = View.VISIBLE
        // "like" hides the thumbs-down and freezes the thumbs-up, "unlike" does the reverse, and
        // any other value, including the default "no", leaves both thumbs usable.
        if(feedback == "like"){
            negativeFeedBack.visibility = View.GONE
            positiveFeedBack.isClickable = (false)
            positiveFeedBack.isEnabled = (false)
        }else if(feedback == "unlike"){
            positiveFeedBack.visibility = View.GONE
            negativeFeedBack.isClickable = (false)
            negativeFeedBack.isEnabled = (false)
        }
    }
    /**
     * Accepts numeric or numeric-string ids: 42 or 42.9 both become 42 via toLong, and "42" parses
     * to 42. A non-numeric string, another type, a missing id or any exception yields the current
     * time in milliseconds instead.
     */
    private fun readConversationId(obj: JSONObject): Long {
        return try {
            if (obj.has("id")) {
                when (val idValue = obj.get("id")) {
                    is Number -> idValue.toLong()
                    is String -> idValue.toLongOrNull() ?: System.currentTimeMillis()
                    else -> System.currentTimeMillis()
                }
            } else {
                System.currentTimeMillis() // Generate a new ID if none exists
            }
        } catch (e: Exception) {
            System.currentTimeMillis()
        }
    }
    //dialog feedback
    private fun showFeedbackDialog(isNegative: Boolean) {
        // The thumbs-down listener passes true and the thumbs-up listener passes false.
        val dialog = FeedbackDialogFragment.newInstance(isNegative)

        // The activity is the listener, so a dialog restored after recreation reaches it through
        // onAttach.
        dialog.setListener(this)
        dialog.show(supportFragmentManager,"feedbackDialog")
    }

    /**
     * Offline, only a toast appears: neither the stored entry nor the thumbs change, so the user
     * can rate again later. The question sent along is the text currently shown, trimmed.
     */
    override fun onFeedbackSubmitted(isNegative: Boolean, feedbackText: String, selectedChecks: List<String>, rating: Int) {
        Log.d("Feedback", "User gave $rating stars: $feedbackText")
        try {
            if (isOnline()) {
                saveFeedback(questionText.text.toString().trim(), feedbackText, selectedChecks, rating, isNegative)
            }else {
                Toast.makeText(
                    this@ConversationDetailActivity,
                    getResources().getString(R.string.no_internet),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }  catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Checks if the device is currently connected to the internet.
     * Uses ConnectivityManager to check active network capabilities.
     *
     * @return true if connected to WiFi, Mobile Data, or Ethernet, else false
     */
    private fun isOnline(): Boolean {
        val connectivityManager = getSystemService(CONNECTIVITY_SERVICE) as android.net.ConnectivityManager

        // Check if there is an active network
        val network = connectivityManager.activeNetwork ?: return false

        // Get details about that active network
        val networkCapabilities = connectivityManager.getNetworkCapabilities(network) ?: return false

        // Return true if the network has any valid transport (WiFi, Cellular, or Ethernet)
        return networkCapabilities.hasTransport(android.net.NetworkCapabilities.TRANSPORT_WIFI) ||
                networkCapabilities.hasTransport(android.net.NetworkCapabilities.TRANSPORT_CELLULAR) ||
                networkCapabilities.hasTransport(android.net.NetworkCapabilities.TRANSPORT_ETHERNET)
    }

    // Loads the conversation with the given id from SharedPreferences and shows it;
    // closes the screen when it cannot be found.
    private fun loadConversation(convId: Long) {

            // The first entry whose id matches wins. A missing or blank key, no match, and any
            // parse or other exception all end in showNotFoundAndFinish.
            try {
                val prefs = getSharedPreferences(packageName, MODE_PRIVATE)
                val json = prefs.getString("conversations", null)
                if (json.isNullOrBlank()) {
                    showNotFoundAndFinish()
                    return
                }

                val jsonArray = JSONArray(json)
                var found: JSONObject? = null

                for (i in 0 until jsonArray.length()) {
                    // Entries that are not JSON objects are skipped rather than failing the
                    // lookup.
                    val obj = jsonArray.optJSONObject(i) ?: continue
                    val id = readConversationId(obj)
                    if (id == convId) {
                        found = obj
                        break
                    }
                }

                if (found == null) {
                    showNotFoundAndFinish()
                    return
                }

                bindConversation(found)
            } catch (e: JSONException) {
                Log.e("ConversationDetail", "JSON error: ${e.message}")
                showNotFoundAndFinish()
            } catch (e: Exception) {
                Log.e("ConversationDetail", "Error loading conversation: ${e.message}")
                showNotFoundAndFinish()
            }
    }

    private fun showNotFoundAndFinish() {
        Toast.makeText(this, "Conversation not found", Toast.LENGTH_SHORT).show()
        finish()
    }

    @Throws(JSONException::class)
    fun saveFeedback(userQuestion: String?,userFeedBack: String, userFeedBackChecks: List<String>, npsScore: Int?, bool: Boolean): Unit {
        try {
            val prefs = getSharedPreferences(packageName, MODE_PRIVATE)
            val json = prefs.getString("conversations", null) ?: return
            val jsonArray = JSONArray(json)

            for (i in 0 until jsonArray.length()) {
                val obj = jsonArray.optJSONObject(i) ?: continue
                val id = readConversationId(obj)
                if (id == conversationId) {
                    if(bool==true){
                        obj.put("isFeedBackGiven", "unlike")
                    }else{
                        obj.put("isFeedBackGiven", "like")
                    }
                    break
                }
            }

            // apply() writes to disk in the background, but later reads of these preferences in
            // this process see the change at once.
            prefs.edit().putString("conversations", jsonArray.toString()).apply()
            if(bool==true){
                positiveFeedBack.visibility = View.GONE
                negativeFeedBack.isClickable = (false)
                negativeFeedBack.isEnabled = (false)
            }else{
                negativeFeedBack.visibility = View.GONE
                positiveFeedBack.isClickable = (false)
                positiveFeedBack.isEnabled = (false)
            }

            Log.d("Feedback", "Updated isFeedBackGiven=true for ID: $conversationId")
        } catch (e: Exception) {
            Log.e("Feedback", "Error updating feedback status: ${e.message}")
        }

        // Send feedback to backend
        val feedbackJson = JSONObject()
        // userFeedBack is always sent. Checks are added only when there are any, the question only
        // when it is non-null, and npsScore only when it is neither null nor -1. Example: a rating
        // of -1 with no checks sends just userFeedBack and userQuestion.
        feedbackJson.put("userFeedBack", userFeedBack)
        if (userFeedBackChecks.isNotEmpty()) {
            val jsonArray = JSONArray()
            for (check in userFeedBackChecks) jsonArray.put(check)
            feedbackJson.put("userFeedBackChecks", jsonArray)
        }
        if (userQuestion != null) feedbackJson.put("userQuestion", userQuestion)
        if (npsScore != null && npsScore != -1) feedbackJson.put("npsScore", npsScore)


        // The app's package name is appended as the botName query parameter.
        val urlLink = "https://api.example/ai-assistant-feedback-save-api.php?botName=" + packageName
        // Lazily created HTTP client
        val client by lazy {
            // The client is local to this call, so each submission builds a new one with a 30000
            // ms timeout.
            AsyncHttpClient().apply {
                setTimeout(30000)
            }
        }
        val params = RequestParams()
        // The whole payload travels as a single form field, payloadJson, that holds the JSON text.
        params.put("payloadJson", feedbackJson.toString())
        Toast.makeText(
            this,
            "Sending feedback...",
            Toast.LENGTH_SHORT
        ).show()

        // Execute POST request
        client.post(urlLink, params, ResponseHandler())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_conversation_detail)

        // Pads the root by the system bar insets so content stays clear of them under edge-to-edge
        // drawing.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.rootDetail)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(
                systemBars.left,
                systemBars.top,
                systemBars.right,
                systemBars.bottom
            )
            insets
        }

        // Log event for history detail open
        try {
            // The event carries the stored language code, or "en" when none is saved; any failure
            // here is only printed.
            val myId = Bundle()
            val data = getSharedPreferences(packageName, MODE_PRIVATE)
            val language = data.getString("languageset", "en")
            myId.putString("language", language)
            val mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
            mFirebaseAnalytics.logEvent("drawingAIQuestionHistory", myId)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }

        // Initialize views and keep all hidden until data loads
        questionTitle = findViewById(R.id.qTitle)
        questionText = findViewById(R.id.qText)

        answerTitle = findViewById(R.id.aTitle)
        answerText = findViewById(R.id.aText)

        timeText = findViewById(R.id.timeText)

        positiveFeedBack = findViewById(R.id.positiveFeedBack)
        negativeFeedBack = findViewById(R.id.negativeFeedBack)

        // false selects the positive dialog; the negative listener below passes true.
        positiveFeedBack.setOnClickListener {
            // Show positive feedback dialog
            showFeedbackDialog(false)
        }

        negativeFeedBack.setOnClickListener {
            // Show negative feedback dialog
            showFeedbackDialog(true)
        }

        // A missing extra returns the -1L default, and the screen closes before any lookup.
        conversationId = intent.getLongExtra("conversationId", -1L)
        if (conversationId == -1L) {
            Toast.makeText(this, "Conversation not found", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        loadConversation(conversationId)
    }

    companion object
}
