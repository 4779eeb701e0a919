/*
 * Shows each related article as a card with its title, an optional description and an image. A tap
 * sends the article's link into SecondMainActivity's own link handling when the adapter was built
 * with that activity as its context. Otherwise the link goes out to any app that can view it.
 */
package articles;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixnonor.crafts.activity.SecondMainActivity;

import java.util.ArrayList;

import jump.rope.training.R;

/**
 * Horizontal related-article cards in VideoAdapter's article row; a tap opens the article's link
 * through SecondMainActivity's link handling (or the browser elsewhere).
 */
public class ArticleAdapter extends RecyclerView.Adapter<ArticleAdapter.Holder> {
    private final Context context;
    private final ArrayList<ArticleItem> articles;

    public ArticleAdapter(Context context, ArrayList<ArticleItem> articles) {
        this.context = context;
        this.articles = articles;
    }

    static class Holder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView name, description;

        Holder(View view) {
            super(view);
            image = view.findViewById(R.id.articleImageView);
            name = view.findViewById(R.id.articleName);
            // The description view may be absent from the inflated layout; findViewById then gives
            // null and binding skips it.
            description = view.findViewById(R.id.discription);
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.article_content_new, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        ArticleItem article = articles.get(position);
        holder.name.setText(article.getTitle());
        if (holder.description != null) {
            holder.description.setText(article.getDescription());
        }
        try {
            // The tile drawable is shown while Glide loads the article image.
            Glide.with(context).load(article.getImage())
                    .placeholder(ResourcesCompat.getDrawable(context.getResources(), R.drawable.tile_default_diet, null))
                    .into(holder.image);
        } catch (Exception e) {
            e.printStackTrace();
        }
        holder.itemView.setOnClickListener(v -> {
            try {
                // The choice depends on the context given to the constructor, not on the view's
                // own context. Only an adapter built with a SecondMainActivity routes links inside
                // the app.
                if (context instanceof SecondMainActivity) {
                    ((SecondMainActivity) context).handleDeepLink(article.getLink(), article.getTitle(), context);
                } else {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(article.getLink())));
                }
            } catch (Exception e) {
                // Any failure, such as no app being able to open the link, is printed and the tap
                // does nothing.
                e.printStackTrace();
            }
        });
    }

    @Override
    public int getItemCount() {
        return articles == null ? 0 : articles.size();
    }
}
