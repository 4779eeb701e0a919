/*
 * Shows a list of ArticleItem entries as cards in a RecyclerView and sends each card tap either to
 * the article page or to a purchase path. onCreateViewHolder picks a layout from substrings of the
 * category string and from the view type, which getItemViewType sets to 1 only for position 0.
 * onBindViewHolder loads the card image with Glide, sets the text and purchase badges, and
 * attaches a click listener. A tap on a featured item goes through openArticle, which checks
 * connectivity with isNetworkAvailable and either asks MainActivity to open the page or shows the
 * retry dialog from buildNoInternetDialog; other taps open a premium screen or a consumable
 * dialog.
 */
package app.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixnonor.crafts.activity.MainActivity;

import analytics.PremiumLauncher;
import app.purchase.ArticleConsumableDialog;

import java.util.ArrayList;
import java.util.Random;

import jump.rope.training.R;

import androidx.core.content.res.ResourcesCompat;

public class ArticleAdapter extends RecyclerView.Adapter<ArticleCardHolder> {

    /**
     * Used for resources, preferences, Glide and dialogs; openArticle and the retry button cast it
     * to MainActivity, and if it is any other type the cast throws and their catch blocks only log
     * it.
     */
    Context context;
    /**
     * Read only for its window manager, to measure the screen width handed to
     * ArticleConsumableDialog.
     */
    Activity activity;
    /**
     * The constructor keeps the caller's list itself, and every callback indexes it by bound
     * position, so removing items later can make a stale position throw; the click handler's catch
     * only logs that.
     */
    ArrayList<ArticleItem> articles;
    int lastPosition = 0;
    /**
     * Matched by substring in onCreateViewHolder and must be non-null there, since contains is
     * called on it without a check.
     */
    String category;
    String searchText = "";
    String sortOrder = "";
    int viewTypeCount = 0;
    boolean isPopular = false;

    public ArticleAdapter(Activity activity, Context context, ArrayList<ArticleItem> articles, String category) {
        this.activity = activity;
        this.context = context;
        this.articles = articles;
        this.category = category;
    }

    /**
     * Builds a non-cancelable dialog whose Retry button rechecks connectivity and either opens the
     * article at position or builds and shows a fresh copy of this same dialog, so the prompt
     * returns until the network is back or Cancel is pressed. Returns null if building throws.
     */
    private AlertDialog buildNoInternetDialog(final Context context, final String postUrl, final int position) {

        try {
            AlertDialog newDialog = new AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setTitle(context.getString(R.string.no_connection))
                    .setMessage(context.getString(R.string.no_internet))
                    .setPositiveButton(context.getString(R.string.retry), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                if (isNetworkAvailable(context)) {
                                    ((MainActivity) context).openArticlePage(articles.get(position).getId() + "", false);
                                } else {
                                    // A new dialog is built because pressing an AlertDialog button
                                    // dismisses the one that was clicked.
                                    buildNoInternetDialog(context, postUrl, position).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                dialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .create();

            return newDialog;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    @Override
    public void onBindViewHolder(ArticleCardHolder holder, int i) {

        // The image source is the value of getCategoryName; a null or empty value loads the
        // bundled default tile, which is also the placeholder in every branch.
        if (articles.get(i).getCategoryName() != null && !articles.get(i).getCategoryName().equals("")) {
            // With a query part, only the text before the first question mark is loaded, e.g.
            // a/b.png?w=200 loads a/b.png; a Resources.NotFoundException here retries with the
            // whole unsplit value.
            if (articles.get(i).getCategoryName().contains("?")) {
                try {
                    String[] imageLinks = articles.get(i).getCategoryName().split("\\?");
                    ((RequestBuilder) Glide.with(context).load(imageLinks[0])
                            .placeholder(ResourcesCompat.getDrawable(context.getResources(), R.drawable.tile_default_diet, null)))
                            .into(holder.imageView);
                } catch (Resources.NotFoundException e) {
                    ((RequestBuilder) Glide.with(context).load(articles.get(i).getCategoryName())
                            .placeholder(ResourcesCompat.getDrawable(context.getResources(), R.drawable.tile_default_diet, null)))
                            .into(holder.imageView);
                }
            } else {
                ((RequestBuilder) Glide.with(context).load(articles.get(i).getCategoryName())
                        .placeholder(ResourcesCompat.getDrawable(context.getResources(), R.drawable.tile_default_diet, null)))
                        .into(holder.imageView);
            }
        } else {
            ((RequestBuilder) Glide.with(context).load(R.drawable.tile_default_diet)
                    .placeholder(ResourcesCompat.getDrawable(context.getResources(), R.drawable.tile_default_diet, null)))
                    .into(holder.imageView);
        }

        if (i != articles.size()) {
            // Featured items hide the purchase background; other items make the sub-purchase image
            // visible.
            if (articles.get(i).isFeatured()) {
                holder.purchaseBackground.setVisibility(View.INVISIBLE);
            } else {
                holder.subPurchaseImageView.setVisibility(View.VISIBLE);
            }
        }

        holder.nameView.setText(articles.get(i).getImageUrl());
        holder.descriptionView.setText(articles.get(i).getDescription());


        // The listener captures the position i from this bind, so it acts on whatever item sits at
        // that index when the card is tapped.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Counts every tap, featured or not, in the app's private preferences under
                    // articleClickNumber, starting from 0 when the key is absent.
                    int sharePref = context.getSharedPreferences(context.getPackageName(),
                            Context.MODE_PRIVATE).getInt("articleClickNumber", 0);
                    sharePref += 1;
                    context.getSharedPreferences(context.getPackageName(),
                            Context.MODE_PRIVATE).edit().putInt("articleClickNumber", sharePref).apply();

                    if (articles.get(i).isFeatured()) {
                        // Featured items open at once and then log ArticleCardPremiumUserClick
                        // with the stored language, en by default, and the package name; analytics
                        // errors have their own catch so they cannot reach the outer handler.
                        String postUrl = "https://reader.example/play/readingRoom.html?id="+articles.get(i).getId();
                        openArticle(context, postUrl, i);
                        try {
                            Bundle params = new Bundle();
                            params.putString("language", context.getSharedPreferences(context.getPackageName(),
                                    Context.MODE_PRIVATE).getString("languageset", "en"));
                            params.putString("app_id", context.getPackageName());
                            FirebaseAnalytics.getInstance(context).logEvent("ArticleCardPremiumUserClick", params);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Non-featured taps record PremiumBuyFromArticleList under PremiumBuyFrom
                        // before either purchase path opens.
                        context.getSharedPreferences(context.getPackageName(),
                                Context.MODE_PRIVATE).edit().putString(
                                "PremiumBuyFrom", "PremiumBuyFromArticleList").apply();
                        // nextInt(3) yields 0, 1 or 2: a 0, about one tap in three, launches the
                        // premium screen, while 1 or 2 show the consumable article dialog.
                        int random = new Random().nextInt(3);
                        try {
                            Bundle params = new Bundle();
                            params.putString("language", context.getSharedPreferences(context.getPackageName(),
                                    Context.MODE_PRIVATE).getString("languageset", "en"));
                            params.putString("app_id", context.getPackageName());
                            FirebaseAnalytics.getInstance(context).logEvent("ArticleCardNonPremiumUserClick", params);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (random == 0) {
                            try {
                                PremiumLauncher.launch(context);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {

                                // The dialog receives the full width in pixels of the activity's
                                // default display.
                                DisplayMetrics displaymetrics = new DisplayMetrics();
                                activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                                int width = displaymetrics.widthPixels;

                                Dialog dialog = new ArticleConsumableDialog(context, activity, width);
                                dialog.create();
                                dialog.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                } catch (Exception e) {
                    // Any failure not caught by an inner block, such as an index no longer in the
                    // list, is logged under articleLog and swallowed.
                    Log.d("articleLog", "open issue: "+e.getMessage());
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public ArticleCardHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Position 0 has its own view type (see getItemViewType), so only its holder gets a
        // "_first" layout.
        View itemView;
        // Checks run in this order and the first match wins, so a category containing both
        // newlyAdded and discover gets the content_new layouts; only discover and
        // popularCategories map to the trending layouts, and no match falls back to content_new.
        if (category.contains("newlyAdded")) {
            if (viewType == 1)
                itemView = LayoutInflater.from(context).inflate(R.layout.article_content_new_first, viewGroup, false);
            else
                itemView = LayoutInflater.from(context).inflate(R.layout.article_content_new, viewGroup, false);
        } else if (category.contains("discover")) {
            if (viewType == 1)
                itemView = LayoutInflater.from(context).inflate(R.layout.article_trending_now_first, viewGroup, false);
            else
                itemView = LayoutInflater.from(context).inflate(R.layout.article_trending_now, viewGroup, false);
        } else if (category.contains("trendingCategories")) {
            if (viewType == 1)
                itemView = LayoutInflater.from(context).inflate(R.layout.article_content_new_first, viewGroup, false);
            else
                itemView = LayoutInflater.from(context).inflate(R.layout.article_content_new, viewGroup, false);
        } else if (category.contains("popularCategories")) {
            // Set as a side effect of creating a holder, so it stays false until the first holder
            // for this category is made, and nothing here resets it.
            isPopular = true;
            if (viewType == 1)
                itemView = LayoutInflater.from(context).inflate(R.layout.article_trending_now_first, viewGroup, false);
            else
                itemView = LayoutInflater.from(context).inflate(R.layout.article_trending_now, viewGroup, false);
        } else if (category.contains("morecategory")) {
            if (viewType == 1)
                itemView = LayoutInflater.from(context).inflate(R.layout.article_content_new_first, viewGroup, false);
            else
                itemView = LayoutInflater.from(context).inflate(R.layout.article_content_new, viewGroup, false);
        } else {
            if (viewType == 1)
                itemView = LayoutInflater.from(context).inflate(R.layout.article_content_new_first, viewGroup, false);
            else
                itemView = LayoutInflater.from(context).inflate(R.layout.article_content_new, viewGroup, false);
        }
        return new ArticleCardHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return articles.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 gets type 1; positions 1, 2 and 3 all return 0, so RecyclerView recycles
        // holders among them but never gives the first card a non-first layout.
        return position == 0 ? 1 : 0;
    }

    /**
     * An absent active network counts as offline. If the lookup throws, the answer is true, so
     * callers try to open the page instead of showing the offline dialog.
     */
    public boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * The article is opened by its id turned into a string; postUrl is only handed on to the retry
     * dialog.
     */
    public void openArticle(Context context, final String postUrl, final int position) {
        try {
            Log.d("articlePageClick", "2");
            if (isNetworkAvailable(context))
            {
                ((MainActivity) context).openArticlePage(articles.get(position).getId() + "", false);
                Log.d("articlePageClick", "3");
            } else {
                buildNoInternetDialog(context, postUrl, position).show();
            }
        } catch (Exception e) {
            // Failures such as a context that is not a MainActivity are logged and dropped, so the
            // tap then does nothing visible.
            Log.d("articlePageClick", "4: "+e.getMessage());
            e.printStackTrace();
        }
    }
}
