/*
 * Holds one diet entry as the adapter uses it. Name, app name, image URL, description and keyword
 * text are read through getters, while dietData, category, tags and subtitle are package-visible
 * fields. The adapter binds the name, description, keyword text and image URL to a card, and
 * passes the name, app name and dietData on to the diet screen.
 */
package app.diet;

import java.util.ArrayList;

public class DietItem {

    private String dietName;
    private String appName;
    String dietData;
    private String imageUrl;
    private String description;
    String category;
    ArrayList<String> tags;
    String subtitle;
    private String keyWordText;

    /**
     * Every argument is stored as given, including the tags list reference, so later changes to
     * that list are visible here. The argument order does not follow the field order: the image
     * URL comes third and dietData last.
     */
    public DietItem(String dietName, String appName,String imageUrl, String description, String keyWordText,
                    String subtitle, String category, ArrayList<String> tags, String dietData) {
        this.dietName = dietName;
        this.appName = appName;
        this.imageUrl = imageUrl;
        this.description = description;
        this.keyWordText = keyWordText;
        this.subtitle = subtitle;
        this.category = category;
        this.tags = tags;
        this.dietData = dietData;
    }


    public String getDietName() {
        return dietName;
    }

    public String getDietData (){return  dietData; }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getAppName() {
        return appName;
    }



    public String getKeyWordText() {
        return keyWordText;
    }



}
