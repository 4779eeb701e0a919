/*
 * Shows the premium exit offer from a layout, logs an event each time it is created, and offers
 * two ways out. The buy button only records the purchase source and closes. The cancel button
 * marks the app as opened, moves on to SplashScreen and finishes the activity behind it.
 */
package app.purchase;

import static android.content.Context.MODE_PRIVATE;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixnonor.crafts.activity.SplashScreen;

import jump.rope.training.R;

/**
 * Exit offer shown when the user leaves the onboarding's premium page. The buy button keeps the user on that
 * page; "later" goes on to SplashScreen.
 */
public class PremiumDialog extends Dialog {

    Activity activity;

    int minWidth;

    public PremiumDialog(Context context, Activity activity, int width) {
        super(context);
        this.activity = activity;
        minWidth = width;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A transparent window background lets the layout's own shape show, and the window spans
        // the screen's width.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The layout's root then gets a minimum width of the given width less 120, so 1080 becomes
        // 960.
        setContentView(R.layout.popup_premium_hot_new);
        ((LinearLayout) findViewById(R.id.mainLayoutDialog)).setMinimumWidth(minWidth - 120);
        FirebaseAnalytics.getInstance(getContext()).logEvent("PremiumExitPopupShown", new Bundle());

        findViewById(R.id.buttonAction).setOnClickListener(view -> {
            activity.getSharedPreferences(activity.getPackageName(), MODE_PRIVATE).edit().putString("PremiumBuyFrom", "PremiumBuyFromExitPopup").apply();
            dismiss();
        });
        findViewById(R.id.tvCancel).setOnClickListener(view -> {
            dismiss();
            // "appOpened" is stored before SplashScreen starts, and finish then removes the
            // current activity from the back stack.
            activity.getSharedPreferences(activity.getPackageName(), MODE_PRIVATE).edit().putBoolean("appOpened", true).apply();
            activity.startActivity(new Intent(activity, SplashScreen.class));
            activity.finish();
        });
    }
}
