/*
 * The receiver of PolarChart's content: maps an entry to its pixel offset in the plot, x along the
 * start series and y along the end series, measured up from the bottom like the gridlines.
 */
package io.chart.axis.layout

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import io.chart.compose.core.layout.AxisLayout

class GraphScope<X, Y>(private val startSeries: ChartNode<X>, private val endSeries: ChartNode<Y>) : AxisLayout<X, Y> {
    override fun measure(entry: ChartEntry<X, Y>, size: Size) = Offset(
        startSeries.positionOf(entry.x) * size.width,
        size.height - endSeries.positionOf(entry.y) * size.height,
    )
}

data class ChartEntry<X, Y>(val x: X, val y: Y)
