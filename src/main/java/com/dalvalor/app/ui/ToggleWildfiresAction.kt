/*
 * Flips the wildfires setting by passing the negation of the value in the current UI state.
 */
package com.dalvalor.app.ui

import androidx.compose.runtime.State

internal class ToggleWildfiresAction(
    private val viewModel: MainViewModel,
    private val uiState: State<MainUiState>,
) : () -> Unit {
    override fun invoke() {
        viewModel.setWildfiresEnabled(!uiState.value.settings.wildfiresEnabled)
    }
}
