/*
 * Builds the static-snapshot block: a selector for HOME, LOCK or BOTH as the target, and one
 * full-width button whose label, colour and enabled flag follow uiState.staticApplyState. The
 * target is read from settings and written through viewModel.setStaticTarget, while a press calls
 * viewModel.applyStaticWallpaper. The section keeps no state and redraws as new uiState and
 * settings arrive.
 */
package com.dalvalor.app.ui

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.dalvalor.app.data.model.DalvaLorSettings
import com.dalvalor.app.data.model.StaticWallpaperTarget
import com.dalvalor.app.ui.components.CommandButton
import com.dalvalor.app.ui.components.GlyphType
import com.dalvalor.app.ui.components.SegmentedSelector
import com.dalvalor.app.ui.theme.TelemetryColors

@Composable
fun AnimatedVisibilityScope.StaticWallpaperSection(
    uiState: MainUiState,
    settings: DalvaLorSettings,
    viewModel: MainViewModel,
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        SegmentedSelector(
            options = listOf(
                StaticWallpaperTarget.HOME to "Home",
                StaticWallpaperTarget.LOCK to "Lock",
                StaticWallpaperTarget.BOTH to "Both",
            ),
            selectedOption = settings.staticTarget,
            onOptionSelected = viewModel::setStaticTarget,
            accentColor = TelemetryColors.signalSolar,
        )

        // APPLYING is the only state that disables the button, which blocks a second apply while a
        // snapshot is rendering; after FAILED the button is enabled again, so a press retries by
        // calling applyStaticWallpaper.
        val activeState = uiState.staticApplyState
        // Both when expressions have no else branch, so each StaticApplyState value must be
        // listed, and a new state needs a label here and a colour below.
        val buttonLabel = when (activeState) {
            StaticApplyState.IDLE -> "Render & Apply Snapshot"
            StaticApplyState.APPLYING -> "Rendering Snapshot..."
            StaticApplyState.APPLIED -> "Snapshot Applied"
            StaticApplyState.FAILED -> "Snapshot Failed · Retry"
        }
        val buttonColor = when (activeState) {
            StaticApplyState.IDLE -> TelemetryColors.primaryInk
            StaticApplyState.APPLYING -> TelemetryColors.signalSolar
            StaticApplyState.APPLIED -> TelemetryColors.signalSynced
            StaticApplyState.FAILED -> TelemetryColors.signalOffline
        }

// fillMaxWidth is a Modifier extension; receiver must be written explicitly
        CommandButton(
            label = buttonLabel,
            accent = buttonColor,
            primary = true,
            onClick = viewModel::applyStaticWallpaper,
            enabled = activeState != StaticApplyState.APPLYING,
            modifier = Modifier.fillMaxWidth(),
            glyph = GlyphType.WALLPAPER,
        )
    }
}
