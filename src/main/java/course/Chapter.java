/*
 * Chapter is a fixed value holder. The constructor stores seven strings and the getters only
 * return them, so a Chapter never changes after it is built. In the code shown, LessonAdapter
 * reads only getTitle, to list a lesson's chapters.
 */
package course;

/**
 * One chapter (video) of a plan's lesson, as LessonExploreFragment parses it.
 */
public class Chapter {
    private final String id, title, desc, video, thumb, startTime, endTime;

    /**
     * Arguments are kept exactly as passed, nulls included; nothing is checked or trimmed.
     */
    public Chapter(String id, String title, String desc, String video, String thumb, String startTime, String endTime) {
        this.id = id;
        this.title = title;
        this.desc = desc;
        this.video = video;
        this.thumb = thumb;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getVideo() {
        return video;
    }

    public String getThumb() {
        return thumb;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }
}
