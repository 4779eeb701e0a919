/*
 * Lesson holds a lesson once it is built. Its fields are final, but getChapters returns the stored
 * list itself, so a caller that edits that list changes the lesson.
 */
package course;

import java.util.ArrayList;

/**
 * One lesson of a plan: id, title, its chapters and description.
 */
public class Lesson {
    private final String id, title, desc;
    /**
     * LessonAdapter prints one line per entry of this list, under the lesson's title and
     * description.
     */
    private final ArrayList<Chapter> chapters;

    public Lesson(String id, String title, ArrayList<Chapter> chapters, String desc) {
        this.id = id;
        this.title = title;
        this.chapters = chapters;
        this.desc = desc;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<Chapter> getChapters() {
        return chapters;
    }

    public String getDesc() {
        return desc;
    }
}
