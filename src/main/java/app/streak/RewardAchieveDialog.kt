/*
 * Shows a celebration dialog for a reached streak milestone. It plays an applause clip once it has
 * loaded, runs a confetti burst across the top edge, and shows the title, the asset icon and the
 * milestone's success text. Its button opens StreakRewardActivity on the share page. The SoundPool
 * is created in onCreate and released either when the share page opens or in onStop. Both paths
 * null the field, so a late load callback or a second release finds nothing to act on.
 */
package app.streak

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.SoundPool
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.toDrawable
import com.bumptech.glide.Glide
import com.ixnonor.crafts.fragment.streak.StreakRewardActivity
import jump.rope.training.R
import nl.dionsegijn.konfetti.core.PartyFactory
import nl.dionsegijn.konfetti.core.emitter.Emitter
import nl.dionsegijn.konfetti.core.models.Shape
import nl.dionsegijn.konfetti.core.models.Size
import nl.dionsegijn.konfetti.xml.KonfettiView
import java.util.concurrent.TimeUnit

/**
 * achievementCount selects the success text and is passed on as the share page count; iconName is
 * a file name under shareCard/assets in the app assets.
 */
class RewardAchieveDialog(
    context: Context, private val activity: Activity, private val title: String,
    private val achievementCount: Int,
    private val iconName: String
) : Dialog(context) {

    private var soundPool: SoundPool? = null
    /**
     * Id returned by load; the completion listener uses it to play the clip once it is ready.
     */
    private var soundId: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        requestWindowFeature(Window.FEATURE_NO_TITLE)

        // Set layout for dialog
        setContentView(R.layout.reward_achieve_dialog_layout)

        window?.setBackgroundDrawable(Color.TRANSPARENT.toDrawable())

        // Initialize UI elements
        val titleTextView: TextView = findViewById(R.id.titleTextView)
        val contentTextView: TextView = findViewById(R.id.contentTextView)
        val goBackButton: View = findViewById<TextView>(R.id.goBackButton)
        val iconImageView: ImageView = findViewById(R.id.iconImageView)
        val konfettiView: KonfettiView = findViewById(R.id.konfettiView)

        // One stream is enough because only the single applause clip is ever played.
        soundPool = SoundPool.Builder()
            .setMaxStreams(1)
            .build()

        soundId = soundPool!!.load(context, R.raw.applause, 1)

        // Loading is asynchronous, so playback waits for this callback. The ?. call skips playback
        // if the pool was already released and set to null.
        soundPool!!.setOnLoadCompleteListener { _, _, _ ->
            soundPool?.play(soundId, 1f, 1f, 0, 0, 1f)
        }

        // Confetti falling from the whole top edge
        val emitterConfig = Emitter(5L, TimeUnit.SECONDS).perSecond(50)
        // The emitter runs for 5 seconds at 50 particles per second, about 250 pieces. The
        // position spans relative x 0 to 1 at y 0, so pieces start along the full top edge, and
        // each lives 3000 ms with fade-out.
        val party = PartyFactory(emitterConfig)
            .angle(270)
            .spread(90)
            .colors(listOf(0xfce18a, 0xff726d, 0xf4306d, 0xb48def))
            .setSpeedBetween(3f, 5f)
            .fadeOutEnabled(true)
            .timeToLive(3000L)
            .shapes(Shape.Rectangle(0.2f), Shape.Circle)
            .sizes(Size(12, 5f, 0.2f))
            .position(0.0, 0.0, 1.0, 0.0)
            .build()

        konfettiView.start(party)


        titleTextView.text = title

        Glide.with(context)
            .load("file:///android_asset/shareCard/assets/$iconName")
            .placeholder(ResourcesCompat.getDrawable(context.resources, R.drawable.tile_default, null))
            .into(iconImageView)

        // The index in this list picks the numbered string resource, so the order must match the
        // milestone lists in StreakRewardsFragment and ShareWebViewClient.
        val milestones = listOf(1, 2, 3, 5, 7, 10, 30, 45, 60, 90, 120, 180, 250, 300, 365)

        // Show the success message that belongs to this milestone
        if (milestones.contains(achievementCount)) {
            // Resource names are 1-based. A count of 30 sits at index 6, so success_Desc_7 is
            // looked up. A count not in the list leaves the layout's own text.
            val messageNumber = milestones.indexOf(achievementCount) + 1
            val resourceId = context.resources.getIdentifier("success_Desc_$messageNumber", "string", context.packageName)
            contentTextView.text = context.resources.getString(resourceId)
        }

        // Open the share page when the button is clicked
        goBackButton.setOnClickListener {
            openSharePage()
        }

    }

    override fun onStop() {
        super.onStop()
        soundPool?.release()
        soundPool = null
    }

    /**
     * Starts the share page with the same extras the rewards grid uses for achieved items. It then
     * frees the sound before dismissing, so the clip ends with the dialog.
     */
    private fun openSharePage() {
        val intent = Intent(activity, StreakRewardActivity::class.java)
        intent.putExtra("writerPageName", "openSharePage")
        intent.putExtra("writerPageCount", achievementCount)
        activity.startActivity(intent)
        soundPool?.release()
        soundPool = null
        dismiss()
    }
}
