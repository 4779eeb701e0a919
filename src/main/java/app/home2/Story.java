package app.home2;

/**
 * A learn story bubble of the home feed (home.stories): id, name, icon, corner image and border
 * colour.
 */
public class Story {
    private final String id, name, image, backgroundImage, color;

    public Story(String id, String name, String image, String backgroundImage, String color) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.backgroundImage = backgroundImage;
        this.color = color;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public String getColor() {
        return color;
    }
}
