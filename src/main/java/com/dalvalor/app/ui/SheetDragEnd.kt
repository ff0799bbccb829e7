/*
 * Drag-end callback that clears the dragging flag and picks a snap state from the sheet's current
 * height, the last drag delta and the half and expanded heights. It then animates the height to
 * the chosen stop. SheetDragUpdate writes the height and lastDragDeltaY during the drag, so this
 * reads what the final update left.
 */
package com.dalvalor.app.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SheetDragEnd(
    private val sheetHeightPx: Animatable<Float, AnimationVector1D>,
    private val scope: CoroutineScope,
    private val isDraggingSheet: MutableState<Boolean>,
    private val currentHalfPx: State<Float>,
    private val currentExpandedPx: State<Float>,
    private val lastDragDeltaY: MutableFloatState,
    private val snapState: MutableState<DrawerSnapState>,
) : () -> Unit {
    override fun invoke() {
        isDraggingSheet.value = false
        val cur = sheetHeightPx.value
        val h = currentHalfPx.value
        val e = currentExpandedPx.value
        val nextState = resolveSheetSnapTarget(cur, lastDragDeltaY.floatValue, h, e)
        // The snap state is written before the animation starts, so observers see the target at
        // once.
        snapState.value = nextState
        // COLLAPSED maps to height 0; the other states use the current half and expanded heights.
        val target =
            when (nextState) {
                DrawerSnapState.COLLAPSED -> 0f
                DrawerSnapState.HALF -> h
                DrawerSnapState.EXPANDED -> e
            }
        // animateTo suspends, so it runs in the scope and invoke returns at once.
        scope.launch {
            sheetHeightPx.animateTo(target, tween(220, easing = FastOutSlowInEasing))
        }
    }
}
