/*
 * Shows a list of VideoDetails items as RecyclerView rows, each with a title and a thumbnail
 * loaded by Glide, and opens SecondMainActivity in player mode when a row is tapped.
 * onCreateViewHolder picks one of two layouts. onBindViewHolder fills the row and attaches the
 * click listener. openPlayer checks connectivity before building the launch intent. Without a
 * connection it shows a dialog whose Retry button repeats the same check, and whose Cancel button
 * only dismisses the dialog.
 */
package app.diet2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixnonor.crafts.activity.SecondMainActivity;

import java.util.ArrayList;

import androidx.core.content.res.ResourcesCompat;
import com.ixnonor.crafts.others.VideoDetails;

import jump.rope.training.R;

public class DietAdapter extends RecyclerView.Adapter<DietViewHolder> {
    Context context;
    /**
     * Backs getItemCount and every bind; the positions handed to openPlayer index straight into
     * this list, so the list must still hold them when a row is tapped.
     */
    ArrayList<VideoDetails> items;

    SharedPreferences preferences;
    int inflatedCount = 0;
    View currentView;

    public DietAdapter(Context context, ArrayList<VideoDetails> items)
    {
        this.context = context;
        this.items = items;
        preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * setCancelable(false) means only the two buttons close this dialog. If building the dialog
     * throws, the trace is printed and null is returned.
     */
    private AlertDialog createNoInternetDialog(final Context context, final int position) {
        try {
            return new AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setTitle(context.getString(R.string.no_connection))
                    .setMessage(context.getString(R.string.no_internet))
                    .setPositiveButton(context.getString(R.string.retry),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    try {
                                        // On success, Retry builds the same extras as openPlayer;
                                        // otherwise it builds and shows a new dialog, so the user
                                        // can keep retrying until a connection appears or choose
                                        // Cancel.
                                        if (isNetworkAvailable(context)) {
                                            try {
                                                Intent intent = new Intent(context, SecondMainActivity.class);
                                                intent.putExtra("playerfragment", true);
                                                intent.putExtra("code", items.get(position).getVideoId());
                                                intent.putExtra("title", items.get(position).getTitle());
                                                intent.putExtra("channel", items.get(position).getChannelName());
                                                context.startActivity(intent);
                                            }
                                            catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                        } else {
                                            createNoInternetDialog(context, position).show();
                                        }
                                    }
                                    catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            })
                    .setNegativeButton(context.getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,int id) {
                                    try {
                                        dialog.dismiss();
                                    }
                                    catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                    )
                    .create();
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onBindViewHolder(DietViewHolder holder, int pos)
    {
        // The click listener captures the position as it was at bind time; each rebind replaces
        // the listener with one that holds the new position.
        final int position = pos;

        holder.nameText.setText(items.get(position).getTitle());
        // Example: a URL ending in /hqdefault.jpg is loaded as /hq720.jpg, and replace changes
        // every occurrence of the substring. Both branches show tile_default_diet until the image
        // arrives.
        if (items.get(position).getThumbnailUrl().contains("hqdefault"))
        {
            // request the higher-resolution thumbnail variant
            Glide.with(context).load(items.get(position).getThumbnailUrl().replace("hqdefault", "hq720"))
                    .centerCrop()
                    .placeholder(ResourcesCompat.getDrawable(context.getResources(), R.drawable.tile_default_diet, null))
                    .into(holder.imageView);
        }
        else
        {
            Glide.with(context).load(items.get(position).getThumbnailUrl())
                    .centerCrop()
                    .placeholder(ResourcesCompat.getDrawable(context.getResources(), R.drawable.tile_default_diet, null))
                    .into(holder.imageView);
        }

        // Both layouts must contain dietPlanRootView, because the listener is attached without a
        // null check.
        holder.rootView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openPlayer(context, position);
            }
        });
    }

    /**
     * The post-increment compares the old count, so only the first call in the adapter's life gets
     * recent_video_one. Because RecyclerView recycles holders, that layout follows that one holder
     * to whatever position it is rebound to, not to position 0.
     */
    @Override
    public DietViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // the first created holder uses a separate layout
        if(inflatedCount++ == 0)
        {
            currentView = LayoutInflater.from(context).inflate(R.layout.recent_video_one, parent, false);
        }
        else
        {
            currentView = LayoutInflater.from(context).inflate(R.layout.recent_video_content, parent, false);
        }
        return new DietViewHolder(currentView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * A null active network means offline, and a network that exists but is not connected also
     * counts as unavailable. If the lookup throws, the method returns true, so openPlayer goes on
     * to start the activity instead of showing the dialog.
     */
    public boolean isNetworkAvailable(final Context context) {
        try {
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        }
        catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Puts the item's video id under code, along with title, channel and playerfragment=true. Any
     * exception from the lookup, the launch or the dialog is printed and swallowed, so a tap does
     * not propagate it.
     */
    public void openPlayer(Context context, int position)
    {
        try {
            if (isNetworkAvailable(context)) {
                try {
                    Intent intent = new Intent(context, SecondMainActivity.class);
                    intent.putExtra("playerfragment", true);
                    intent.putExtra("code", items.get(position).getVideoId());
                    intent.putExtra("title", items.get(position).getTitle());
                    intent.putExtra("channel", items.get(position).getChannelName());
                    context.startActivity(intent);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                createNoInternetDialog(context, position).show();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
