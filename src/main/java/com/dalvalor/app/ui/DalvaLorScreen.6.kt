/*
 * Renders the Layers tab of the settings screen and the globe resolution picker as grouped
 * telemetry-style rows, toggles and sliders. Every control reads its current value from the
 * DalvaLorSettings held in MainUiState and reports changes back through a MainViewModel setter.
 * The controls keep no local state, so the new value appears only after the view model publishes
 * an updated state and the screen recomposes. Some toggles also reveal an animated sub-panel, and
 * the hazard rows show counts taken from the UI state rather than from settings.
 */
package com.dalvalor.app.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dalvalor.app.data.model.DalvaLorSettings
import com.dalvalor.app.ui.components.GlyphType
import com.dalvalor.app.ui.components.HairlineDivider
import com.dalvalor.app.ui.components.TelemetryGroup
import com.dalvalor.app.ui.components.TelemetrySectionHeader
import com.dalvalor.app.ui.components.TelemetryToggleRow
import com.dalvalor.app.ui.components.VernierSlider
import com.dalvalor.app.ui.theme.TelemetryColors
import kotlin.math.roundToInt

/**
 * Builds three sections in a fixed order: atmosphere, live hazards, then optics and surface. It
 * reads everything from uiState on each recomposition and sends every edit to viewModel.
 */
@Composable
private fun LayersTabContent(uiState: MainUiState, viewModel: MainViewModel) {
    // Every isOn, value and visibility flag below reads this one snapshot, so within a single
    // composition all controls agree on the same settings.
    val settings = uiState.settings

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // --- GROUP 1: ATMOSPHERE & CLOUDS ---
        TelemetrySectionHeader(title = "Atmosphere & Clouds")
        TelemetryGroup {
            TelemetryToggleRow(
                label = "Cloud Cover",
                subtitle = "Live global infrared & visible cloud layer",
                isOn = settings.cloudsEnabled,
                onToggle = clouds@{ value ->
                    viewModel.setCloudsEnabled(value)
                },
                signalColor = TelemetryColors.signalCloud,
                glyphType = GlyphType.CLOUD
            )
            // The cloud sub-panel is composed only while cloudsEnabled is true or while its exit
            // animation is still running. The exit timings (140 ms fade, 180 ms shrink) are
            // shorter than the enter timings (180 ms fade, 200 ms expand), so the panel closes
            // slightly faster than it opens.
            AnimatedVisibility(
                visible = settings.cloudsEnabled,
                enter = fadeIn(animationSpec = tween(180)) + expandVertically(animationSpec = tween(200)),
                exit = fadeOut(animationSpec = tween(140)) + shrinkVertically(animationSpec = tween(180))
            ) {
                CloudsSettingsContent(settings, viewModel)
            }
        }

        // --- GROUP 2: LIVE HAZARDS ---
        TelemetrySectionHeader(title = "Live Hazards", subtitle = "NASA EONET · USGS")
        TelemetryGroup {
            // badgeCount comes from uiState, not settings, so the number shown depends on loaded
            // hazard data and not on the toggle itself.
            TelemetryToggleRow(
                label = "Hurricanes & Storms",
                subtitle = "Active tropical & extratropical cyclones",
                isOn = settings.stormsEnabled,
                onToggle = storms@{ value ->
                    viewModel.setStormsEnabled(value)
                },
                signalColor = TelemetryColors.signalStorm,
                badgeCount = uiState.stormsCount,
                glyphType = GlyphType.STORM
            )
            HairlineDivider()
            TelemetryToggleRow(
                label = "Wildfires",
                subtitle = "Active thermal anomalies & fire clusters",
                isOn = settings.wildfiresEnabled,
                onToggle = fires@{ value ->
                    viewModel.setWildfiresEnabled(value)
                },
                signalColor = TelemetryColors.signalFire,
                badgeCount = uiState.firesCount,
                glyphType = GlyphType.FIRE
            )
            HairlineDivider()
            TelemetryToggleRow(
                label = "Earthquakes",
                subtitle = "USGS seismic events over past 24 hours",
                isOn = settings.earthquakesEnabled,
                onToggle = quakes@{ value ->
                    viewModel.setEarthquakesEnabled(value)
                },
                signalColor = TelemetryColors.signalQuake,
                badgeCount = uiState.quakesCount,
                glyphType = GlyphType.QUAKE
            )
            // This panel sits between the earthquake row and the next divider, so it expands
            // directly under the toggle that controls it and pushes the volcano row down.
            AnimatedVisibility(
                visible = settings.earthquakesEnabled,
                enter = fadeIn(animationSpec = tween(180)) + expandVertically(animationSpec = tween(200)),
                exit = fadeOut(animationSpec = tween(140)) + shrinkVertically(animationSpec = tween(180))
            ) {
                EarthquakesSettingsContent(settings, viewModel)
            }
            HairlineDivider()
            TelemetryToggleRow(
                label = "Volcanoes",
                subtitle = "Active volcanic unrest & eruption advisories",
                isOn = settings.volcanoesEnabled,
                onToggle = volcanoes@{ value ->
                    viewModel.setVolcanoesEnabled(value)
                },
                signalColor = TelemetryColors.signalVolcano,
                badgeCount = uiState.volcanoesCount,
                glyphType = GlyphType.VOLCANO
            )
        }

        // --- GROUP 3: OPTICS & SURFACE ---
        TelemetrySectionHeader(title = "Optics & Surface")
        TelemetryGroup {
            // The slider covers 0 to 1, and the label scales it to a percentage. For example, 0.35
            // becomes 35 after multiplying by 100 and rounding, which displays as "35%".
            VernierSlider(
                value = settings.nightBrightness,
                valueRange = 0f..1f,
                onValueChange = nightBrightnessChange@{ value ->
                    viewModel.setNightBrightness(value)
                },
                label = "Night Brightness",
                formattedValue = "${(settings.nightBrightness * 100).roundToInt()}%",
                signalColor = TelemetryColors.signalCloud,
                modifier = Modifier.padding(vertical = 10.dp)
            )
            HairlineDivider()
            // This range runs up to 2, so the percentage label can exceed 100. For example, 1.5
            // shows "150%" and the maximum 2.0 shows "200%".
            VernierSlider(
                value = settings.nightLightsIntensity,
                valueRange = 0f..2f,
                onValueChange = nightLightsChange@{ value ->
                    viewModel.setNightLightsIntensity(value)
                },
                label = "City Lights",
                formattedValue = "${(settings.nightLightsIntensity * 100).roundToInt()}%",
                signalColor = TelemetryColors.signalSolar,
                modifier = Modifier.padding(vertical = 10.dp)
            )
            HairlineDivider()
            TelemetryToggleRow(
                label = "Warm Grazing Sunlight",
                subtitle = "Subtle warm sunlight tint along the day-night horizon",
                isOn = settings.twilightGlowEnabled,
                onToggle = twilight@{ value ->
                    viewModel.setTwilightGlowEnabled(value)
                },
                signalColor = TelemetryColors.signalSolar,
                glyphType = GlyphType.SUN
            )
            HairlineDivider()
            TelemetryToggleRow(
                label = "15° Coordinate Grid",
                subtitle = "Orbital latitude and longitude reference lines",
                isOn = settings.graticuleEnabled,
                onToggle = graticule@{ value ->
                    viewModel.setGraticuleEnabled(value)
                },
                signalColor = TelemetryColors.secondaryInk,
                glyphType = GlyphType.GRID
            )
        }
    }
}

/**
 * Both radio rows are driven by the single flag lowResModeEnabled. One row uses the flag and the
 * other uses its negation, so exactly one row is selected at any time.
 */
@Composable
private fun GlobeStyleSelector(settings: DalvaLorSettings, viewModel: MainViewModel) {
    TelemetryGroup {
        // High Resolution Is the Default
        VernierRadioRow(
            selected = !settings.lowResModeEnabled,
            title = "High Resolution",
            description = "8K Blue Marble satellite gallery · Best visual quality",
            onClick = highResClick@{
                // settings is the snapshot captured at composition, and copy keeps every other
                // field from it. The check on the next line reads that same old value, so
                // loadRandomBlueMarbleStyle runs only when switching from low to high resolution.
                // Clicking the row that is already selected rewrites the same value without
                // reloading.
                viewModel.updateSettings(settings.copy(lowResModeEnabled = false))
                if (settings.lowResModeEnabled) viewModel.loadRandomBlueMarbleStyle()
            }
        )
        HairlineDivider()

        // Low-Resolution Mode
        VernierRadioRow(
            selected = settings.lowResModeEnabled,
            title = "Low Resolution (2k)",
            description = "High-speed wallpaper caching · Saves data and battery",
            onClick = lowResClick@{
                // This mirrors the high-resolution handler. The reload fires only when the old
                // snapshot had low resolution off, meaning the mode actually changes to low
                // resolution.
                viewModel.updateSettings(settings.copy(lowResModeEnabled = true))
                if (!settings.lowResModeEnabled) viewModel.loadRandomBlueMarbleStyle()
            }
        )
    }
}
