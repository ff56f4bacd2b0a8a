/*
 * The composable that lays out a chart's children through the ChartLayout class: it hands the
 * measurables, split into their slots, and both axes to ChartLayout.measure.
 */
package io.chart.axis.core.util

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Layout
import io.chart.axis.layout.ChartAxis
import io.chart.axis.layout.ChartData
import io.chart.axis.layout.ChartLayout

@Composable
internal fun <X, Y> ChartLayout(
    modifier: Modifier,
    startAxis: ChartAxis<X>,
    endAxis: ChartAxis<Y>,
    content: @Composable () -> Unit,
) {
    Layout(content, modifier) { measurables, constraints ->
        val data = ChartData(measurables, startAxis.labelPositions.size, endAxis.labelPositions.size)
        ChartLayout(startAxis, endAxis).measure(this, data, constraints)
    }
}
