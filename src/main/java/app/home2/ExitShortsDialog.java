/*
 * Confirms leaving the shorts player. The message and buttons come from DialogHelper, and the
 * confirm action logs an analytics event and then finishes the activity given at construction.
 */
package app.home2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import dialogs.DialogHelper;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Asked when the shorts page sends /exitShorts (WebViewHandler): Exit closes the player activity,
 * the other button keeps watching.
 */
public class ExitShortsDialog extends Dialog {
    Activity activity;

    public ExitShortsDialog(Context context, Activity activity) {
        super(context);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DialogHelper.setMessageContent(this, "Exit shorts?", 0, v -> {
            // Dismissing first keeps the dialog from outliving the activity it finishes; a failure
            // in logging or finishing is only printed.
            dismiss();
            try {
                FirebaseAnalytics.getInstance(getContext()).logEvent("shortsExited", new Bundle());
                activity.finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }
}
