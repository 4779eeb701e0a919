package community;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixnonor.crafts.fragment.community.CommunityFragment;

/**
 * Shown by CommunityFragment on the community page when nobody is signed in: Sign in starts the
 * fragment's login flow, the other button leaves the page.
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
        int pad = (int) (20 * getContext().getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, pad);
        layout.setMinimumWidth(width - 120);
        TextView message = new TextView(getContext());
        message.setText("Sign in to join the community.");
        layout.addView(message);
        LinearLayout buttons = new LinearLayout(getContext());
        buttons.setGravity(Gravity.END);
        Button later = new Button(getContext());
        later.setText(android.R.string.cancel);
        later.setOnClickListener(v -> {
            dismiss();
            activity.onBackPressed();
        });
        Button signIn = new Button(getContext());
        signIn.setText(android.R.string.ok);
        signIn.setOnClickListener(v -> {
            try {
                FirebaseAnalytics.getInstance(getContext()).logEvent("communityLoginClicked", new Bundle());
                fragment.openLogin();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        buttons.addView(later);
        buttons.addView(signIn);
        layout.addView(buttons);
        setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
