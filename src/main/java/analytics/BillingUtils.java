package analytics;

import android.content.Context;
import android.content.SharedPreferences;

import com.revenuecat.purchases.Purchases;

import billing.BillingHelper;

/**
 * Billing and onboarding switches. The app's store is RevenueCat once AnalyticsApplication has configured it
 * (billing.BillingHelper); otherwise the Play Billing screens serve. "ShowRevenuecatPaywall" (Remote Config, kept
 * in prefs) turns on the new paywall, and "newOnboardingURL" (sent by the language server) the new onboarding.
 */
public final class BillingUtils {

    private BillingUtils() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    private static boolean revenueCat() {
        // AnalyticsApplication configures RevenueCat on a thread of its own at each start: wait for it (briefly), so
        // the answer does not depend on which thread runs first.
        BillingHelper.INSTANCE.awaitConfigure(2000);
        return Purchases.isConfigured();
    }

    public static boolean shouldShowOldOnboarding(Context context) {
        return revenueCat() && isLegacyOnboardingUser(context) && !shouldShowNewPaywall(context);
    }

    public static boolean shouldShowNewPaywall(Context context) {
        return prefs(context).getBoolean("ShowRevenuecatPaywall", false);
    }

    public static boolean shouldShowMainOnboarding(Context context) {
        return !revenueCat();
    }

    /** RevenueCat's remove-ads purchase (PremiumChecker) rather than Play's BillingManager. */
    public static boolean usePremiumChecker(Context context) {
        return revenueCat();
    }

    /** RevenueCat's consumables (app.billing.PurchaseManager) rather than Play's (app.purchase.PurchaseManager). */
    public static boolean isSupported(Context context) {
        return revenueCat();
    }

    public static boolean useAlternateBilling(Context context) {
        return revenueCat();
    }

    /** The plan chosen in the onboarding may be stored. */
    public static boolean isAvailable(Context context) {
        return true;
    }

    public static boolean isPlayBillingAvailable(Context context) {
        return !revenueCat();
    }

    public static boolean isPaywallEnabled(Context context) {
        return shouldShowNewPaywall(context);
    }

    /** Users sent through the Play onboarding's premium page. */
    public static boolean isPremiumRegion(Context context) {
        return !revenueCat();
    }

    /** The server asked to skip the onboarding. */
    public static boolean isOnboardingBlocked(Context context) {
        return prefs(context).getBoolean("onboardingskip", false);
    }

    public static boolean isLegacyOnboardingApp(Context context) {
        return !revenueCat();
    }

    /** No new onboarding page was sent for this user. */
    public static boolean isLegacyOnboardingUser(Context context) {
        return prefs(context).getString("newOnboardingURL", "").isEmpty();
    }

    public static boolean isOnboardingTabEnabled(Context context) {
        return isLegacyOnboardingApp(context);
    }

    public static boolean isOnboardingMenuEnabled(Context context) {
        return isLegacyOnboardingApp(context) && isLegacyOnboardingUser(context);
    }
}
