/*
 * Shows a feedback dialog in a positive or negative variant, chosen by a boolean that newInstance
 * stores in the arguments Bundle and onCreate reads back before onCreateView uses it to pick the
 * title, hint, icon and checkbox labels. The view setup builds eleven rating chips, 0 to 10, into
 * ratingContainer, and each tap updates selectedRating and restyles every chip. On submit, the
 * typed text, the checked reasons and the rating are collected and checked so that at least one is
 * present. They are then handed to the FeedbackListener and the dialog closes.
 */
package com.ixnonor.crafts.camera

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import jump.rope.training.R

class FeedbackDialogFragment : DialogFragment() {
    // UI refs
    private lateinit var iconImageView: ImageView
    private lateinit var feedbackEdit: EditText
    private lateinit var ratingContainer: LinearLayout
    private lateinit var submitBtn: TextView
    private lateinit var titleText: TextView

    // State
    private var isNegative = false
    /**
     * A value of -1 means no chip has been tapped; otherwise it holds 0 to 10, the tag of the
     * tapped chip.
     */
    private var selectedRating: Int = -1
    /**
     * buildRatingButtons fills this in order from 0 to 10, so a chip's list index equals its
     * rating, which selectRating relies on.
     */
    private val ratingViews = ArrayList<TextView>()
    private var onSubmit: (() -> Unit)? = null

    // CheckBoxes
    private var cbOne: CheckBox? = null
    private var cbTwo: CheckBox? = null
    private var cbThree: CheckBox? = null
    private var cbFour: CheckBox? = null
    private var cbFive: CheckBox? = null

    /**
     * Receives a valid submit: the variant flag, the typed text (possibly empty), the labels of
     * the checked boxes in order one to five, and the rating or -1.
     */
    interface FeedbackListener {
        fun onFeedbackSubmitted(isNegative: Boolean, feedback: String, reasons: List<String>, rating: Int)
    }

    /**
     * Comes either from setListener or from the host context in onAttach; when it is null, a
     * submit only dismisses the dialog.
     */
    private var listener: FeedbackListener? = null

    fun setListener(l: FeedbackListener) {
        this.listener = l
    }

    companion object {
        fun newInstance(isNegative: Boolean): FeedbackDialogFragment {
            val frag = FeedbackDialogFragment()
            val args = Bundle()
            args.putBoolean("arg_is_negative", isNegative)
            frag.arguments = args
            return frag
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Runs at attach time, so a host that implements FeedbackListener replaces any listener
        // passed to setListener before the dialog was shown; a host that does not implement it
        // leaves that listener in place.
        if (context is FeedbackListener) this.listener = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            isNegative = it.getBoolean("arg_is_negative", false)
        }
    }

    override fun onStart() {
        super.onStart()
        dialog?.let { d ->
            val win = d.window ?: return
            val lp = win.attributes
            val screenWidth = resources.displayMetrics.widthPixels
            // Sets the width to 92% of the display width in pixels, for example 1080 px gives 993
            // px after truncation.
            lp.width = (screenWidth * 0.92).toInt()
            win.attributes = lp
            // A transparent window background leaves only the inflated layout visible, with no
            // default dialog background behind it.
            win.setBackgroundDrawableResource(android.R.color.transparent)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // A window feature must be requested before content is set, so it is done here on the
        // freshly created dialog.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.gemini_dialog_feedback, container, false)

        // Find views
        iconImageView = view.findViewById(R.id.iconImageView)
        feedbackEdit = view.findViewById(R.id.feedbackEdit)
        ratingContainer = view.findViewById(R.id.ratingContainer)
        submitBtn = view.findViewById(R.id.submitBtn)
        titleText = view.findViewById(R.id.titleText)

        // Checkboxes
        cbOne = view.findViewById(R.id.cb_one)
        cbTwo = view.findViewById(R.id.cb_two)
        cbThree = view.findViewById(R.id.cb_three)
        cbFour = view.findViewById(R.id.cb_four)
        cbFive = view.findViewById(R.id.cb_five)

        // Labels from resources
        val negativeLabels = resources.getStringArray(R.array.negative_labels).toList()
        val positiveLabels = resources.getStringArray(R.array.positive_labels).toList()
        // isNegative is already set here because onCreate runs before onCreateView.
        val labels = if (isNegative) negativeLabels else positiveLabels

        // Assign labels (just text)
        cbOne?.text = labels.getOrNull(0) ?: ""
        cbTwo?.text = labels.getOrNull(1) ?: ""
        cbThree?.text = labels.getOrNull(2) ?: ""
        cbFour?.text = labels.getOrNull(3) ?: ""
        cbFive?.text = labels.getOrNull(4) ?: ""

        // Basic texts
        if (isNegative) {
            titleText.text = getString(R.string.report_an_issue)
            feedbackEdit.hint = getString(R.string.describe_the_issue_you_felt_about_this_response)
            iconImageView.setImageResource(R.drawable.thumbsdown)
        } else {
            titleText.text = getString(R.string.share_positive_feedback)
            feedbackEdit.hint = getString(R.string.tell_us_what_you_loved_about_this_reply)
            iconImageView.setImageResource(R.drawable.thumbsup)
        }

        // Close button
        view.findViewById<View>(R.id.closeBtn).setOnClickListener { dismiss() }

        // Build rating buttons
        buildRatingButtons()

        // Submit
        submitBtn.setOnClickListener {
            val feedbackText = getFeedbackText()
            val selReasons = getSelectedReasons()
            val rating = getSelectedRating()

            // Validation: must give some feedback before submitting
            if (feedbackText.isEmpty() && selReasons.isEmpty() && rating == -1) {
                Toast.makeText(
                    requireContext(),
                    getString(R.string.please_provide_some_feedback_before_submitting),
                    Toast.LENGTH_SHORT
                ).show()
                return@setOnClickListener
            }
            // Disabling the button before dismiss keeps a quick second tap from reporting the same
            // feedback twice.
            submitBtn.isEnabled = false
            onSubmit?.invoke()
            listener?.onFeedbackSubmitted(isNegative, feedbackText, selReasons, rating)
            dismiss()
        }
        return view
    }

    private fun buildRatingButtons() {
        // Clearing both the container and ratingViews keeps them in step if this runs again on a
        // recreated view.
        ratingContainer.removeAllViews()
        ratingViews.clear()
        val ctx = requireContext()
        for (i in 0..10) {
            val tv = TextView(ctx).apply {
                text = i.toString()
                gravity = Gravity.CENTER
                setTextColor(ContextCompat.getColor(ctx, android.R.color.black))
                layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    setMargins(dpToPx(6), 0, dpToPx(6), 0)
                }
                setPadding(dpToPx(10), dpToPx(8), dpToPx(10), dpToPx(8))
                background = createRatingBackground(i, false)
                isClickable = true
                isFocusable = true
                // The shared click handler reads the chip's rating back from this tag.
                tag = i
                setOnClickListener {
                    val rating = it.tag as Int
                    selectRating(rating)
                }
            }
            ratingContainer.addView(tv)
            ratingViews.add(tv)
        }
    }

    /**
     * Redraws all eleven chips on every tap so that only one looks selected: the tapped chip gets
     * the darker background and white text, and the others get the lighter background and black
     * text. No tap clears the rating back to -1.
     */
    private fun selectRating(rating: Int) {
        selectedRating = rating
        ratingViews.forEachIndexed { index, view ->
            val isSelected = index == rating
            view.background = createRatingBackground(index, isSelected)
            if (isSelected) {
                view.setTextColor(ContextCompat.getColor(requireContext(), android.R.color.white))
            } else {
                view.setTextColor(ContextCompat.getColor(requireContext(), android.R.color.black))
            }
        }
    }

    private fun createRatingBackground(rating: Int, selected: Boolean): GradientDrawable {
        // Picks a colour band by rating: 0 to 5 share one base colour, 6 to 8 a second, and 9 and
        // 10 a third.
        val baseColor = when (rating) {
            in 0..5 -> "#FF6B6B"
            in 6..8 -> "#FFD166"
            else -> "#77DD77"
        }
        // Selected chips are scaled by 0.9 and the others by 1.12, with each channel clamped to
        // 0..255. For example, a channel of 240 becomes 216 when selected, and 255 rather than 268
        // when not selected.
        val adjustColor = if (selected) scaleColor(baseColor, 0.9f) else scaleColor(baseColor, 1.12f)
        val drawable = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = dpToPx(8).toFloat()
            setColor(adjustColor)
            // The 40 dp intrinsic size acts as the chip's minimum size alongside its WRAP_CONTENT
            // layout params.
            setSize(dpToPx(40), dpToPx(40))
        }
        return drawable
    }

    private fun scaleColor(colorStr: String, factor: Float): Int {
        // Color.rgb rebuilds the colour fully opaque, so any alpha in the parsed colour is
        // dropped.
        val color = android.graphics.Color.parseColor(colorStr)
        val r = android.graphics.Color.red(color)
        val g = android.graphics.Color.green(color)
        val b = android.graphics.Color.blue(color)
        val rr = (r * factor).toInt().coerceIn(0, 255)
        val gg = (g * factor).toInt().coerceIn(0, 255)
        val bb = (b * factor).toInt().coerceIn(0, 255)
        return android.graphics.Color.rgb(rr, gg, bb)
    }

    private fun dpToPx(dp: Int): Int {
        // Converts with the current display density and truncates, so 6 dp at density 2.75 gives
        // 16.5 and becomes 16 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), resources.displayMetrics).toInt()
    }

    // Values entered in the dialog
    fun getFeedbackText(): String = feedbackEdit.text?.toString() ?: ""
    fun getSelectedRating(): Int = selectedRating

    /**
     * Collects the texts of the checked boxes in fixed order from one to five. A box absent from
     * the layout stays null and is skipped, and an empty list means nothing was checked.
     */
    fun getSelectedReasons(): List<String> {
        val list = ArrayList<String>()
        if (cbOne?.isChecked == true) list.add(cbOne!!.text.toString())
        if (cbTwo?.isChecked == true) list.add(cbTwo!!.text.toString())
        if (cbThree?.isChecked == true) list.add(cbThree!!.text.toString())
        if (cbFour?.isChecked == true) list.add(cbFour!!.text.toString())
        if (cbFive?.isChecked == true) list.add(cbFive!!.text.toString())
        return list
    }
}
