/*
 * The library's example: a window with a PolarChart over two axis models and a line drawn through
 * a handful of entries, each marked by a dot. Drag with the mouse to pan.
 */
package io.chart.example

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.singleWindowApplication
import io.chart.axis.layout.ChartEntry
import io.chart.axis.layout.PolarChart
import io.chart.compose.core.style.ChartStyle
import io.chart.model.ChartModel
import io.chart.render.drawChart

/**
 * The models and entries sit in remember, so a recomposition reuses the same objects and keeps any
 * pan already applied.
 */
fun main() = singleWindowApplication(title = "Chart example") {
    val time = remember { ChartModel(0f, 10f) }
    val speed = remember { ChartModel(0f, 100f) }
    val entries = remember {
        // Each pair becomes an entry with x on the time model and y on the speed model;
        // GraphScope.measure puts (4, 35) at 0.4 of the plot width, 35% of its height up from the
        // bottom.
        listOf(1f to 12f, 2.5f to 40f, 4f to 35f, 5.5f to 70f, 7f to 62f, 9f to 88f).map { ChartEntry(it.first, it.second) }
    }
    // The label lambdas receive each tick value: time labels keep one decimal, so 2 shows as 2.0,
    // and speed labels show none.
    PolarChart(
        startSeries = time,
        endSeries = speed,
        modifier = Modifier.fillMaxSize().padding(16.dp),
        startAxisLabels = { BasicText("%.1f".format(it)) },
        startAxisTitle = { BasicText("Time (s)") },
        endAxisLabels = { BasicText("%.0f".format(it)) },
        endAxisTitle = { BasicText("Speed (km/h)") },
    ) {
        // this is the GraphScope receiver that places entries; the content lambda gives the 8 dp
        // dot centred on each entry.
        drawChart(
            this,
            entries,
            style = ChartStyle(Color(0xFF1565C0), strokeWidth = 2.dp),
            content = { Box(Modifier.size(8.dp).background(Color(0xFFD84315), CircleShape)) },
        )
    }
}
