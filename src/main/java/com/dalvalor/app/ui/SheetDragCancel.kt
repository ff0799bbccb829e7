/*
 * Drag-cancel callback that passes a delta of 0 to resolveSheetSnapTarget, so only the current, half
 * and expanded heights vary the chosen state. It clears the dragging flag, sets the snap state and
 * animates the sheet height to the matching stop over 200 ms.
 */
package com.dalvalor.app.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SheetDragCancel(
    private val sheetHeightPx: Animatable<Float, AnimationVector1D>,
    private val scope: CoroutineScope,
    private val isDraggingSheet: MutableState<Boolean>,
    private val currentHalfPx: State<Float>,
    private val currentExpandedPx: State<Float>,
    private val snapState: MutableState<DrawerSnapState>,
) : () -> Unit {
    override fun invoke() {
        isDraggingSheet.value = false
        val cur = sheetHeightPx.value
        val h = currentHalfPx.value
        val e = currentExpandedPx.value
        // A fixed 0 replaces lastDragDeltaY, which this class does not hold.
        val nextState = resolveSheetSnapTarget(cur, 0f, h, e)
        snapState.value = nextState
        val target =
            when (nextState) {
                // COLLAPSED means a sheet height of 0 px.
                DrawerSnapState.COLLAPSED -> 0f
                DrawerSnapState.HALF -> h
                DrawerSnapState.EXPANDED -> e
            }
        // The animation is launched so invoke does not suspend.
        scope.launch {
            sheetHeightPx.animateTo(target, tween(200, easing = FastOutSlowInEasing))
        }
    }
}
