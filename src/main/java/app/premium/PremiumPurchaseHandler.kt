/*
 * Turns deep links and JSON plan choices into purchases and records the outcome as flags in
 * SharedPreferences. handleDeepLink splits the URL and migrates the old premium flags once. It
 * then dispatches on the fourth path token, and purchaseFromUserDetails maps the JSON iap field to
 * a product id read from prefs, with a fallback. Every purchase goes through checkCanPurchase,
 * which may offer a restore instead, and then through purchaseProduct. On success, savePurchase
 * sets one plan flag plus premiumapp and restarts at SplashScreen. Dialogs raised from callbacks
 * are shown through runOnUiThread.
 */
package app.premium

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import com.google.firebase.analytics.FirebaseAnalytics
import com.revenuecat.purchases.CustomerInfo
import com.ixnonor.crafts.activity.SplashScreen
import app.billing.PurchaseManager2
import jump.rope.training.R
import org.json.JSONObject

/**
 * Holds both a Context and an Activity. The context builds dialogs, intents and prefs, while the
 * activity is passed to the purchase call, used for runOnUiThread and finished on navigation.
 */
class PremiumPurchaseHandler(
    private val context: Context,
    private val activity: Activity
) {
    /**
     * The file is named after the package, and logAnalyticsEvent opens the same file to read
     * languageset.
     */
    private val prefs: SharedPreferences = context.getSharedPreferences(
        context.packageName,
        Context.MODE_PRIVATE
    )

    fun handleDeepLink(url: String) {
        val tokens = url.split("/")
        val count = tokens.size

        Log.d("RCPersonData", "splitUrl: $url")

        try {
            // This is a one-time migration. The default of true makes it run on the first deep
            // link, and the flag is cleared before classifying, so it never runs again even if a
            // later read throws.
            if (prefs.getBoolean("makeOldUserPurchaseCheck", true)) {
                prefs.edit().putBoolean("makeOldUserPurchaseCheck", false).apply()
                // Any of the four ownership flags marks an existing premium user; otherwise the
                // user is tagged as new.
                if (prefs.getBoolean("purchased", false) ||
                    prefs.getBoolean("monthlySubscribed", false) ||
                    prefs.getBoolean("sixMonthSubscribed", false) ||
                    prefs.getBoolean("ConsumablePremiumFullApp", false)
                ) {
                    prefs.edit().putBoolean("assistantNewPremium", true).apply()
                } else {
                    prefs.edit().putBoolean("newAssistantParameter", true).apply()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // With fewer than four tokens there is no action, so only the migration above happens.
        if (count >= 4) {
            // The fourth path segment is the action, the fifth its payload
            val action = tokens.getOrNull(3).orEmpty().trim()
            // The payload is empty when there are exactly four tokens, and every branch except
            // introductory needs a non-empty payload.
            val data = if (count > 4) tokens.getOrNull(4).orEmpty().trim() else ""

            // An onboarding link both starts a purchase here and saves preferences in the next
            // block. Each step has its own catch, so an exception in the purchase path does not
            // stop the preference save.
            if (action == "onboarding" && data.isNotEmpty()) {
                try {
                    purchaseFromUserDetails(data)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // url.contains("skip") matches anywhere in the URL, not only the action token, so any
            // URL holding that text with a payload also saves g and f.
            if ((action == "onboarding" || action == "changePref" || url.contains("skip")) && data.isNotEmpty()) {
                try {
                    val obj = JSONObject(data)
                    // A missing gender or food key stores an empty string, which overwrites any
                    // earlier value.
                    prefs.edit()
                        .putString("g", obj.optString("gender", ""))
                        .putString("f", obj.optString("food", ""))
                        .apply()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // This action needs no payload and uses the intro six-month id, which falls back to a
            // default when the pref is absent.
            if (action == "introductory") {
                try {
                    val refId = prefs.getString("six_month_premiumId_intro", "6month_premium_yearly_annual_india").orEmpty()
                    // An active monthly flag puts the conflict dialog first. Its only button
                    // continues the purchase, so the user cannot decline from that dialog.
                    if (prefs.getBoolean("monthlySubscribed", false)) {
                        showSubscriptionConflict { purchaseSixMonthAfterCheck(refId) }
                    } else {
                        purchaseProduct(refId, "sixmonth")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // premiumapp is recomputed from the four ownership flags before the restart, so
            // SplashScreen sees a value that matches them. personData carries the raw payload on.
            if (action == "changePref" && data.isNotEmpty()) {
                try {
                    val premium = prefs.getBoolean("purchased", false) ||
                            prefs.getBoolean("monthlySubscribed", false) ||
                            prefs.getBoolean("sixMonthSubscribed", false) ||
                            prefs.getBoolean("ConsumablePremiumFullApp", false)
                    prefs.edit().putBoolean("premiumapp", premium).apply()
                    val intent = Intent(context, SplashScreen::class.java).apply {
                        putExtra("personData", data)
                        // CLEAR_TOP removes activities above an existing SplashScreen in the task,
                        // and finish() ends the current activity.
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                    context.startActivity(intent)
                    activity.finish()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // premium runs the same JSON-driven purchase as onboarding but saves no preferences.
            if (action == "premium" && data.isNotEmpty()) {
                try {
                    purchaseFromUserDetails(data)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // Logs each token with its index, which shows how the URL was split.
            tokens.forEachIndexed { i, tok -> Log.d("RCPersonData", "[$i] $tok") }
        }
    }

    /**
     * Picks a product id and a product code from the iap key. For example, {"iap":"monthly"} reads
     * monthly_premiumId and buys it as "monthly", and if sixMonthSubscribed is set the conflict
     * dialog runs first.
     */
    fun purchaseFromUserDetails(userDetails: String) {
        try {
            val json = JSONObject(userDetails)
            // A missing iap gives an empty string and falls to the else branch, while malformed
            // JSON is caught and logged below.
            val iap = json.optString("iap", "").trim()
            when (iap) {
                "6monthintro" -> {
                    logAnalyticsEvent("sixmonthIntroClicked")
                    val refId = prefs.getString("six_month_premiumId_intro", "6month_premium_yearly_annual_india").orEmpty()
                    if (prefs.getBoolean("monthlySubscribed", false)) {
                        showSubscriptionConflict { purchaseSixMonthAfterIntroCheck(refId) }
                    } else {
                        purchaseProduct(refId, "sixmonth")
                    }
                }
                "lifetime" -> {
                    // lifetime is the one choice that skips the conflict check.
                    logAnalyticsEvent("onboardingLifetimeClicked")
                    val refId = prefs.getString("lifeTime_premiumId", "rstream_premium__iap_ios4").orEmpty()
                    purchaseProduct(refId, "lifetime")
                }
                "monthly" -> {
                    logAnalyticsEvent("onboardingMonthlyClicked")
                    val refId = prefs.getString("monthly_premiumId", "monthly_premium_ios4").orEmpty()
                    if (prefs.getBoolean("sixMonthSubscribed", false)) {
                        showSubscriptionConflict { purchaseMonthlyAfterSixMonth(refId) }
                    } else {
                        purchaseProduct(refId, "monthly")
                    }
                }
                "6month" -> {
                    // 6month and 6monthintro differ only in the pref key and the analytics event,
                    // and both are recorded as sixmonth.
                    logAnalyticsEvent("onboardingSixMonthClicked")
                    val refId = prefs.getString("six_month_premiumId", "6month_premium_ios4").orEmpty()
                    if (prefs.getBoolean("monthlySubscribed", false)) {
                        showSubscriptionConflict { purchaseSixMonthIntro(refId) }
                    } else {
                        purchaseProduct(refId, "sixmonth")
                    }
                }
                else -> Log.d("RCPersonData", "Unknown iap type: $iap")
            }
        } catch (e: Exception) {
            Log.d("RCPersonData", "getIAPType error: ${e.message}")
            e.printStackTrace()
        }
    }

    /**
     * Nothing is bought until the existing-purchase check answers and, if purchases exist, the
     * user picks No.
     */
    private fun purchaseProduct(referralId: String, productCode: String) {
        checkCanPurchase {
            try {
                PurchaseManager2.purchase(activity, referralId) { result: Result<Any> ->
                    result.onSuccess {
                        // The success value is taken as a Pair whose second element is the
                        // CustomerInfo.
                        val ci = (it as Pair<*, *>).second as CustomerInfo
                        savePurchase(productCode, ci)
                    }
                    // A failure is only logged, so no flag changes and no dialog appears.
                    result.onFailure { e ->
                        Log.d("RCPersonData", "Purchase failed [$productCode]: ${e.message}")
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Each known code sets its own flag and clears the other two, so the three plan flags stay
     * mutually exclusive. An unknown code changes none of them but still reaches the shared flags
     * below.
     */
    private fun savePurchase(productCode: String, customerInfo: CustomerInfo) {
        try {
            when (productCode) {
                "lifetime" -> {
                    prefs.edit()
                        .putBoolean("purchased", true)
                        .putBoolean("monthlySubscribed", false)
                        .putBoolean("sixMonthSubscribed", false)
                        .apply()
                }
                "monthly" -> {
                    prefs.edit()
                        .putBoolean("monthlySubscribed", true)
                        .putBoolean("purchased", false)
                        .putBoolean("sixMonthSubscribed", false)
                        .apply()
                }
                "sixmonth" -> {
                    prefs.edit()
                        .putBoolean("sixMonthSubscribed", true)
                        .putBoolean("purchased", false)
                        .putBoolean("monthlySubscribed", false)
                        .apply()
                }
            }
            // These flags are set for every code. Clearing makeOldUserPurchaseCheck keeps the
            // deep-link migration from reclassifying a buyer.
            prefs.edit()
                .putBoolean("premiumapp", true)
                .putBoolean("makeOldUserPurchaseCheck", false)
                .putBoolean("assistantNewPremium", true)
                .apply()

            logAnalyticsEvent("premiumpurchased")

            // On a purchase made while appOpened is unset, the congratulations dialog appears, and
            // that dialog sets appOpened. Later purchases go straight to SplashScreen.
            if (!prefs.getBoolean("appOpened", false)) {
                activity.runOnUiThread { showPremiumDialog() }
            } else {
                val plan = prefs.getString("prefsPlan", "") ?: ""
                openSplashScreen(plan)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showPremiumDialog() {
        try {
            // appOpened is set before the dialog shows, so the next purchase skips it. The dialog
            // cannot be cancelled, so RESTART is the only way out.
            prefs.edit().putBoolean("appOpened", true).apply()
            AlertDialog.Builder(context)
                .setTitle("Premium User")
                .setMessage("Congrats! You're a Premium user.")
                .setCancelable(false)
                .setPositiveButton("RESTART") { _, _ ->
                    val plan = prefs.getString("prefsPlan", "") ?: ""
                    prefs.edit().putBoolean("makeOldUserPurchaseCheck", false).apply()
                    openSplashScreen(plan)
                }
                .create()
                .show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun openSplashScreen(plan: String) {
        try {
            // Marks appOpened, so a later savePurchase takes the direct restart path.
            prefs.edit().putBoolean("appOpened", true).apply()
            val intent = Intent(context, SplashScreen::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
            activity.finish()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Wraps the continuation in a non-cancelable dialog with one button, and onContinue runs only
     * after OK is tapped.
     */
    private fun showSubscriptionConflict(onContinue: () -> Unit) {
        try {
            activity.runOnUiThread {
                AlertDialog.Builder(context)
                    .setTitle("You already have another subscription")
                    .setCancelable(false)
                    .setPositiveButton("OK") { dialog, _ ->
                        dialog.dismiss()
                        onContinue()
                    }
                    .create()
                    .show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun logAnalyticsEvent(name: String) {
        try {
            val fa = FirebaseAnalytics.getInstance(context)
            val b = Bundle().apply {
                // Each event carries the stored languageset value, or en by default, as its
                // language parameter.
                putString("language", context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE).getString("languageset", "en"))
            }
            fa.logEvent(name, b)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Each of the four helpers here forwards to purchaseProduct with a fixed product code, and the
     * conflict dialogs pass them in as continuations.
     */
    private fun purchaseSixMonthAfterCheck(referralId: String) {
        purchaseProduct(referralId, "sixmonth")
    }

    private fun purchaseSixMonthIntro(referralId: String) {
        purchaseProduct(referralId, "sixmonth")
    }

    private fun purchaseSixMonthAfterIntroCheck(referralId: String) {
        purchaseProduct(referralId, "sixmonth")
    }

    private fun purchaseMonthlyAfterSixMonth(referralId: String) {
        purchaseProduct(referralId, "monthly")
    }

    /**
     * If checkPro reports existing purchases, Yes restores them and drops this purchase, while No
     * runs onCanPurchase. With no purchases, onCanPurchase runs at once.
     */
    private fun checkCanPurchase(onCanPurchase: () -> Unit) {
        PurchaseManager2.checkPro { hasPurchases ->
            activity.runOnUiThread {
                if (hasPurchases) {
                    AlertDialog.Builder(context)
                        .setTitle(context.getString(R.string.restore))
                        .setMessage(context.getString(R.string.restore_subscription_message))
                        .setCancelable(false)
                        .setPositiveButton(context.getString(R.string.yes)) { _, _ ->
                            restorePurchases()
                        }
                        .setNegativeButton(context.getString(R.string.no)) { d, _ ->
                            d.dismiss()
                            onCanPurchase()
                        }
                        .show()
                } else {
                    onCanPurchase()
                }
            }
        }
    }

    private fun restorePurchases() {
        PurchaseManager2.restorePurchases { result ->
            result.onSuccess {
                val customerInfo = it as CustomerInfo
                // The user counts as owning a purchase when the pro entitlement is active or any
                // subscription is active.
                if (customerInfo.entitlements.active.containsKey("pro") || customerInfo.activeSubscriptions.isNotEmpty()) {
                    // Only the first active subscription id is checked, by substring, in the order
                    // below. A pro entitlement with no active subscription sets no plan flag but
                    // still sets premiumapp.
                    val plan = customerInfo.activeSubscriptions.firstOrNull()
                    when {
                        plan?.contains("rstream_premium__iap") == true -> {
                            prefs.edit().putBoolean("purchased", true).apply()
                        }
                        plan?.contains("monthly_premium") == true -> {
                            prefs.edit().putBoolean("monthlySubscribed", true).apply()
                        }
                        plan?.contains("6month_premium") == true -> {
                            prefs.edit().putBoolean("sixMonthSubscribed", true).apply()
                        }
                    }
                    // Unlike savePurchase, restore sets one plan flag without clearing the other
                    // two and leaves assistantNewPremium and makeOldUserPurchaseCheck as they are.
                    prefs.edit().putBoolean("premiumapp", true).apply()
                    activity.runOnUiThread { openSplashAfterRestore() }
                } else {
                    activity.runOnUiThread {
                        Toast.makeText(context, "You don't have any purchases to restore.", Toast.LENGTH_SHORT).show()
                    }
                }
            }
            // A failed restore only logs and shows a toast, and no flag changes.
            result.onFailure {
                Log.d("RCPersonData", "Restore failed: ${it.message}")
                activity.runOnUiThread {
                    Toast.makeText(context, "Restore failed. Please try again.", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    private fun openSplashAfterRestore() {
        openSplashScreen("")
    }
}
