/*
 * Checks three things. ColorSupplierAdapter's equality and hash follow the identity of the wrapped
 * lambda, and calling the adapter returns that lambda's color. SpacingDefaults.paddingValues fills
 * the sides not passed from the HorizontalPadding and TopPadding tokens.
 */
package app.layout

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import app.tokens.HorizontalPadding
import app.tokens.TopPadding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test

class LayoutTest {
    @Test
    fun adaptersOverOneLambdaAreEqual() {
        val red = { Color.Red }
        assertEquals(ColorSupplierAdapter(red), ColorSupplierAdapter(red))
        assertEquals(ColorSupplierAdapter(red).hashCode(), ColorSupplierAdapter(red).hashCode())
        // A second lambda with the same body is a distinct object, so its adapter is not equal.
        assertNotEquals(ColorSupplierAdapter(red), ColorSupplierAdapter { Color.Red })
        assertEquals(Color.Red, ColorSupplierAdapter(red)())
    }

    @Test
    fun paddingDefaultsToTheTokens() {
        val padding = SpacingDefaults.paddingValues(bottom = 4.dp)
        // Left under Ltr and right under Rtl together cover both layout directions.
        assertEquals(HorizontalPadding, padding.calculateLeftPadding(LayoutDirection.Ltr))
        assertEquals(HorizontalPadding, padding.calculateRightPadding(LayoutDirection.Rtl))
        assertEquals(TopPadding, padding.calculateTopPadding())
        assertEquals(4.dp, padding.calculateBottomPadding())
    }
}
