/*
 * Each state holder gets a one-line getter and setter, so reads and writes of value and floatValue
 * stay in one place. The current sheet offset and last drag delta then feed
 * resolveSheetSnapTarget, which maps a release position to a DrawerSnapState.
 */
package com.dalvalor.app.ui

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

// Reads and writes the Compose state behind the sheet, the control deck tab and the drag distance,
// and decides where the drawer snaps.

private fun uiStateOf(uiState: State<MainUiState>): MainUiState = uiState.value

private fun snapStateOf(snapState: MutableState<DrawerSnapState>): DrawerSnapState = snapState.value

private fun setSnapState(snapState: MutableState<DrawerSnapState>, value: DrawerSnapState) {
    snapState.value = value
}

private fun activeTabOf(activeTab: MutableState<ControlDeckTab>): ControlDeckTab = activeTab.value

private fun setActiveTab(activeTab: MutableState<ControlDeckTab>, value: ControlDeckTab) {
    activeTab.value = value
}

private fun isDraggingSheetOf(isDraggingSheet: MutableState<Boolean>): Boolean = isDraggingSheet.value

private fun setDraggingSheet(isDraggingSheet: MutableState<Boolean>, value: Boolean) {
    isDraggingSheet.value = value
}

/**
 * The drag delta is kept in a MutableFloatState and read through floatValue, so the Float is not
 * boxed.
 */
private fun lastDragDeltaYOf(lastDragDeltaY: MutableFloatState): Float = lastDragDeltaY.floatValue

private fun setLastDragDeltaY(lastDragDeltaY: MutableFloatState, value: Float) {
    lastDragDeltaY.floatValue = value
}

// A clear upward or downward drag picks the next state in that direction;
// otherwise the sheet snaps to the nearest of the three positions.
private fun resolveSheetSnapTarget(
    currentPx: Float,
    lastDragDeltaY: Float,
    halfPx: Float,
    expandedPx: Float,
): DrawerSnapState {
    return when {
        // Deltas between -6 and 6 count as no clear direction. For example, with halfPx 400,
        // currentPx 300 and delta -10, 300 exceeds 288, so the sheet jumps to EXPANDED.
        lastDragDeltaY < -6f -> {
            if (currentPx > halfPx * 0.72f) DrawerSnapState.EXPANDED else DrawerSnapState.HALF
        }
        lastDragDeltaY > 6f -> {
            // With halfPx 400 and expandedPx 900 the cut is 676, so a downward release at 700
            // gives HALF and at 600 gives COLLAPSED.
            if (currentPx > (halfPx + expandedPx) * 0.52f) DrawerSnapState.HALF else DrawerSnapState.COLLAPSED
        }
        else -> {
            // COLLAPSED sits at offset zero, so its distance is the absolute offset.
            val collapsedDistance = kotlin.math.abs(currentPx)
            val halfDistance = kotlin.math.abs(currentPx - halfPx)
            val expandedDistance = kotlin.math.abs(currentPx - expandedPx)
            when {
                // Because every test uses <=, ties go to COLLAPSED first, then HALF.
                collapsedDistance <= halfDistance && collapsedDistance <= expandedDistance -> DrawerSnapState.COLLAPSED
                halfDistance <= expandedDistance -> DrawerSnapState.HALF
                else -> DrawerSnapState.EXPANDED
            }
        }
    }
}
