package recipe.model

/**
 * One recipe card: name, image URL ([img], read as [imageUrl]), duration text and recipe code.
 */
data class Recipe(
    val name: String,
    val img: String,
    val duration: String,
    val code: String
) {
    val imageUrl: String get() = img
}
