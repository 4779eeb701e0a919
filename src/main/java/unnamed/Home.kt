package unnamed

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * The "home" object of the stories API (Base.home): its stories, each a list of pages with top and
 * bottom images, a background colour and text lines (bold or not).
 */
@Keep
data class Home(
    @SerializedName("stories")
    val stories: List<Story>?
) {
    @Keep
    data class Story(
        @SerializedName("pages")
        val pages: List<Page>
    )

    @Keep
    data class Page(
        @SerializedName("topImageUrl")
        val topImageUrl: String?,
        @SerializedName("bottomImageUrl")
        val bottomImageUrl: String?,
        @SerializedName("backgroundColor")
        val backgroundColor: String?,
        @SerializedName("texts")
        val texts: List<Text>
    )

    @Keep
    data class Text(
        @SerializedName("text")
        val text: String?,
        @SerializedName("bold")
        val bold: Boolean
    )
}
