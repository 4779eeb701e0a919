package webclient;

/**
 * A video category of a partner app (OtherCategoriesActivity): its name and image URL.
 */
public class Category {
    private final String name, image;

    public Category(String name, String image) {
        this.name = name;
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }
}
