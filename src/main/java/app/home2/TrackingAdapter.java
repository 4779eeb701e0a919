/*
 * Builds the home list from one generic vertical row type whose content onBindViewHolder chooses
 * by the key at each position. A parallel index list picks which item of a data set a row shows.
 * The key and index lists belong to the fragment and are changed in place here when stories or
 * shorts arrive, so both sides see the same row order. Strips for stories, sub categories, recent
 * videos and favourites are horizontal RecyclerViews given new adapters on each bind. Taps open
 * activities, navigation destinations or the paywall.
 */
package app.home2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.fragment.newTracking.NewTrackHomeFragment;
import com.ixnonor.crafts.fragment.settings.SettingsActivity;
import com.ixnonor.crafts.others.VideoDetails;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import adapters.ItemAdapter;
import analytics.AppConfig;
import analytics.PremiumLauncher;
import app.diet2.DietAdapter;
import jump.rope.training.R;

/**
 * NewTrackHomeFragment's home list. Row kinds come from keys (with indices into their data):
 * homePremiumLayout, shortsCategories, LearnStories, otherCategories (one per super category),
 * recommendedLayout, coursesLayout, currentCourseLayout, featureHead, articlesLayout,
 * recentVideoLayout, favVideoLayout and SettingsLayout. Story, sub-category, recent and favourite
 * rows reuse StoriesAdapter, SubCategoryAdapter, DietAdapter and ItemAdapter.
 */
public class TrackingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Activity activity;
    Context context;
    AppConfig config;
    /**
     * Row keys in display order; getItemCount is its size.
     */
    ArrayList<String> keys;
    /**
     * Kept the same length as keys; only otherCategories rows use the value, as an index into
     * superCategories.
     */
    ArrayList<Integer> indices;
    ArrayList<SuperCategory> superCategories;
    int width, height;
    InterstitialAd interstitialAd;
    NewTrackHomeFragment fragment;
    boolean isPhone;
    ArrayList<Story> stories = new ArrayList<>();
    ArrayList<ShortsCategory> shortsCategories = new ArrayList<>();
    SharedPreferences prefs;

    public TrackingAdapter(Activity activity, Context context, AppConfig config, ArrayList<String> keys, ArrayList<Integer> indices,
                           ArrayList<SuperCategory> superCategories, int width, int height, InterstitialAd interstitialAd,
                           NewTrackHomeFragment fragment, boolean isPhone) {
        this.activity = activity;
        this.context = context;
        this.config = config;
        this.keys = keys;
        this.indices = indices;
        // A null list becomes empty, so otherCategories rows then bind as blank.
        this.superCategories = superCategories != null ? superCategories : new ArrayList<>();
        this.width = width;
        this.height = height;
        this.interstitialAd = interstitialAd;
        this.fragment = fragment;
        this.isPhone = isPhone;
        // Preferences named after the package, read on each bind for the recommended category, the
        // current course and recent videos.
        this.prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public void setInterstitialAd(InterstitialAd interstitialAd) {
        this.interstitialAd = interstitialAd;
        // Rebinding every row passes the new ad to the story and sub-category adapters created in
        // the next bind.
        notifyDataSetChanged();
    }

    public void setStories(ArrayList<Story> stories, ArrayList<String> keys, ArrayList<Integer> indices) {
        this.stories = stories;
        this.keys = keys;
        this.indices = indices;
        // The fragment adds this row only from the cache; on the first visit it comes with the data.
        if (!keys.contains("LearnStories")) {
            // The row goes just after whichever of the premium and shorts rows comes later. With
            // premium at 0 and shorts at 1 it lands at 2. With neither present, both lookups give
            // -1 and it lands at 0.
            addRow("LearnStories", Math.max(keys.indexOf("homePremiumLayout"), keys.indexOf("shortsCategories")) + 1);
        }
        notifyDataSetChanged();
    }

    public void setShortsCategories(ArrayList<ShortsCategory> shortsCategories, ArrayList<String> keys, ArrayList<Integer> indices) {
        this.shortsCategories = shortsCategories;
        this.keys = keys;
        this.indices = indices;
        // In the Russian timezone no shorts row is added, though the categories are still stored.
        if (!keys.contains("shortsCategories") && !AppConfig.isRussianTimezone()) {
            // Placed after the premium row, or at 0 when that row is absent.
            addRow("shortsCategories", keys.indexOf("homePremiumLayout") + 1);
        }
        notifyDataSetChanged();
    }

    /** Adds a row to the fragment's parallel row lists (index 0, as the fragment adds these rows). */
    private void addRow(String key, int position) {
        // Both lists get the insert at the same position, so each key keeps its matching index.
        keys.add(position, key);
        indices.add(position, 0);
    }

    @Override
    public int getItemCount() {
        return keys.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row is the same empty vertical container; its children are built during binding.
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Padding scales with the width passed in: 1080 gives 36 px at the sides and 18 px above
        // and below.
        int pad = width / 30;
        row.setPadding(pad, pad / 2, pad, pad / 2);
        return new RecyclerView.ViewHolder(row) {};
    }

    /**
     * Adds a bold heading to the row. When a click action is given, any exception it throws is
     * printed instead of crashing the tap.
     */
    private TextView title(LinearLayout row, String text, Runnable onClick) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(18);
        view.setTypeface(Typeface.DEFAULT_BOLD);
        if (onClick != null) {
            view.setOnClickListener(v -> {
                try {
                    onClick.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
        row.addView(view);
        return view;
    }

    /**
     * Appends a horizontal list for the adapter; a new RecyclerView and adapter are made on each
     * bind.
     */
    private void strip(LinearLayout row, RecyclerView.Adapter<?> adapter) {
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(adapter);
        row.addView(list);
    }

    /**
     * The activity must be a MainActivity, since its navigator performs the move.
     */
    private void navigate(int destination) {
        ((MainActivity) activity).navigator.navigate(destination);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LinearLayout row = (LinearLayout) holder.itemView;
        // Holders are reused across keys, so the old children are cleared before new ones are
        // added.
        row.removeAllViews();
        switch (keys.get(position)) {
            case "homePremiumLayout":
                // For premium users the row stays empty.
                if (!AppConfig.premium) {
                    title(row, "Go Premium", () -> PremiumLauncher.open(activity));
                }
                break;
            case "shortsCategories":
                title(row, "Shorts", null);
                for (ShortsCategory shorts : shortsCategories) {
                    TextView item = new TextView(context);
                    item.setText(shorts.getCategory());
                    item.setPadding(0, 8, 0, 8);
                    // Each category row opens the shorts player for that category name.
                    item.setOnClickListener(v -> {
                        Intent intent = new Intent(context, SecondMainActivity.class);
                        intent.putExtra("playerShortsfragment", true);
                        intent.putExtra("category", shorts.getCategory());
                        context.startActivity(intent);
                    });
                    row.addView(item);
                }
                break;
            case "LearnStories":
                strip(row, new StoriesAdapter(context, stories, interstitialAd, fragment, activity));
                break;
            case "otherCategories":
                // An index past the end of superCategories leaves the row empty rather than
                // failing.
                if (indices.get(position) < superCategories.size()) {
                    SuperCategory superCategory = superCategories.get(indices.get(position));
                    title(row, superCategory.getName(), null);
                    strip(row, new SubCategoryAdapter(context, superCategory.getSubSections(), config, width, height,
                            interstitialAd, fragment, activity, !isPhone));
                }
                break;
            case "recommendedLayout":
                title(row, "Recommended", () -> {
                    // Read at tap time; with no stored category the tap does nothing.
                    String category = prefs.getString("randomCategory", "");
                    if (!category.isEmpty()) {
                        ((MainActivity) activity).showInterstitialOrNavigate(category, category, false, false);
                    }
                });
                break;
            case "coursesLayout":
                title(row, "Courses", () -> navigate(R.id.dietListFragment));
                break;
            case "currentCourseLayout":
                // The title and video extras are read from preferences, so they are empty when no
                // course was started.
                title(row, prefs.getString("currentPlanName", ""), () -> {
                    Intent intent = new Intent(context, SecondMainActivity.class);
                    intent.putExtra("playerLearningfragment", true);
                    intent.putExtra("code", prefs.getString("currentVideoId", ""));
                    intent.putExtra("title", prefs.getString("currentVideoTitle", ""));
                    context.startActivity(intent);
                });
                break;
            case "featureHead":
                title(row, "Featured", null);
                break;
            case "articlesLayout":
                title(row, "Articles", () -> navigate(R.id.articleRead));
                break;
            case "recentVideoLayout":
                title(row, "Recent videos", null);
                // Rebuilt from preferences on each bind.
                strip(row, new DietAdapter(context, recentVideos()));
                break;
            case "favVideoLayout":
                title(row, "Favourites", null);
                // getFavorites returns a new list, so this strip does not change with later
                // favourite edits until the next bind.
                strip(row, new ItemAdapter(context, config.adManager.getFavorites()));
                break;
            case "SettingsLayout":
                title(row, "Settings", () -> context.startActivity(new Intent(context, SettingsActivity.class)));
                break;
            default:
                break;
        }
    }

    /**
     * The recent-video ring VideoAdapter keeps under "recentVideo" (Effect_code, Effect_name,
     * image_url, channel); empty slots are skipped.
     */
    ArrayList<VideoDetails> recentVideos() {
        ArrayList<VideoDetails> videos = new ArrayList<>();
        try {
            // A missing or unparsable value, or one without the "recentVideo" array, throws here
            // and leaves the list empty.
            JSONArray ring = new JSONObject(prefs.getString("recentVideo", "")).getJSONArray("recentVideo");
            for (int i = 0; i < ring.length(); i++) {
                JSONObject item = ring.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                VideoDetails video = new VideoDetails();
                // optString gives "" for a missing field, so partial entries still produce a
                // video.
                video.setVideoId(item.optString("Effect_code"));
                video.setTitle(item.optString("Effect_name"));
                video.setThumbnailUrl(item.optString("image_url"));
                video.setChannelName(item.optString("channel"));
                videos.add(video);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return videos;
    }
}
