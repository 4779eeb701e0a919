package app.home2;

/**
 * A shorts category of the home feed: name, image, docked flag and difficulty.
 */
public class ShortsCategory {
    private final String category, imgUrl, difficulty;
    private final int docked;

    public ShortsCategory(String category, String imgUrl, int docked, String difficulty) {
        this.category = category;
        this.imgUrl = imgUrl;
        this.docked = docked;
        this.difficulty = difficulty;
    }

    public String getCategory() {
        return category;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public int getDocked() {
        return docked;
    }

    public String getDifficulty() {
        return difficulty;
    }
}
