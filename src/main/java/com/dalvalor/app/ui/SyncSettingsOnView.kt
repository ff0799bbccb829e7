/*
 * Update callback that pushes the settings held in the current UI state into the globe view.
 */
package com.dalvalor.app.ui

import androidx.compose.runtime.State

private class SyncSettingsOnView(
    private val uiState: State<MainUiState>,
) : (GlobeSurfaceView) -> Unit {
    override fun invoke(view: GlobeSurfaceView) {
        view.syncSettings(uiState.value.settings)
    }
}
