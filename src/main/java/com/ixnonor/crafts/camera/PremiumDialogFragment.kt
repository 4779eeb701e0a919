/*
 * Shows a premium upsell dialog whose two buttons run optional callbacks and then dismiss it. A
 * width passed to newInstance goes through the arguments Bundle and is read in onCreate to set the
 * minimum width of the inflated layout. onStart sizes the window separately from the live display
 * metrics.
 */
package com.ixnonor.crafts.camera

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import jump.rope.training.R

class PremiumDialogFragment : DialogFragment() {

    /**
     * getInt returns 0 when the arguments lack this key.
     */
    private var screenWidth: Int = 0
    /**
     * The callbacks live only in fields, not in the arguments, so an instance the framework
     * recreates has them null and its buttons only dismiss.
     */
    private var buyPremiumAction : (() -> Unit)? = null
    private var cancelAction : (() -> Unit)? = null

    companion object {
        fun newInstance(screenWidth: Int): PremiumDialogFragment {
            return PremiumDialogFragment().apply {
                val args = Bundle()
                args.putInt("screen_width", screenWidth)
                arguments = args
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            screenWidth = it.getInt("screen_width")
        }
    }

    override fun onStart() {
        super.onStart()
        // Uses the display width at start time rather than the screenWidth argument.
        val width = (resources.displayMetrics.widthPixels * 0.92).toInt()
        dialog?.window?.apply {
            setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
            setBackgroundDrawable(android.graphics.drawable.ColorDrawable(android.graphics.Color.TRANSPARENT))
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(
            R.layout.dialog_live_module_premium,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val mainLayout = view.findViewById<LinearLayout>(R.id.mainLayoutDialog)
        // Subtracts 120 pixels, not dp, so 1080 gives a minimum width of 960 px.
        mainLayout.setMinimumWidth(screenWidth - 120)

        val btnCancel = view.findViewById<TextView>(R.id.btnCancel)
        val btnBuyPremium = view.findViewById<Button>(R.id.btnBuyPremium)

        btnCancel.setOnClickListener {
            cancelAction?.invoke();
            dismiss()
        }
        btnBuyPremium.setOnClickListener {
            buyPremiumAction?.invoke()
            dismiss()
        }
    }

    fun setOnBuyPremiumListener(action: (() -> Unit)?) {
        this.buyPremiumAction = action
    }

    fun setOnCancelListener(action: (() -> Unit)?) {
        this.cancelAction = action
    }

    fun launchIntent(intent: Intent) {
        // Needs the fragment to be attached, because Fragment.startActivity throws
        // IllegalStateException otherwise.
        startActivity(intent)
    }
}
