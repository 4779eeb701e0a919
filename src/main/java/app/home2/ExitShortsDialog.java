package app.home2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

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
        int pad = (int) (20 * getContext().getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, pad);
        TextView message = new TextView(getContext());
        message.setText("Exit shorts?");
        layout.addView(message);
        LinearLayout buttons = new LinearLayout(getContext());
        buttons.setGravity(Gravity.END);
        Button stay = new Button(getContext());
        stay.setText(android.R.string.cancel);
        stay.setOnClickListener(v -> dismiss());
        Button exit = new Button(getContext());
        exit.setText(android.R.string.ok);
        exit.setOnClickListener(v -> {
            dismiss();
            try {
                FirebaseAnalytics.getInstance(getContext()).logEvent("shortsExited", new Bundle());
                activity.finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        buttons.addView(stay);
        buttons.addView(exit);
        layout.addView(buttons);
        setContentView(layout);
    }
}
