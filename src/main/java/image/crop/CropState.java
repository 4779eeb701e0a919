/*
 * Models crop state as a set of variants under one marker interface. ZeroBoundsState is a
 * singleton with a fixed default CropRect. FlipState pairs an ImageReference with per-axis flip
 * flags. FractionState holds a value checked to lie in 0..1. NoneState is a singleton. The two
 * singletons exist once each because their constructors are private, and FlipState is changed only
 * by copy, which builds a new object.
 */
package image.crop;

public interface CropState {
    public static final class ZeroBoundsState implements CropState {
        public static final ZeroBoundsState INSTANCE;
        private static final CropRect DEFAULT_BOUNDS;

        public final CropRect getDefaultBounds() {
            return DEFAULT_BOUNDS;
        }

        private ZeroBoundsState() {
        }

        static {
            INSTANCE = new ZeroBoundsState();
            DEFAULT_BOUNDS = new CropRect(0.0F, 0.0F, 0.0F, 0.0F, 15, null);
        }
    }

    public static final class FlipState implements CropState {
        private ImageReference reference;
        private boolean flipX;
        private boolean flipY;

        public FlipState(ImageReference reference, boolean flipX, boolean flipY) {
            this.reference = reference;
            this.flipX = flipX;
            this.flipY = flipY;
        }

        // bits in mask select which arguments fall back to the current values
        public static FlipState copy$default(FlipState state, ImageReference reference, boolean flipX, boolean flipY, int mask, Object marker) {
            // Example: mask 6 keeps the caller's reference but takes both flip flags from state;
            // mask 0 uses all three arguments as given.
            if ((mask & 1) != 0) {
                reference = state.reference;
            }

            if ((mask & 2) != 0) {
                flipX = state.flipX;
            }

            if ((mask & 4) != 0) {
                flipY = state.flipY;
            }

            return state.copy(reference, flipX, flipY);
        }

        public final FlipState copy(ImageReference reference, boolean flipX, boolean flipY) {
            return new FlipState(reference, flipX, flipY);
        }

        public final boolean isFlipX() {
            return flipX;
        }

        // height / width; 1 when both are unknown (-1), 0 when only one is
        public final float getScale() {
            // Example: width 200 and height 100 give 0.5, while width -1 with height 100 gives 0.
            // A width of 0 with a known height divides as floats, giving infinity, or NaN when the
            // height is also 0.
            int w = reference.getWidth(), h = reference.getHeight();
            return w == -1 && h == -1 ? 1f : w == -1 || h == -1 ? 0f : (float) h / w;
        }

        public final ImageReference getReference() {
            return reference;
        }

        public final boolean isFlipY() {
            return flipY;
        }

    }

    public static final class FractionState implements CropState {
        private final float fraction;

        public FractionState(float fraction) {
            this.fraction = fraction;
            // NaN fails both comparisons, so it is rejected along with values such as -0.1 or 1.5.
            if (0.0F <= fraction && fraction <= 1.0F) {
                return;
            }
            throw new IllegalArgumentException("Failed requirement.");
        }

        public final float getFraction() {
            return this.fraction;
        }

    }

    public static final class NoneState implements CropState {
        public static final NoneState INSTANCE = new NoneState();

        private NoneState() {
        }
    }
}
