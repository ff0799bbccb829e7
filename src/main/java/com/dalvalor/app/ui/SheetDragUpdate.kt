/*
 * Per-event drag callback that consumes the pointer change and records its vertical delta for the
 * drag-end snap choice. It then moves the sheet height by that delta at once, without animating.
 */
package com.dalvalor.app.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerInputChange
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SheetDragUpdate(
    private val sheetHeightPx: Animatable<Float, AnimationVector1D>,
    private val scope: CoroutineScope,
    private val lastDragDeltaY: MutableFloatState,
    private val currentExpandedPx: State<Float>,
) : (PointerInputChange, Float) -> Unit {
    override fun invoke(change: PointerInputChange, dragAmount: Float) {
        change.consume()
        lastDragDeltaY.floatValue = dragAmount
        // Dragging upwards (negative delta) makes the sheet taller.
        val next = (sheetHeightPx.value - dragAmount).coerceIn(0f, currentExpandedPx.value)
        // snapTo suspends, so it is launched in the scope.
        scope.launch { sheetHeightPx.snapTo(next) }
    }
}
