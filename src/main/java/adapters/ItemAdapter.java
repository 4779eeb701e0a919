/*
 * Renders saved favourite videos as tiles inflated from a layout, each with a thumbnail loaded by
 * Glide and a title, and starts the player screen when a tile is tapped. Tiles follow the order of
 * the list passed in.
 */
package adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.others.VideoDetails;

import java.util.ArrayList;

import jump.rope.training.R;

/**
 * Favourite video tiles (Favorite screen): thumbnail and title as WebViewHandler saved them
 * (video id, title in channelName, thumbnail in publishedDate); a tap opens the player in
 * SecondMainActivity.
 */
public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ItemHolder> {
    private final Context context;
    private final ArrayList<VideoDetails> items;

    public ItemAdapter(Context context, ArrayList<VideoDetails> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Holds the tile's image and title views, looked up once per inflated view so binding does not
     * search the tree again.
     */
    static class ItemHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title;

        ItemHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.main_image);
            title = itemView.findViewById(R.id.mainText);
        }
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.sliding_childs_vertical, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        VideoDetails video = items.get(position);
        holder.title.setText(video.getChannelName());
        // A failing Glide call is only logged, so the title stays set and the tile stays
        // clickable.
        try {
            // The thumbnail URL is read from the published-date field, and the default diet tile
            // shows until the image loads.
            Glide.with(context).load(video.getPublishedDate())
                    .placeholder(ResourcesCompat.getDrawable(context.getResources(), R.drawable.tile_default_diet, null))
                    .into(holder.image);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The listener captures this position's video, so a recycled holder gets a fresh listener
        // on each bind. The "title" extra takes the channel-name field, which holds the title, and
        // "channel" takes the title field.
        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(context, SecondMainActivity.class);
            intent.putExtra("playerfragment", true);
            intent.putExtra("code", video.getVideoId());
            intent.putExtra("title", video.getChannelName());
            intent.putExtra("channel", video.getTitle());
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
