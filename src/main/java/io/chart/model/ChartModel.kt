/*
 * Declares a chart model type that combines ChartScope and ChartNode.
 */
package io.chart.model

import io.chart.axis.layout.ChartNode
import io.chart.compose.core.scope.ChartScope

interface ChartModel : ChartScope, ChartNode<Float>

// Creates an axis model that shows the range from start to end.
fun ChartModel(start: Float, end: Float): ChartModel = DefaultChartModel(start, end)
