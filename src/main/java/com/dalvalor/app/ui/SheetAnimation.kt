/*
 * Animates the sheet height to the pixel target of the current snap state, using a 240 ms ease,
 * unless a drag is in progress.
 */
package com.dalvalor.app.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableState

private suspend fun animateSheetHeight(
    halfPx: Float,
    expandedPx: Float,
    sheetHeightPx: Animatable<Float, AnimationVector1D>,
    isDraggingSheet: MutableState<Boolean>,
    snapState: MutableState<DrawerSnapState>,
) {
    // Skipped during a drag, so the animation does not overwrite the height the drag is setting.
    if (isDraggingSheet.value) {
        return
    }
    // For example, HALF with halfPx 600 animates to 600, and COLLAPSED always targets 0.
    val targetPx = when (snapState.value) {
        DrawerSnapState.COLLAPSED -> 0f
        DrawerSnapState.HALF -> halfPx
        DrawerSnapState.EXPANDED -> expandedPx
    }
    sheetHeightPx.animateTo(
        targetValue = targetPx,
        animationSpec = tween(durationMillis = 240, easing = FastOutSlowInEasing),
    )
}
