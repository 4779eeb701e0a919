package image.crop;

/**
 * An image known by its size; ReferenceImage is the one the tree has.
 */
public interface ImageReference {
    int getWidth();

    int getHeight();
}
