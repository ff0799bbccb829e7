/*
 * Builds the optics tab of the settings screen: four camera-focus tiles in two rows, an aiming
 * panel for the locked view, a recenter button, two framing sliders and a parallax toggle. Every
 * control reads its value from the settings snapshot passed in and reports changes through a
 * view-model setter, with no local state. The screen therefore redraws from whatever settings the
 * caller supplies next. FocusModeTile draws one tile and highlights it when its mode matches
 * settings.cameraFocusMode.
 */
package com.dalvalor.app.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.dalvalor.app.data.model.CameraFocusMode
import com.dalvalor.app.data.model.DalvaLorSettings
import com.dalvalor.app.ui.components.GlyphType
import com.dalvalor.app.ui.components.CommandButton
import com.dalvalor.app.ui.components.HairlineDivider
import com.dalvalor.app.ui.components.TelemetryGroup
import com.dalvalor.app.ui.components.TelemetrySectionHeader
import com.dalvalor.app.ui.components.TelemetryToggleRow
import com.dalvalor.app.ui.components.VernierSlider
import com.dalvalor.app.ui.theme.TelemetryColors
import com.dalvalor.app.ui.theme.TelemetryTheme
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Recentering is not handled here; onRecenter is handed unchanged to the button, so that logic
 * stays with the caller.
 */
@Composable
private fun OpticsTabContent(settings: DalvaLorSettings, viewModel: MainViewModel, onRecenter: () -> Unit) {
    val typography = TelemetryTheme.typography
    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        TelemetrySectionHeader("Camera Focus")
        TelemetryGroup {
            Column(modifier = Modifier.padding(vertical = 10.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // IntrinsicSize.Min height together with fillMaxHeight on each tile makes both
                // tiles in a row as tall as the taller one, so a subtitle that wraps does not
                // leave uneven tiles.
                Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.fillMaxWidth().height(IntrinsicSize.Min)) {
                    // Each tile compares the mode against a single enum value, so at most one of
                    // the four tiles is highlighted. Follow Sun and Locked View use the solar
                    // accent, and the other two use the storm accent.
                    FocusModeTile("Follow Sun", "Track subsolar point", settings.cameraFocusMode == CameraFocusMode.LIVE_SUBSOLAR, TelemetryColors.signalSolar, { viewModel.setCameraFocusMode(CameraFocusMode.LIVE_SUBSOLAR) }, Modifier.weight(1f).fillMaxHeight())
                    FocusModeTile("Locked View", "Drag globe to aim", settings.cameraFocusMode == CameraFocusMode.LOCKED_REGION, TelemetryColors.signalSolar, { viewModel.setCameraFocusMode(CameraFocusMode.LOCKED_REGION) }, Modifier.weight(1f).fillMaxHeight())
                }
                Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.fillMaxWidth().height(IntrinsicSize.Min)) {
                    FocusModeTile("Auto-Orbit", "Slow planetary sweep", settings.cameraFocusMode == CameraFocusMode.AUTO_ORBIT, TelemetryColors.signalStorm, { viewModel.setCameraFocusMode(CameraFocusMode.AUTO_ORBIT) }, Modifier.weight(1f).fillMaxHeight())
                    FocusModeTile("Local Meridian", "Device timezone longitude", settings.cameraFocusMode == CameraFocusMode.DEVICE_LONGITUDE, TelemetryColors.signalStorm, { viewModel.setCameraFocusMode(CameraFocusMode.DEVICE_LONGITUDE) }, Modifier.weight(1f).fillMaxHeight())
                }
                // Aiming help and the current aim point, shown only while the view is locked
                AnimatedVisibility(
                    visible = settings.cameraFocusMode == CameraFocusMode.LOCKED_REGION,
                    enter = fadeIn(tween(160)) + expandVertically(tween(180)),
                    exit = fadeOut(tween(120)) + shrinkVertically(tween(160)),
                ) {
                    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(5.dp)) {
                        Text("Drag Y 0° – 360° around the ring. Drag X 0° – 90° from equator to pole; top of ring = Northern Hemisphere, pole = North Pole.", style = typography.commandLabel, color = TelemetryColors.mutedInk)
                        // The coordinate line appears when either value is set. A missing value
                        // falls back to 0.0, so latitude 12.34 with no longitude reads "12.3° N,
                        // 0.0° E".
                        if (settings.cameraFocusLatitude != null || settings.cameraFocusLongitude != null) {
                            val lat = settings.cameraFocusLatitude ?: 0.0
                            val lon = settings.cameraFocusLongitude ?: 0.0
                            // The number comes from abs and the letter from the sign, so latitude
                            // -33.87 reads "33.9° S". Zero counts as N or E.
                            Text(text = "${"%.1f".format(abs(lat))}° ${if (lat >= 0.0) "N" else "S"}, ${"%.1f".format(abs(lon))}° ${if (lon >= 0.0) "E" else "W"}", style = typography.valueLabel, color = TelemetryColors.signalSolar)
                        }
                    }
                }
                CommandButton(label = "Recenter on Sun", accent = TelemetryColors.signalSolar, glyph = GlyphType.RECENTER, onClick = onRecenter, modifier = Modifier.fillMaxWidth())
            }
        }
        TelemetrySectionHeader("Framing & Motion")
        TelemetryGroup {
            // The scale range 0.6 to 5.0 is shown as a rounded percentage, so 1.25 reads "125%"
            // and 0.6 reads "60%".
            VernierSlider(value = settings.globeScale, onValueChange = viewModel::setGlobeScale, valueRange = 0.6f..5.0f, caption = "Globe Scale", readout = "${(settings.globeScale * 100f).roundToInt()}%", accent = TelemetryColors.primaryInk, modifier = Modifier.padding(vertical = 10.dp))
            HairlineDivider()
            // The offset stays within ±0.35, and its readout comes from formatSignedPercent rather
            // than the plain percent template used for scale.
            VernierSlider(value = settings.verticalOffset, onValueChange = viewModel::setVerticalOffset, valueRange = -0.35f..0.35f, caption = "Vertical Position", readout = formatSignedPercent(settings.verticalOffset), accent = TelemetryColors.primaryInk, modifier = Modifier.padding(vertical = 10.dp))
            HairlineDivider()
            // The row receives the current flag and the setter reference directly, so what it
            // shows always follows settings.swipeParallaxEnabled.
            TelemetryToggleRow("Home Swipe Parallax", "Subtle yaw shift across launcher screens", settings.swipeParallaxEnabled, viewModel::setSwipeParallaxEnabled, accent = TelemetryColors.signalStorm)
        }
    }
}

/**
 * The tile holds no state; whether it looks highlighted depends only on the selected flag the
 * caller passes in.
 */
@Composable
private fun FocusModeTile(title: String, subtitle: String, selected: Boolean, accentColor: Color, onClick: () -> Unit, modifier: Modifier = Modifier) {
    val typography = TelemetryTheme.typography
    // A selected tile gets a faint fill of the accent at 12% alpha, and an unselected one stays
    // transparent.
    val bg = if (selected) accentColor.copy(alpha = 0.12f) else Color.Transparent
    // clip comes before background so the fill follows the 6dp rounded corners. The border uses
    // the same shape so the outline lines up with the fill; it is the accent at 90% alpha when
    // selected and the rule color otherwise.
    Column(modifier = modifier.clip(RoundedCornerShape(6.dp)).background(bg).border(0.5.dp, if (selected) accentColor.copy(alpha = 0.9f) else TelemetryColors.rule, RoundedCornerShape(6.dp)).padding(horizontal = 11.dp, vertical = 9.dp), verticalArrangement = Arrangement.spacedBy(3.dp)) {
        // The title takes the accent color only when selected, while the subtitle stays muted in
        // both states.
        Text(title, style = typography.head, color = if (selected) accentColor else TelemetryColors.secondaryInk)
        Text(subtitle, style = typography.footnote, color = TelemetryColors.mutedInk)
    }
}
