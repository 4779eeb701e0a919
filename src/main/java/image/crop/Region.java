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
        /**
         * Both ranges are closed, so edges count as inside: x=10 and width=5 accept px from 10
         * through 15. A negative width or height leaves no point inside.
         */
        public static boolean containsPoint(Region region, int px, int py) {
            float coordinate = (float) px;
            boolean result;
            if ((coordinate >= region.getX()) && (coordinate <= region.getX() + region.getWidth())) {
                coordinate = (float) py;
                if (coordinate >= region.getY() && coordinate <= region.getY() + region.getHeight()) {
                    result = true;
                    return result;
                }
            }

            result = false;
            return result;
        }

        /**
         * Calls the four setters in the order x, y, width, height, without checking the values.
         */
        public static void setBounds(Region region, float x, float y, float width, float height) {
            float value = x;
            region.setX(value);
            value = y;
            region.setY(value);
            value = width;
            region.setWidth(value);
            value = height;
            region.setHeight(value);
        }
    }
}
