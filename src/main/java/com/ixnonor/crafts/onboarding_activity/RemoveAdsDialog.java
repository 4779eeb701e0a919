/*
 * Shows a dialog that offers to remove ads by purchase, and logs a Firebase Analytics event for
 * each step: shown, try, later, cancel and dismiss. Each event carries the "lang" value from the
 * package-named SharedPreferences. The try button dismisses the dialog first and then starts a
 * purchase. It either goes through PremiumChecker, where a success opens a follow-up
 * AfterAdsDialog once, or hands off to BillingManager together with the listener and this dialog.
 * The later button, a cancel, or a failure to show the follow-up popup ends with the listener's
 * onDismiss.
 */
package com.ixnonor.crafts.onboarding_activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.google.firebase.analytics.FirebaseAnalytics;

import analytics.BillingUtils;
import app.billing.PremiumChecker;
import jump.rope.training.R;

public class RemoveAdsDialog extends Dialog {
    /**
     * Called after the later button, a cancel, or a failed follow-up popup; it is also passed on
     * to BillingManager and AfterAdsDialog so they can end the flow.
     */
    private DismissListener listener;
    Activity activity;
    String title="" , subtitle = "";
    int dialogStyle=0 , screenWidth;
    String priceText = "";

    /**
     * Becomes true when the try button is pressed, just before the dialog dismisses itself.
     */
    boolean tryClicked = false;

    /**
     * screenWidth is in pixels and sets the minimum width of the main layout in onCreate.
     */
    public RemoveAdsDialog(Context context, Activity activity, int screenWidth, DismissListener listener) {
        super(context);
        this.activity = activity;
        this.screenWidth = screenWidth;
        this.listener = listener;
    }

    /**
     * Every dismiss() on this dialog, including the ones from the try and later buttons, logs
     * "adsRemovalDismissed" first.
     */
    @Override
    public void dismiss() {
        try {
            Bundle params = new Bundle();
            params.putString("language",activity.getSharedPreferences(activity.getPackageName() , Context.MODE_PRIVATE).getString("lang","en"));
            FirebaseAnalytics firebaseAnalytics =  FirebaseAnalytics.getInstance(getContext());
            firebaseAnalytics.logEvent("adsRemovalDismissed" ,params);
        }catch(Exception e){
            e.printStackTrace();
        }
        // A logging failure is caught above, so the dialog still closes.
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        try {
            // A transparent window background means only the inflated layout draws, not the
            // default dialog frame.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }catch (Exception e){e.printStackTrace();}
        // The window spans the full width and wraps its content in height.
        getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        try{
            getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        }catch(Exception e ){
            e.printStackTrace();
        }
        setContentView(R.layout.remove_ads_dialog);
        try{

           CardView cardView =(CardView) findViewById(R.id.clickItemCardOffer);

            LinearLayout linearLayout = findViewById(R.id.mainLayoutDialog);

           // This leaves a 120 px margin in total; for example, a 1080 px screen gives a minimum
           // width of 960 px.
           linearLayout.setMinimumWidth(screenWidth -120);
        }catch(Exception e){
            e.printStackTrace();
        }


        try {
            Bundle params = new Bundle();
            params.putString("language",activity.getSharedPreferences(activity.getPackageName() , Context.MODE_PRIVATE).getString("lang" ,"en"));
            FirebaseAnalytics firebaseAnalytics =  FirebaseAnalytics.getInstance(getContext());
            firebaseAnalytics.logEvent("adsRemovalDialogShown" ,params);
        }catch (Exception e){
            e.printStackTrace();
        }
        TextView tvCancel =  (TextView)findViewById(R.id.tvCancel);
                // The later button is hidden unless this flag was stored as true, so by default
                // the dialog closes only by cancelling or through the try button.
                if(this.activity.getSharedPreferences(activity.getPackageName() , Context.MODE_PRIVATE).getBoolean("ShowRemoveAdsLaterButton" ,false)){
                    tvCancel.setVisibility(View.VISIBLE);
                }else{
                    tvCancel.setVisibility(View.GONE);
                }
            TextView tvPriceText   = (TextView)findViewById(R.id.vPriceMessage);
            TextView tvMessageText   = (TextView)findViewById(R.id.vMessage);
        try {
            String price = "";

                 // An empty stored price skips the block below, so the layout's default price text
                 // stays.
                 price = this.activity.getSharedPreferences(this.getContext().getPackageName(), Context.MODE_PRIVATE).getString("removeAdsPrice", "");
                Log.d("billingthdarad","removeAdsPrice : "+price);
                if(!price.equals("")){
                    // This strips every ".00" in the string; for example, "$4.00" becomes "$4".
                    if(price.contains(".00")){
                        price = price.replace(".00" , "");
                    }
                    tvPriceText.setText(this.activity.getResources().getString(R.string.remove_ads_with_just)+" "+price);
                }

        }catch (Exception e){
            Log.d("billingthdarad",e.getMessage());
        }

        ((Button)findViewById(R.id.buttonAction)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Bundle params = new Bundle();
                    params.putString("language",activity.getSharedPreferences(activity.getPackageName() , Context.MODE_PRIVATE).getString("lang" ,"en"));
                    FirebaseAnalytics firebaseAnalytics =  FirebaseAnalytics.getInstance(getContext());
                    firebaseAnalytics.logEvent("adsRemovalTryClicked" ,params);
                }catch (Exception e){
                    e.printStackTrace();
                }
                // The dialog is dismissed before the purchase starts, so "adsRemovalDismissed" is
                // logged as well as "adsRemovalTryClicked".
                tryClicked = true;
                dismiss();

                try {
                    // BillingUtils chooses which of the two purchase paths runs.
                    if(BillingUtils.usePremiumChecker(activity)){
                        PremiumChecker premiumChecker = new PremiumChecker(activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE));
                        // On success the follow-up popup is posted to the UI thread, so the dialog
                        // is built there whichever thread delivers the callback. On failure
                        // nothing else happens here.
                        premiumChecker.launchPurchase(activity, (success, message) -> {
                            if(success){
                                activity.runOnUiThread(() -> {
                                 showAfterAdsDialog();
                                });
                            }
                        });

                    }else {
                        // The product id comes from "remove_ads_premiumId", with the stored
                        // default id as fallback. The listener and this dialog go along so
                        // BillingManager can finish the flow.
                        BillingManager billingManager = new BillingManager(getContext(), activity, 2);
                        billingManager.checkPremium(getContext(),
                                activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).getString("remove_ads_premiumId", "new_adsremove_iap_ios4"), "removeAds"
                                , listener, RemoveAdsDialog.this);

                    }
                }catch (Exception e){
                    // If either purchase path throws, the user sees a short toast and nothing else
                    // happens.
                    Toast.makeText(activity,"Try again later",Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        });
        ((TextView)findViewById(R.id.tvCancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Bundle params = new Bundle();
                    params.putString("language",activity.getSharedPreferences(activity.getPackageName() , Context.MODE_PRIVATE).getString("lang" ,"en"));
                    FirebaseAnalytics firebaseAnalytics =  FirebaseAnalytics.getInstance(getContext());
                    firebaseAnalytics.logEvent("adsRemovalLaterClicked" ,params);
                }catch (Exception e){
                    e.printStackTrace();
                }
                try{
                    // dismiss() here logs "adsRemovalDismissed" before the listener is told.
                    dismiss();
                    if(listener  != null)
                        listener.onDismiss();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        // This handles cancels such as the back key, which never reach the later button's handler.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                try {
                    Bundle params = new Bundle();
                    params.putString("language",activity.getSharedPreferences(activity.getPackageName() , Context.MODE_PRIVATE).getString("lang" ,"en"));
                    FirebaseAnalytics firebaseAnalytics =  FirebaseAnalytics.getInstance(getContext());
                    firebaseAnalytics.logEvent("adsRemovalCancelled" ,params);
                }catch (Exception e){
                    e.printStackTrace();
                }
                try{
                    // This calls the base Dialog.dismiss directly and bypasses the override, so
                    // the override's "adsRemovalDismissed" event is not logged from this handler.
                    RemoveAdsDialog.super.dismiss();
                    if(listener  != null)
                        listener.onDismiss();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    // Shows the follow-up popup once after a successful purchase
    private void showAfterAdsDialog() {
        try {
            // The stored flag makes the popup appear at most once per install. When it is already
            // set, this method does nothing and does not call the listener.
            if(!activity.getSharedPreferences(activity.getPackageName(),Context.MODE_PRIVATE).getBoolean("adsFinishPopupShown",false)){

                DisplayMetrics displaymetrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                // The display width in pixels sizes the popup. The listener passes through so the
                // popup can end the flow.
                Dialog adsFinishPopup = new AfterAdsDialog(activity, activity, displaymetrics.widthPixels, listener, null);
                adsFinishPopup.create();
                // The popup cannot be dismissed with back or an outside tap.
                adsFinishPopup.setCancelable(false);
                adsFinishPopup.show();
                // The flag is written only after show() succeeds, so a failure leaves it false and
                // the popup can be tried again.
                activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("adsFinishPopupShown", true).apply();

            }
        }catch (Exception e){
            e.printStackTrace();
            // If the popup can't be shown, the listener is still called so the caller is not left
            // waiting.
            if(listener != null)
                listener.onDismiss();
        }
    }

    @Override
    public void setCanceledOnTouchOutside(boolean z) {
        super.setCanceledOnTouchOutside(z);
    }


    public interface DismissListener {
        void onDismiss();
    }
}
