/*
 * Per-move drag callback that consumes the change, adds its vertical delta to the accumulator, and
 * expands as soon as the upward total passes the threshold.
 */
package com.dalvalor.app.ui

import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.input.pointer.PointerInputChange

private class DragVerticalAction(
    private val dragThresholdPx: Float,
    private val onDragUpExpand: () -> Unit,
    private val dragAccumPx: MutableFloatState
) : (PointerInputChange, Float) -> Unit {
    override fun invoke(change: PointerInputChange, dragAmount: Float) {
        change.consume()
        dragAccumPx.floatValue = dragAccumPx.floatValue + dragAmount
        if (dragAccumPx.floatValue < -dragThresholdPx) {
            onDragUpExpand()
            // Zeroing after expand means another full threshold of upward travel is needed before
            // it fires again. With a threshold of 48, moves of -30 then -25 reach -55 and fire
            // once.
            dragAccumPx.floatValue = 0f
        }
    }
}
