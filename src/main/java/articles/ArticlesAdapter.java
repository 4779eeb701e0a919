/*
 * Reuses ArticleAdapter's holder and card layout, so both lists bind the same three views and look
 * alike; only the data source and the tap action differ.
 */
package articles;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixnonor.crafts.activity.MainActivity;

import java.util.ArrayList;

import app.home.ArticleItem;
import jump.rope.training.R;

/**
 * Horizontal "related articles" cards of OtherCategoryAdapter. Its caller fills ArticleItem shifted
 * by one, as app.home.ArticleAdapter reads it: the title is in imageUrl, the image in
 * categoryName. A tap opens the article in MainActivity through its article deep link.
 */
public class ArticlesAdapter extends RecyclerView.Adapter<ArticleAdapter.Holder> {
    private final Context context;
    private final ArrayList<ArticleItem> articles;

    public ArticlesAdapter(Context context, ArrayList<ArticleItem> articles) {
        this.context = context;
        this.articles = articles;
    }

    @Override
    public ArticleAdapter.Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ArticleAdapter.Holder(LayoutInflater.from(context).inflate(R.layout.article_content_new, parent, false));
    }

    @Override
    public void onBindViewHolder(ArticleAdapter.Holder holder, int position) {
        ArticleItem article = articles.get(position);
        holder.name.setText(article.getImageUrl());
        if (holder.description != null) {
            // As in ArticleAdapter, a layout without the description view yields null here and the
            // text is skipped.
            holder.description.setText(article.getDescription());
        }
        try {
            Glide.with(context).load(article.getCategoryName())
                    .placeholder(ResourcesCompat.getDrawable(context.getResources(), R.drawable.tile_default_diet, null))
                    .into(holder.image);
        } catch (Exception e) {
            e.printStackTrace();
        }
        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(context, MainActivity.class);
            // The link extra is built from the article id alone; the article's other fields play
            // no part in the tap.
            intent.putExtra("link", "http://app.example/article/" + article.getId());
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        // No null check is made here, so the list handed to the constructor must be non-null.
        return articles.size();
    }
}
