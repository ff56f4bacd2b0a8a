package io.chart

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntSize
import io.chart.axis.layout.AxisStyle
import io.chart.axis.layout.ChartAxis
import io.chart.axis.layout.ChartData
import io.chart.axis.layout.layoutItems
import io.chart.axis.layout.solveLabelPosition
import io.chart.axis.layout.updateArc
import io.chart.model.ChartModel
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ChartRulesTest {
    // A measurable whose intrinsic sizes come from the given function of the method's name and
    // its argument.
    private fun measurable(intrinsic: (String, Int) -> Int) =
        Proxy.newProxyInstance(javaClass.classLoader, arrayOf(Measurable::class.java)) { _, method, args ->
            intrinsic(method.name, args?.get(0) as? Int ?: 0)
        } as Measurable

    private fun List<Float>.rounded() = map { Math.round(it * 1000) / 1000f }

    @Test
    fun modelMapsValuesZoomsAboutTheAnchorAndPans() {
        val model = ChartModel(0f, 10f)
        assertEquals(0.75f, model.positionOf(7.5f), 1e-6f)
        model.zoom(2f, 0.25f)
        assertEquals(listOf(0.25f, 0f, 1f), listOf(model.positionOf(2.5f), model.positionOf(1.25f), model.positionOf(6.25f)))
        model.pan(0.2f)
        assertEquals(listOf(0f, 1f), listOf(model.positionOf(2.25f), model.positionOf(7.25f)))
    }

    @Test
    fun ticksStayOnRoundValuesWithMinorOnesBetween() {
        val model = ChartModel(0f, 10f)
        assertEquals(listOf(0f, 2f, 4f, 6f, 8f, 10f), model.tickValues)
        // A range a hair longer, as pans leave it, keeps its step.
        assertEquals(model.tickValues, ChartModel(0f, 10.0001f).tickValues)
        model.pan(0.05f)
        assertEquals(listOf(2f, 4f, 6f, 8f, 10f), model.tickValues)
        val state = model.axisState(AxisStyle())
        assertEquals(listOf(0.15f, 0.35f, 0.55f, 0.75f, 0.95f), state.ticks.rounded())
        assertEquals(listOf(0.05f, 0.25f, 0.45f, 0.65f, 0.85f), state.minorTicks.rounded())
    }

    @Test
    fun updateArcZoomsAboutTheClampedAnchorThenPans() {
        val model = ChartModel(0f, 10f)
        // A centroid past the start edge zooms about the end: the end keeps its value.
        model.updateArc(100, -50f, 0f, 2f)
        assertEquals(listOf(0f, 1f), listOf(model.positionOf(5f), model.positionOf(10f)))
        // Zoom about the middle to 6.25..8.75, then pan by a tenth of that.
        model.updateArc(100, 50f, 10f, 2f)
        assertEquals(listOf(0f, 1f), listOf(model.positionOf(6.5f), model.positionOf(9f)))
    }

    @Test
    fun layoutItemsLimitsEachLabelsLength() {
        val items = List(2) { measurable { _, _ -> 0 } }
        fun limits(rotation: Int, thickness: Int) = layoutItems(items, rotation, 40, 100, { _, limit -> limit }, { thickness })
        // Unrotated, each label has its share of the axis.
        assertEquals(listOf(40, 40), limits(0, 30))
        // Rotated, the first label and a later one clear of the one before have the room below
        // the axis along the angle; a later one that would reach the one before stops at it.
        assertEquals(listOf(200, 200), limits(30, 10))
        assertEquals(listOf(200, 34), limits(30, 30))
        assertEquals(listOf(0, 34), limits(-30, 30))
    }

    @Test
    fun solveLabelPositionRerunsUntilThePlotSettles() {
        val axis = ChartAxis(ChartModel(0f, 10f), AxisStyle())
        // An x axis title that wraps to 20000 px² of text at any width, beside a 50 px wide y axis title.
        val xAxisTitle = measurable { name, width -> if (name == "maxIntrinsicHeight") 20000 / width else 0 }
        val title = measurable { name, _ -> if (name == "maxIntrinsicWidth") 50 else 0 }
        val data = ChartData(listOf(xAxisTitle, title) + List(4) { measurable { _, _ -> 0 } }, 0, 0)
        val bounds = Density(1f).solveLabelPosition(IntSize(400, 300), data, axis, axis)
        assertEquals(IntSize(349, 300 - 5 - 20000 / 349), bounds.graphSize)
        assertEquals(51, bounds.chartBounds.left)

        var passes = 0
        val restless = measurable { name, _ -> if (name == "maxIntrinsicHeight") 100 * (passes++ % 2) else 0 }
        Density(1f).solveLabelPosition(IntSize(400, 300), ChartData(listOf(restless) + List(5) { title }, 0, 0), axis, axis)
        assertEquals(10, passes)
    }
}
