/*
 * A selection on a chart: one entry, or a range of entries.
 */
package io.chart.render

sealed interface ChartSelection<X, Y>

class PointSelection<X, Y> : ChartSelection<X, Y>

class RangeSelection<X, Y> : ChartSelection<X, Y>
