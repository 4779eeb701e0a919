/*
 * Checks crop value types: a rectangle that includes points on its edges, the fraction state's 0
 * to 1 requirement, and the flip state's copy and scale. The asserts treat (10,0) and (15,5) as
 * inside and x = 16 as outside.
 */
package image.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CropTest {
    @Test
    public void regionContainsItsEdges() {
        CropRect rect = new CropRect(10f, 0f, 5f, 5f);
        assertTrue(rect.contains(10, 0));
        assertTrue(rect.contains(15, 5));
        assertFalse(rect.contains(16, 5));
        assertEquals(0f, CropState.ZeroBoundsState.INSTANCE.getDefaultBounds().getWidth(), 0f);
    }

    @Test
    public void fractionMustLieInZeroToOne() {
        new CropState.FractionState(0f);
        new CropState.FractionState(1f);
        for (float bad : new float[] {1.01f, Float.NaN}) {
            try {
                new CropState.FractionState(bad);
                throw new AssertionError(bad);
            } catch (IllegalArgumentException expected) {
                // "Failed requirement." is Kotlin's default message from require. NaN fails
                // because every comparison with NaN is false.
                assertEquals("Failed requirement.", expected.getMessage());
            }
        }
    }

    @Test
    public void flipStateCopiesAndScales() {
        ReferenceImage image = new ReferenceImage(1, 2, 3);
        // 1026 equals (1·31 + 2)·31 + 3, the usual data-class hash of the three values.
        assertEquals(1026, image.hashCode());
        CropState.FlipState state = new CropState.FlipState(image, true, false);
        // copy$default is Kotlin's generated default-argument method. Mask 3 sets bits 0 and 1, so
        // the first two arguments are taken from state. That keeps the reference and flipX = true
        // and ignores the false passed; flipY becomes true.
        CropState.FlipState copy = CropState.FlipState.copy$default(state, null, false, true, 3, null);
        assertEquals(image, copy.getReference());
        assertTrue(copy.isFlipX() && copy.isFlipY());
        assertEquals(1.5f, copy.getScale(), 0f);
        assertEquals(0f, new CropState.FlipState(new ReferenceImage(1, -1, 3), false, false).getScale(), 0f);
    }
}
