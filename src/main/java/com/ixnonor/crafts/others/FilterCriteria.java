/*
 * A serializable holder of filter values (author, language, title, url, thumbnail, tags,
 * categories) with plain getters and setters. setTagsText also turns a bracketed, quoted list
 * string into space-separated words.
 */
package com.ixnonor.crafts.others;

import java.io.Serializable;
import java.util.ArrayList;

public class FilterCriteria implements Serializable  {
    /**
     * This must stay the same for previously serialized instances to deserialize. VideoDetails
     * uses the same value.
     */
    static final long serialVersionUID = 727566175075960653L;
    private String author,language,title,url,thumbnail;
    private ArrayList<String> tags,categories;
    private String tagsText;

    /**
     * Starts as "all". Nothing shown here changes it.
     */
    private String sortOrder="all";

    private boolean filtered = false;


    public FilterCriteria(){}


    /**
     * Returns the list that was set, not a copy, so the caller's changes show up here.
     */
    public ArrayList<String> getTags() {
        return tags;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getLanguage() {
        return language;
    }

    public ArrayList<String> getCategories(){ return categories;}

    public String getAuthor() {
        return author;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setTagsText(String tagsText) {
        try{
            // For example, ["a","b"] becomes `"a" "b"` once commas turn into spaces and the
            // brackets go, then a b once the quotes are removed.
            this.tagsText = tagsText.replace(",", " ").replace("]", "").replace("[", "").replace("\"", "");
        }catch (Exception e){
            e.printStackTrace();
            this.tagsText="";
        }
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setCategories(ArrayList<String> categories) {
        this.categories = categories;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
