/*
 * Declares the default implementation of ChartModel with an internal constructor: a linear axis
 * over a visible range, which is Compose state, so whatever reads it follows a zoom or pan.
 */
package io.chart.model

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.setValue
import io.chart.axis.layout.AxisState
import io.chart.axis.layout.AxisStyle
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.ln
import kotlin.math.log10
import kotlin.math.pow

class DefaultChartModel internal constructor(start: Float, end: Float) : ChartModel {
    private var start by mutableFloatStateOf(start)
    private var end by mutableFloatStateOf(end)

    // The round step (1, 2 or 5 times a power of ten) nearest to a fifth of the range, so that a
    // range that pans by a hair keeps its step.
    private val step: Float
        get() {
            val rough = (end - start) / 5
            val magnitude = 10f.pow(floor(log10(rough)))
            return listOf(1f, 2f, 5f, 10f).minBy { abs(ln(it * magnitude / rough)) } * magnitude
        }

    override val tickValues: List<Float> get() = multiplesOf(step)

    // Minor positions lie halfway between the ticks.
    override fun axisState(style: AxisStyle): AxisState {
        val ticks = tickValues
        return AxisState(ticks.map(::positionOf), (multiplesOf(step / 2) - ticks.toSet()).map(::positionOf))
    }

    override fun positionOf(value: Float) = (value - start) / (end - start)

    override fun zoom(gain: Float, anchor: Float) {
        val pivot = start + anchor * (end - start)
        val length = (end - start) / gain
        start = pivot - anchor * length
        end = start + length
    }

    override fun pan(fraction: Float) {
        val shift = fraction * (end - start)
        start += shift
        end += shift
    }

    private fun multiplesOf(step: Float) = (ceil(start / step).toInt()..floor(end / step).toInt()).map { it * step }
}
