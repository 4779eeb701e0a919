/*
 * Shows the child categories of one category as horizontal cards with image, name and recipe
 * count, and opens the recipe list for the tapped card. Each bind sets the card's margins and a
 * click listener. The listener first logs an analytics event tagged with the stored language, then
 * starts the list screen with the category id and name as extras. The analytics step sits in its
 * own try block so that its failure cannot stop navigation.
 */
package recipe.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.firebase.analytics.FirebaseAnalytics
import com.ixnonor.crafts.recipe_analyser.RecipeListActivity
import recipe.model.ChildCategory
import jump.rope.training.R

class ChildCategoryAdapter(
    private val activity: Activity,
    private val items: List<ChildCategory>
) : RecyclerView.Adapter<ChildCategoryAdapter.ViewHolder>() {

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageView: ImageView = view.findViewById(R.id.imgRecipe)
        val nameText: TextView = view.findViewById(R.id.tvName)
        val countText: TextView = view.findViewById(R.id.tvCount)
        val cardView: CardView = view.findViewById(R.id.categoryCardView)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_child_horizontal, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]

        holder.nameText.text = item.name
        holder.countText.text = "${item.recipeCount} Recipes"

        Glide.with(holder.itemView.context).load(item.imageUrl).into(holder.imageView)

        // Margins go on the inner card rather than the item root; the start margin is 12 dp for
        // the first card and 1 dp otherwise, and both branches run so a recycled card loses a
        // stale first-position margin.
        val params = holder.cardView.layoutParams as ViewGroup.MarginLayoutParams
        val verticalMargin = holder.itemView.toDp(12)
        val horizontalMargin = holder.itemView.toDp(12)
        params.apply {
            if (position == 0) setMarginStart(holder.itemView.toDp(12))
            else setMarginStart(holder.itemView.toDp(1))

            topMargin = verticalMargin
            bottomMargin = verticalMargin
            setMarginEnd(horizontalMargin)
        }
        holder.cardView.layoutParams = params

        holder.cardView.setOnClickListener {
            // Any exception from reading preferences or logging is caught and printed, so the
            // intent below is still started.
            try {
                val params = Bundle()
                // Reads the preferences file named after the package; an unset language is
                // reported as "en".
                val sharedPreferences = activity.getSharedPreferences(activity.packageName, Context.MODE_PRIVATE)
                val str = sharedPreferences.getString("languageset", "en")
                params.putString("language", str)
                FirebaseAnalytics.getInstance(activity).logEvent("airfryerCategoryOpened", params)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            Log.d("recipeCategory", "cat: ${item.categoryId}, name: ${item.name}")
            val intent = Intent(activity, RecipeListActivity::class.java)
            // RecipeListActivity receives the category id under "recipeCategory" and the display
            // name under "CategoryName".
            intent.putExtra("recipeCategory", item.categoryId)
            intent.putExtra("CategoryName", item.name)

            activity.startActivity(intent)
        }
    }

    private fun View.toDp(dp: Int): Int {
        val scale = context.resources.displayMetrics.density
        return (dp * scale).toInt()
    }
}
