/*
 * Value object for one article, holding its title, image URL, description, id, category name and
 * featured flag. The constructor sets every field and only getters follow, so an instance can be
 * placed by reference in HomeSectionAdapter's page lists.
 */
package app.home;

public class ArticleItem {

    private String title;
    private String imageUrl;
    private String description;
    private int id;
    private String categoryName;
    private boolean featured;


    /**
     * Argument order differs from field order: id and categoryName come before description, so
     * positional calls must follow this signature.
     */
    public ArticleItem(String title, String imageUrl, int id, String categoryName, String description, boolean featured) {
        this.title = title;
        this.imageUrl = imageUrl;
        this.id = id;
        this.categoryName = categoryName;
        this.description = description;
        this.featured = featured;
    }


    public String getTitle() {
        return title;
    }
    public String getDescription() {
        return description;
    }

    public int getId() {
        return id;
    }

    public String getCategoryName() {
        return categoryName;
    }
    public String getImageUrl() {
        return imageUrl;
    }

    public boolean isFeatured() {
        return featured;
    }
}
