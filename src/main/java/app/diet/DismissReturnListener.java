package app.diet;

import com.ixnonor.crafts.onboarding_activity.RemoveAdsDialog;

class DismissReturnListener implements RemoveAdsDialog.DismissListener {
    final DietFullScreenAdCallback callback;

    DismissReturnListener(DietFullScreenAdCallback callback) {
        this.callback = callback;
    }

    /**
     * Opens the diet only after the remove-ads dialog closes. Failures are logged, not rethrown.
     */
    @Override
    public void onDismiss() {
        try {
            DietFullScreenAdCallback owner = callback;
            owner.adapter.openDiet(owner.dietName, owner.context, owner.appName, owner.dietData);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }
}
