/*
 * The pieces that ChartLayout measures and places: each axis as the layout reads it, the chart's
 * children by slot, and a label turned about its alignment point.
 */
package io.chart.axis.layout

import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.Placeable
import kotlin.math.roundToInt

internal class ChartAxis<X>(node: ChartNode<X>, style: AxisStyle) {
    val labelRotation = style.labelRotation
    val tickLength = style.tickLength
    val lineWidth = style.lineWidth

    // Labels stand clear of the axis line, the room that ChartBounds keeps for it beside the plot.
    val labelPadding = style.lineWidth

    val state = node.axisState(style)

    // One position per tick value, in the order of tickValues.
    val labelPositions = state.ticks
}

// PolarChart's children in the order it emits them: the start labels, the end labels, the start
// title, the end title, the gridlines, the content, the start axis and the end axis.
internal class ChartData(measurables: List<Measurable>, startLabelCount: Int, endLabelCount: Int) {
    val xAxisLabels = measurables.subList(0, startLabelCount)
    val yAxisLabels = measurables.subList(startLabelCount, startLabelCount + endLabelCount)
    private val pieces = measurables.drop(startLabelCount + endLabelCount)
    val xAxisTitle = pieces[0]
    val yAxisTitle = pieces[1]
    val background = pieces[2]
    val chartArea = pieces[3]
    val xAxisLine = pieces[4]
    val yAxisLine = pieces[5]
}

// The point of a label's own box that meets its anchor and that it turns about: the middle of its
// top edge (it hangs below the anchor), of its end edge (it ends at the anchor), and of its bottom
// edge, which a quarter turn upright brings to its right (it stands left of the anchor, top first).
internal val AlignStart = TransformOrigin(0.5f, 0f)
internal val AlignEnd = TransformOrigin(1f, 0.5f)
internal val AlignTop = TransformOrigin(0.5f, 1f)

// offset is the angle in degrees that the label is turned by, clockwise for a positive one.
internal class AxisLabel(private val label: Placeable, private val offset: Float) {
    fun Placeable.PlacementScope.place(x: Int, y: Int, alignment: TransformOrigin) {
        label.placeWithLayer(
            x - (label.width * alignment.pivotFractionX).roundToInt(),
            y - (label.height * alignment.pivotFractionY).roundToInt(),
        ) {
            rotationZ = offset
            transformOrigin = alignment
        }
    }
}
