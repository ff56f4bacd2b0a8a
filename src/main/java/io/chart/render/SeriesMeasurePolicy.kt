/*
 * Places one child per chart entry, centered on the pixel position that AxisLayout.measure gives
 * that entry within the full available size.
 */
package io.chart.render

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints
import io.chart.compose.core.layout.AxisLayout
import io.chart.axis.layout.ChartEntry

//in the place scope we put each item based on the offset of the value on the parent canvas' layout chart
internal class SeriesMeasurePolicy<X, Y>(private var series: List<ChartEntry<X, Y>>, private var valueMapper: AxisLayout<X, Y>) :
    MeasurePolicy {
    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints,
    ): MeasureResult {
        // The full maximum size goes to valueMapper, so positions match a canvas laid out under
        // the same constraints.
        val size = Size(constraints.maxWidth.toFloat(), constraints.maxHeight.toFloat())
        val width = constraints.maxWidth
        val height = constraints.maxHeight
        return layout(width = width, height = height) {
            // Each entry's content must emit exactly one child, because measurables[index] is
            // paired with series[index].
            for (index in series.indices) {
                //position in layout where we must measure the object and where to place it
                //we need to apply the size and position here as each child has their own
                val placeable = measurables[index].measure(constraints.copy(minWidth = 0, minHeight = 0))
                //Here we center the item on it's coordinates on the canvas
                val offset = valueMapper.measure(series[index], size) - Offset(placeable.width.toFloat() / 2F, placeable.height.toFloat() / 2F)
                // toInt truncates toward zero, so 100.7 becomes 100.
                placeable.place(
                    x = offset.x.toInt(),
                    y = offset.y.toInt(),
                )
            }
        }
    }
}
