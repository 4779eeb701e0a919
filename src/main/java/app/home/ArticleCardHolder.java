/*
 * Looks up the card's child views by resource id once, when the holder is created, so code that
 * binds an article can set its image, title, description and purchase overlay without searching
 * the view tree again for each card.
 */
package app.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import jump.rope.training.R;

public class ArticleCardHolder extends RecyclerView.ViewHolder {

    CardView cardView;
    ImageView imageView,subPurchaseImageView;
    TextView nameView, descriptionView;
    View purchaseBackground;
    public ArticleCardHolder(View view) {
        super(view);
        cardView = view.findViewById(R.id.articleCardView);
        imageView = view.findViewById(R.id.articleImageView);
        nameView = view.findViewById(R.id.articleName);
        descriptionView = view.findViewById(R.id.discription);
        purchaseBackground = view.findViewById(R.id.purchaseBackground);
        subPurchaseImageView= view.findViewById(R.id.subPurchaseImageView);
    }
}
