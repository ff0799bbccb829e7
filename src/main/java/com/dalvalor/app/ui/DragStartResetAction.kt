/*
 * Drag-start callback that ignores the start offset and sets the shared accumulator to zero, so
 * each drag is measured from zero.
 */
package com.dalvalor.app.ui

import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.geometry.Offset

private class DragStartResetAction(
    private val dragAccumPx: MutableFloatState
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        dragAccumPx.floatValue = 0f
    }
}
