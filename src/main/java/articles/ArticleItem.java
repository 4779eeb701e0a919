package articles;

/**
 * A related article suggested under a video list (VideoSlidingFragment): heading, page link,
 * image URL and its first sentences.
 */
public class ArticleItem {
    private final String title, link, image, description;

    public ArticleItem(String title, String link, String image, String description) {
        this.title = title;
        this.link = link;
        this.image = image;
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getImage() {
        return image;
    }

    public String getDescription() {
        return description;
    }
}
