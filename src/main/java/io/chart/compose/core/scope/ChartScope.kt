/*
 * The scope that chart content runs in.
 */
package io.chart.compose.core.scope

interface ChartScope
