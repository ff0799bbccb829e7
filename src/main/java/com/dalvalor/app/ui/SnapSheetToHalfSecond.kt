/*
 * Also sets the shared drawer snap state to HALF, like SnapSheetToHalfFirst.
 */
package com.dalvalor.app.ui

import androidx.compose.runtime.MutableState

internal class SnapSheetToHalfSecond(
    private val snapState: MutableState<DrawerSnapState>,
) : () -> Unit {
    override fun invoke() {
        snapState.value = DrawerSnapState.HALF
    }
}
