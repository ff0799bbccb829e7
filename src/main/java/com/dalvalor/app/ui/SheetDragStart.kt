/*
 * Drag-start callback that sets the dragging flag and clears the recorded last vertical delta.
 */
package com.dalvalor.app.ui

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

internal class SheetDragStart(
    private val isDraggingSheet: MutableState<Boolean>,
    private val lastDragDeltaY: MutableFloatState,
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        isDraggingSheet.value = true
        // Without this reset, a delta left from an earlier drag could sway the drag-end snap
        // choice.
        lastDragDeltaY.floatValue = 0f
    }
}
