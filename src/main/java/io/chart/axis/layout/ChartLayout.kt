/*
 * Measures and places every part of a chart around the bounds that solveLabelPosition computes
 * from the density, constraints, data and both axes. measure first gets that label layout, then
 * measures each text element against limits taken from the layout's size, with each axis's share
 * split evenly across its labels. Only after all measuring does it open the placement block and
 * position the pieces in a fixed order: background, x axis title, startAxis labels, y axis title,
 * endAxis labels, chart area, y axis line and x axis line. startAxis drives the xAxis labels and
 * endAxis the yAxis labels.
 */
package io.chart.axis.layout

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.IntSize

// Constructs the layout for the complete chart (labels, titles, data area, axes, etc.)
internal class ChartLayout<X, Y>(private val startAxis: ChartAxis<X>, private val endAxis: ChartAxis<Y>) {
    fun measure(
        scope: MeasureScope,
        data: ChartData,
        constraints: Constraints
    ): MeasureResult {
        // This must run first, because every measuring limit and placement below is read from its
        // size, chartBounds and label thickness values.
        val labelLayout =
            scope.solveLabelPosition(
                IntSize(constraints.maxWidth, constraints.maxHeight),
                data,
                startAxis,
                endAxis
            )

        val yAxisLabels =
            data.yAxisLabels
                .map {
                    // The limit is divided per label inside the map, so an empty label list never
                    // divides. With 300 to share among 3 labels, each label gets at most 100.
                    AxisLabel(
                        label =
                        it.measure(
                            Constraints(
                                maxHeight = labelLayout.graphSize.height / data.yAxisLabels.size
                            )
                        ),
                        offset = -endAxis.labelRotation.degrees.toFloat()
                    )
                }

        // Each title and axis line is limited by only one value taken from the label layout's size.
        val xAxisLine =
            data
                .xAxisLine
                .measure(Constraints.fixedWidth(labelLayout.graphSize.width))

        val xAxisTitle =
            data
                .xAxisTitle
                .measure(
                    Constraints(
                        maxWidth = labelLayout.graphSize.width
                    )
                )

        // The shared length is split evenly per label, while labelLayout.xAxisLabelHeight caps
        // each label's thickness.
        val xAxisLabels =
            layoutItems(
                items = data.xAxisLabels,
                rotation = startAxis.labelRotation.degrees,
                maxLength = labelLayout.graphSize.width / data.xAxisLabels.size,
                maxThickness = labelLayout.xAxisLabelHeight,
                labelAt = { label: Measurable, maxWidth: Int ->
                    label.measure(
                        Constraints(maxWidth = maxWidth)
                    )
                },
                thicknessOf = { height }

            ).map { placeable ->
                AxisLabel(
                    label = placeable,
                    offset = -startAxis.labelRotation.degrees.toFloat()
                )
            }

        val yAxisTitle =
            data
                .yAxisTitle
                .measure(Constraints(
                    maxHeight = labelLayout.graphSize.height
                ))

        val yAxisLine =
            data
                .yAxisLine
                .measure(
                    Constraints.fixedHeight(labelLayout.graphSize.height)
                )

        // Everything below only places the elements measured above, so no measuring happens in
        // this block.
        return scope.layout(
            constraints.maxWidth,
            constraints.maxHeight
        ) {
            // Draw the chart background
            data
                .background
                .measure(
                    Constraints.fixed(
                        labelLayout.graphSize.width,
                        labelLayout.graphSize.height
                    )
                )
                .place(
                    labelLayout.chartBounds.left,
                    labelLayout.chartBounds.top
                )

            // These act as moving cursors and are reused for each element placed below.
            var x = 0
            var y: Int
            var axisBottom: Int

            // Draw x axis title, centered below the chart area
            axisBottom = labelLayout.chartBounds.bottom + xAxisLine.height
            // Worked example: with chartBounds.left at 40, width at 200 and xAxisTitle.width at 60,
            // the title's x is 40 + 100 - 30 = 110.
            xAxisTitle.place(
                labelLayout.chartBounds.left + labelLayout.chartBounds.width / 2 - xAxisTitle.width / 2,
                axisBottom - with(scope) { startAxis.labelPadding.roundToPx() } + labelLayout.xAxisLabelHeight
            )

            // Draw x axis labels
            y = axisBottom
            xAxisLabels.forEachIndexed { i, it ->
                val alignment =
                    when (startAxis.labelRotation.degrees) {
                        0 -> AlignStart
                        else -> AlignEnd
                    }

                // labelPositions must hold at least as many entries as there are labels. With left
                // at 40, width at 200 and position 0.5, x is 140. toInt truncates any fraction.
                x = (labelLayout.chartBounds.left + startAxis.labelPositions[i] * labelLayout.chartBounds.width).toInt()
                y = axisBottom - with(scope) { startAxis.labelPadding.roundToPx() }

                with(it) {
                    place(
                        x,
                        y,
                        alignment
                    )
                }
            }

            // Draw y axis title, vertically centered left of the chart area
            y = labelLayout.chartBounds.top + labelLayout.chartBounds.height / 2 - yAxisTitle.height / 2
            // The title sits left of the padding and the full yAxisLabelWidth, then moves back by
            // its own width, so its far edge meets that gap.
            x = labelLayout.chartBounds.left - with(scope) { endAxis.labelPadding.roundToPx() } - labelLayout.yAxisLabelWidth - yAxisTitle.width
            yAxisTitle.place(
                x,
                y
            )

            // Draw y axis labels
            yAxisLabels.forEachIndexed { i, it ->
                val alignment =
                    when (endAxis.labelRotation.degrees) {
                        90 -> AlignTop
                        else -> AlignEnd
                    }

                x = labelLayout.chartBounds.left - with(scope) { endAxis.labelPadding.roundToPx() }
                // Positions are measured back from bottom. With bottom at 300, height at 200 and position
                // 0.25, y is 250.
                y = (labelLayout.chartBounds.bottom - endAxis.labelPositions[i] * labelLayout.chartBounds.height).toInt()

                with(it) {
                    place(
                        x,
                        y,
                        alignment
                    )
                }
            }

            // Draw chart area background
            data
                .chartArea
                .measure(
                    Constraints.fixed(
                        labelLayout.chartBounds.width,
                        labelLayout.chartBounds.height
                    )
                )
                .place(
                    labelLayout.chartBounds.left,
                    labelLayout.chartBounds.top
                )

            // Draw y axis line
            yAxisLine.place(
                labelLayout.chartBounds.left - with(scope) { endAxis.labelPadding.roundToPx() },
                labelLayout.chartBounds.top
            )

            // Draw x axis line
            xAxisLine.place(
                labelLayout.chartBounds.left,
                labelLayout.chartBounds.bottom - with(scope) { startAxis.labelPadding.roundToPx() }
            )
        }
    }
}
