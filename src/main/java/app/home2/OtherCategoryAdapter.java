/*
 * Renders a list of mixed rows for a category screen. viewTypes holds one string per row
 * ("topImage", "catName" or "articles"), and categoryIndices maps a row position to an entry in
 * categories. getItemViewType returns the position itself, so onCreateViewHolder receives a
 * position and looks up that row's string to pick a layout and holder. Binding fills the header
 * from SharedPreferences, category rows from the Category list, and the articles row from a nested
 * ArticlesAdapter once setArticles has supplied data. Tapping a category row either shows a
 * premium popup or opens SecondMainActivity, depending on stored purchase flags.
 */
package app.home2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixnonor.crafts.activity.SecondMainActivity;

import analytics.AppConfig;
import app.home.ArticleItem;
import articles.ArticlesAdapter;
import webclient.Category;

import jump.rope.training.R;

import java.util.ArrayList;

public class OtherCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    Activity activity;
    /**
     * Category rows read categories.get(categoryIndices.get(position)), so categoryIndices must
     * hold a valid index at every position whose view type is "catName".
     */
    ArrayList<Category> categories;
    AppConfig callback;
    /**
     * One entry per row: its size is the item count, and its strings choose both the layout and
     * the binding branch.
     */
    ArrayList<String> viewTypes;
    ArrayList<Integer> categoryIndices;
    int sourceCount;
    boolean flag;
    int pendingCount;
    /**
     * Counts the "catName" holders created so far and is compared with categoryIndices.size() - 1
     * to pick the bottom layout; nothing resets it, setArticles included.
     */
    int bottomItemCount = 0;
    /**
     * Source of the purchase flags and the header texts, opened under the package name in private
     * mode.
     */
    SharedPreferences prefs;
    /**
     * Stays null until setArticles runs; while it is null, the "articles" row is left unfilled.
     */
    ArrayList<ArticleItem> articles = null;

    public OtherCategoryAdapter(Context context, Activity activity, ArrayList<Category> categories, AppConfig cb, ArrayList<String> vt, ArrayList<Integer> ci, int sc, boolean f) {
        this.context = context;
        this.activity = activity;
        this.categories = categories;
        this.callback = cb;
        this.viewTypes = vt;
        this.categoryIndices = ci;
        this.sourceCount = sc;
        this.flag = f;
        this.pendingCount = 0;
        this.prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    @Override
    public int getItemCount() {
        // The row count comes from viewTypes alone, so categoryIndices and categories must be
        // sized to match it.
        return this.viewTypes.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The parameter is a view type, but because getItemViewType returns the position, it also
        // serves as the row index into viewTypes.
        String viewType = this.viewTypes.get(i);
        switch (viewType) {
            case "articles":
                return new ArticlesViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.articles_home_layout, viewGroup, false));
            case "catName":
                // The count is raised before the comparison. With three entries in
                // categoryIndices, the second "catName" holder created (count 2 = 3 - 1) gets the
                // bottom layout.
                this.bottomItemCount++;
                Log.d("bottomSpace", "flag= " + this.bottomItemCount + " , size: " + (this.categoryIndices.size() - 1));
                // the last category row gets the layout with bottom spacing
                return new CategoryViewHolder(
                   this.bottomItemCount == this.categoryIndices.size() - 1 ?
                         LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.other_sub_cat_list_bottom, viewGroup, false) :
                         LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.other_sub_cat_list_content, viewGroup, false)
                );
            case "topImage":
                return new TopImageViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.other_sub_cat_top_new, viewGroup, false));
            // A string outside the three known types produces no holder.
            default:
                return null;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Giving every position its own type means a holder is only reused for the same position,
        // which lets onCreateViewHolder choose the layout by position.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
        String viewType = this.viewTypes.get(i);
        switch (viewType) {
            case "articles":
                try {
                    // The title and nested list are filled only once article data exists; before
                    // that, the row binds nothing.
                    if (this.articles != null) {
                        ArticlesViewHolder holder = (ArticlesViewHolder) viewHolder;
                        holder.titleText.setText(this.context.getResources().getString(R.string.related_articles));
                        holder.titleText.setPadding(0, 8, 0, 0);
                        holder.articleList.setItemViewCacheSize(20);
                        holder.articleList.setDrawingCacheEnabled(true);
                        holder.articleList.setDrawingCacheQuality(1048576);
                        // A new layout manager and ArticlesAdapter are attached on every bind of
                        // this row, so a later setArticles call rebuilds the nested list from the
                        // new data.
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.context, 0, false);
                        holder.articleList.setLayoutManager(linearLayoutManager);
                        ArticlesAdapter articleAdapter = new ArticlesAdapter(this.context, this.articles);
                        holder.articleList.setAdapter(articleAdapter);
                        return;
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case "catName":
                try {
                    CategoryViewHolder vh = (CategoryViewHolder) viewHolder;

                    // Glide loads the category image asynchronously and shows the default tile
                    // until it arrives.
                    com.bumptech.glide.Glide.with(context)
                        .load(categories.get(categoryIndices.get(i)).getImage())
                        .placeholder(androidx.core.content.res.ResourcesCompat.getDrawable(context.getResources(), R.drawable.tile_default_diet, null))
                        .into(vh.image);

                    vh.nameText.setText(categories.get(categoryIndices.get(i)).getName());
                    // The listener captures this bind's position and looks the category up again
                    // at click time, so it reads whatever categories and categoryIndices hold at
                    // that moment.
                    vh.cardLayout.setOnClickListener(v -> {
                        Log.d("nameafsf", "name: " + categories.get(categoryIndices.get(i)).getName());

                        // The popup path needs all five flags to be false. Because
                        // removePremiumCard defaults to true, the tap goes straight to
                        // SecondMainActivity unless false has been stored explicitly for that key.
                        if (!prefs.getBoolean("purchased", false) &&
                                !prefs.getBoolean("monthlySubscribed", false) &&
                                !prefs.getBoolean("sixMonthSubscribed", false) &&
                                !prefs.getBoolean("removePremiumCard", true) &&
                                !prefs.getBoolean("ConsumablePremiumFullApp", false)) {
                            Log.d("removePremiumCard", "popup in adapter");
                            try {
                                DisplayMetrics metrics = new DisplayMetrics();
                                // The popup receives the screen width in pixels, read from the
                                // activity's default display.
                                activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

                                Dialog dialog = new PremiumPopupDialog(context, activity, categories.get(categoryIndices.get(i)).getName(), metrics.widthPixels);
                                dialog.create();
                                dialog.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Log.d("removePremiumCard", "no popup in adapter");

                            Intent intent = new Intent(context, SecondMainActivity.class);
                            intent.putExtra("playercategoryfragment", true);
                            // The category name carries a suffix: for example, "Yoga" is sent as
                            // "Yoga&fromVideoPlan".
                            intent.putExtra("category", categories.get(categoryIndices.get(i)).getName() + "&fromVideoPlan");
                            context.startActivity(intent);
                        }
                    });
                    return;
                } catch (Exception e3) {
                    e3.printStackTrace();
                    return;
                }
            case "topImage":
                try {
                    TopImageViewHolder holder = (TopImageViewHolder) viewHolder;
                    // The header image, name and description come from SharedPreferences keys
                    // written elsewhere; if a key is missing, its text view is set empty.
                    com.bumptech.glide.Glide.with(context)
                        .load(prefs.getString("otherCatTopImage", ""))
                        .centerCrop()
                        .placeholder(androidx.core.content.res.ResourcesCompat.getDrawable(context.getResources(), R.drawable.tile_default_diet, null))
                        .into(holder.image);

                    holder.nameText.setText(this.prefs.getString("otherCatTopName", ""));
                    holder.descText.setText(this.prefs.getString("otherCatTopDesc", ""));
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            default:
                return;
        }
    }

    public static class ArticlesViewHolder extends RecyclerView.ViewHolder {
    RecyclerView articleList;
    RelativeLayout layout;
    TextView titleText;

        ArticlesViewHolder(View itemView) {
            super(itemView);
            // Child views are found once here, so binding never searches the layout tree again.
            this.articleList = itemView.findViewById(R.id.articleRv);
            this.layout = itemView.findViewById(R.id.articleLayout);
            this.titleText = itemView.findViewById(R.id.articleName);
        }
    }

    public static class TopImageViewHolder extends RecyclerView.ViewHolder {
    ImageView image;
    TextView nameText;
    TextView descText;
    RelativeLayout layout;

        TopImageViewHolder(View itemView) {
            super(itemView);
            this.layout = itemView.findViewById(R.id.catTopLayout);
            this.image = itemView.findViewById(R.id.catTopImageView);
            this.nameText = itemView.findViewById(R.id.catNameTextView);
            this.descText = itemView.findViewById(R.id.catDescTextView);
        }
    }

    public void setArticles(ArrayList<ArticleItem> articles2, ArrayList<String> viewTypes2, ArrayList<Integer> categoryIndices2) {
        try {
            Log.d("ewafawf", "articles");
            // All three lists are replaced together before notifyDataSetChanged, so the next
            // layout pass sees row types and indices that belong together.
            this.articles = articles2;
            this.viewTypes = viewTypes2;
            this.categoryIndices = categoryIndices2;
            Log.d("ewafawf", "loadOrder: " + viewTypes2.size());
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class CategoryViewHolder extends RecyclerView.ViewHolder {
    ImageView image;
    RelativeLayout cardLayout;
    TextView nameText;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            this.image = itemView.findViewById(R.id.planImageView);
            this.cardLayout = itemView.findViewById(R.id.planCardLayout);
            this.nameText = itemView.findViewById(R.id.planName);
        }
    }
}
