package apps;

import java.util.ArrayList;

/**
 * A grouping of other apps (GroupingFragment's feed): id, name, short description, image and its
 * apps (null when the feed gave none).
 */
public class GroupEntry {
    private final String id, name, shortDescription, imageUrl;
    private final ArrayList<AppEntry> apps;

    public GroupEntry(String id, String name, String shortDescription, String imageUrl, ArrayList<AppEntry> apps) {
        this.id = id;
        this.name = name;
        this.shortDescription = shortDescription;
        this.imageUrl = imageUrl;
        this.apps = apps;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public ArrayList<AppEntry> getApps() {
        return apps;
    }
}
