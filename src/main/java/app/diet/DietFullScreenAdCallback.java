/*
 * Handles the three ways an interstitial shown before opening a diet can end, so that the diet
 * screen still opens whichever way the ad ends. When the ad is dismissed, it shows a
 * RemoveAdsDialog sized to the screen width, and that dialog's dismiss listener opens the diet. If
 * the dialog cannot be built, the diet opens directly. A failed show opens the diet at once, and a
 * shown ad only logs an analytics event tagged with the saved language. Everything needed to open
 * the diet is captured in final fields when the adapter installs this callback.
 */
package app.diet;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixnonor.crafts.onboarding_activity.RemoveAdsDialog;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

class DietFullScreenAdCallback extends FullScreenContentCallback {
    /**
     * Supplies the activity used for the display metrics and the analytics instance, and performs
     * the final navigation through openDiet; DismissReturnListener also reads these fields.
     */
    final DietListAdapter adapter;
    final Context context;
    final String dietName;
    final String appName;
    final String dietData;

    DietFullScreenAdCallback(DietListAdapter adapter, Context context, String dietName, String appName, String dietData) {
        this.adapter = adapter;
        this.context = context;
        this.dietName = dietName;
        this.appName = appName;
        this.dietData = dietData;
    }

    /**
     * Opens the diet itself only if the dialog cannot be shown; otherwise the dismiss listener
     * does that after the dialog closes.
     * Screen width is passed in pixels.
     */
    @Override
    public void onAdDismissedFullScreenContent() {
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            adapter.activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int width = metrics.widthPixels;
            // DismissReturnListener holds this callback, so it can read the same diet fields when
            // the dialog closes.
            RemoveAdsDialog dialog = new RemoveAdsDialog(context, adapter.activity, width, new DismissReturnListener(this));
            dialog.create();
            dialog.show();
        } catch (Exception e1) {
            e1.printStackTrace();
            adapter.openDiet(dietName, context, appName, dietData);
        }

    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        // No dismiss callback follows a failed show, so the diet must be opened here, or the tap
        // would lead nowhere.
        try {
            adapter.openDiet(dietName, context, appName, dietData);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

    }

    @Override
    public void onAdShowedFullScreenContent() {
        try {
            Bundle bundle = new Bundle();
            // The language comes from the app's private preferences and falls back to "en" when it
            // was never set.
            bundle.putString("language", adapter.context.getSharedPreferences(adapter.context.getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
            FirebaseAnalytics.getInstance(adapter.activity).logEvent("FullScreenAdShownDietList", bundle);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

    }
}
