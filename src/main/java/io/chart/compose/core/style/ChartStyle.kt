/*
 * How a chart line is stroked, the library's default gridline styles and reveal animation, and the
 * highlight type that drawChartBody takes.
 */
package io.chart.compose.core.style

import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.tween
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Stroke settings for a line; strokeWidth is in Dp, and blendMode defaults to the mode DrawScope
 * draws with.
 */
class ChartStyle(
    val color: Color,
    val strokeWidth: Dp = 1.dp,
    val alpha: Float = 1f,
    val pathEffect: PathEffect? = null,
    val colorFilter: ColorFilter? = null,
    val blendMode: BlendMode = DrawScope.DefaultBlendMode,
)

object ChartDefaults {
    /**
     * Major gridlines are solid and darker than the minor ones, which dash with 4 px drawn and 4
     * px left out in turn.
     */
    val lineStyles = LineStyles(
        majorGridlineStyle = ChartStyle(Color(0xFFBDBDBD)),
        minorGridlineStyle = ChartStyle(Color(0xFFE0E0E0), pathEffect = PathEffect.dashPathEffect(floatArrayOf(4f, 4f))),
    )

    /**
     * Returns a new 600 ms tween on each call, with tween's default easing.
     */
    fun animation(): AnimationSpec<Float> = tween(durationMillis = 600)

    class LineStyles(val majorGridlineStyle: ChartStyle, val minorGridlineStyle: ChartStyle)
}

/**
 * A marker type with no members.
 */
interface ChartHighlight
