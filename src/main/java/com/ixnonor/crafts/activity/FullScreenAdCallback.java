/*
 * Handles the full-screen ad events for one video item and holds that item's id, name, locked flag
 * and ad flag so it can open the item once the ad is out of the way. When the ad is dismissed, it
 * shows a remove-ads dialog sized to the screen width, and that dialog's dismiss listener opens
 * the item. When the ad fails to show, the item opens at once. When the ad is shown, an analytics
 * event tagged with the saved language is logged.
 */
package com.ixnonor.crafts.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixnonor.crafts.onboarding_activity.RemoveAdsDialog;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

class FullScreenAdCallback extends FullScreenContentCallback  {
    final boolean locked;
    final boolean showAd;
    final String itemName;
    final String itemId;
    final MainActivity mainActivity;

    FullScreenAdCallback(MainActivity mainActivity, String itemId, String itemName, boolean locked, boolean showAd) {
        this.mainActivity = mainActivity;
        this.itemId = itemId;
        this.itemName = itemName;
        this.locked = locked;
        this.showAd = showAd;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        Log.d("showads", "onAdDismissed FullScreenContent");
        // Dismissal sets the shared update-checked flag to true, while a failed show sets it to
        // false.
        MainActivity.setUpdateChecked(true);
        // The ad was dismissed.
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            // The dialog is given the width in pixels of the activity's default display.
            mainActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int width = displayMetrics.widthPixels;
            // The item opens when this dialog reports its dismissal. If building or showing
            // the dialog throws, the error is printed and the item is opened directly.
            RemoveAdsDialog removeAdsDialog = new RemoveAdsDialog(mainActivity, mainActivity, width, new AdDismissListener(this));
            removeAdsDialog.create();
            removeAdsDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            mainActivity.openVideoItem(itemId,itemName,locked, showAd);
        }
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        Log.d("showads", "onAdFailedToShowFullScreenContent");
        // Called when ad fails to show.
        MainActivity.setUpdateChecked(false);
        // With no ad on screen, the item is opened straight away, with the same arguments the
        // dismissal path would use.
        mainActivity.openVideoItem(itemId,itemName,locked, showAd);
    }

    @Override
    public void onAdShowedFullScreenContent() {
        // Called when the ad is shown.
        try {
            Bundle bundle = new Bundle();
            // Uses "en" when nothing has been saved under languageset.
            bundle.putString("language", mainActivity.getSharedPreferences(mainActivity.getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(mainActivity);
            firebaseAnalytics.logEvent("FullScreenAdShownMain", bundle);
        } catch (Exception e) {
            // Errors while logging the event are only printed.
            e.printStackTrace();
        }
    }

}
