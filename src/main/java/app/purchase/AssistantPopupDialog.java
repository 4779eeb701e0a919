/*
 * Shows a full-width popup with a transparent window background after an assistant purchase and
 * logs a "shown" analytics event when the dialog is created. Its button logs a "continue" event,
 * sets "assistantPopupShown" in the package-named SharedPreferences, finishes the host activity
 * and opens OnBoardingMainActivity. The overridden dismiss-listener setter wraps the caller's
 * listener so that the same flag is saved on each dismissal before the caller's listener runs. The
 * Activity passed to the constructor is the one that is finished and used to start the next
 * screen, while the Context backs the dialog itself.
 */
package app.purchase;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;

import jump.rope.training.R;

public class AssistantPopupDialog extends Dialog {

    /**
     * Screen width in pixels as given by the caller; onCreate turns it into a minimum width for
     * the dialog's root layout.
     */
    int width;
    /**
     * Host screen that the button finishes and uses to start onboarding; this can differ from the
     * dialog's own context.
     */
    Activity activity;

    public AssistantPopupDialog(Context context, Activity activity, int width) {
        super(context);
        this.activity = activity;
        this.width = width;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // A transparent window background lets the layout's own drawable show as the dialog's
            // shape; a failure here is only logged, and the dialog still opens.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The width fills the screen and the height follows the content, so the minimum width set
        // below limits how narrow the root layout can get.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(R.layout.popup_after_assistant);

        try {
            LinearLayout mainLayoutDialog = findViewById(R.id.mainLayoutDialog);
            // Leaves 120 px of margin, e.g. a width of 1080 gives a minimum of 960; if the view is
            // missing, the exception is logged and the layout keeps its own width.
            mainLayoutDialog.setMinimumWidth(width - 120);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Show popup analytics
        try {
            Bundle bundle = new Bundle();
            // The language is read from the "languageset" preference and falls back to "en" when
            // it has never been set.
            bundle.putString("language", getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));

            FirebaseAnalytics.getInstance(getContext()).logEvent("AssistantAfterPurchasePopupShown", bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // OK button
        Button buttonAction = findViewById(R.id.buttonAction);
        buttonAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first, so any listener set through setOnDismissListener
                // runs and writes the same flag as the step below.
                dismiss();

                try {
                    Bundle bundlePopupShown = new Bundle();
                    bundlePopupShown.putString("language", getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));

                    FirebaseAnalytics.getInstance(getContext()).logEvent("AssistantAfterPurchaseContinue", bundlePopupShown);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // Save "assistant popup shown" in shared preference
                    getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("assistantPopupShown", true).apply();

                    // The extra tells OnBoardingMainActivity which entry point opened it.
                    Intent intent = new Intent(activity, OnBoardingMainActivity.class);
                    intent.putExtra("fromCardView", "fromRemyAssistant");
                    // finish only marks the activity to close, so starting the intent from it on
                    // the next line still works.
                    activity.finish();
                    activity.startActivity(intent);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void setOnDismissListener(final DialogInterface.OnDismissListener listener) {
        // A wrapper is always installed, even when the listener passed in is null, so each
        // dismissal records the flag.
        super.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                try {
                    // Save "assistant popup shown" in shared preference
                    getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("assistantPopupShown", true).apply();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The caller's listener runs only after the flag write has been queued with apply.
                if (listener != null) {
                    listener.onDismiss(dialog);
                }
            }
        });
    }
}
