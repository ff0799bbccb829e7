/*
 * Action that sets the shared drawer snap state to HALF, whatever it held before.
 */
package com.dalvalor.app.ui

import androidx.compose.runtime.MutableState

internal class SnapSheetToHalfOnTap(
    private val snapState: MutableState<DrawerSnapState>,
) : () -> Unit {
    override fun invoke() {
        snapState.value = DrawerSnapState.HALF
    }
}
