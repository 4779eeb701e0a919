package com.ixnonor.crafts.onboarding_activity;

import static com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivityTest.idle;
import static com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivityTest.open;
import static com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivityTest.route;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.SharedPreferences;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.LocalCatalog;
import com.ixnonor.crafts.activity.SplashScreen;
import com.revenuecat.purchases.Purchases;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.purchase.ArticleConsumableDialog;
import app.purchase.AssistantPopupDialog;
import app.purchase.PurchaseManager;
import jump.rope.training.R;

/** Buying through Play Billing's stand-in: only a purchase the test itself lets succeed unlocks anything. */
@RunWith(RobolectricTestRunner.class)
public class PlayPurchaseTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), 0);

    @Before
    public void setUp() {
        new OnBoardingMainActivityTest().setUp();
        prefs.edit().putBoolean("appOpened", true).apply();  // a user of the app: the thank-you popups show
    }

    private Dialog clickBuy(Dialog dialog) {
        dialog.show();
        dialog.findViewById(R.id.buttonAction).performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void paidPlanAndAssistantSetTheirFlags() {
        OnBoardingMainActivity a = open("fromCardView", "fromCardView");
        while (shadowOf(app).getNextStartedActivity() != null) ;
        LocalCatalog.setNextPurchaseSucceeds(true);
        assertEquals(SplashScreen.class.getName(), route(a, "http://appbridge.example/premium/%7B%22iap%22%3A%22monthly%22%7D").getComponent().getClassName());
        assertTrue(prefs.getBoolean("monthlySubscribed", false));
        assertTrue(prefs.getBoolean("premiumapp", false));

        a = open("fromCardView", "fromRemyAssistant");
        LocalCatalog.setNextPurchaseSucceeds(true);
        route(a, "http://appbridge.example/premium");
        assertTrue(prefs.getBoolean("assistantNewPremium", false));
        assertTrue(ShadowDialog.getLatestDialog() instanceof AssistantPopupDialog);
    }

    @Test
    public void paidRemoveAdsArticlesAndFullAppUnlockThem() {
        idle();
        Purchases.reset();  // no RevenueCat store: the dialogs take the Play path
        OnBoardingMainActivity a = open("fromCardView", "fromCardView");
        LocalCatalog.setNextPurchaseSucceeds(true);
        assertTrue(clickBuy(new RemoveAdsDialog(a, a, 1000, null)) instanceof AfterAdsDialog);
        assertTrue(prefs.getBoolean("removeAdsPurchased", false));
        assertFalse(prefs.getBoolean("showAds", true));

        LocalCatalog.setNextPurchaseSucceeds(true);
        clickBuy(new ArticleConsumableDialog(a, a, 1000));
        assertFalse(prefs.getString("articlePurchaseDate", "").isEmpty());

        LocalCatalog.setNextPurchaseSucceeds(true);
        new PurchaseManager(a, a).launchPurchaseFlow("unlockappfull_7_iap_ios4", "fullAppConsumable");
        idle();
        while (shadowOf(app).getNextStartedActivity() != null) ;
        open(null, null);  // the 7-day pass counts as premium on the next start
        assertTrue(prefs.getBoolean("ConsumablePremiumFullApp", false));
        assertTrue(prefs.getBoolean("premiumapp", false));
        assertEquals(SplashScreen.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cancelledPurchasesLeaveTheUserUnpaid() {
        OnBoardingMainActivity a = open("fromCardView", "fromCardView");
        while (shadowOf(app).getNextStartedActivity() != null) ;
        route(a, "http://appbridge.example/premium/%7B%22iap%22%3A%22lifetime%22%7D");
        route(a, "http://appbridge.example/introductory");
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(a.isFinishing());

        idle();
        Purchases.reset();
        assertFalse(clickBuy(new RemoveAdsDialog(a, a, 1000, null)) instanceof AfterAdsDialog);
        a = open("fromCardView", "fromRemyAssistant");
        route(a, "http://appbridge.example/premium");
        for (String flag : new String[]{"purchased", "monthlySubscribed", "sixMonthSubscribed", "ConsumablePremiumFullApp",
                "premiumapp", "removeAdsPurchased", "assistantNewPremium"}) {
            assertFalse(flag, prefs.getBoolean(flag, false));
        }
    }

    @Test
    public void ownedPurchasesAreRestoredOnStart() {
        LocalCatalog.addOwnedPurchase("article_premium_iap_ios4", BillingClient.ProductType.INAPP);
        LocalCatalog.addOwnedPurchase("new_adsremove_iap_ios4", BillingClient.ProductType.INAPP);
        open("fromCardView", "fromCardView");
        assertFalse(prefs.getString("articlePurchaseDate", "").isEmpty());
        assertTrue(prefs.getBoolean("removeAdsPurchased", false));
        assertEquals("$0.99", prefs.getString("articlesPrice", ""));
        assertFalse(prefs.getBoolean("premiumapp", false));
    }
}
