/*
 * Builds the rows of a vertical list of app groupings entirely in code, each row holding a title,
 * a description and a nested horizontal list of app cards. setData swaps in the groups together
 * with the parallel names and indexes lists and rebinds everything. The row count is capped by
 * names, while indexes picks which group fills each row. The inner adapter lays out one card per
 * app, colours it from the app's colour string and loads its front image with Glide.
 */
package apps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixnonor.crafts.fragment.grouping.OtherAppsActivity;

import java.util.ArrayList;

import analytics.AppConfig;

/**
 * GroupingFragment's list: one row per grouping (row kind and position in names/indexes) with
 * its name, description and a horizontal strip of app cards; a card opens OtherAppsActivity for
 * that app's package.
 */
public class GroupingAdapter extends RecyclerView.Adapter<GroupingAdapter.GroupHolder> {
    Activity activity;
    Context context;
    AppConfig config;
    ArrayList<String> names;
    /**
     * Maps a row position to a group: row p shows groups[indexes[p]], so indexes needs at least
     * getItemCount() entries, each a valid index into groups.
     */
    ArrayList<Integer> indexes;
    int width, height;
    ArrayList<GroupEntry> groups = new ArrayList<>();

    public GroupingAdapter(Activity activity, Context context, AppConfig config, ArrayList<String> names, ArrayList<Integer> indexes, int width, int height) {
        this.activity = activity;
        this.context = context;
        this.config = config;
        this.names = names;
        this.indexes = indexes;
        this.width = width;
        this.height = height;
    }

    /**
     * All three lists are replaced together because they must agree in length and indexing. Every
     * row is then rebound, since no finer change notification is sent.
     */
    public void setData(ArrayList<GroupEntry> groups, ArrayList<String> names, ArrayList<Integer> indexes) {
        this.groups = groups;
        this.names = names;
        this.indexes = indexes;
        notifyDataSetChanged();
    }

    static class GroupHolder extends RecyclerView.ViewHolder {
        TextView name, description;
        RecyclerView apps;

        GroupHolder(LinearLayout row, TextView name, TextView description, RecyclerView apps) {
            super(row);
            this.name = name;
            this.description = description;
            this.apps = apps;
        }
    }

    @Override
    public GroupHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Padding is a thirtieth of width on the left, top and right and none at the bottom; for a
        // width of 1080 that is 36 px.
        int pad = width / 30;
        row.setPadding(pad, pad, pad, 0);
        TextView name = new TextView(context);
        name.setTextSize(18);
        TextView description = new TextView(context);
        RecyclerView apps = new RecyclerView(context);
        apps.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        row.addView(name);
        row.addView(description);
        row.addView(apps);
        return new GroupHolder(row, name, description, apps);
    }

    @Override
    public void onBindViewHolder(GroupHolder holder, int position) {
        GroupEntry group = groups.get(indexes.get(position));
        holder.name.setText(group.getName());
        holder.description.setText(group.getShortDescription());
        // A fresh card adapter is attached on each bind, so a recycled row never keeps the
        // previous group's apps. A group whose apps are null gets an empty strip.
        holder.apps.setAdapter(new AppCardAdapter(group.getApps() != null ? group.getApps() : new ArrayList<>()));
    }

    @Override
    public int getItemCount() {
        // Rows stop at the shorter of groups and names: with 5 groups and 3 names only 3 rows
        // show, and each still picks its group through indexes.
        return Math.min(groups.size(), names.size());
    }

    class AppCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        final ArrayList<AppEntry> apps;

        AppCardAdapter(ArrayList<AppEntry> apps) {
            this.apps = apps;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LinearLayout card = new LinearLayout(context);
            card.setOrientation(LinearLayout.VERTICAL);
            // Cards are two fifths of width wide, so a width of 1080 gives 432 px. The square
            // image is that size less the 8 px padding on each side, here 416 px.
            int cardWidth = width * 2 / 5;
            card.setLayoutParams(new RecyclerView.LayoutParams(cardWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            card.setPadding(8, 8, 8, 8);
            ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // onBindViewHolder finds the children by position, so the image must stay child 0 and
            // the name text child 1.
            card.addView(image, new LinearLayout.LayoutParams(cardWidth - 16, cardWidth - 16));
            card.addView(new TextView(context));
            return new RecyclerView.ViewHolder(card) {};
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            AppEntry app = apps.get(position);
            LinearLayout card = (LinearLayout) holder.itemView;
            ImageView image = (ImageView) card.getChildAt(0);
            ((TextView) card.getChildAt(1)).setText(app.getName());
            try {
                // A colour string that Color.parseColor cannot read, or a missing one, throws and
                // leaves the card transparent instead of failing the bind.
                card.setBackgroundColor(Color.parseColor(app.getColor()));
            } catch (Exception e) {
                card.setBackgroundColor(Color.TRANSPARENT);
            }
            try {
                Glide.with(context).load(app.getFrontImageUrl()).into(image);
            } catch (Exception e) {
                e.printStackTrace();
            }
            card.setOnClickListener(v -> {
                Intent intent = new Intent(activity, OtherAppsActivity.class);
                // The extra named appName carries the app's package name, not its display name.
                intent.putExtra("appName", app.getPackageName());
                activity.startActivity(intent);
            });
        }

        @Override
        public int getItemCount() {
            return apps.size();
        }
    }
}
