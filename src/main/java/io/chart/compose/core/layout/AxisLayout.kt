/*
 * Maps a chart entry to its pixel offset within a drawing area of the given size.
 */
package io.chart.compose.core.layout

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import io.chart.axis.layout.ChartEntry
import io.chart.compose.core.scope.ChartScope

interface AxisLayout<X, Y> : ChartScope {
    fun measure(entry: ChartEntry<X, Y>, size: Size): Offset
}
