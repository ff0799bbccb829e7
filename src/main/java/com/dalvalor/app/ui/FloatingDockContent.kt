/*
 * Builds the collapsed floating dock inside an animated visibility scope, passing it the current
 * state, four layer toggles, the wallpaper action and two snap-to-half actions.
 */
package com.dalvalor.app.ui

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

@Composable
private fun AnimatedVisibilityScope.FloatingDockContent(
    triggerPrimaryWallpaperAction: () -> Unit,
    uiState: State<MainUiState>,
    viewModel: MainViewModel,
    snapState: MutableState<DrawerSnapState>,
) {
    // Reading the value here makes this composable recompose on UI state changes, while the
    // toggles read the State again when clicked.
    val state = uiState.value
    FloatingCollapsedDock(
        state,
        ToggleStormsAction(viewModel, uiState),
        ToggleWildfiresAction(viewModel, uiState),
        ToggleEarthquakesAction(viewModel, uiState),
        ToggleVolcanoesAction(viewModel, uiState),
        triggerPrimaryWallpaperAction,
        remember { SnapSheetToHalfOnTap(snapState) },
        remember { SnapSheetToHalfOnDragUp(snapState) },
    )
}
