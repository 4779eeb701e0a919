/*
 * Shows each VideoDetails item as a banner card with a title, an image loaded through Glide, and a
 * "latest videos" tag whose visibility depends on the list size and the item's position. A tap on
 * a card routes on the item's title string. Titles containing "/articles" or "/article/<id>" open
 * the article page in MainActivity. Other titles containing "http" go to handleDeepLink and hide
 * the stored itemView. Every other item goes to showInterstitialOrNavigate. When tapCount is above
 * 100, routing and the Firebase event wait until a 300 ms pulse animation on the card ends;
 * AppConfig.trackEvent runs on every tap. The context must be a MainActivity, or each routing cast
 * throws and is caught.
 */
package com.ixnonor.crafts.others;

import android.animation.Animator;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixnonor.crafts.activity.MainActivity;

import java.util.ArrayList;

import jump.rope.training.R;

import androidx.core.content.res.ResourcesCompat;
import analytics.AppConfig;

/**
 * Everything the bind step reads is fixed by the constructor, so changing a banner's look or its
 * tap behaviour means building a new adapter.
 */
public class BannerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    RecyclerView recyclerView;
    /**
     * Kept by reference, so later changes to the caller's list change getItemCount and what each
     * tap reads, even before any rebind.
     */
    private ArrayList<VideoDetails> items;
    /**
     * Used with width as the exact pixel size of every banner image.
     */
    private int height;
    private int width;
    private ArrayList<Integer> articleTagPositions;
    private Typeface boldTypeface;
    private Typeface mediumTypeface;
    /**
     * Above 100, every tap plays the pulse animation before routing; at 100 or below, every tap
     * routes at once.
     */
    private int tapCount;
    private Boolean enabled;
    private String label;
    private Context context;
    /**
     * The view hidden after a deep-link tap; it is the one passed in, not the card's own view.
     */
    private View itemView;
    private Resources resources;

    /**
     * marginLeft, marginRight, keptLangs and isFromSection are accepted but not kept.
     */
    public BannerAdapter(ArrayList<VideoDetails> items,
                         int height,
                         int width,
                         int marginLeft,
                         int marginRight,
                         ArrayList<Integer> articleTagPositions,
                         Typeface boldTypeface2,
                         Typeface mediumTypeface,
                         Boolean enabled,
                         int tapCount,
                         Resources resources,
                         String label,
                         Context context,
                         ArrayList<String> keptLangs,
                         View itemView,
                         boolean isFromSection,
                         RecyclerView recyclerView) {
        this.items = items;
        this.height = height;
        this.width = width;
        this.articleTagPositions = articleTagPositions;
        this.boldTypeface = boldTypeface2;
        this.mediumTypeface = mediumTypeface;
        this.tapCount = tapCount;
        this.enabled = enabled;
        this.resources = resources;
        this.label = label;
        this.context = context;
        this.itemView = itemView;
        this.recyclerView = recyclerView;
    }

    /**
     * Builds a new Typeface from the asset on every call, and each bind calls it; the boldTypeface
     * passed to the constructor is not what the title shows.
     */
    public Typeface getBoldTypeface() {
        return Typeface.createFromAsset(context.getAssets(), "Roboto-Black_2.ttf");
    }

    public Typeface getMediumTypeface() {
        return Typeface.createFromAsset(context.getAssets(), "WorkSans-Medium.ttf");
    }

    @Override
    public int getItemCount() {
        // An empty list shows no banners; a null list throws here.
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so RecyclerView only reuses a holder for the same
        // position. Views hidden with GONE therefore never leak into another position's card.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int i) {

            // Safe only because onCreateViewHolder always returns a BannerViewHolder.
            final BannerViewHolder viewHolder = (BannerViewHolder) holder;

            try {

                // Visibility is never set back to VISIBLE, which relies on the per-position view
                // types. A null title throws here, and the outer catch skips the tag and typeface
                // steps for that card.
                if (items.get(i).getTitle().isEmpty()) {
                    viewHolder.bannerText.setVisibility(View.GONE);
                    viewHolder.bannerLayout.setVisibility(View.GONE);
                }

                viewHolder.bannerText.setText(items.get(i).getTitle());

                try {
                    // Example with 20 items: positions 1, 2, 4 and 5 get 22sp text, while 0, 3 and
                    // 6 keep the layout's size. With 15 or fewer items, no position is resized.
                    if(i%3!=0 && items.size()>15)
                        viewHolder.bannerText.setTextSize(22);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if(items.size()>15)
                    {
                        // With more than 15 items, the tag shows only at positions divisible by 3
                        // whose title is null or empty. For example, position 3 with an empty
                        // title shows the tag, while position 3 with a title, or position 4, hides
                        // it.
                        if(i%3!=0 || (items.get(i).getTitle()!=null && !items.get(i).getTitle().isEmpty()))
                            viewHolder.latestTag.setVisibility(View.GONE);
                        else
                            viewHolder.latestTag.setText(context.getString(R.string.latest_videos)+" ▶️ ");
                    }
                    else
                    {
                        // With 15 or fewer items, every card gets the tag text and none is hidden.
                        viewHolder.latestTag.setText(context.getString(R.string.latest_videos)+" ▶️ ");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                viewHolder.latestTag.setTypeface(getMediumTypeface());
                viewHolder.catFavsText.setTypeface(getMediumTypeface());
                viewHolder.bannerText.setTypeface(getBoldTypeface());

            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // The image source is whatever getPublishedDate returns; the tile_default_diet
                // drawable shows until the load finishes or if it fails.
                Glide.with(context).load(items.get(i).getPublishedDate())
                        .placeholder(ResourcesCompat.getDrawable(context.getResources(), R.drawable.tile_default_diet, null))
                        .into(viewHolder.bannerImage);
            } catch (Exception e) {
               e.printStackTrace();
            }

            // Replaces the image's params from the layout with a fresh set, so any margins or
            // rules set in XML for the image are dropped.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
            viewHolder.bannerImage.setLayoutParams(layoutParams);

        // The listener captures the bind-time position i, so a tap reads items.get(i) from the
        // list as it is at tap time.
        viewHolder.bannerCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Article links open the article page, other web links open in the activity, the rest open the category
                    try {
                        if (tapCount > 100) {
                            YoYo.with(Techniques.Pulse).duration(300L).withListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    try {
                                        // "/articles" is tested before "/article/", so a title
                                        // containing both opens the article page with an empty id.
                                        if (items.get(i).getTitle() != null && !items.get(i).getTitle().isEmpty() && items.get(i).getTitle().contains("/articles")) {
                                                ((MainActivity) context).openArticlePage("", false);
                                        } else if (items.get(i).getTitle() != null && !items.get(i).getTitle().isEmpty() && items.get(i).getTitle().contains("/article/")) {
                                            String title = items.get(i).getTitle();
                                            String articleId = "";
                                            try {
                                                articleId = title.split("article/")[1];
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            // articleId cannot be null here; an empty id falls
                                            // back to the article page without an id.
                                            if (articleId != null && !articleId.isEmpty()) {
                                                ((MainActivity) context).openArticlePage(articleId, false);
                                            } else {
                                                ((MainActivity) context).openArticlePage("", false);
                                            }
                                        } else if (items.get(i).getTitle() != null && !items.get(i).getTitle().isEmpty() && items.get(i).getTitle().contains("http")) {
                                            ((MainActivity) context).handleDeepLink(items.get(i).getTitle(), "", context);
                                            try {
                                                // Runs after handleDeepLink, so a failure in that
                                                // call skips the hiding through the outer catch.
                                                itemView.setVisibility(View.GONE);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            ((MainActivity) context).showInterstitialOrNavigate(items.get(i).getVideoId(), items.get(i).getTitle(), false, false);
                                        }
                                    } catch (Exception e) {
                                        try {
                                            e.printStackTrace();
                                        } catch (Exception e2) {
                                            e2.printStackTrace();
                                        }
                                    }

                                    try {
                                        Bundle params = new Bundle();
                                        // Reads "languageset" from the preferences file named
                                        // after the package, defaulting to "en".
                                        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                                        params.putString("language", prefs.getString("languageset", "en"));
                                        FirebaseAnalytics mFirebaseAnalytics;
                                        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
                                        // This event is logged only on the animated path; direct
                                        // taps send no Firebase event.
                                        mFirebaseAnalytics.logEvent("homePageCategoryClick", params);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {
                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {
                                }
                            }).playOn(v);
                        } else {
                            // Same routing as in the animation callback, run at once because
                            // tapCount is 100 or less.
                            try {
                                if (items.get(i).getTitle() != null && !items.get(i).getTitle().isEmpty() && items.get(i).getTitle().contains("/articles")) {
                                        ((MainActivity) context).openArticlePage("", false);
                                } else if (items.get(i).getTitle() != null && !items.get(i).getTitle().isEmpty() && items.get(i).getTitle().contains("/article/")) {
                                    String title = items.get(i).getTitle();
                                    String articleId = "";
                                    try {
                                        articleId = title.split("article/")[1];
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    if (articleId != null && !articleId.isEmpty()) {
                                        ((MainActivity) context).openArticlePage(articleId, false);
                                    } else {
                                        ((MainActivity) context).openArticlePage("", false);
                                    }
                                } else if (items.get(i).getTitle() != null && !items.get(i).getTitle().isEmpty() && items.get(i).getTitle().contains("http")) {
                                    ((MainActivity) context).handleDeepLink(items.get(i).getTitle(), "", context);
                                    try {
                                        itemView.setVisibility(View.GONE);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    ((MainActivity) context).showInterstitialOrNavigate(items.get(i).getVideoId(), items.get(i).getTitle(), false,false);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // Runs immediately on the tap, before an animated route finishes, so the
                        // event is sent even if routing later throws.
                        AppConfig.trackEvent("Category selected", items.get(i).getVideoId(), "home page", false);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        // Every position inflates the same layout; the view-type argument, named position here, is
        // not read.
        View bannerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.banner_cards, parent, false);
        return new BannerViewHolder(bannerView);
    }

    /**
     * Looks up the card's views once per holder, so each bind only sets values.
     */
    private static class BannerViewHolder extends RecyclerView.ViewHolder {
        ImageView bannerImage;
        CardView bannerCard;
        TextView bannerText;
        TextView catFavsText;
        TextView latestTag;
        LinearLayout bannerLayout;

        BannerViewHolder(View itemView) {
            super(itemView);
            this.bannerImage = (ImageView) itemView.findViewById(R.id.bannerimageView);
            this.bannerText = (TextView) itemView.findViewById(R.id.bannertext);
            this.catFavsText = (TextView) itemView.findViewById(R.id.catfavstext1);
            latestTag = (TextView) itemView.findViewById(R.id.latest_tag);
            this.bannerLayout = (LinearLayout) itemView.findViewById(R.id.banner_lin);
            // If any of these ids is absent from banner_cards, its field is null and the bind step
            // throws, which is caught there.
            this.bannerCard = (CardView) itemView.findViewById(R.id.banner_rel);
        }
    }
}
