/*
 * The room that solveLabelPosition shares out: the plot (chartBounds, of graphSize) lies right of
 * the end title, the end labels and the end axis line, and above the start axis line and its ticks,
 * the start labels and the start title. Labels that reach past the plot's top or end keep that
 * much free, so they show whole.
 */
package io.chart.axis.layout

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sin

internal data class ChartBounds(
    val size: IntSize,
    val endLineWidth: Int,
    val startTickLength: Int,
    val startLineWidth: Int,
    val startTitleHeight: Int = 0,
    val endTitleWidth: Int = 0,
    val xAxisLabelHeight: Int = 0,
    val yAxisLabelWidth: Int = 0,
    val topOverhang: Int = 0,
    val endOverhang: Int = 0,
) {
    val chartBounds: IntRect
        get() {
            val left = endTitleWidth + yAxisLabelWidth + endLineWidth
            val bottom = size.height - startLineWidth - startTickLength - xAxisLabelHeight - startTitleHeight
            return IntRect(left, topOverhang, max(left, size.width - endOverhang), max(topOverhang, bottom))
        }

    val graphSize: IntSize get() = chartBounds.size

    fun withStartLabels(tickPositions: List<Float>, labels: List<Measurable>, rotation: LabelRotation): ChartBounds {
        if (labels.isEmpty()) return copy(xAxisLabelHeight = 0, endOverhang = 0)
        val width = graphSize.width
        if (rotation.degrees != 0) {
            // A turned label ends at its tick and reaches down by its length times the sine and
            // its thickness times the cosine.
            val radians = rotation.degrees * PI / 180
            val height = labels.maxOf {
                val length = it.maxIntrinsicWidth(Constraints.Infinity)
                length * abs(sin(radians)) + it.maxIntrinsicHeight(length) * abs(cos(radians))
            }
            return copy(xAxisLabelHeight = height.roundToInt(), endOverhang = 0)
        }
        // ChartLayout gives each label an even share of the width and centres it on its tick.
        val share = width / labels.size
        val overhang = labels.indices.maxOf { i ->
            tickPositions[i] * width + min(labels[i].maxIntrinsicWidth(Constraints.Infinity), share) / 2f - width
        }
        return copy(
            xAxisLabelHeight = labels.maxOf { it.maxIntrinsicHeight(share) },
            endOverhang = max(0, overhang.roundToInt()),
        )
    }

    fun withEndLabels(labels: List<Measurable>, rotation: LabelRotation): ChartBounds {
        if (labels.isEmpty()) return copy(yAxisLabelWidth = 0, topOverhang = 0)
        // ChartLayout limits each label's height to an even share of the plot's height; a label
        // turned upright lies across the axis by that height and along it by its length.
        val share = graphSize.height / labels.size
        val upright = rotation.degrees == 90
        val across = labels.maxOf {
            if (upright) min(it.maxIntrinsicHeight(Constraints.Infinity), share) else it.maxIntrinsicWidth(share)
        }
        val along = labels.maxOf {
            if (upright) it.maxIntrinsicWidth(Constraints.Infinity) else min(it.maxIntrinsicHeight(Constraints.Infinity), share)
        }
        return copy(yAxisLabelWidth = across, topOverhang = along / 2)
    }
}
