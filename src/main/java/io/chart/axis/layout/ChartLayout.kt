/*
 * Measures and places every part of a chart around the bounds that solveLabelPosition computes
 * from the density, constraints, data and both axes. measure first gets that label layout, then
 * measures each text element against limits taken from the layout's size, with each axis's share
 * split evenly across its labels. Only after all measuring does it open the placement block and
 * position the pieces in a fixed order: background, footer, startAxis labels, xAxisTitle, endAxis
 * labels, chart area, header and yAxisTitle. startAxis drives the xAxis labels and endAxis the
 * yAxis labels.
 */
package io.chart.axis.layout

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.IntSize

// Constructs the layout for the complete chart (labels, title, footer, data area, axes, etc.)
internal class ChartLayout<X, Y>(private val startAxis: ChartAxis<X>, private val endAxis: ChartAxis<Y>) {
    fun measure(
        density: MeasureScope,
        data: ChartData,
        constraints: Constraints
    ): MeasureResult {
        // This must run first, because every measuring limit and placement below is read from its
        // size, chartBounds and label thickness values.
        val labelLayout =
            density.solveLabelPosition(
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
                    return@map AxisLabel(
                        label =
                        it.measure(
                            Constraints(
                                maxHeight = labelLayout.graphSize.height / data.yAxisLabels.size
                            )
                        ),
                        offset = -endAxis.labelRotation.degrees.toFloat()
                    )
                }

        // Each title, the footer and the header is limited by only one value taken from the label
        // layout's size.
        val yAxisTitle =
            data
                .yAxisTitle
                .measure(Constraints.fixedWidth(labelLayout.graphSize.width))

        val chartFooter =
            data
                .footer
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

        val xAxisTitle =
            data
                .xAxisTitle
                .measure(Constraints(
                    maxHeight = labelLayout.graphSize.height
                ))

        val chartHeader =
            data
                .header
                .measure(
                    Constraints.fixedHeight(labelLayout.graphSize.height)
                )

        // Everything below only places the elements measured above, so no measuring happens in
        // this block.
        return density.layout(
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
            var contentWidth = 0
            var contentHeight: Int
            var cytY: Int

            // Draw chart footer, centered below the chart area
            cytY = labelLayout.chartBounds.bottom + yAxisTitle.height
            // Worked example: with chartBounds.left at 40, width at 200 and chartFooter.width at 60,
            // the footer's x is 40 + 100 - 30 = 110.
            chartFooter.place(
                labelLayout.chartBounds.left + labelLayout.chartBounds.width / 2 - chartFooter.width / 2,
                cytY - with(density) { startAxis.labelPadding.roundToPx() } + labelLayout.xAxisLabelHeight
            )

            // Draw x axis labels
            contentHeight = cytY
            xAxisLabels.forEachIndexed { i, it ->
                val alignment =
                    when (startAxis.labelRotation.degrees) {
                        in 0..0 -> {
                            AlignStart
                        }
                        else -> {
                            AlignEnd
                        }
                    }

                // labelPositions must hold at least as many entries as there are labels. With left
                // at 40, width at 200 and position 0.5, x is 140. toInt truncates any fraction.
                contentWidth = (labelLayout.chartBounds.left + (startAxis.labelPositions[i]) * labelLayout.chartBounds.width).toInt()
                contentHeight = cytY - with(density) { startAxis.labelPadding.roundToPx() }

                with(it) {
                    place(
                        contentWidth,
                        contentHeight,
                        alignment
                    )
                }
            }

            // Draw x axis title, vertically centered left of the chart area
            contentHeight = labelLayout.chartBounds.top + labelLayout.chartBounds.height / 2 - xAxisTitle.height / 2
            // The title sits left of the padding and the full yAxisLabelWidth, then moves back by
            // its own width, so its far edge meets that gap.
            contentWidth = labelLayout.chartBounds.left - with(density) { endAxis.labelPadding.roundToPx() } - labelLayout.yAxisLabelWidth - xAxisTitle.width
            xAxisTitle.place(
                contentWidth,
                contentHeight
            )

            // Draw y axis labels
            yAxisLabels.forEachIndexed { i, it ->
                val alignment =
                    when (endAxis.labelRotation.degrees) {
                        in 90..90 -> {
                            AlignTop
                        }
                        else -> {
                            AlignEnd
                        }
                    }

                contentWidth = labelLayout.chartBounds.left - with(density) { endAxis.labelPadding.roundToPx() }
                // Positions are measured back from bottom. With bottom at 300, height at 200 and position
                // 0.25, y is 250.
                contentHeight = (labelLayout.chartBounds.bottom - (endAxis.labelPositions[i]) * labelLayout.chartBounds.height).toInt()

                with(it) {
                    place(
                        contentWidth,
                        contentHeight,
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

            // Draw chart header
            chartHeader.place(
                labelLayout.chartBounds.left - with(density) { endAxis.labelPadding.roundToPx() },
                labelLayout.chartBounds.top
            )

            // Draw y axis title
            yAxisTitle.place(
                labelLayout.chartBounds.left,
                labelLayout.chartBounds.bottom - with(density) { startAxis.labelPadding.roundToPx() }
            )
        }
    }
}
