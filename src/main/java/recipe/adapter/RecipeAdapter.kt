/*
 * Lists recipes of a category as vertical cards with image, name and duration, and opens the
 * insights screen for the tapped recipe. The holder requires the layout root to be a CardView and
 * uses it as the item view for margins and clicks. Binding replaces every "-s" in the image URL
 * with "-m", not only a suffix, so "a-s/b-s.jpg" becomes "a-m/b-m.jpg", and Glide loads the given
 * URL only if that request fails. On tap, the free-view counter, its limit and four purchase flags
 * in the given preferences decide the lock extra sent with the recipe code.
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
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.ixnonor.crafts.recipe_analyser.HealthyInsights
import recipe.model.Recipe
import jump.rope.training.R

class RecipeAdapter(
    private val activity: Activity,
    private val items: List<Recipe>,
    private val sharedPreferences: SharedPreferences
) : RecyclerView.Adapter<RecipeAdapter.ViewHolder>() {

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageView: ImageView = view.findViewById(R.id.imgRecipe)
        val nameText: TextView = view.findViewById(R.id.tvName)
        val durationText: TextView = view.findViewById(R.id.tvDuration)
        val lockImage: ImageView = view.findViewById(R.id.lockImageView)
        val cardView: CardView = view as CardView
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(activity)
            .inflate(R.layout.item_recipe_vertical, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]

        holder.nameText.text = item.name
        // Prefixes the duration with the U+23F1 stopwatch symbol and a space.
        holder.durationText.text = "\u23F1 ${item.duration}"

        // Loads the medium-size image, with the original URL as the second model
        Glide.with(holder.itemView).load(
            item.imageUrl.replace("-s", "-m")
        ).error(item.imageUrl).into(holder.imageView)

        val params = holder.cardView.layoutParams as ViewGroup.MarginLayoutParams
        params.setMarginStart(toDp(16))
        params.setMarginEnd(toDp(16))
        params.bottomMargin = toDp(16)
        // First card 16 dp from the top, later cards 1 dp; the other sides are set to 16 dp on
        // every bind.
        params.topMargin = if (position == 0) toDp(16) else toDp(1)
        holder.cardView.layoutParams = params

        holder.cardView.setOnClickListener {
            Log.d("RecipeList", "Recipe code: ${item.code}")
            val intent = Intent(activity, HealthyInsights::class.java)
            val viewedCount = sharedPreferences.getInt("recipeViewedCount", 0)
            val limit = sharedPreferences.getInt("recipeViewCountLimit", 0)
            // Locked once the free view limit is reached and nothing has been bought
            val isPremium = viewedCount >= limit &&
                    !sharedPreferences.getBoolean("purchased", false) &&
                    !sharedPreferences.getBoolean("monthlySubscribed", false) &&
                    !sharedPreferences.getBoolean("sixMonthSubscribed", false) &&
                    !sharedPreferences.getBoolean("ConsumablePremiumFullApp", false)
            // For example, viewedCount 10 and limit 10 with "purchased" true gives false, since
            // any one true flag unlocks the item.
            intent.putExtra("ItemPremium", isPremium)
            intent.putExtra("fromRecipe", true)
            intent.putExtra("recipe_code", item.code)
            activity.startActivity(intent)
        }
    }

    /**
     * Uses the activity's density and truncates, so 16 dp at density 1.75 gives 28 px and at 2.625
     * gives 42 px.
     */
    private fun toDp(dp: Int): Int {
        val scale = activity.resources.displayMetrics.density
        return (dp * scale).toInt()
    }
}
