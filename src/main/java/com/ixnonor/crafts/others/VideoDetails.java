/*
 * A serializable video record whose string fields start as "", so getters return "" rather than
 * null until a setter stores null. getViewsLabel builds a display label from the count. addTags
 * appends up to 14 trimmed tags from a JSON array. getPopularVideos and getRecentVideos return
 * shared static lists from AppConfig rather than fields of this object.
 */
package com.ixnonor.crafts.others;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;

import analytics.AppConfig;

public class VideoDetails implements Serializable {
    /**
     * Keep this fixed so stored instances still deserialize; FilterCriteria uses the same value.
     */
    static final long serialVersionUID = 727566175075960653L;
    private String videoId = "" ,title= "",viewCount= "" ,channelName= "" ,
            publishedDate = "" ,duration = "" , description = "" , url = "" ,thumbnailUrl = "";

    /**
     * Created at construction so addTags can append to it straight away.
     */
    private ArrayList<String> tags = new ArrayList<>();

    public VideoDetails(){

    }

    public String getTitle() {
        return title;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    /**
     * Returns the static AppConfig.mainColors list, which every instance shares.
     */
    public ArrayList<String> getPopularVideos() {
        return AppConfig.mainColors;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getUrl() {
        return url;
    }

    public String getPublishedDate() {
        return publishedDate;
    }

    public String getDuration() {
        return duration;
    }

    public String getDescription() {
        return description;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    /**
     * Returns the static AppConfig.lightColors list, which every instance shares.
     */
    public ArrayList<String> getRecentVideos() {
        return AppConfig.lightColors;
    }

    public String getViewsLabel() {
        try{
            // For example, "1200" gives "1200 views". An empty count returns "" and a null count
            // returns null.
            if(viewCount!=null && !viewCount.isEmpty()){
                return viewCount+" views";
            }
            return viewCount;
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setPublishedDate(String publishedDate) {
        this.publishedDate = publishedDate;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void addTags(JSONArray tags) {
        if(tags!=null){
            try {
                // Only the first 14 array entries are read, and blank entries still count. For
                // example, 20 entries with one blank among the first 14 add 13 tags.
                for(int i =0; i < tags.length() &&
                        i<14; i++){
                    // A failure reading any entry ends the loop, and the tags added up to that
                    // point stay.
                    String tag = tags.getString(i).trim();
                    // Tags are appended to the existing list, so calling addTags twice can add up
                    // to 28 tags.
                    if(!tag.isEmpty())
                    this.tags.add(tag);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public void setViewCount(String viewCount) {
        this.viewCount = viewCount;
    }
}
