package app.webview2;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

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
        int pad = (int) (20 * getContext().getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, pad);
        TextView message = new TextView(getContext());
        message.setText("Allow notifications to be reminded when " + category + " is released.");
        layout.addView(message);
        LinearLayout buttons = new LinearLayout(getContext());
        buttons.setGravity(Gravity.END);
        Button later = new Button(getContext());
        later.setText(android.R.string.cancel);
        later.setOnClickListener(v -> dismiss());
        Button allow = new Button(getContext());
        allow.setText(android.R.string.ok);
        allow.setOnClickListener(v -> {
            try {
                Bundle bundle = new Bundle();
                bundle.putString("category", category);
                FirebaseAnalytics.getInstance(getContext()).logEvent("CategoryNotifyPermissionAsked", bundle);
                if (Build.VERSION.SDK_INT >= 33) {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 33);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            dismiss();
        });
        buttons.addView(later);
        buttons.addView(allow);
        layout.addView(buttons);
        setContentView(layout);
    }
}
