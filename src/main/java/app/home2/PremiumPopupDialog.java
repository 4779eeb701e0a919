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

import analytics.PremiumLauncher;

/**
 * Upsell for a locked category of OtherCategoryAdapter: Try it opens the paywall (noting the
 * category as where the purchase came from), the other button closes.
 */
public class PremiumPopupDialog extends Dialog {
    Activity activity;
    String category;
    int width;

    public PremiumPopupDialog(Context context, Activity activity, String category, int width) {
        super(context);
        this.activity = activity;
        this.category = category;
        this.width = width;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int pad = (int) (20 * getContext().getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, pad);
        layout.setMinimumWidth(width - 120);
        TextView message = new TextView(getContext());
        message.setText(category + " is part of Premium.");
        layout.addView(message);
        LinearLayout buttons = new LinearLayout(getContext());
        buttons.setGravity(Gravity.END);
        Button later = new Button(getContext());
        later.setText(android.R.string.cancel);
        later.setOnClickListener(v -> dismiss());
        Button tryIt = new Button(getContext());
        tryIt.setText(android.R.string.ok);
        tryIt.setOnClickListener(v -> {
            try {
                Bundle bundle = new Bundle();
                bundle.putString("category", category);
                FirebaseAnalytics.getInstance(getContext()).logEvent("CategoryPremiumTryItButton", bundle);
                activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).edit().putString("PremiumBuyFrom", "PremiumBuyFromCategory").apply();
                PremiumLauncher.open(activity);
            } catch (Exception e) {
                e.printStackTrace();
            }
            dismiss();
        });
        buttons.addView(later);
        buttons.addView(tryIt);
        layout.addView(buttons);
        setContentView(layout);
    }
}
