/*
 * Renders a line chart in Compose. drawChart passes a path-building lambda to drawChartBody, which
 * strokes that path on a Canvas and adds optional per-entry content through drawSeriesList. Both
 * layers share one Layout that gives each child the full maximum size and places it at the origin,
 * so canvas and content coordinates match. AxisLayout.measure maps entries to pixel offsets for
 * both the path and the content. A single Animatable drives a left-to-right reveal clip over the
 * whole chart.
 */
package io.chart.render

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationSpec
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.layout.Layout
import io.chart.axis.core.util.lineTo
import io.chart.compose.core.layout.AxisLayout
import io.chart.axis.layout.ChartEntry
import io.chart.compose.core.scope.ChartScope
import io.chart.compose.core.style.ChartDefaults
import io.chart.compose.core.style.ChartHighlight
import io.chart.compose.core.style.ChartStyle

@Composable
fun <X, Y> drawChart(
    layout: AxisLayout<X, Y>,
    entries: List<ChartEntry<X, Y>>,
    modifier: Modifier = Modifier,
    style: ChartStyle? = null,
    content: (@Composable ChartScope.(entry: ChartEntry<X, Y>) -> Unit)? = null,
    animation: AnimationSpec<Float> = ChartDefaults.animation(),
) {
    // The drawBody lambda below always reads items[0], so an empty list must stop here before
    // anything is composed.
    if (entries.isEmpty()) return
    drawChartBody(
        layout = layout,
        entries = entries,
        modifier = modifier,
        style = style,
        content = content,
        highlight = null,
        selection = null,
        animation = animation,
        drawBody = { path, items, size ->
            // Connects the positions of all entries with straight lines
            with(path) {
                // The first entry's mapped position becomes the path's starting point, and later
                // entries are passed to lineTo in order.
                val start = layout.measure(items[0], size)
                moveTo(start.x, start.y)
                val lastIndex = items.lastIndex
                // With a single entry lastIndex is 0, so the path holds only the starting move and
                // no segments.
                if (lastIndex > 0) {
                    for (index in 1..lastIndex) {
                        lineTo(layout.measure(items[index], size))
                    }
                }
            }
        },
    )
}

@Composable
private fun <X, Y> drawChartBody(
    layout: AxisLayout<X, Y>,
    entries: List<ChartEntry<X, Y>>,
    modifier: Modifier = Modifier,
    style: ChartStyle? = null,
    content: (@Composable ChartScope.(entry: ChartEntry<X, Y>) -> Unit)? = null,
    highlight: ChartHighlight? = null,
    selection: ChartSelection<X, Y>? = null,
    animation: AnimationSpec<Float>,
    drawBody: (Path, List<ChartEntry<X, Y>>, Size) -> Unit,
) {
    // This check is repeated because drawBody receives the same list and may index into it.
    if (entries.isEmpty()) {
        return
    }
    // Holds the reveal fraction from 0 to 1. remember keeps the same instance across
    // recompositions, so progress is not reset.
    val progress = remember { Animatable(initialValue = 0f) }
    // The constant key starts the animation once when this composable enters composition and does
    // not restart it on recomposition.
    LaunchedEffect(null) { progress.animateTo(1f, animation) }
    // Reveals the drawn chart from the start edge as the animation progresses
    val revealModifier = modifier.drawWithContent {
        // Only the horizontal extent grows. At width 400 and value 0.25, the visible strip runs
        // from x 0 to 100 and covers both canvas and content.
        clipRect(right = size.width * progress.value, bottom = size.height) {
            this@drawWithContent.drawContent()
        }
    }
    Layout(
        content = {
            Canvas(modifier = Modifier.fillMaxSize()) {
                val path = Path()
                // drawBody fills this Path in place, and the same instance is then stroked below.
                drawBody(path, entries, size)
                if (selection != null && highlight != null) {
                    val highlightPath = Path()
                    highlightPath.fillType = PathFillType.EvenOdd
                    when (selection) {
                        is PointSelection -> {
                            highlightPath.addPath(path)
                            throw NullPointerException()
                        }

                        is RangeSelection -> {
                            highlightPath.addPath(path)
                            entries.last().x
                            throw NullPointerException()
                        }
                    }
                }
                // Without a style the path is built but not stroked, so only the per-entry content
                // shows.
                if (style != null) {
                    drawPath(
                        path,
                        style.color,
                        style.alpha,
                        Stroke(width = style.strokeWidth.toPx(), pathEffect = style.pathEffect),
                        style.colorFilter,
                        style.blendMode
                    )
                }
            }
            drawSeriesList(layout, entries, content)
        },
        modifier = revealModifier,
    ) { measurables, constraints ->
        val placeables = measurables.map { it.measure(constraints) }
        // Every child is placed at the origin at full size, so the layers overlap exactly. The
        // canvas is emitted first and sits beneath the content.
        layout(constraints.maxWidth, constraints.maxHeight) {
            placeables.forEach { it.place(0, 0) }
        }
    }
}

/**
 * Places the content of each entry at its position on the chart.
 */
@Composable
private fun <X, Y, P : ChartEntry<X, Y>> drawSeriesList(
    layout: AxisLayout<X, Y>,
    series: List<P>,
    content: (@Composable ChartScope.(entry: P) -> Unit)? = null,
) {
    if (content != null) {
        Layout(
            content = {
                for (index in series.indices) {
                    // Children are emitted in series order, which SeriesMeasurePolicy relies on
                    // when it pairs measurables[index] with series[index].
                    layout.content(series[index])
                }
            },
            modifier = Modifier.fillMaxSize(),
            measurePolicy = SeriesMeasurePolicy(series, layout),
        )
    }
}
