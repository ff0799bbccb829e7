/*
 * Maps a horizontal touch position on the slider to a value in its range, with the handle radius
 * kept free at both ends of the track.
 */
package com.dalvalor.app.ui.components

import androidx.compose.runtime.State

internal object VernierSliderMapping {
    fun mapX(
        handleRadiusPx: Float,
        latestRange: State<ClosedFloatingPointRange<Float>>,
        localX: Float,
        width: Int,
    ): Float {
        val t = ((localX - handleRadiusPx) / (width - handleRadiusPx * 2f).coerceAtLeast(1f)).coerceIn(0f, 1f)
        val r = latestRange.value
        return r.start + t * (r.endInclusive - r.start)
    }
}
