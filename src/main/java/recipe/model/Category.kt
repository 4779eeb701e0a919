package recipe.model

/**
 * A group of child categories shown as one row.
 */
data class Category(
    val name: String,
    val children: List<ChildCategory>
)
