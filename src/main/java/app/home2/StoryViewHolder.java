/*
 * Holds the four views of a story card, found once by ID so StoriesAdapter can bind the title,
 * border, images and click listener without searching the layout again. Both story layouts must
 * contain these IDs, or the matching field is null.
 */
package app.home2;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import jump.rope.training.R;

public class StoryViewHolder extends RecyclerView.ViewHolder {

    ImageView storyImage;
    ImageView backgroundImage;
    TextView titleText;
    CardView card;

    public StoryViewHolder(View itemView) {
        super(itemView);

        storyImage = itemView.findViewById(R.id.storiesImageView);
        backgroundImage = itemView.findViewById(R.id.mainBackgroundIv);
        titleText = itemView.findViewById(R.id.textViewStorycard);
        card = itemView.findViewById(R.id.storiesCardView);
    }
}
