/*
 * Describes a mutable axis-aligned rectangle by its float position and size. RegionHelper gives
 * implementers shared bodies for the point test and for setting all four bounds at once.
 */
package image.crop;

public interface Region {
    boolean contains(int px, int py);

    float getHeight();

    float getWidth();

    float getX();

    float getY();

    void setHeight(float height);

    void setWidth(float width);

    void setX(float x);

    void setY(float y);
    
    public static final class RegionHelper {
        public static boolean containsPoint(Region region, int px, int py) {
            // The int coordinates widen to float and every edge is inclusive: x 10 with width 5
            // accepts px from 10 through 15.
            if ((px >= region.getX()) && (px <= region.getX() + region.getWidth())) {
                if (py >= region.getY() && py <= region.getY() + region.getHeight()) {
                    return true;
                }
            }

            return false;
        }

        public static void setBounds(Region region, float x, float y, float width, float height) {
            region.setX(x);
            region.setY(y);
            region.setWidth(width);
            region.setHeight(height);
        }
    }
}
