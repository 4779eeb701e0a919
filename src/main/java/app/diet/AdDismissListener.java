/*
 * Opens the tapped diet through the adapter's openDietOrWarn when the remove-ads dialog closes,
 * using the diet details held by the FullScreenAdCallback.
 */
package app.diet;

import com.ixnonor.crafts.onboarding_activity.RemoveAdsDialog;

 class AdDismissListener implements RemoveAdsDialog.DismissListener {
    private final FullScreenAdCallback callback;

    AdDismissListener(FullScreenAdCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onDismiss() {
        try {
            callback.adapter.openDietOrWarn(callback.dietName, callback.context, callback.appName, callback.dietData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
