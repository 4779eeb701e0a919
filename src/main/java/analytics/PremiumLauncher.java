/*
 * Builds and starts the intent for the paywall screen. Which paywall mode it uses is set by an
 * extra read from preferences on each call. The launch, openPremium and launchPremium entry points
 * all route through open, and buildPendingIntent wraps the same intent for use outside an
 * activity.
 */
package analytics;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.ixnonor.crafts.newOnboarding.PaywallActivityNew;

/**
 * Opens the paywall: PaywallActivityNew with RevenueCat's native paywall when "ShowRevenuecatPaywall" is set,
 * otherwise with its offer page.
 */
public final class PremiumLauncher {

    private PremiumLauncher() {
    }

    public static Intent buildIntent(Context context) {
        Intent intent = new Intent(context, PaywallActivityNew.class);
        if (context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("ShowRevenuecatPaywall", false)) {
            intent.putExtra("OpenNewPaywall", true);
        } else {
            intent.putExtra("OfferPageOpen", true);
        }
        // A context that is not an Activity has no task to start into, so Android requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    public static void open(Context context) {
        context.startActivity(buildIntent(context));
    }

    public static void launch(Context context) {
        open(context);
    }

    public static void openPremium(Context context) {
        open(context);
    }

    public static void launchPremium(Context context) {
        open(context);
    }

    public static PendingIntent buildPendingIntent(Context context) {
        // Request code 0 with FLAG_UPDATE_CURRENT means a later call updates the extras of the
        // same pending intent rather than creating a second one.
        return PendingIntent.getActivity(context, 0, buildIntent(context),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
