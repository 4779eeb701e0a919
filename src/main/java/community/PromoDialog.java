package community;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import dialogs.DialogHelper;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixnonor.crafts.fragment.community.CommunityFragment;

/**
 * Shown by CommunityFragment on the community page when nobody is signed in: Sign in starts the
 * fragment's login flow, the other button closes the dialog.
 */
public class PromoDialog extends Dialog {
    Activity activity;
    int width;
    CommunityFragment fragment;

    public PromoDialog(Context context, Activity activity, int width, CommunityFragment fragment) {
        super(context);
        this.activity = activity;
        this.width = width;
        this.fragment = fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
        DialogHelper.setMessageContent(this, "Sign in to join the community.", width - 120, v -> {
            try {
                FirebaseAnalytics.getInstance(getContext()).logEvent("communityLoginClicked", new Bundle());
                fragment.openLogin();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }
}
