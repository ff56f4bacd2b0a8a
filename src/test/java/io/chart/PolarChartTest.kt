/*
 * UI tests that compose PolarChart at 400 by 300 dp over two ChartModels and check, through test
 * tags and semantic bounds, where the plot, titles, labels and per-entry content land, and how
 * drag and pinch change the models. show sets the content, bounds reads a tagged node's rectangle
 * in root pixels, and assertCentredOnEntries works out each entry's expected centre from the
 * models' current positions, so it still holds after a pan. The models are fields that the tests
 * read directly after each gesture.
 */
package io.chart

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.pinch
import androidx.compose.ui.test.swipe
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.toSize
import io.chart.axis.layout.ChartEntry
import io.chart.axis.layout.GraphScope
import io.chart.axis.layout.PolarChart
import io.chart.compose.core.style.ChartStyle
import io.chart.model.ChartModel
import io.chart.render.drawChart
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test

class PolarChartTest {
    @get:Rule
    val rule = createComposeRule()

    /**
     * JUnit makes a new instance for each test, so each test starts from the full 0..10 and 0..100
     * ranges.
     */
    private val time = ChartModel(0f, 10f)
    private val speed = ChartModel(0f, 100f)
    private val entries = listOf(ChartEntry(1f, 20f), ChartEntry(5f, 50f), ChartEntry(9f, 80f))

    /**
     * Tags follow the Float's string form, so tick 2 is tagged "x2.0"; with labels off the label
     * lambdas emit nothing.
     */
    private fun show(panZoomEnabled: Boolean = true, labels: Boolean = true, content: @Composable GraphScope<Float, Float>.() -> Unit = {}) =
        rule.setContent {
            PolarChart(
                time,
                speed,
                Modifier.size(400.dp, 300.dp),
                startAxisLabels = { if (labels) BasicText("$it", Modifier.testTag("x$it")) },
                startAxisTitle = { BasicText("time", Modifier.testTag("startTitle")) },
                endAxisLabels = { if (labels) BasicText("$it", Modifier.testTag("y$it")) },
                endAxisTitle = { BasicText("speed", Modifier.testTag("endTitle")) },
                panZoomEnabled = panZoomEnabled,
            ) {
                // The plot box fills the content slot, so its bounds are the plot area that the
                // other tests measure against.
                Box(Modifier.fillMaxSize().testTag("plot")) { content() }
            }
        }

    /**
     * Each entry gets a 6 dp box tagged by its x, so the entry at x 5 is "e5.0".
     */
    private fun showLine() = show {
        drawChart(this, entries, style = ChartStyle(Color.Blue), content = { Box(Modifier.size(6.dp).testTag("e${it.x}")) })
    }

    private fun bounds(tag: String) =
        rule.onNodeWithTag(tag).fetchSemanticsNode().let { Rect(it.positionInRoot, it.size.toSize()) }

    /**
     * x grows from the plot's left and y from its bottom, the same mapping as GraphScope.measure,
     * within 1 px.
     */
    private fun assertCentredOnEntries() {
        val plot = bounds("plot")
        entries.forEach {
            val centre = bounds("e${it.x}").center
            assertEquals(plot.left + time.positionOf(it.x) * plot.width, centre.x, 1f)
            assertEquals(plot.bottom - speed.positionOf(it.y) * plot.height, centre.y, 1f)
        }
    }

    @Test
    fun labelsSitAtTheirTicksAroundThePlotWithTitlesBeyond() {
        show()
        val plot = bounds("plot")
        val startTitle = bounds("startTitle")
        val endTitle = bounds("endTitle")
        assertEquals(plot.center.x, startTitle.center.x, 1f)
        assertEquals(plot.center.y, endTitle.center.y, 1f)
        // Everything stays inside the chart: the end title is at the left, the start title at the
        // bottom.
        assertTrue(endTitle.left >= 0f && plot.top >= 0f && plot.right <= 400f && startTitle.bottom <= 300f)
        time.tickValues.forEach {
            val label = bounds("x$it")
            // The 1.5 px tolerance covers the rounding in AxisLabel.place, which subtracts the
            // pivot fraction of the label's size rounded to whole pixels.
            assertEquals(plot.left + time.positionOf(it) * plot.width, label.center.x, 1.5f)
            // Start labels lie between the plot's bottom and the start title, the order
            // ChartBounds stacks them in.
            assertTrue(label.top >= plot.bottom && label.bottom <= startTitle.top)
        }
        speed.tickValues.forEach {
            val label = bounds("y$it")
            assertEquals(plot.bottom - speed.positionOf(it) * plot.height, label.center.y, 1.5f)
            // End labels lie between the end title and the plot's left edge.
            assertTrue(label.right <= plot.left && label.left >= endTitle.right)
        }
    }

    @Test
    fun drawChartCentresContentOnEachEntry() {
        showLine()
        assertCentredOnEntries()
    }

    @Test
    fun drawChartComposesNothingForNoEntries() {
        show { Box(Modifier.testTag("empty")) { drawChart(this@show, emptyList<ChartEntry<Float, Float>>()) } }
        // With no entries the wrapping Box has no children, so it wraps to zero width.
        assertEquals(0f, bounds("empty").width)
    }

    @Test
    fun dragPansBothModelsAndTheLineFollows() {
        showLine()
        val before = bounds("e5.0").center
        // Dragging right and down moves the content the same way: value 5 starts at 0.5, so its
        // position rises past 0.6, while 50, measured up from the bottom, drops below 0.4.
        rule.onNodeWithTag("plot").performTouchInput { swipe(center, center + Offset(100f, 60f)) }
        rule.waitForIdle()
        assertTrue(time.positionOf(5f) > 0.6f && speed.positionOf(50f) < 0.4f)
        val after = bounds("e5.0").center
        // The entry's dot moves with the drag by more than half of the offset on each axis.
        assertTrue(after.x > before.x + 50f && after.y > before.y + 30f)
        assertCentredOnEntries()
    }

    @Test
    fun pinchZoomsBothModelsAboutTheCentroid() {
        // Without labels the plot keeps its size while the ticks change.
        show(labels = false)
        rule.onNodeWithTag("plot").performTouchInput {
            // The centroid lies a quarter of the way in from the left and down from the top, which
            // is 0.25 of the time axis and 0.75 of the speed axis up from the bottom.
            val centroid = Offset(width * 0.25f, height * 0.25f)
            pinch(centroid - Offset(10f, 10f), centroid - Offset(60f, 60f), centroid + Offset(10f, 10f), centroid + Offset(60f, 60f))
        }
        rule.waitForIdle()
        // The fingers spread from 10 to 60 px apart, so the full 0..10 range now spans more than
        // twice the plot's width.
        assertTrue(time.positionOf(10f) - time.positionOf(0f) > 2f)
        // Values under the centroid keep their position: 2.5 stays at 0.25 and 75 stays at 0.75,
        // within 0.02.
        assertEquals(0.25f, time.positionOf(2.5f), 0.02f)
        assertEquals(0.75f, speed.positionOf(75f), 0.02f)
    }

    @Test
    fun disabledChartLeavesModelsAlone() {
        show(panZoomEnabled = false)
        rule.onNodeWithTag("plot").performTouchInput {
            swipe(center, center + Offset(100f, 60f))
            pinch(center - Offset(10f, 0f), center - Offset(80f, 0f), center + Offset(10f, 0f), center + Offset(80f, 0f))
        }
        rule.waitForIdle()
        // Both models still map their initial ends to 0 and 1.
        assertEquals(listOf(0f, 1f, 0f, 1f), listOf(time.positionOf(0f), time.positionOf(10f), speed.positionOf(0f), speed.positionOf(100f)))
    }
}
