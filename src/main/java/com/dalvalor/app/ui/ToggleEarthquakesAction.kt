/*
 * Flips the earthquakes setting, using the value the UI state holds at the moment of invocation.
 */
package com.dalvalor.app.ui

import androidx.compose.runtime.State

internal class ToggleEarthquakesAction(
    private val viewModel: MainViewModel,
    private val uiState: State<MainUiState>,
) : () -> Unit {
    override fun invoke() {
        viewModel.setEarthquakesEnabled(!uiState.value.settings.earthquakesEnabled)
    }
}
