/*
 * Exposes a Color-returning lambda as a ColorProducer whose identity is that lambda.
 */
package app.layout

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorProducer
import kotlin.jvm.internal.FunctionAdapter

internal class ColorSupplierAdapter(
    private val colorLambda: () -> Color
) : ColorProducer, FunctionAdapter {
    override fun getFunctionDelegate(): Function<*> = colorLambda

    override fun invoke(): Color = colorLambda()

    /**
     * Equal to any ColorProducer FunctionAdapter wrapping the same delegate, which keeps equals
     * consistent with the delegate-based hashCode below.
     */
    override fun equals(other: Any?): Boolean =
        other is ColorProducer && other is FunctionAdapter &&
        functionDelegate == other.functionDelegate

    override fun hashCode(): Int = functionDelegate.hashCode()
}
