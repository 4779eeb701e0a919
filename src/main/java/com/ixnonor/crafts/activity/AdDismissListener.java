/*
 * Opens a video item once the remove-ads dialog is dismissed, reading the item's id, name, locked
 * flag and ad flag from the full-screen ad callback that created this listener.
 */
package com.ixnonor.crafts.activity;

import com.ixnonor.crafts.onboarding_activity.RemoveAdsDialog;

class AdDismissListener implements RemoveAdsDialog.DismissListener {
    final FullScreenAdCallback fullScreenAdCallback;

    AdDismissListener(FullScreenAdCallback fullScreenAdCallback){
        this.fullScreenAdCallback = fullScreenAdCallback;
    }

    @Override
    public void onDismiss() {
        fullScreenAdCallback.mainActivity.openVideoItem(
                fullScreenAdCallback.itemId,
                fullScreenAdCallback.itemName,
                fullScreenAdCallback.locked,
                fullScreenAdCallback.showAd);
    }
}
