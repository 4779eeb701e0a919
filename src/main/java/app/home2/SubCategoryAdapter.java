/*
 * Binds SubSection cards that each show an image and an explore label, sized from the container
 * width and device type. Tapping a card opens OtherCategoriesActivity with that section's name,
 * package name, image and description. Taps go through the same SharedPreferences ad counter as
 * the stories list: an interstitial is shown once the counter has reached 3, provided an ad is
 * loaded, ads are enabled and no purchase flag is set. A RemoveAdsDialog follows the ad's
 * dismissal, and the category opens when that dialog closes or when the ad fails. Card size and
 * margins are fixed when a holder is created, not when it is bound.
 */
package app.home2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixnonor.crafts.fragment.newTracking.NewTrackHomeFragment;
import com.ixnonor.crafts.fragment.newTracking.OtherCategoriesActivity;
import com.ixnonor.crafts.onboarding_activity.RemoveAdsDialog;

import analytics.AppConfig;

import java.util.ArrayList;

import jump.rope.training.R;

public class SubCategoryAdapter extends RecyclerView.Adapter<SubCategoryAdapter.SubCategoryViewHolder> {

    Context context;
    ArrayList<SubSection> categories;
    AppConfig callback;
    int containerWidth;
    int containerHeight;
    /**
     * Counts created holders, not binds; only the first holder created gets the left margin.
     */
    int bindCount = 0;
    /**
     * Holds the most recently inflated card view.
     */
    View itemView;
    NewTrackHomeFragment fragment;
    SharedPreferences prefs;
    com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd;
    Activity activity;
    /**
     * Chooses between the phone and tablet width rules in onCreateViewHolder.
     */
    boolean isTablet;

    public SubCategoryAdapter(Context context, ArrayList<SubSection> categories, AppConfig cb, int containerWidth, int containerHeight, com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd, NewTrackHomeFragment fragment, Activity activity, boolean tablet) {
        this.context = context;
        this.categories = categories;
        this.callback = cb;
        this.containerWidth = containerWidth;
        this.containerHeight = containerHeight;
        this.interstitialAd = interstitialAd;
        this.fragment = fragment;
        this.activity = activity;
        this.isTablet = tablet;
        this.prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public void setInterstitialAd(com.google.android.gms.ads.interstitial.InterstitialAd ad) {
        this.interstitialAd = ad;
    }

    /**
     * Same counter rules as the stories list. Starting at 0, taps one to three open directly, and
     * the move to 2 requests a new ad. The fourth tap shows the ad when one is loaded and ads are
     * enabled, and resets the counter to 1.
     */
    public void showAdThenOpen(final int position) {
        Log.d("learnads", "adShowCounter: " + this.prefs.getInt("adShowCounter", 0));
        Log.d("learnads", "mInterstitialAd: " + this.interstitialAd);
        Log.d("learnads", "premium: " + (!this.prefs.getBoolean("purchased", false) && !this.prefs.getBoolean("monthlySubscribed", false) && !this.prefs.getBoolean("sixMonthSubscribed", false) && !this.prefs.getBoolean("ConsumablePremiumFullApp", false)));

        // Any single condition skips the ad: fewer than three counted taps, no loaded ad, ads not
        // enabled, or any purchase flag set.
        if (this.prefs.getInt("adShowCounter", 0) < 3 || this.interstitialAd == null || !this.prefs.getBoolean("showAds", false) || this.prefs.getBoolean("purchased", false) || this.prefs.getBoolean("monthlySubscribed", false) || this.prefs.getBoolean("sixMonthSubscribed", false) || this.prefs.getBoolean("ConsumablePremiumFullApp", false) || this.prefs.getBoolean("removeAdsPurchased", false)) {
            // apply() updates the in-memory value at once, so the checks below see the raised
            // count.
            this.prefs.edit().putInt("adShowCounter", this.prefs.getInt("adShowCounter", 0) + 1).apply();
            openCategory(position);
        } else {
            // The position is stored in the callback so the right card opens after the ad.
            this.interstitialAd.setFullScreenContentCallback(new FullScreenAdCallback(position));
            this.prefs.edit().putInt("adShowCounter", 1).apply();
            this.interstitialAd.show(this.activity);
        }

        // At 2, adLoaded is cleared and a new interstitial is requested ahead of the next ad turn.
        if (this.prefs.getInt("adShowCounter", 0) == 2) {
            this.fragment.adLoaded = false;
            this.fragment.loadInterstitialAd();
        }

        // Reached only when the ad was skipped at 3; going back to 1 keeps the cycle aligned with
        // the reload at 2.
        if (this.prefs.getInt("adShowCounter", 0) >= 4) {
            this.prefs.edit().putInt("adShowCounter", 1).apply();
        }
    }

    class FullScreenAdCallback extends com.google.android.gms.ads.FullScreenContentCallback {
        final int position;

        FullScreenAdCallback(int position) {
            this.position = position;
        }

        @Override
        public void onAdShowedFullScreenContent() {
            try {
                Bundle bundle = new Bundle();
                bundle.putString("language", prefs.getString("languageset", "en"));
                FirebaseAnalytics.getInstance(activity).logEvent("FullScreenAdShownSubCat", bundle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            try {
                DisplayMetrics metrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

                // The category opens only when the RemoveAdsDialog is dismissed; if the dialog
                // cannot be built or shown, it opens at once.
                RemoveAdsDialog.DismissListener listener = new DialogDismissListener(this);
                Dialog dialog = new RemoveAdsDialog(context, activity, metrics.widthPixels, listener);
                dialog.create();
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
                openCategory(position);
            }
        }

        @Override
        public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError error) {
            // A failed ad opens the category directly, with no dialog.
            openCategory(position);
        }

        class DialogDismissListener implements RemoveAdsDialog.DismissListener {
            final FullScreenAdCallback callback;

            DialogDismissListener(FullScreenAdCallback callback) {
                this.callback = callback;
            }

            @Override
            public void onDismiss() {
                openCategory(callback.position);
            }
        }
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own type, so holders, with the sizes and margins set at creation,
        // are never shared between positions.
        return position;
    }

    /**
     * All four extras come from the SubSection at this position; any failure, such as an
     * out-of-range position, is logged and nothing opens.
     */
    public void openCategory(int position) {
        try {
            Intent intent = new Intent(context, OtherCategoriesActivity.class);
            intent.putExtra("name", categories.get(position).getName());
            intent.putExtra("package_name", categories.get(position).getPackageName());
            intent.putExtra("image", categories.get(position).getImage());
            intent.putExtra("desc", categories.get(position).getDesc());
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBindViewHolder(SubCategoryViewHolder viewHolder, final int position) {
        try {
           // The image load and the label each sit in their own try, so a failure in one still
           // lets the other and the click listener below be set.
           com.bumptech.glide.Glide.with(context)
        .load(categories.get(position).getImage())
        .centerCrop()
        .placeholder(androidx.core.content.res.ResourcesCompat.getDrawable(context.getResources(), R.drawable.tile_default_diet, null))
        .into(viewHolder.image);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String explore = context.getResources().getString(R.string.explore);
            // The label is the explore string, followed by two spaces and a right arrow.
            viewHolder.label.setText(explore + "  \u2192");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The listener captures the position of this bind and passes it to the ad flow.
        viewHolder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAdThenOpen(position);
            }
        });
    }

    @Override
    public SubCategoryViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.other_sub_cat_data, parent, false);
        SubCategoryViewHolder holder = new SubCategoryViewHolder(itemView);

        try {
            // Tablets in portrait get 60% of the container width; phones and landscape tablets get
            // 25%. Example: a containerWidth of 1000 on a phone gives 250 wide and (int)(250 *
            // 1.247) = 311 high.
            int targetSize = containerWidth * 60 / 100;
            if(!isTablet){
                targetSize = containerWidth * 25 / 100;
            }else {
                Boolean isLandscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
                if(isLandscape){
                    targetSize = containerWidth * 25 / 100;
                }
            }
            ViewGroup.MarginLayoutParams lp = new FrameLayout.LayoutParams(targetSize, (int) (targetSize * 1.247d));

            // only the first created card gets a left margin
            if (bindCount++ == 0) {
                // setMargins takes pixel values, so these margins do not scale with screen
                // density.
                lp.setMargins(48, 16, 48, 24);
            } else {
                lp.setMargins(0, 16, 48, 24);
            }

            holder.card.setLayoutParams(lp);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return holder;
    }

    public static class SubCategoryViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        CardView card;
        TextView label;

        public SubCategoryViewHolder(View itemView) {
            super(itemView);
            this.image = itemView.findViewById(R.id.subCatImageView);
            this.card = itemView.findViewById(R.id.subCatLayout);
            this.label = itemView.findViewById(R.id.getButton);
        }
    }
}
