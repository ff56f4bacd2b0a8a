/*
 * Declares the default implementation of ChartModel with an internal constructor.
 */
package io.chart.model

class DefaultChartModel internal constructor() : ChartModel
