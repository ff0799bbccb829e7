/*
 * Builds the power-profile block of the settings screen as an extension on
 * AnimatedVisibilityScope: a two-way selector between ECO_STATIC and SMOOTH_ORBIT_24FPS, a caption
 * for the chosen profile, and a full-width button. The selected value is read from settings and
 * changes go to viewModel.setPowerProfile, so the section holds no state of its own. The button
 * only forwards to onLaunchLiveWallpaper, which the caller supplies.
 */
package com.dalvalor.app.ui

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.dalvalor.app.data.model.DalvaLorSettings
import com.dalvalor.app.data.model.PowerProfile
import com.dalvalor.app.ui.components.CommandButton
import com.dalvalor.app.ui.components.GlyphType
import com.dalvalor.app.ui.components.SegmentedSelector
import com.dalvalor.app.ui.theme.TelemetryColors
import com.dalvalor.app.ui.theme.TelemetryTypography

@Composable
fun AnimatedVisibilityScope.PowerProfileSection(
    settings: DalvaLorSettings,
    viewModel: MainViewModel,
    onLaunchLiveWallpaper: () -> Unit,
    typography: TelemetryTypography,
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // The highlighted segment comes from settings.powerProfile, so it moves only after the
        // caller passes in updated settings.
        SegmentedSelector(
            options = listOf(
                PowerProfile.ECO_STATIC to "Eco · 0 FPS Idle",
                PowerProfile.SMOOTH_ORBIT_24FPS to "Smooth · 24 FPS",
            ),
            selectedOption = settings.powerProfile,
            onOptionSelected = viewModel::setPowerProfile,
            accentColor = TelemetryColors.signalSolar,
        )

        // Only ECO_STATIC gets the eco caption; any other profile value falls into the else branch
        // and shows the 24 FPS text.
        BasicText(
            text = if (settings.powerProfile == PowerProfile.ECO_STATIC) {
                "0% background GPU. Renders only on screen wake, swipe, sync, and 60s solar ticks."
            } else {
                "Smooth 24 FPS rotation and hazard pulse while visible; pauses immediately when screen turns off."
            },
            style = typography.rowSubtitle,
        )

// fillMaxWidth is a Modifier extension; receiver must be written explicitly
        CommandButton(
            label = "Apply Live Wallpaper",
            accent = TelemetryColors.primaryInk,
            primary = true,
            onClick = onLaunchLiveWallpaper,
            modifier = Modifier.fillMaxWidth(),
            glyph = GlyphType.WALLPAPER,
        )
    }
}
