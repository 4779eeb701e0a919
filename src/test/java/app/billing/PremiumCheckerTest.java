package app.billing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;

import com.ixnonor.crafts.RouterActivityTest;
import com.ixnonor.crafts.onboarding_activity.AfterAdsDialog;
import com.ixnonor.crafts.onboarding_activity.RemoveAdsDialog;
import com.revenuecat.purchases.Purchases;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import jump.rope.training.R;

/** Remove-ads on RevenueCat (the remove-ads dialog's buy button): the ads go only when the store says paid. */
@RunWith(RobolectricTestRunner.class)
public class PremiumCheckerTest {

    @After
    public void unpaidStore() {
        Purchases.reset();
    }

    private void buy(Activity activity) {
        RemoveAdsDialog dialog = new RemoveAdsDialog(activity, activity, 1080, () -> { });
        dialog.show();
        dialog.findViewById(R.id.buttonAction).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void removeAdsIsBoughtOnlyWhenTheStoreSaysPaid() throws InterruptedException {
        RouterActivityTest.awaitRevenueCat();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName(), 0);
        prefs.edit().putString("remove_ads_premiumId", "jumprope_remove_ads").commit();
        buy(activity);
        assertFalse(prefs.getBoolean("removeAdsPurchased", false));
        assertTrue(prefs.getBoolean("showAds", true));

        Purchases.setNextPurchaseSucceeds(true);
        buy(activity);
        assertTrue(prefs.getBoolean("removeAdsPurchased", false));
        assertFalse(prefs.getBoolean("showAds", true));
        assertTrue(ShadowDialog.getLatestDialog() instanceof AfterAdsDialog);
    }
}
