/*
 * Starts a drag by setting the shared dragging flag and reporting the value under the touch point.
 * It works with the move, end and cancel handlers that share that flag.
 */
package com.dalvalor.app.ui.components

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlin.ranges.ClosedFloatingPointRange

internal class VernierSliderDragStart(
    private val scope: PointerInputScope,
    private val isDragging: MutableState<Boolean>,
    private val latestValueChange: State<(Float) -> Unit>,
    private val insetPx: Float,
    private val latestRange: State<ClosedFloatingPointRange<Float>>,
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        isDragging.value = true
        // The press position is mapped through VernierSliderMapping.mapX, with the inset passed as
        // the handle radius, so the value jumps to the touch point.
        latestValueChange.value.invoke(
            VernierSliderMapping.mapX(
                handleRadiusPx = insetPx,
                latestRange = latestRange,
                localX = offset.x,
                width = scope.size.width,
            ),
        )
    }
}
