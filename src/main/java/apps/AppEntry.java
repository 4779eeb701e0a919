/*
 * Holds one app card's data exactly as passed in: every field is final and set once by the
 * constructor, and the getters hand back those values unchanged.
 */
package apps;

/**
 * One app of a grouping (GroupingFragment's feed): id, name, package, card images and colour.
 */
public class AppEntry {
    /**
     * The colour stays a string: GroupingAdapter parses it with Color.parseColor when it binds a
     * card and falls back to transparent if that fails.
     */
    private final String id, name, packageName, frontImageUrl, backImageUrl, color;

    public AppEntry(String id, String name, String packageName, String frontImageUrl, String backImageUrl, String color) {
        this.id = id;
        this.name = name;
        this.packageName = packageName;
        this.frontImageUrl = frontImageUrl;
        this.backImageUrl = backImageUrl;
        this.color = color;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getFrontImageUrl() {
        return frontImageUrl;
    }

    public String getBackImageUrl() {
        return backImageUrl;
    }

    public String getColor() {
        return color;
    }
}
