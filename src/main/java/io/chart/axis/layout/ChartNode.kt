/*
 * What an axis is to a chart: a ChartNode gives the values to label, their positions as fractions
 * of the axis length, and moves under pan and zoom; AxisStyle says how the axis is drawn.
 */
package io.chart.axis.layout

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

interface ChartNode<X> {
    val tickValues: List<X>

    fun axisState(style: AxisStyle): AxisState

    // The value's position as a fraction of the axis length: 0 at the start, 1 at the end.
    fun positionOf(value: X): Float

    // Scales the visible range by 1 / gain about the anchor fraction, which keeps its value.
    fun zoom(gain: Float, anchor: Float)

    // Moves the visible range by the fraction of its length.
    fun pan(fraction: Float)
}

// Positions as fractions of the axis length: ticks at the tick values, where labels, tick marks and
// major gridlines sit; minor ticks between them, where minor gridlines sit.
class AxisState(val ticks: List<Float>, val minorTicks: List<Float>)

class AxisStyle(
    val lineWidth: Dp = 1.dp,
    val tickLength: Dp = 4.dp,
    val labelRotation: LabelRotation = LabelRotation(0),
    val color: Color = Color.DarkGray,
)

@JvmInline
value class LabelRotation(val degrees: Int)

@Composable
fun rememberAxisStyle(): AxisStyle = remember { AxisStyle() }
