/*
 * Asks, in a dialog, for leave to post notifications so a category reminder can be shown. Tapping
 * the accept action logs an analytics event tagged with the category and asks the hosting activity
 * for the permission on Android 13 and later. The dialog is dismissed after that whether or not
 * any step threw.
 */
package app.webview2;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import dialogs.DialogHelper;

import androidx.core.app.ActivityCompat;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Shown by WebLinkClient when a category reminder is asked for without the notification
 * permission: Allow requests POST_NOTIFICATIONS from the activity, the other button dismisses.
 */
public class CategoryNotifyDialog extends Dialog {
    Activity activity;
    String category;

    public CategoryNotifyDialog(Context context, Activity activity, String category) {
        super(context);
        this.activity = activity;
        this.category = category;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DialogHelper.setMessageContent(this, "Allow notifications to be reminded when " + category + " is released.", 0, v -> {
            try {
                Bundle bundle = new Bundle();
                bundle.putString("category", category);
                FirebaseAnalytics.getInstance(getContext()).logEvent("CategoryNotifyPermissionAsked", bundle);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // The request goes through the activity, not the dialog, so the answer arrives
                    // in that activity's permission result callback under request code 33. Below
                    // Android 13 nothing is requested, and the tap only logs and dismisses.
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 33);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            dismiss();
        });
    }
}
