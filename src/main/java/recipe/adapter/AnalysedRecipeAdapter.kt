/*
 * Shows analysed recipes as image-and-name tiles, one per entry of the supplied list, and opens
 * the insights screen for the tapped recipe. Each bind fills the name, hands image loading to
 * Glide, sets pixel margins converted from dp and installs a click listener. The listener reads
 * the view counters and purchase flags from the given preferences at tap time, so a purchase saved
 * after binding still counts. The activity is the context for the launch intent and for
 * startActivity.
 */
package recipe.adapter

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.ixnonor.crafts.recipe_analyser.HealthyInsights
import recipe.model.Recipe
import jump.rope.training.R

class AnalysedRecipeAdapter(
    private val activity: Activity,
    private val items: List<Recipe>,
    private val sharedPreferences: SharedPreferences
) : RecyclerView.Adapter<AnalysedRecipeAdapter.ViewHolder>() {

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val recipeImage: ImageView = view.findViewById(R.id.recipeImage)
        val recipeName: TextView = view.findViewById(R.id.recipeName)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_analysed_recipe, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]

        holder.recipeName.text = item.name
        Glide.with(holder.itemView.context).load(item.imageUrl).into(holder.recipeImage)

        // Both start-margin branches are needed because holders are recycled: a view first bound
        // at position 0 would keep its 12 dp start margin unless it is reset to 0 here.
        val params = holder.itemView.layoutParams as ViewGroup.MarginLayoutParams
        if (position == 0) params.setMarginStart(holder.itemView.toDp(12))
        else params.setMarginStart(holder.itemView.toDp(0))
        params.setMarginEnd(holder.itemView.toDp(12))
        params.bottomMargin = holder.itemView.toDp(12)
        holder.itemView.layoutParams = params

        holder.itemView.setOnClickListener {
            Log.d("AnalysedRecipe", "Clicked code: ${item.code}")
            val intent = Intent(activity, HealthyInsights::class.java)
            val viewedCount = sharedPreferences.getInt("recipeViewedCount", 0)
            val limit = sharedPreferences.getInt("recipeViewCountLimit", 0)
            // Locked once the free view limit is reached and nothing has been bought
            val isPremium = viewedCount >= limit &&
                    !sharedPreferences.getBoolean("purchased", false) &&
                    !sharedPreferences.getBoolean("monthlySubscribed", false) &&
                    !sharedPreferences.getBoolean("sixMonthSubscribed", false) &&
                    !sharedPreferences.getBoolean("ConsumablePremiumFullApp", false)
            // With viewedCount 5 and limit 5 and all four flags false the extra is true; if
            // neither count is stored both default to 0, so 0 >= 0 and the item is locked unless a
            // flag is true.
            intent.putExtra("ItemPremium", isPremium)
            intent.putExtra("fromRecipe", true)
            intent.putExtra("recipe_code", item.code)
            activity.startActivity(intent)
        }
    }

    /**
     * Truncates rather than rounds: 12 dp at density 2.625 is 31.5 and becomes 31 px.
     */
    private fun View.toDp(dp: Int): Int {
        val scale = context.resources.displayMetrics.density
        return (dp * scale).toInt()
    }
}
