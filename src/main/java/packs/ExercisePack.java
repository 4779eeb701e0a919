package packs;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An exercise pack handed to PackListActivity as "pack_extra": title, cover image and its
 * exercises (by name).
 */
public class ExercisePack implements Serializable {
    private final String title, imageUrl;
    private final ArrayList<String> exercises;

    public ExercisePack(String title, String imageUrl, ArrayList<String> exercises) {
        this.title = title;
        this.imageUrl = imageUrl;
        this.exercises = exercises;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public ArrayList<String> getExercises() {
        return exercises;
    }
}
