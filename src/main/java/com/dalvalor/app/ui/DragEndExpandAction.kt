/*
 * Drag-end callback that expands if the total drag went upward past the threshold, then sets the
 * accumulator back to zero.
 */
package com.dalvalor.app.ui

import androidx.compose.runtime.MutableFloatState

private class DragEndExpandAction(
    private val dragThresholdPx: Float,
    private val onDragUpExpand: () -> Unit,
    private val dragAccumPx: MutableFloatState
) : () -> Unit {
    override fun invoke() {
        // Upward drags accumulate negative deltas.
        if (dragAccumPx.floatValue < -dragThresholdPx) {
            onDragUpExpand()
        }
        // The reset happens whether or not expand fired. For example, with a threshold of 48, a
        // total of -60 expands and -30 does not, and both end at 0.
        dragAccumPx.floatValue = 0f
    }
}
