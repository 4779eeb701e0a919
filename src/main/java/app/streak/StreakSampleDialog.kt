/*
 * Shows a plain dialog for a locked milestone with its title, description and badge image from the
 * assets folder, and closes when its button is tapped. Unlike the achievement dialog, it plays no
 * sound, shows no confetti and starts nothing else.
 */
package app.streak

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.toDrawable
import com.bumptech.glide.Glide
import jump.rope.training.R

class StreakSampleDialog(
    context: Context, private val title: String, private val count: Int,
    private val description: String,
    private val iconName: String
) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        requestWindowFeature(Window.FEATURE_NO_TITLE)

        // Set layout for dialog
        setContentView(R.layout.streak_sample_dialog_layout)

        window?.setBackgroundDrawable(Color.TRANSPARENT.toDrawable())

        // Initialize UI elements
        val titleTextView: TextView = findViewById(R.id.titleTextView)
        val contentTextView: TextView = findViewById(R.id.contentTextView)
        val goBackButton: View = findViewById<TextView>(R.id.goBackButton)
        val iconImageView: ImageView = findViewById(R.id.iconImageView)

        titleTextView.text = title

        // Every occurrence of "10" in the text is replaced by count. With count 30, "reach 10
        // days" becomes "reach 30 days", and text without "10" is shown as is.
        contentTextView.text = if (description.contains("10")) {
            description.replace("10", count.toString())
        } else {
            description
        }

        Glide.with(context)
            .load("file:///android_asset/shareCard/assets/$iconName")
            .placeholder(ResourcesCompat.getDrawable(context.resources, R.drawable.tile_default, null))
            .into(iconImageView)

        // Close the dialog when the button is clicked
        goBackButton.setOnClickListener {
            dismiss()
        }
    }
}
