/*
 * Lays out a two-axis chart in Compose: one label per tick value on each series, the axis titles,
 * a canvas of major and minor gridlines, and the user content inside a box that may carry pan and
 * zoom gestures. Gestures are split by axis. The x part goes to startSeries and the y part to
 * endSeries, both through updateArc, which zooms about the gesture centroid and pans by a fraction
 * of the chart size. Gridlines take tick positions as fractions of the canvas, and end-axis values
 * are measured up from the bottom. layoutItems picks a size limit for each item from the label
 * rotation, and solveLabelPosition re-measures titles and labels until the graph area settles.
 */
package io.chart.axis.layout

import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntSize
import io.chart.compose.core.style.ChartDefaults
import io.chart.compose.core.style.ChartStyle
import io.chart.axis.core.util.ChartLayout
import io.chart.axis.core.util.Vector2
import io.chart.axis.core.util.aspectRatio
import io.chart.axis.core.util.rotate
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlin.math.sin

@Composable
fun <X, Y> PolarChart(
    startSeries: ChartNode<X>,
    endSeries: ChartNode<Y>,
    modifier: Modifier = Modifier,
    startAxisStyle: AxisStyle = rememberAxisStyle(),
    startAxisLabels: @Composable (X) -> Unit,
    startAxisTitle: @Composable () -> Unit = {},
    endAxisStyle: AxisStyle = rememberAxisStyle(),
    endAxisLabels: @Composable (Y) -> Unit,
    endAxisTitle: @Composable () -> Unit = {},
    horizontalMajorGridLineStyle: ChartStyle? = ChartDefaults.lineStyles.majorGridlineStyle,
    horizontalMinorGridLineStyle: ChartStyle? = ChartDefaults.lineStyles.minorGridlineStyle,
    verticalMajorGridLineStyle: ChartStyle? = ChartDefaults.lineStyles.majorGridlineStyle,
    verticalMinorGridLineStyle: ChartStyle? = ChartDefaults.lineStyles.minorGridlineStyle,
    panZoomEnabled: Boolean = true,
    content: @Composable GraphScope<X, Y>.() -> Unit,
) {
    // Keying pointerInput on both series restarts the gesture handler when either series object
    // changes, so the callback never updates an old series.
    val gestureModifier = if (panZoomEnabled) {
        Modifier.pointerInput(startSeries, endSeries) {
            detectTransformGestures { centroid, pan, zoom, _ ->
                startSeries.updateArc(size.width, size.width - centroid.x, -pan.x, zoom)
                // For y the anchor is (height - centroid.y) / height, measured from the bottom,
                // which matches the flipped y used when drawing end-axis gridlines.
                endSeries.updateArc(size.height, centroid.y, pan.y, zoom)
            }
        }
    } else {
        Modifier
    }

    val startAxis = ChartAxis(startSeries, startAxisStyle)
    val endAxis = ChartAxis(endSeries, endAxisStyle)
    // Each slot is one Box, so ChartData finds every piece even when a slot emits nothing.
    ChartLayout(modifier, startAxis, endAxis) {
        startSeries.tickValues.forEach { Box { startAxisLabels(it) } }
        endSeries.tickValues.forEach { Box { endAxisLabels(it) } }
        Box { startAxisTitle() }
        Box { endAxisTitle() }
        drawGridLines(
            startAxis.state,
            endAxis.state,
            horizontalMajorGridLineStyle,
            horizontalMinorGridLineStyle,
            verticalMajorGridLineStyle,
            verticalMinorGridLineStyle
        )
        Box(gestureModifier) {
            GraphScope(startSeries, endSeries).content()
        }
        drawAxis(startAxis.labelPositions, startAxisStyle, vertical = false)
        drawAxis(endAxis.labelPositions, endAxisStyle, vertical = true)
    }
}

// An axis line in the style's width along the plot's edge, with a tick mark at each tick position;
// the start axis runs along the bottom, the end axis up the left side.
@Composable
private fun drawAxis(ticks: List<Float>, style: AxisStyle, vertical: Boolean) {
    val thickness = style.lineWidth + style.tickLength
    Canvas(if (vertical) Modifier.width(thickness) else Modifier.height(thickness)) {
        val line = style.lineWidth.toPx()
        val (length, depth) = if (vertical) size.height to size.width else size.width to size.height
        // A point at a distance along the axis (up from the bottom for the end axis) and across it.
        fun at(along: Float, across: Float) =
            if (vertical) Offset(across, size.height - along) else Offset(along, across)
        drawLine(style.color, at(0f, line / 2), at(length, line / 2), line)
        ticks.forEach {
            drawLine(style.color, at(it * length, line), at(it * length, depth), line)
        }
    }
}

@Composable
private fun drawGridLines(
    startState: AxisState,
    endState: AxisState,
    horizontalMajorStyle: ChartStyle? = null,
    horizontalMinorStyle: ChartStyle? = null,
    verticalMajorStyle: ChartStyle? = null,
    verticalMinorStyle: ChartStyle? = null,
)  {
    Canvas(Modifier.fillMaxSize()) {
        drawVerticalGridLines(startState.ticks, size.width, verticalMajorStyle)
        drawVerticalGridLines(startState.minorTicks, size.width, verticalMinorStyle)
        // Horizontal lines sit at endState positions and vertical lines at startState positions.
        drawHorizontalGridLines(endState.ticks, size.height, horizontalMajorStyle)
        drawHorizontalGridLines(endState.minorTicks, size.height, horizontalMinorStyle)
    }
}

private fun DrawScope.drawVerticalGridLines(
    positions: List<Float>,
    width: Float,
    style: ChartStyle?,
)  {
    if (style != null) {
        // Each value is a fraction of the width: 0.5 on a 300 px canvas draws a full-height line
        // at x = 150.
        positions.forEach { position ->
            drawGridLine(
                style = style,
                start = Offset(position * width, 0f),
                end = Offset(position * width, size.height)
            )
        }
    }
}

private fun DrawScope.drawHorizontalGridLines(
    positions: List<Float>,
    height: Float,
    style: ChartStyle?,
)  {
    if (style != null) {
        // The y coordinate is flipped so that 0 lies at the bottom: with height 200, a value of
        // 0.25 gives y = 150.
        positions.forEach { position ->
            drawGridLine(
                style = style,
                start = Offset(0f, height - position * height),
                end = Offset(size.width, height - position * height)
            )
        }
    }
}

private fun DrawScope.drawGridLine(
    style: ChartStyle?,
    start: Offset,
    end: Offset,
)  {
    // A null style draws nothing; strokeWidth is converted to pixels with the DrawScope density.
    if (style != null) {
        drawLine(
            style.color,
            start,
            end,
            style.strokeWidth.toPx(),
            pathEffect = style.pathEffect,
            alpha = style.alpha,
            colorFilter = style.colorFilter,
            blendMode = style.blendMode
        )
    }
}

inline fun <T> layoutItems(
    items: List<Measurable>,
    rotation: Int,
    maxLength: Int,
    maxThickness: Int,
    labelAt: (Measurable, maxLength: Int) -> T,
    thicknessOf: T.() -> Int,
): List<T> {
    // Carries the thickness of the last measured item into the next pass, so items must be
    // measured in list order and the first one sees 0.
    var previousThickness = 0
    return buildList {
        items.forEachIndexed { index, item ->
            val limit = if (rotation == 0) {
                maxLength
            } else if (index != 0) {
                val origin = Vector2(0f, 0f)
                // Extent of the previous item, rotated by the label angle
                val previous: Vector2 = rotate(Vector2(0f, previousThickness.toFloat()), -rotation.toFloat())
                val next = Vector2(maxLength.toFloat(), 0f)

                // Unit direction of the axis origin -> previous and its normal
                val direction = (previous - origin) * (1f / (previous - origin).norm())
                val normal = Vector2(-direction.values[1], direction.values[0])

                // Distance of next from the axis, and the foot of the perpendicular from next
                val distance = abs((next - origin).dot(normal)) / normal.norm()
                val projection = origin + direction * (next - origin).dot(direction)

                // When the foot of next on the rotated axis falls within the previous item's
                // extent, the perpendicular distance from next, truncated toward zero, becomes the
                // limit. Otherwise, as for the first item, the limit is maxThickness / sin(rotation
                // in degrees), rounded and kept at least 0: maxThickness 10 at 30 degrees gives 20,
                // and a negative angle gives 0.
                if (projection.norm() < previous.norm()) {
                    distance.toInt()
                } else {
                    (maxThickness / sin(rotation * (PI / 180))).roundToInt().coerceAtLeast(0)
                }
            } else {
                (maxThickness / sin(rotation * (PI / 180))).roundToInt().coerceAtLeast(0)
            }
            val measured = labelAt(item, limit)
            add(measured)
            previousThickness = measured.thicknessOf()
        }
    }
}

internal fun Density.solveLabelPosition(
    size: IntSize,
    data: ChartData,
    startAxis: ChartAxis<*>,
    endAxis: ChartAxis<*>,
): ChartBounds {
    // Caps the passes at 10 and stops once the relative change between successive aspectRatio(graphSize)
    // values is 1% or less; for example, 1.000 then 1.005 gives 0.005 and ends the loop.
    val maxAspectChanges = 10
    val tolerance = 0.01
    var iteration = 0
    val startTickLength = startAxis.tickLength.roundToPx()
    val startLineWidth = startAxis.lineWidth.roundToPx()
    val endLineWidth = endAxis.lineWidth.roundToPx()
    // The initial bounds use the full size, with line widths and tick length rounded to whole
    // pixels by the Density receiver.
    var bounds = ChartBounds(size, endLineWidth, startTickLength, startLineWidth)
    var previousSize: IntSize
    // Re-measure titles and labels until the graph area changes by no more than the tolerance
    do {
        previousSize = bounds.graphSize
        // Titles are measured against the current graph width and height, and then the labels
        // reshape the bounds, which is why the graph size can change on each pass.
        bounds = bounds.copy(
            startTitleHeight = data.xAxisTitle.maxIntrinsicHeight(bounds.graphSize.width),
            endTitleWidth = data.yAxisTitle.maxIntrinsicWidth(bounds.graphSize.height)
        ).withStartLabels(startAxis.labelPositions, data.xAxisLabels, startAxis.labelRotation)
            .withEndLabels(data.yAxisLabels, endAxis.labelRotation)
    } while (++iteration < maxAspectChanges &&
        abs(aspectRatio(bounds.graphSize) - aspectRatio(previousSize)) / aspectRatio(previousSize) > tolerance
    )
    return bounds
}

fun ChartNode<*>.updateArc(size: Int, centroidFromEnd: Float, panDistance: Float, gain: Float) {
    // The anchor fraction is clamped to 0..1, so a centroid outside the chart zooms about the
    // nearer edge. The pan is given as a fraction of size and is applied after the zoom.
    zoom(gain, ((size - centroidFromEnd) / size).coerceIn(0f, 1f))
    pan(panDistance / size)
}
