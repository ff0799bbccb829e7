/*
 * Callback that sets the shared drawer snap state to COLLAPSED when invoked.
 */
package com.dalvalor.app.ui

import androidx.compose.runtime.MutableState

internal class CollapseSheet(
    private val snapState: MutableState<DrawerSnapState>,
) : () -> Unit {
    override fun invoke() {
        snapState.value = DrawerSnapState.COLLAPSED
    }
}
