/*
 * Reports a new value on each horizontal drag step, from the pointer's absolute x position rather
 * than from the step delta. Range and callback come from State, so updates made during the drag
 * take effect.
 */
package com.dalvalor.app.ui.components

import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlin.ranges.ClosedFloatingPointRange

internal class VernierSliderDragMove(
    private val scope: PointerInputScope,
    private val latestValueChange: State<(Float) -> Unit>,
    private val insetPx: Float,
    private val latestRange: State<ClosedFloatingPointRange<Float>>,
) : (PointerInputChange, Float) -> Unit {
    override fun invoke(change: PointerInputChange, dragAmount: Float) {
        // Consumed here so that other pointer handlers see that the slider took this movement.
        change.consume()
        latestValueChange.value.invoke(
            VernierSliderMapping.mapX(
                handleRadiusPx = insetPx,
                latestRange = latestRange,
                localX = change.position.x,
                width = scope.size.width,
            ),
        )
    }
}
