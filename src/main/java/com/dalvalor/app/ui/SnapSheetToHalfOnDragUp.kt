/*
 * Also sets the shared drawer snap state to HALF, like SnapSheetToHalfOnTap.
 */
package com.dalvalor.app.ui

import androidx.compose.runtime.MutableState

internal class SnapSheetToHalfOnDragUp(
    private val snapState: MutableState<DrawerSnapState>,
) : () -> Unit {
    override fun invoke() {
        snapState.value = DrawerSnapState.HALF
    }
}
