/*
 * Lists recently analysed recipes as full-width cards with image, name and duration, opening the
 * insights screen for the tapped recipe. The item layout's root must be a CardView, since the
 * holder casts the inflated view to it; that root is therefore also itemView. Margins are computed
 * with the activity's display density. The lock state is decided from preferences when the card is
 * tapped, not when it is bound.
 */
package recipe.adapter

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.ixnonor.crafts.recipe_analyser.HealthyInsights
import recipe.model.Recipe
import jump.rope.training.R

class RecentAnalysedAdapter(
    private val activity: Activity,
    private val items: List<Recipe>,
    private val sharedPreferences: SharedPreferences
) : RecyclerView.Adapter<RecentAnalysedAdapter.ViewHolder>() {

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.imgRecipe)
        val nameText: TextView = view.findViewById(R.id.tvName)
        val durationText: TextView = view.findViewById(R.id.tvDuration)
        /**
         * Throws ClassCastException at holder creation if the layout root is not a CardView.
         */
        val cardView: CardView = view as CardView
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_recent_analysed, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]

        holder.nameText.text = item.name
        holder.durationText.text = item.duration
        Glide.with(holder.itemView.context).load(item.imageUrl).into(holder.image)

        val params = holder.cardView.layoutParams as ViewGroup.MarginLayoutParams
        params.setMarginStart(toDp(16))
        params.setMarginEnd(toDp(16))
        params.bottomMargin = toDp(16)
        // Start, end and bottom margins are 16 dp for every card; only the first card gets 16 dp
        // on top and the others 1 dp, so stacked cards are separated mainly by the bottom margin.
        params.topMargin = if (position == 0) toDp(16) else toDp(1)
        holder.cardView.layoutParams = params

        holder.cardView.setOnClickListener {
            val intent = Intent(activity, HealthyInsights::class.java)
            val viewedCount = sharedPreferences.getInt("recipeViewedCount", 0)
            val limit = sharedPreferences.getInt("recipeViewCountLimit", 0)
            // Locked once the free view limit is reached and nothing has been bought
            val isPremium = viewedCount >= limit &&
                    !sharedPreferences.getBoolean("purchased", false) &&
                    !sharedPreferences.getBoolean("monthlySubscribed", false) &&
                    !sharedPreferences.getBoolean("sixMonthSubscribed", false) &&
                    !sharedPreferences.getBoolean("ConsumablePremiumFullApp", false)
            // With viewedCount 3 and limit 10 the extra is false; once viewedCount reaches 10 it
            // turns true unless one of the four purchase flags is set.
            intent.putExtra("ItemPremium", isPremium)
            intent.putExtra("fromRecipe", true)
            intent.putExtra("recipe_code", item.code)
            activity.startActivity(intent)
        }
    }

    private fun toDp(dp: Int): Int {
        val scale = activity.resources.displayMetrics.density
        return (dp * scale).toInt()
    }
}
