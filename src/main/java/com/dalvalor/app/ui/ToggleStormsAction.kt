/*
 * Flips the storms setting, reading its current value from the UI state when invoked.
 */
package com.dalvalor.app.ui

import androidx.compose.runtime.State

internal class ToggleStormsAction(
    private val viewModel: MainViewModel,
    private val uiState: State<MainUiState>,
) : () -> Unit {
    override fun invoke() {
        viewModel.setStormsEnabled(!uiState.value.settings.stormsEnabled)
    }
}
