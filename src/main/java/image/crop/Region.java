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
        public static boolean containsPoint(Region $this, int px, int py) {
            float coordinate = (float) px;
            boolean result;
            if ((coordinate >= $this.getX()) && (coordinate <= $this.getX() + $this.getWidth())) {
                coordinate = (float) py;
                if (coordinate >= $this.getY() && coordinate <= $this.getY() + $this.getHeight()) {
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
        public static void setBounds(Region $this, float x, float y, float width, float height) {
            float value = x;
            $this.setX(value);
            value = y;
            $this.setY(value);
            value = width;
            $this.setWidth(value);
            value = height;
            $this.setHeight(value);
        }
    }
}
