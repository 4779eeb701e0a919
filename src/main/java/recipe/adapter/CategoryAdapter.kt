/*
 * Lists categories vertically, each row showing the category name above a horizontal list of its
 * children. Every bind gives the row's inner list a fresh horizontal layout manager and a new
 * child adapter built from that category's children, so a recycled row never keeps another
 * category's items. The activity is passed down so child cards can start screens.
 */
package recipe.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import recipe.model.Category
import jump.rope.training.R

class CategoryAdapter(
    private val activity: Activity,
    private val categories: List<Category>
) : RecyclerView.Adapter<CategoryAdapter.ViewHolder>() {

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val nameText: TextView = view.findViewById(R.id.tvCategoryName)
        val childrenList: RecyclerView = view.findViewById(R.id.rvChildren)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_category_vertical, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = categories.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val category = categories[position]
        holder.nameText.text = category.name

        val parent = holder.itemView.layoutParams as ViewGroup.MarginLayoutParams
        // The first row gets a 12 dp gap above it and later rows 1 dp; setting both cases resets
        // recycled rows.
        parent.topMargin = if (position == 0) holder.itemView.toDp(12) else holder.itemView.toDp(1)
        holder.itemView.layoutParams = parent

        holder.childrenList.apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = ChildCategoryAdapter(activity, category.children)
            // Tells the inner list that its own size does not depend on the child adapter's
            // contents.
            setHasFixedSize(true)
        }
    }

    private fun View.toDp(dp: Int): Int {
        val scale = context.resources.displayMetrics.density
        return (dp * scale).toInt()
    }
}
