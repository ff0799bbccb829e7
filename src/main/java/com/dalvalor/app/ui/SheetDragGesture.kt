/*
 * Connects the four callbacks of a vertical drag detector to handler objects that share the same
 * sheet-height animatable, drag flag, last-delta state, snap state and coroutine scope. Each
 * callback therefore works on the same state holders. Because it is a suspend (PointerInputScope)
 * -> Unit, an instance can be passed straight to a pointerInput modifier.
 */
package com.dalvalor.app.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.CoroutineScope

private class SheetDragGesture(
    private val isDraggingSheet: MutableState<Boolean>,
    private val lastDragDeltaY: MutableFloatState,
    private val sheetHeightPx: Animatable<Float, AnimationVector1D>,
    private val scope: CoroutineScope,
    private val currentHalfPx: State<Float>,
    private val currentExpandedPx: State<Float>,
    private val snapState: MutableState<DrawerSnapState>
) : suspend (PointerInputScope) -> Unit {
    override suspend fun invoke(pointerInputScope: PointerInputScope) {
        // detectVerticalDragGestures keeps handling gestures until this pointer-input coroutine is
        // cancelled. The cancel handler, unlike the end handler, does not get lastDragDeltaY. The
        // per-move handler gets neither the dragging flag nor snapState.
        pointerInputScope.detectVerticalDragGestures(
            onDragStart = SheetDragStart(isDraggingSheet, lastDragDeltaY),
            onDragEnd = SheetDragEnd(
                sheetHeightPx,
                scope,
                isDraggingSheet,
                currentHalfPx,
                currentExpandedPx,
                lastDragDeltaY,
                snapState
            ),
            onDragCancel = SheetDragCancel(
                sheetHeightPx,
                scope,
                isDraggingSheet,
                currentHalfPx,
                currentExpandedPx,
                snapState
            ),
            onVerticalDrag = SheetDragUpdate(
                sheetHeightPx,
                scope,
                lastDragDeltaY,
                currentExpandedPx
            )
        )
    }
}
