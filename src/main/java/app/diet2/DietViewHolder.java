/*
 * Holds the views of one diet row, looked up once by id when the holder is created, so binding
 * does not search the view tree again. An id absent from the inflated layout leaves its field
 * null. DietAdapter reads only nameText, imageView and rootView, so both layouts it inflates need
 * dietNameText, dietImageView and dietPlanRootView.
 */
package app.diet2;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import jump.rope.training.R;

public class DietViewHolder extends RecyclerView.ViewHolder {
    TextView nameText, calorieText, fatText, carbsText, proteinText, titleText;
    ImageView imageView, purchaseLock;
    RelativeLayout rootView;
    CardView calorieCard, fatCard, carbsCard, proteinCard;

    public DietViewHolder(View itemView) {
        super(itemView);
        titleText = itemView.findViewById(R.id.dietTitleText);
        imageView = itemView.findViewById(R.id.dietImageView);
        nameText = itemView.findViewById(R.id.dietNameText);
        calorieText = itemView.findViewById(R.id.dietCalText);
        fatText = itemView.findViewById(R.id.fatCalText);
        carbsText = itemView.findViewById(R.id.carbsCalText);
        proteinText = itemView.findViewById(R.id.proteinCalText);
        rootView = itemView.findViewById(R.id.dietPlanRootView);
        calorieCard = itemView.findViewById(R.id.calorieCardView);
        fatCard = itemView.findViewById(R.id.fatCardView);
        carbsCard = itemView.findViewById(R.id.carbsCardView);
        proteinCard = itemView.findViewById(R.id.proteinCardView);
        purchaseLock = itemView.findViewById(R.id.dietPurchaseLock);
    }
}
