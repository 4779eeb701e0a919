/*
 * Intercepts two marker URLs coming from a share page in a WebView and lets all other navigation
 * go ahead normally. The close marker triggers the activity's back press. The share-card marker
 * builds a JavaScript object for the highest milestone reached and hands it to the page's
 * openButtonTrigger function. The count comes from pageCount, or from the TotalGenerateCount
 * preference when pageCount is 0, and it also fills the description string. Both handled markers
 * return true, so the WebView does not load them.
 */
package app.streak

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import jump.rope.training.R

class ShareWebViewClient(
    private val context: Context,
    private val activity: Activity?,
    private val preferences: SharedPreferences?,
    private val pageCount: Int
) : WebViewClient() {

    /**
     * Matching uses contains, so a marker counts wherever it appears in the URL, even with extra
     * path or query text.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        val url = request
            ?.url
            ?.toString()

        return when {
            // A null request or URL also lands here, because a null contains result is not true.
            url?.contains("https://app.example/shareCloseButton") != true &&
                    url?.contains("https://app.example/shareImageCard") != true -> {
                super.shouldOverrideUrlLoading(view, request)
            }

            url.contains("https://app.example/shareCloseButton") -> {
                // activity may be null; then the tap is consumed and nothing happens.
                activity?.onBackPressed()
                true
            }

            url.contains("https://app.example/shareImageCard") -> {
                try {
                    // These numbers, the names below and the share_Desc_N resources are matched by
                    // index, so all must keep the same order and length.
                    val numbers = listOf(
                        1,
                        2,
                        3,
                        5,
                        7,
                        10,
                        30,
                        45,
                        60,
                        90,
                        120,
                        180,
                        250,
                        300,
                        365
                    )
                    val names = listOf(
                        "Radiant Beginnings",
                        "Joyful Success Duet",
                        "Triumphant Harmony",
                        "Ascending Bliss",
                        "Lucky Streak Symphony",
                        "Perfect Ten Euphoria",
                        "Marvelous Month Milestone",
                        "Fortune Flourish Fiesta",
                        "Endurance Odyssey of Joy",
                        "Quarter Quest Jubilation",
                        "Century of Cheerful Dedication",
                        "Half-Year Heroic Highs",
                        "Tenacious Trail of Happiness",
                        "Triple Century Jubilance",
                        "Yearlong Victory Voyage",
                    )
                    val descriptionsEn = listOf(
                        "I'm taking my first step towards greatness.",
                        "I've brought home the bronze with valor.",
                        "I'm shining bright in silver glory.",
                        "A decade of dominance begins for me.",
                        "I'm mastering the art of fifteen victories.",
                        "A quarter-century of triumph is my achievement.",
                        "I'm conquering the bronze realm with pride.",
                        "I'm radiating golden glory on the battlefield.",
                        "I'm unleashing the power of diamonds.",
                        "I've achieved true platinum excellence.",
                        "I've hit the century mark in style.",
                        "I'm the master of eleven tens.",
                        "The ultimate achievement in gaming is mine.",
                        "I'm the sentinel of silver achievements.",
                        "Legends are born at 150 victories, and I'm one of them.",
                    )

                    // These start in the locked state. If no milestone is reached, the card gets
                    // an empty name and description and the bare lock image name without the
                    // ./assets/ prefix.
                    var achievementName = ""
                    val imageName = "lock-old.png"
                    var descriptionMsg = ""
                    var imageNamePath = imageName

                    Log.d("writerPageCount",  "writerPageCount: $pageCount")
                    // Each milestone the count reaches overwrites the previous pick, and because
                    // the list ascends, the last match is the highest. For example, pageCount 40
                    // reaches 1 through 30, so index 6 wins. That gives the seventh name,
                    // share_Desc_7 formatted with 40, and ./assets/7.png.
                    for (i in numbers.indices) {
                        if (pageCount != 0) {
                            Log.d("streakDayCount", "numbers[i]: ${numbers[i]}")
                            if (pageCount >= numbers[i]) {
                                achievementName = names[i]
                                val i1 = i + 1
                                val msgId = activity
                                    ?.resources
                                    ?.getIdentifier("share_Desc_$i1", "string", activity.packageName)
                                // getIdentifier returns a plain Int, so msgId is null only when
                                // activity is null.
                                if (msgId != null) {
                                    descriptionMsg = activity?.resources?.getString(msgId, pageCount).toString()
                                }
                                imageNamePath = "./assets/$i1.png"
                            }
                        } else {
                            // With pageCount 0, the saved TotalGenerateCount is used and read as 1
                            // when missing, so a missing key still reaches the first milestone. A
                            // null preferences throws here and the catch below handles it.
                            if ((preferences?.getInt("TotalGenerateCount", 1)!!) >= numbers[i]) {
                                achievementName = names[i]
                                val i1 = i + 1
                                val msgId = activity
                                    ?.resources
                                    ?.getIdentifier("share_Desc_$i1", "string", activity.packageName)

                                if (msgId != null) {
                                    descriptionMsg = activity
                                        ?.resources
                                        ?.getString(msgId, preferences.getInt("TotalGenerateCount", 1)).toString()
                                }

                                imageNamePath = "./assets/$i1.png"
                            }
                        }

                    }
                    val buttonText2 = activity?.resources?.getString(R.string.share)
                    Log.d("checkJson", buttonText2.toString())
                    // The string is a JavaScript assignment expression. Used as the call argument,
                    // it evaluates to the object itself, so openButtonTrigger receives the card
                    // data.
                    val buttonText =
                        "cardData = {\n            badgeImage: \"$imageNamePath\",\n            achievementName: \"$achievementName\",\n            achivementDescription: \"$descriptionMsg\",\n            buttonText: \"${
                            activity?.resources?.getString(
                                R.string.share
                            )
                        }\",\n            cardBackground: [\"#4285f4\",\"#001f3f\",\"#001123\"],\n            titleBackground: [\"#000000\"],\n          }"


                    Log.d("checkJson", buttonText)

                    // Posting runs evaluateJavascript on the view's thread after this callback has
                    // returned its decision.
                    view?.post { triggerOpenButton(view, buttonText) }
                } catch (e: Exception) {
                    // A failure while building the card is only printed; the URL is still reported
                    // as handled.
                    e.printStackTrace()
                }
                true
            }

            else -> {
                super.shouldOverrideUrlLoading(view, request)
            }
        }
    }


    /**
     * The result callback is null, so any value the page function returns is ignored.
     */
    private fun triggerOpenButton(view: WebView, param: String) {
        try {
            view.evaluateJavascript("javascript:openButtonTrigger($param)", null)
        } catch (e: Exception) {
            Log.e("webviewurl", e.message!!)
            e.printStackTrace()
        }
    }
}
