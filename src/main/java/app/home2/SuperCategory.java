package app.home2;

import java.util.ArrayList;

/**
 * A super category of the home feed (super_categories): name, image and its sub sections.
 */
public class SuperCategory {
    private final String name, image;
    private final ArrayList<SubSection> subSections;

    public SuperCategory(String name, String image, ArrayList<SubSection> subSections) {
        this.name = name;
        this.image = image;
        this.subSections = subSections;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public ArrayList<SubSection> getSubSections() {
        return subSections;
    }
}
