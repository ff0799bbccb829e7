/*
 * Draws the top telemetry bar over a dark scrim from a single MainUiState. The state's sync status
 * is the shared input: it sets the status light color, the status label, the refresh button's tint
 * and accent, and whether the refresh glyph spins. Time and subsolar text come from the state
 * already formatted. Both buttons only pass clicks to the caller's callbacks. The only state kept
 * here is the infinite spin animation and the remembered gradient.
 */
package com.dalvalor.app.ui

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalvalor.app.data.model.SyncStatus
import com.dalvalor.app.ui.components.GlyphType
import com.dalvalor.app.ui.components.GlassIconButton
import com.dalvalor.app.ui.theme.TelemetryColors
import com.dalvalor.app.ui.theme.TelemetryTheme

// Top telemetry bar: the live label, sync status light, time and subsolar
// readout, and the recenter and refresh buttons.
@Composable
private fun TopTelemetryHud(
    uiState: MainUiState,
    onRecenterClick: () -> Unit,
    onRefreshClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val typography = TelemetryTheme.typography
    val syncStatus = uiState.settings.syncStatus
    // As a when expression this must cover every SyncStatus value, so a new status fails to
    // compile here and in the label mapping until both handle it.
    val ledColor = when (syncStatus) {
        SyncStatus.SYNCED -> TelemetryColors.signalSynced
        SyncStatus.SYNCING -> TelemetryColors.signalSolar
        SyncStatus.OFFLINE_CACHED -> TelemetryColors.signalOffline
        SyncStatus.IDLE -> TelemetryColors.secondaryInk
    }
    // The transition and animateFloat are called on every composition, whatever the status. The
    // remembered animation keeps the same slot across recompositions, and syncing only decides
    // whether its value is used.
    val syncSpinTransition = rememberInfiniteTransition(label = "syncSpin")
    // Makes one linear turn every 1050 ms, so at 525 ms the angle is 180. Restart jumps from 360
    // back to 0, and that jump does not show because both are the same angle.
    val liveRefreshRotation by syncSpinTransition.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 1050, easing = LinearEasing),
            repeatMode = RepeatMode.Restart,
        ),
        label = "refreshRotation",
    )
    // The refresh glyph only spins while a sync is running.
    val refreshRotation = if (syncStatus == SyncStatus.SYNCING) liveRefreshRotation else 0f
    // Only OFFLINE_CACHED and IDLE get labels that differ from their enum names, shown as CACHED
    // and STANDBY.
    val statusLabel = when (syncStatus) {
        SyncStatus.SYNCED -> "SYNCED"
        SyncStatus.SYNCING -> "SYNCING"
        SyncStatus.OFFLINE_CACHED -> "CACHED"
        SyncStatus.IDLE -> "STANDBY"
    }
    // With no keys, the gradient is built once and kept for the life of this composable. It fades
    // from most opaque at the top through a lighter stop at 65 percent to transparent at the
    // bottom, so the darkest part sits behind the system status bar.
    val scrimBrush = remember {
        Brush.verticalGradient(
            0f to Color(0xBD030508),
            0.65f to Color(0x45030508),
            1f to Color.Transparent,
        )
    }

    // The background comes before statusBarsPadding, so the scrim fills the area behind the system
    // bar while the content below is pushed under it. The last padding then adds inner spacing.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(scrimBrush)
            .statusBarsPadding()
            .padding(start = 16.dp, end = 16.dp, top = 10.dp, bottom = 18.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weight gives the text column whatever width the spacer and buttons leave. Long text
        // is then cut off with an ellipsis instead of pushing the buttons off screen.
        Column(modifier = Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                BasicText(
                    text = "DALVALOR LIVE",
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = typography.microLabelStrong.copy(
                        color = TelemetryColors.primaryInk,
                        fontSize = 13.sp,
                        letterSpacing = 1.8.sp,
                    ),
                )
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    // The halo radius is 0.65 of the box's smaller side, more than half, so it
                    // draws past the 6 dp box. It comes to 3.9 dp, against 2.52 dp for the core.
                    Canvas(modifier = Modifier.size(6.dp)) {
                        drawCircle(color = ledColor.copy(alpha = 0.3f), radius = size.minDimension * 0.65f)
                        drawCircle(color = ledColor, radius = size.minDimension * 0.42f)
                    }
                    BasicText(
                        text = statusLabel,
                        maxLines = 1,
                        style = typography.microLabel.copy(
                            color = if (syncStatus == SyncStatus.IDLE) TelemetryColors.secondaryInk else ledColor,
                            fontSize = 10.sp,
                            letterSpacing = 1.1.sp,
                        ),
                    )
                }
            }
            Spacer(modifier = Modifier.height(4.dp))
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // Same two-circle marker at 5 dp: a 3.5 dp ring around a 1.4 dp core.
                Canvas(modifier = Modifier.size(5.dp)) {
                    drawCircle(color = TelemetryColors.steel.copy(alpha = 0.55f), radius = size.minDimension * 0.7f)
                    drawCircle(color = TelemetryColors.solarCyan, radius = size.minDimension * 0.28f)
                }
                // Both values are joined into one line, so on narrow screens the ellipsis cuts the
                // subsolar text first.
                BasicText(
                    text = "${uiState.utcTimeShortText}  ·  ${uiState.subsolarText}",
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = typography.coordinateReadout.copy(
                        color = TelemetryColors.primaryInk.copy(alpha = 0.84f),
                        fontSize = 11.sp,
                    ),
                )
            }
        }
        Spacer(modifier = Modifier.width(12.dp))
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            GlassIconButton(
                glyph = GlyphType.RECENTER,
                tint = TelemetryColors.primaryInk,
                onClick = onRecenterClick,
            )
            // Turns the sync-status color while a sync is running. It gets an accent only when
            // showing cached data, and null otherwise.
            GlassIconButton(
                glyph = GlyphType.REFRESH,
                tint = if (syncStatus == SyncStatus.SYNCING) TelemetryColors.signalSolar else TelemetryColors.primaryInk,
                accentColor = if (syncStatus == SyncStatus.OFFLINE_CACHED) TelemetryColors.signalOffline else null,
                effectiveRefreshRotation = refreshRotation,
                onClick = onRefreshClick,
            )
        }
    }
}
