/*
 * Tells the user a category needs Premium. On the confirm button it logs the category, stores
 * "PremiumBuyFromCategory" as the purchase source and opens the paywall through PremiumLauncher.
 */
package app.home2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import dialogs.DialogHelper;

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
        // The content width is the given width less 120, so a width of 1080 gives 960.
        DialogHelper.setMessageContent(this, category + " is part of Premium.", width - 120, v -> {
            try {
                Bundle bundle = new Bundle();
                bundle.putString("category", category);
                FirebaseAnalytics.getInstance(getContext()).logEvent("CategoryPremiumTryItButton", bundle);
                // The source is written before the paywall opens, so it is already in preferences
                // when that screen starts.
                activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).edit().putString("PremiumBuyFrom", "PremiumBuyFromCategory").apply();
                PremiumLauncher.open(activity);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Dismiss runs after the try, so the dialog closes even if logging or launching fails.
            dismiss();
        });
    }
}
