/*
 * Invoked as a callback, this flips the shared snap state between HALF and EXPANDED.
 */
package com.dalvalor.app.ui

import androidx.compose.runtime.MutableState

internal class ToggleSheetSnap(
    private val snapState: MutableState<DrawerSnapState>,
) : () -> Unit {
    override fun invoke() {
        // COLLAPSED is not HALF, so it also goes to HALF.
        snapState.value =
            if (snapState.value == DrawerSnapState.HALF) {
                DrawerSnapState.EXPANDED
            } else {
                DrawerSnapState.HALF
            }
    }
}
