/*
 * An immutable value that pairs an integer reference with a width and a height. Equality, hashing
 * and text form are all built from those three fields, so two instances with equal fields behave
 * as the same map key.
 */
package image.crop;

public final class ReferenceImage implements ImageReference {
    private final int width;
    private final int height;

    public ReferenceImage(int reference, int width, int height) {
        this.reference = reference;
        this.width = width;
        this.height = height;
    }

    public int getHeight() {
        return this.height;
    }

    public final int getReference() {
        return reference;
    }

    public int getWidth() {
        return this.width;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof ReferenceImage)) {
            return false;
        } else {
            ReferenceImage that = (ReferenceImage) other;
            if (this.reference != that.reference) {
                return false;
            } else if (this.getWidth() != that.getWidth()) {
                return false;
            } else {
                return this.getHeight() == that.getHeight();
            }
        }
    }

    public int hashCode() {
        int referenceHash = Integer.hashCode(this.reference);
        int fieldHash = Integer.hashCode(this.getWidth());
        // Integer.hashCode returns the int itself, so reference 1, width 2 and height 3 give
        // (1*31+2)*31+3 = 1026.
        int result = (referenceHash * 31 + fieldHash) * 31;
        fieldHash = Integer.hashCode(this.getHeight());
        return result + fieldHash;
    }

    public String toString() {
        return "ReferenceImage(reference=" + this.reference + ", width=" + this.getWidth() + ", height=" + this.getHeight() + ")";
    }

    private final int reference;
}
