/*
 * Binds the milestone list to reward cards in a grid. Each card shows its title and an asset image
 * loaded with Glide, and gets margins that depend on its column and on whether it is last. Tapping
 * an achieved item opens StreakRewardActivity on the share page for its number. Tapping a locked
 * item shows a StreakSampleDialog with the item's description and its numbered image.
 */
package app.streak

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.ixnonor.crafts.fragment.streak.StreakRewardActivity
import jump.rope.training.R

class RewardsAdapter(
    rewardsList: List<StreaksDataModel>,
    private val context: Context,
    private val activity: Activity
) : RecyclerView.Adapter<RewardsAdapter.RewardViewHolder>() {

    /**
     * Kept as the given reference; the adapter never changes it, so later changes to the list show
     * only after a notify call.
     */
    private val items = rewardsList

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RewardViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.reward_card_item, parent, false)
        return RewardViewHolder(view)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: RewardViewHolder, position: Int) {
        // Only the even/odd margin choice uses this value; the item and the click handler use
        // position.
        val index = holder.adapterPosition
        val item = items[position]

        holder.titleView.text = item.title
        Glide.with(context)
            .load("file:///android_asset/shareCard/assets/${item.image}")
            .placeholder(ResourcesCompat.getDrawable(context.resources, R.drawable.tile_default, null))
            .into(holder.rewardImage)


        // The listener captures this bind's position and item and is replaced on every rebind.
        holder.itemLayout.setOnClickListener {
            onItemClick(position, item)
        }

        // Margins depend on whether the position is even or odd
        val layoutParams = holder.itemLayout.layoutParams as ViewGroup.MarginLayoutParams
        // In a two-column grid, even positions fall in the left column and odd ones in the right,
        // so 0, 2 and 4 get the even margins.
        if (index % 2 == 0) {
            // Even positions (including 0): apply the even margins
            layoutParams.marginStart = context.resources.getDimensionPixelSize(R.dimen.start_margin_even)
            layoutParams.marginEnd = context.resources.getDimensionPixelSize(R.dimen.end_margin_even)
        } else {
            // Odd positions: apply the odd margins
            layoutParams.marginEnd = context.resources.getDimensionPixelSize(R.dimen.end_margin_odd)
            layoutParams.marginStart = context.resources.getDimensionPixelSize(R.dimen.start_margin_odd)
        }

        // Apply the top margin
        layoutParams.topMargin = context.resources.getDimensionPixelSize(R.dimen.top_margin_first_row)

// Apply extra bottom margin for the last item
        if (position == items.size - 1) {
            // Every margin is written on each bind because a recycled view keeps the params of its
            // previous item. Without the reset below, a card that was once last would keep its
            // extra bottom space.
            layoutParams.bottomMargin = context.resources.getDimensionPixelSize(R.dimen.last_item_bottom_margin)
        } else {
            // Reset the bottom margin if it's not the last item
            layoutParams.bottomMargin = 0
        }

// Apply the updated layout params
        holder.itemLayout.layoutParams = layoutParams

    }

    // Handle item click
    private fun onItemClick(position: Int, item: StreaksDataModel) {
        // Checks the item at the clicked position, which is the same object passed in as item.
        if (items[position].isAchieved) {
            val intent = Intent(activity, StreakRewardActivity::class.java)
            intent.putExtra("writerPageName", "openSharePage")
            intent.putExtra("writerPageCount", item.number)
            activity.startActivity(intent)
        } else {
            // Passes realImage, the numbered badge, rather than the lock image the card shows.
            val dialog = StreakSampleDialog(context,item.title,item.number,item.description,item.realImage)
            dialog.create()
            dialog.show()
        }
    }

    // ViewHolder class
    class RewardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The layout params of this view must be MarginLayoutParams, since onBindViewHolder casts
         * them.
         */
        val itemLayout: RelativeLayout = itemView.findViewById(R.id.itemLayout)
        val titleView: TextView = itemView.findViewById(R.id.titleTextView)
        val rewardImage: ImageView = itemView.findViewById(R.id.rewardImageView)
        private val colorBackground: View = itemView.findViewById(R.id.colorBackGround)
    }
}
