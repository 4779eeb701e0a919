/*
 * Shows a premium popup that offers to unlock an article as a consumable purchase, with the stored
 * article price placed in its message. onCreate sizes the window, fills in the message and logs a
 * shown event. It then wires two buttons. The action button dismisses the dialog, records the
 * purchase source and a click event, and starts a purchase through one of two purchase paths,
 * chosen by billing support. The cancel button increments a shared dismiss counter, logs an event
 * and dismisses. Each analytics call and preference write has its own try block, so a failure
 * there is only printed and does not stop the dialog.
 */
package app.purchase;

import static android.content.Context.MODE_PRIVATE;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.google.firebase.analytics.FirebaseAnalytics;

import analytics.BillingUtils;
import app.billing.PurchaseManager;
import jump.rope.training.R;

public class ArticleConsumableDialog extends Dialog {

    /**
     * The host activity supplies the preference file for the price and purchase source, shows the
     * toasts, posts to the UI thread and hosts the purchase flow; the dialog's own context is used
     * for the other lookups.
     */
    Activity activity;

    /**
     * Width in pixels from the caller; the dialog content's minimum width is set to this value
     * less 120.
     */
    int minWidth;

    public ArticleConsumableDialog(Context context, Activity activity, int width) {
        super(context);
        this.activity = activity;
        minWidth = width;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Full width and content height; the minimum width set below keeps the content close to
        // the screen width.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        setContentView(R.layout.popup_premium_consumable);
        View tvCancel = null;
        View clickItemCardOffer = null;
        try {
            clickItemCardOffer = (CardView) findViewById(R.id.clickItemCardOffer);
            LinearLayout mainLayoutDialog = (LinearLayout) findViewById(R.id.mainLayoutDialog);
            // For example, a width of 1080 gives a minimum of 960. A failed lookup or cast is only
            // printed, and the dialog still shows.
            mainLayoutDialog.setMinimumWidth(minWidth - 120);
        } catch (Exception e) {
            e.printStackTrace();
        }

        tvCancel = (TextView) findViewById(R.id.tvCancel);
        View buttonAction = (Button) findViewById(R.id.buttonAction);
        View title = (TextView) findViewById(R.id.textView16);
        TextView vMessage = (TextView) findViewById(R.id.vMessage);
        // The message text contains "10" as a stand-in for the stored article price
        String fetchedMessage = getContext().getResources().getString(R.string.unlock_article_for_days);
        // String.replace swaps every occurrence of "10" in the text. The price is read from the
        // activity's preference file each time onCreate runs.
        fetchedMessage = fetchedMessage.replace("10", activity.getSharedPreferences(activity.getPackageName(),MODE_PRIVATE).getString("articlesPrice", ""));
        vMessage.setText(fetchedMessage);


        try {
            Bundle params1 = new Bundle();
            // The language parameter falls back to "en" when no languageset is stored, and the
            // same parameter goes with every event this dialog logs.
            params1.putString("language", getContext().getSharedPreferences(getContext().getPackageName(), MODE_PRIVATE).getString("languageset", "en"));
            FirebaseAnalytics.getInstance(getContext()).logEvent("ArticleConsumablePageShown", params1);
        } catch (Exception e) {
            e.printStackTrace();
        }


        buttonAction.setOnClickListener(new View.OnClickListener() {

            private void showRetryToast() {
                Toast.makeText(activity, "Try again later", Toast.LENGTH_SHORT).show();
            }


            // Only failures are acted on, and the message argument is not shown. runOnUiThread
            // posts the toast to the UI thread whichever thread the purchase callback arrives on.
            private void onPurchaseResult(boolean success, String message) {
                if (!success) {
                    activity.runOnUiThread(() -> showRetryToast());
                }
            }

            @Override
            public void onClick(View view) {

                // The dialog is closed first, so it is gone whether the purchase below starts,
                // fails or throws.
                dismiss();
                try {
                    // Overwrites any earlier source tag under PremiumBuyFrom with this popup's
                    // tag.
                    activity.getSharedPreferences(activity.getPackageName(), MODE_PRIVATE).edit().putString("PremiumBuyFrom", "PremiumBuyFromConsumableArticle").apply();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {

                    Bundle params1 = new Bundle();
                    params1.putString("language", getContext().getSharedPreferences(getContext().getPackageName(), MODE_PRIVATE).getString("languageset", "en"));
                    FirebaseAnalytics.getInstance(getContext()).logEvent("ArticleConsumableTryItButton", params1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // When BillingUtils reports support, app.billing.PurchaseManager runs the
                    // article purchase and reports back through the callback. Otherwise the
                    // app.purchase.PurchaseManager, written with its full name because the other
                    // class is imported, launches a flow for the product ID stored under
                    // articles_premiumId, tagged "articles".
                    if (BillingUtils.isSupported(activity)) {
                        PurchaseManager purchaseManager = new PurchaseManager(getContext().getSharedPreferences(getContext().getPackageName(), MODE_PRIVATE));
                        purchaseManager.purchaseArticle(activity, (success, message) -> onPurchaseResult(success, message));
                    } else {
                        app.purchase.PurchaseManager purchaseFlowLauncher = new app.purchase.PurchaseManager(activity, getContext());
                        purchaseFlowLauncher.launchPurchaseFlow(getContext().getSharedPreferences(getContext().getPackageName(), MODE_PRIVATE).getString("articles_premiumId", "article_premium_iap_ios4"), "articles");
                    }
                } catch (Exception e) {
                    // Any exception on either path, including one thrown while building the
                    // managers, ends in the same retry toast as a failed callback.
                    Toast.makeText(activity, "Try again later", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    // dialogDismissCount is shared with the hot-and-new popup's cancel button, so
                    // both add to one count. For example, a stored 2 becomes 3, and with nothing
                    // stored the count starts from 0 and becomes 1.
                    int dismissCount = getContext().getSharedPreferences(getContext().getPackageName(), MODE_PRIVATE).getInt("dialogDismissCount", 0);
                    dismissCount++;
                    getContext().getSharedPreferences(getContext().getPackageName(), MODE_PRIVATE).edit().putInt("dialogDismissCount", dismissCount).apply();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {

                    Bundle params1 = new Bundle();
                    params1.putString("language", getContext().getSharedPreferences(getContext().getPackageName(), MODE_PRIVATE).getString("languageset", "en"));
                    FirebaseAnalytics.getInstance(getContext()).logEvent("ArticleConsumableLaterButton", params1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This runs after both wrapped steps, so a failure in either still lets the dialog
                // close.
                dismiss();

            }
        });
    }
}
