/*
 * Connects the remove-ads dialog back to the diet: when the dialog closes, it opens the diet
 * stored in the ad callback through the adapter's openDiet and swallows any error.
 */
package app.diet;

import com.ixnonor.crafts.onboarding_activity.RemoveAdsDialog;

class DismissReturnListener implements RemoveAdsDialog.DismissListener {
    final DietFullScreenAdCallback callback;

    DismissReturnListener(DietFullScreenAdCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onDismiss() {
        try {
            callback.adapter.openDiet(callback.dietName, callback.context, callback.appName, callback.dietData);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }
}
