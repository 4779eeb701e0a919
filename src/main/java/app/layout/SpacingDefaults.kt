/*
 * Holds fixed spacing sizes and builds PaddingValues whose defaults come from shared spacing
 * tokens.
 */
package app.layout

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.unit.dp
import app.tokens.HorizontalPadding
import app.tokens.TopPadding

object SpacingDefaults {
    private val MinHeight: androidx.compose.ui.unit.Dp = 56.dp
    private val MinWidth: androidx.compose.ui.unit.Dp = 280.dp
    private val Divider: androidx.compose.ui.unit.Dp = 1.dp
    private val ThickDivider: androidx.compose.ui.unit.Dp = 2.dp
    /**
     * Indicator sizes reuse the divider sizes, so changing Divider or ThickDivider also changes
     * them (1.dp and 2.dp).
     */
    private val Indicator: androidx.compose.ui.unit.Dp = Divider
    private val ThickIndicator: androidx.compose.ui.unit.Dp = ThickDivider

    /**
     * Start and end both default to HorizontalPadding and bottom to 0.dp; each argument passed
     * overrides only its own side.
     */
    fun paddingValues(
        start: androidx.compose.ui.unit.Dp = HorizontalPadding,
        top: androidx.compose.ui.unit.Dp = TopPadding,
        end: androidx.compose.ui.unit.Dp = HorizontalPadding,
        bottom: androidx.compose.ui.unit.Dp = 0.dp
    ): androidx.compose.foundation.layout.PaddingValues = PaddingValues(
        start = start,
        top = top,
        end = end,
        bottom = bottom
    )
}
