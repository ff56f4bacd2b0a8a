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

import b.c.f.i.G
import b.c.f.i.ao
import b.c.f.i.ap
import b.c.f.s.a
import b.c.f.s.c
import b.c.f.s.r

// Constructs the layout for the complete chart (labels, title, footer, data area, axes, etc.)
internal class ChartLayout<X, Y>(private val startAxis: ChartAxis<X>, private val endAxis: ChartAxis<Y>) {
    fun measure(
        density: ap,
        data: ChartData,
        constraints: Long
    ): ao {
        // This must run first, because every measuring limit and placement below is read from its
        // size, chartBounds and label thickness values.
        val labelLayout =
            solveLabelPosition(
                density,
                constraints,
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
                        it.a(
                            c.a(
                                maxHeight = r.b(labelLayout.size) / data.yAxisLabels.size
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
                .a(a.a.a(r.a(labelLayout.size)))

        val chartFooter =
            data
                .footer
                .a(
                    c.a(
                        maxWidth = r.a(labelLayout.size)
                    )
                )

        // The shared length is split evenly per label, while labelLayout.xAxisLabelHeight caps
        // each label's thickness.
        val xAxisLabels =
            layoutItems(
                items = data.xAxisLabels,
                rotation = startAxis.labelRotation.degrees,
                maxLength = r.a(labelLayout.size) / data.xAxisLabels.size,
                maxThickness = labelLayout.xAxisLabelHeight,
                labelAt = { label: G, maxWidth: Int ->
                    label.a(
                        c.a(maxWidth = maxWidth)
                    )
                },
                thicknessOf = { it.q_() }

            ).map { placeable ->
                AxisLabel(
                    label = placeable,
                    offset = -startAxis.labelRotation.degrees.toFloat()
                )
            }

        val xAxisTitle =
            data
                .xAxisTitle
                .a(c.a(
                    maxHeight = r.b(labelLayout.size)
                ))

        val chartHeader =
            data
                .header
                .a(
                    a.a.b(r.b(labelLayout.size))
                )

        // Everything below only places the elements measured above, so no measuring happens in
        // this block.
        return density.a(
            a.b(constraints),
            a.d(constraints)
        ) {
            // Draw the chart background
            data
                .background
                .a(
                    a.a.a(
                        r.a(labelLayout.size),
                        r.b(labelLayout.size)
                    )
                )
                .b(
                    labelLayout.chartBounds.a(),
                    labelLayout.chartBounds.b()
                )

            // These act as moving cursors and are reused for each element placed below.
            var contentWidth = 0
            var contentHeight: Int
            var cytY: Int

            // Draw chart footer, centered below the chart area
            cytY = labelLayout.chartBounds.d() + yAxisTitle.q_()
            // Worked example: with chartBounds.a() at 40, e() at 200 and chartFooter.p_() at 60,
            // the footer's x is 40 + 100 - 30 = 110.
            chartFooter.b(
                labelLayout.chartBounds.a() + labelLayout.chartBounds.e() / 2 - chartFooter.p_() / 2,
                cytY - density.a(startAxis.labelPadding) + labelLayout.xAxisLabelHeight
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

                // labelPositions must hold at least as many entries as there are labels. With a()
                // at 40, e() at 200 and position 0.5, x is 140. toInt truncates any fraction.
                contentWidth = (labelLayout.chartBounds.a() + (startAxis.labelPositions[i]) * labelLayout.chartBounds.e()).toInt()
                contentHeight = cytY - density.a(startAxis.labelPadding)

                with(it) {
                    place(
                        contentWidth,
                        contentHeight,
                        alignment
                    )
                }
            }

            // Draw x axis title, vertically centered left of the chart area
            contentHeight = labelLayout.chartBounds.b() + labelLayout.chartBounds.f() / 2 - xAxisTitle.q_() / 2
            // The title sits left of the padding and the full yAxisLabelWidth, then moves back by
            // its own p_(), so its far edge meets that gap.
            contentWidth = labelLayout.chartBounds.a() - density.a(endAxis.labelPadding) - labelLayout.yAxisLabelWidth - xAxisTitle.p_()
            xAxisTitle.b(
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

                contentWidth = labelLayout.chartBounds.a() - density.a(endAxis.labelPadding)
                // Positions are measured back from d(). With d() at 300, f() at 200 and position
                // 0.25, y is 250.
                contentHeight = (labelLayout.chartBounds.d() - (endAxis.labelPositions[i]) * labelLayout.chartBounds.f()).toInt()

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
                .a(
                    a.a.a(
                        labelLayout.chartBounds.e(),
                        labelLayout.chartBounds.f()
                    )
                )
                .b(
                    labelLayout.chartBounds.a(),
                    labelLayout.chartBounds.b()
                )

            // Draw chart header
            chartHeader.b(
                labelLayout.chartBounds.a() - density.a(endAxis.labelPadding),
                labelLayout.chartBounds.b()
            )

            // Draw y axis title
            yAxisTitle.b(
                labelLayout.chartBounds.a(),
                labelLayout.chartBounds.d() - density.a(startAxis.labelPadding)
            )
        }
    }
}
