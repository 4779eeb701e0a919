/*
 * A popup that stretches across the screen with a transparent window background. When it is
 * created, it logs a Firebase Analytics event tagged with the saved language. Its continue button
 * marks the popup as shown in shared preferences, dismisses an optional RemoveAdsDialog and calls
 * an optional listener. It then dismisses itself and logs a second event. The same
 * "adsFinishPopupShown" flag is also written whenever a dismiss listener is set.
 */
package com.ixnonor.crafts.onboarding_activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.google.firebase.analytics.FirebaseAnalytics;

import jump.rope.training.R;

public class AfterAdsDialog extends Dialog
{
    /**
     * The caller's width in pixels, used in onCreate as the base for the layout's minimum width.
     */
    int width;
    RemoveAdsDialog.DismissListener dismissListener = null;
    RemoveAdsDialog adDialog = null;
    Activity ownerActivity;

    public AfterAdsDialog(Context context, Activity activity, int width, RemoveAdsDialog.DismissListener dismissListener, RemoveAdsDialog adDialog)
    {
        super(context);
        ownerActivity = activity;
        this.width = width;

        // Null arguments leave these fields at null, and the click handler checks for null before
        // using them.
        if (dismissListener != null)
        {
            this.dismissListener = dismissListener;
        }

        if (adDialog != null)
        {
            this.adDialog = adDialog;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        try
        {
            // A transparent window background means only the inflated layout's own background
            // shows.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Full width and content-wrapping height are set on the window before the content is
        // inflated.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(R.layout.popup_after_ads);

        try
        {
            LinearLayout mainLayoutDialog = findViewById(R.id.mainLayoutDialog);
            // Leaves 120 px of slack: a width of 1080 gives a minimum width of 960.
            mainLayoutDialog.setMinimumWidth(width - 120);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            Bundle bundle = new Bundle();
            // The language tag comes from the "languageset" preference and falls back to "en" when
            // it is unset.
            bundle.putString("language",
                    getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
            FirebaseAnalytics.getInstance(getContext()).logEvent("AdsAfterPurchasePopupShown", bundle);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }


        Button continueBtn = findViewById(R.id.buttonAction);
        continueBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                try
                {
                    // The shown flag is written before anything is dismissed, so it is saved even
                    // if a later callback throws.
                    getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("adsFinishPopupShown", true).apply();

                    // Order: the parent ads dialog closes first, then the listener runs, then this
                    // popup dismisses itself.
                    if (adDialog != null)
                    {
                        adDialog.dismiss();
                    }
                    if (dismissListener != null)
                    {
                        dismissListener.onDismiss();
                    }

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                // This sits outside the try, so the popup closes even if the preference write or a
                // callback throws.
                AfterAdsDialog.this.dismiss();

                try
                {
                    Bundle bundle = new Bundle();
                    bundle.putString("language",
                            getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                    FirebaseAnalytics.getInstance(getContext()).logEvent("AdsAfterPurchaseContinue", bundle);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    // Registering a dismiss listener also marks the popup as shown
    @Override
    public void setOnDismissListener(@Nullable DialogInterface.OnDismissListener listener)
    {
        // The listener is registered normally first, then the shown flag is written; a failed
        // write is only printed.
        super.setOnDismissListener(listener);
        try
        {
            getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("adsFinishPopupShown", true).apply();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
