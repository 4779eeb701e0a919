/*
 * Binds a list of Story cards, each with a title, a colored border, a story image and a background
 * image, and opens StoriesActivityNew with the story name when a card is tapped. Taps pass through
 * showAdThenOpen, which keeps an "adShowCounter" value in the package-named SharedPreferences, the
 * same key SubCategoryAdapter uses. An interstitial is shown once that counter has reached 3,
 * unless the ad is missing, ads are disabled or a purchase flag is set. After the ad is dismissed,
 * a RemoveAdsDialog appears, and the story opens when that dialog closes. When the counter reaches
 * 2, the fragment is asked to load a fresh interstitial.
 */
package app.home2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixnonor.crafts.fragment.newTracking.NewTrackHomeFragment;
import com.ixnonor.crafts.fragment.newTracking.StoriesActivityNew;
import com.ixnonor.crafts.onboarding_activity.RemoveAdsDialog;

import java.util.ArrayList;

import jump.rope.training.R;

public class StoriesAdapter extends RecyclerView.Adapter<StoryViewHolder> {
    ArrayList<Story> stories;
    Context context;
    /**
     * A null ad here sends every tap straight to the story.
     */
    com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd;
    int storyCardCount = 0;
    /**
     * Used only to clear its adLoaded flag and to request a new interstitial.
     */
    NewTrackHomeFragment fragment;
    Activity activity;
    SharedPreferences prefs;

    public StoriesAdapter(Context context,
                          ArrayList<Story> stories,
                          com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd,
                          NewTrackHomeFragment fragment,
                          Activity activity) {
        this.context = context;
        this.stories = stories;
        this.interstitialAd = interstitialAd;
        this.fragment = fragment;
        this.activity = activity;
        this.prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public void setInterstitialAd(com.google.android.gms.ads.interstitial.InterstitialAd ad) {
        this.interstitialAd = ad;
    }

    /**
     * Example from a counter of 0, with an ad loaded and ads enabled: taps one to three raise the
     * counter to 1, 2 and 3 and open directly, and reaching 2 also reloads the ad. Tap four finds
     * 3, sets the counter to 1 and shows the ad. If no ad is loaded at that point, the counter
     * goes to 4, the story opens, and the last check puts it back to 1.
     */
    public void showAdThenOpen(final String storyName) {
        Log.d("learnads", "adShowCounter: " + prefs.getInt("adShowCounter", 0));
        Log.d("learnads", "mInterstitialAd: " + interstitialAd);
        Log.d("learnads",
                "premium: " + (!prefs.getBoolean("purchased", false)
                        && !prefs.getBoolean("monthlySubscribed", false)
                        && !prefs.getBoolean("sixMonthSubscribed", false)
                        && !prefs.getBoolean("ConsumablePremiumFullApp", false)));

        // Any single condition skips the ad: fewer than three counted taps, no loaded ad, ads not
        // enabled, or any purchase flag set.
        if (prefs.getInt("adShowCounter", 0) < 3
                || interstitialAd == null
                || !prefs.getBoolean("showAds", false)
                || prefs.getBoolean("purchased", false)
                || prefs.getBoolean("monthlySubscribed", false)
                || prefs.getBoolean("sixMonthSubscribed", false)
                || prefs.getBoolean("ConsumablePremiumFullApp", false)
                || prefs.getBoolean("removeAdsPurchased", false)) {

            // apply() writes to disk asynchronously but updates the in-memory value at once, so
            // the getInt checks below already see the new count.
            prefs.edit().putInt("adShowCounter", prefs.getInt("adShowCounter", 0) + 1).apply();
            openStories(storyName);

        } else {

            // The callback is set before show, so the show, dismissal and failure events all carry
            // this tap's story name.
            interstitialAd.setFullScreenContentCallback(new StoriesAdCallback(storyName));
            // Resetting to 1 rather than 0 means the next tap brings the counter to 2, which
            // requests the next ad.
            prefs.edit().putInt("adShowCounter", 1).apply();
            interstitialAd.show(activity);
        }

        // The counter sits at 2 on the second tap from a fresh start and on the first tap after an
        // ad; adLoaded is cleared before the new load starts.
        if (prefs.getInt("adShowCounter", 0) == 2) {
            fragment.adLoaded = false;
            fragment.loadInterstitialAd();
        }

        // The counter only reaches 4 when it was 3 and the ad was skipped, for instance with no ad
        // loaded. Setting it back to 1 makes the next tap request an ad at 2.
        if (prefs.getInt("adShowCounter", 0) >= 4) {
            prefs.edit().putInt("adShowCounter", 1).apply();
        }
    }

    /**
     * Keeps the story name so the story can still be opened after the ad closes or fails.
     */
    class StoriesAdCallback extends com.google.android.gms.ads.FullScreenContentCallback {

        final String storyName;

        StoriesAdCallback(String storyName) {
            this.storyName = storyName;
        }

        @Override
        public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError error) {
            // If the ad cannot be shown, the story opens right away with no dialog.
            openStories(storyName);
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            try {
                DisplayMetrics metrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

                int screenWidth = metrics.widthPixels;

                // The story opens only when the RemoveAdsDialog is dismissed, through this
                // listener; if building or showing the dialog throws, it opens immediately
                // instead.
                RemoveAdsDialog.DismissListener listener = new StoriesDismissListener(this);
                Dialog dialog = new RemoveAdsDialog(context, activity, screenWidth, listener);
                dialog.create();
                dialog.show();

            } catch (Exception e) {
                e.printStackTrace();
                openStories(storyName);
            }
        }

        @Override
        public void onAdShowedFullScreenContent() {
            try {
                Bundle bundle = new Bundle();
                // Logs the stored language, or "en" when none is set.
                bundle.putString("language", prefs.getString("languageset", "en"));
                FirebaseAnalytics.getInstance(activity).logEvent("FullScreenAdShownStories", bundle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        class StoriesDismissListener implements RemoveAdsDialog.DismissListener {
            final StoriesAdCallback callback;

            StoriesDismissListener(StoriesAdCallback callback) {
                this.callback = callback;
            }

            @Override
            public void onDismiss() {
                openStories(callback.storyName);
            }
        }
    }

    @Override
    public int getItemCount() {
        return stories.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 gets type 1 and every other position type 0, which onCreateViewHolder uses to
        // give the first card the start layout.
        return position == 0 ? 1 : 0;
    }

    /**
     * StoriesActivityNew learns which story to show only from its name, passed as the "dietData"
     * extra.
     */
    public void openStories(String storyName) {
        try {
            Intent intent = new Intent(context, StoriesActivityNew.class);
            intent.putExtra("dietData", storyName);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBindViewHolder(StoryViewHolder holder, int position) {
        try {
            holder.titleText.setText(stories.get(position).getName());

            // Both gradient ends are white, so the fill is plain white and only the stroke carries
            // the story's color.
            int colorTop = Color.parseColor("#FFFFFF");
            int colorBottom = Color.parseColor("#FFFFFF");

            GradientDrawable gradDrawable =
                    new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{colorTop, colorBottom});
            // Color.parseColor throws on a malformed color string; the outer catch then logs it,
            // and the card is left without images and without a click listener.
            gradDrawable.setStroke(4, Color.parseColor(stories.get(position).getColor().trim()));
            gradDrawable.setCornerRadius(20f);

            holder.card.setBackgroundDrawable(gradDrawable);
            com.bumptech.glide.Glide.with(context)
        .load(stories.get(position).getImage())
        .placeholder(androidx.core.content.res.ResourcesCompat.getDrawable(context.getResources(), R.drawable.tile_default, null))
        .into(holder.storyImage);
            com.bumptech.glide.Glide.with(context)
        .load(stories.get(position).getBackgroundImage())
        .into(holder.backgroundImage);
            // Read back from the title just set, so it is the story's name as of this bind.
            final String storyName = holder.titleText.getText().toString();

            holder.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Bundle bundle = new Bundle();
                        // Analytics failures are caught here, so the tap still reaches
                        // showAdThenOpen.
                        bundle.putString("language", context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                                .getString("languageset", "en"));
                        bundle.putString("storyName", storyName);
                        FirebaseAnalytics.getInstance(context).logEvent("StoriesClicked", bundle);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    showAdThenOpen(storyName);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public StoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        Log.d("viewtype", viewType + "");

        // the first story card uses the start layout
        View view;
        // getItemViewType gives position 0 its own type, so the start-layout holder is only
        // recycled for that position.
        if (viewType == 1) {
            view = LayoutInflater.from(context).inflate(R.layout.praveena_stories_start, parent, false);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.praveena_stories, parent, false);
        }

        return new StoryViewHolder(view);
    }
}
