package app.diet;

/**
 * Called by DietListAdapter2 after a user's course choice is saved, never for the spinner's first
 * setup callback.
 */
public interface CourseChangeListener {
    /**
     * Called when the course selection is changed.
     * This method allows the implementing class to handle
     * any necessary actions when a new course is selected.
     */
    void onCourseChanged();
}
