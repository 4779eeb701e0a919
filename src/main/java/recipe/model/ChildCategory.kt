package recipe.model

/**
 * A child category card: its image ([images], read as [imageUrl]), recipe count and the category
 * id ([category], read as [categoryId]) that opens its recipe list.
 */
data class ChildCategory(
    val name: String,
    val images: String,
    val recipeCount: String,
    val category: String
) {
    val imageUrl: String get() = images
    val categoryId: String get() = category
}
