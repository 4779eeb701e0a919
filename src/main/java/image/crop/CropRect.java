package image.crop;

/**
 * Plain Region. The (x, y, width, height, mask, marker) form is the one CropState calls: each set
 * bit of mask (1 x, 2 y, 4 width, 8 height) puts 0 in place of that argument; marker is unused.
 */
public class CropRect implements Region {
    private float x;
    private float y;
    private float width;
    private float height;

    public CropRect(float x, float y, float width, float height) {
        RegionHelper.setBounds(this, x, y, width, height);
    }

    public CropRect(float x, float y, float width, float height, int mask, Object marker) {
        this((mask & 1) != 0 ? 0f : x, (mask & 2) != 0 ? 0f : y, (mask & 4) != 0 ? 0f : width, (mask & 8) != 0 ? 0f : height);
    }

    public boolean contains(int px, int py) {
        return RegionHelper.containsPoint(this, px, py);
    }

    public float getHeight() {
        return height;
    }

    public float getWidth() {
        return width;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }
}
