/*
 * Flips the volcanoes setting: if the UI state shows true it sends false, and the reverse.
 */
package com.dalvalor.app.ui

import androidx.compose.runtime.State

internal class ToggleVolcanoesAction(
    private val viewModel: MainViewModel,
    private val uiState: State<MainUiState>,
) : () -> Unit {
    override fun invoke() {
        viewModel.setVolcanoesEnabled(!uiState.value.settings.volcanoesEnabled)
    }
}
