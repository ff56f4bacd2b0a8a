/*
 * A two-component vector for the label geometry of layoutItems, with the small helpers that the
 * layout and the renderer share: turning a vector, the aspect ratio that ends solveLabelPosition's
 * loop, and continuing a path to an offset.
 */
package io.chart.axis.core.util

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.unit.IntSize
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

class Vector2(x: Float, y: Float) {
    val values = floatArrayOf(x, y)

    operator fun plus(other: Vector2) = Vector2(values[0] + other.values[0], values[1] + other.values[1])

    operator fun minus(other: Vector2) = Vector2(values[0] - other.values[0], values[1] - other.values[1])

    operator fun times(factor: Float) = Vector2(values[0] * factor, values[1] * factor)

    fun dot(other: Vector2) = values[0] * other.values[0] + values[1] * other.values[1]

    fun norm() = sqrt(dot(this))
}

// Turns the vector by the angle in degrees, counter-clockwise for a positive angle with y up.
fun rotate(vector: Vector2, degrees: Float): Vector2 {
    val radians = degrees * PI.toFloat() / 180f
    val (x, y) = vector.values
    return Vector2(x * cos(radians) - y * sin(radians), x * sin(radians) + y * cos(radians))
}

fun aspectRatio(size: IntSize): Float = size.width.toFloat() / size.height

fun Path.lineTo(offset: Offset) = lineTo(offset.x, offset.y)
