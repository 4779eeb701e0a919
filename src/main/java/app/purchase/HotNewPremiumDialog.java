/*
 * Shows the hot-and-new premium popup, logs that it was shown and offers two buttons. The action
 * button dismisses the dialog, saves the source tag PremiumBuyFromNewAndHot, logs a click event
 * and opens the premium screen through PremiumLauncher, with a retry toast if that throws. The
 * cancel button increments the same dialogDismissCount counter the article popup uses, logs a
 * later event and dismisses. Window setup and sizing follow the same steps as the article popup,
 * and each step that may fail is wrapped so its error is only printed.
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

import analytics.PremiumLauncher;

import jump.rope.training.R;

public class HotNewPremiumDialog extends Dialog {

    /**
     * The host activity is used for the preference write, the toast and PremiumLauncher.open.
     */
    Activity activity;

    /**
     * Caller-supplied width in pixels; the content's minimum width is this value less 120.
     */
    int minWidth;

    public HotNewPremiumDialog(Context context, Activity activity,int width) {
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
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        setContentView(R.layout.popup_premium_hot_new);
        View tvCancel = null;
        View clickItemCardOffer = null;
        try {
            clickItemCardOffer = (CardView) findViewById(R.id.clickItemCardOffer);
            LinearLayout mainLayoutDialog = (LinearLayout) findViewById(R.id.mainLayoutDialog);
            // For example, a width of 720 gives a 600-pixel minimum. A failed lookup or cast is
            // only printed, and the dialog still shows.
            mainLayoutDialog.setMinimumWidth(minWidth - 120);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try{
            Bundle params1 = new Bundle();
            params1.putString("language", getContext().getSharedPreferences(getContext().getPackageName(), MODE_PRIVATE).getString("languageset", "en"));
            // Logged once per onCreate, before the buttons are wired. The language parameter falls
            // back to "en" when none is stored.
            FirebaseAnalytics.getInstance(getContext()).logEvent("HotAndNewPremiumPopupShown", params1);
        }catch(Exception e){
            e.printStackTrace();
        }
        tvCancel = (TextView) findViewById(R.id.tvCancel);
        View buttonAction = (Button) findViewById(R.id.buttonAction);
        View title = (TextView) findViewById(R.id.textView16);
        TextView vMessage = (TextView) findViewById(R.id.vMessage);


        buttonAction.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                dismiss();

                try{
                    // Overwrites PremiumBuyFrom with this popup's tag, so the recorded source is
                    // the last popup whose action button was pressed.
                    activity.getSharedPreferences(activity.getPackageName(), MODE_PRIVATE).edit().putString("PremiumBuyFrom","PremiumBuyFromNewAndHot").apply();
                }catch(Exception e){
                    e.printStackTrace();
                }

                try{

                    Bundle params1 = new Bundle();
                    params1.putString("language", getContext().getSharedPreferences(getContext().getPackageName(), MODE_PRIVATE).getString("languageset", "en"));
                    FirebaseAnalytics.getInstance(getContext()).logEvent("HotAndNewPremiumTryItButton", params1);
                }catch(Exception e){
                    e.printStackTrace();
                }

                try{
                    dismiss();
                    // Any exception while opening the premium screen becomes a short retry toast
                    // on the host activity.
                    PremiumLauncher.open(activity);

                }catch(Exception e){
                    Toast.makeText(activity,"Try again later",Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try{
                    // Reads, increments and writes back the shared counter. With no stored value
                    // it starts from 0 and becomes 1.
                    int dismissCount = getContext().getSharedPreferences(getContext().getPackageName(), MODE_PRIVATE).getInt("dialogDismissCount",0);
                    dismissCount++;
                    getContext().getSharedPreferences(getContext().getPackageName(), MODE_PRIVATE).edit().putInt("dialogDismissCount",dismissCount).apply();
                }catch(Exception e){
                    e.printStackTrace();
                }

                try{

                    Bundle params1 = new Bundle();
                    params1.putString("language", getContext().getSharedPreferences(getContext().getPackageName(), MODE_PRIVATE).getString("languageset", "en"));
                    FirebaseAnalytics.getInstance(getContext()).logEvent("HotAndNewPremiumLaterButton", params1);
                }catch(Exception e){
                    e.printStackTrace();
                }
                // This runs after both wrapped steps, so the dialog closes even if they fail.
                dismiss();
            }
        });

    }
}
