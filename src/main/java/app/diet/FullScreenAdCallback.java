/*
 * Carries one tapped diet's details from showAdThenOpenDiet through the interstitial's callbacks,
 * so the diet still opens whatever happens to the ad. After the ad is dismissed it shows a
 * RemoveAdsDialog as wide as the screen, and that dialog's AdDismissListener then calls
 * openDietOrWarn. If the dialog cannot be shown or the ad fails to show, openDietOrWarn is called
 * directly. Showing the ad logs an analytics event with the stored language.
 */
package app.diet;

import static android.content.Context.MODE_PRIVATE;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixnonor.crafts.onboarding_activity.RemoveAdsDialog;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

 class FullScreenAdCallback extends FullScreenContentCallback {
    /**
     * Supplies the host activity, the preferences context and openDietOrWarn; AdDismissListener
     * reads the diet fields below back through this object.
     */
    final DietListAdapter2 adapter;
    final Context context;
    final String dietName;
    final String appName;
    final String dietData;

    FullScreenAdCallback(DietListAdapter2 adapter, Context context, String dietName, String appName, String dietData) {
        this.adapter = adapter;
        this.context = context;
        this.dietName = dietName;
        this.appName = appName;
        this.dietData = dietData;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        try {
            // save the metrics to get the width of the screen
            DisplayMetrics displayMetrics = new DisplayMetrics();
            adapter.activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int width = displayMetrics.widthPixels;

            // The diet opens when this dialog is dismissed, through AdDismissListener, or at once
            // if the dialog cannot be shown.
            Dialog dialog = new RemoveAdsDialog(this.context, adapter.activity, width, new AdDismissListener(this));
            dialog.create();
            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
            adapter.openDietOrWarn(dietName, context, appName, dietData);
        }
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {

        try {
            // showAdThenOpenDiet leaves opening to this callback on the ad path, so without this
            // call a failed ad would leave the tap opening nothing.
            adapter.openDietOrWarn(dietName, context, appName, dietData);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onAdShowedFullScreenContent() {

        try {
            Bundle bundle = new Bundle();
            //set language
            bundle.putString("language",adapter.context.getSharedPreferences(
                    adapter.context.getPackageName(),MODE_PRIVATE).getString("languageset", "en"));
            FirebaseAnalytics.getInstance(adapter.activity).logEvent("FullScreenAdShownDietListGrid",bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
