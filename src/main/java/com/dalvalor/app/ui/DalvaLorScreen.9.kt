/*
 * Builds the wallpaper tab as one column with a delivery and power group, a data sync group and a
 * centred footer credit line. Every value shown is read from uiState and its settings, and every
 * user change goes straight to a MainViewModel setter instead of local state, so a selection or
 * toggle appears only once a later uiState carries the new value. The delivery mode picks which of
 * two animated detail panels is visible. onLaunchLiveWallpaper is not called here and is only
 * handed on to the live engine panel.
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
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalvalor.app.data.model.SyncInterval
import com.dalvalor.app.data.model.SyncStatus
import com.dalvalor.app.data.model.WallpaperDeliveryMode
import com.dalvalor.app.ui.components.GlyphType
import com.dalvalor.app.ui.components.HairlineDivider
import com.dalvalor.app.ui.components.SegmentedSelector
import com.dalvalor.app.ui.components.TelemetryGroup
import com.dalvalor.app.ui.components.TelemetrySectionHeader
import com.dalvalor.app.ui.components.TelemetryToggleRow
import com.dalvalor.app.ui.theme.TelemetryColors
import com.dalvalor.app.ui.theme.TelemetryTheme

@Composable
private fun WallpaperTabContent(
    uiState: MainUiState,
    viewModel: MainViewModel,
    onLaunchLiveWallpaper: () -> Unit
) {
    // Read once so the same typography object both styles the rows below and is passed into
    // LiveEngineDetails.
    val typography = TelemetryTheme.typography
    // Short alias for the settings snapshot in this uiState, used by both groups below.
    val settings = uiState.settings

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {

        // Delivery & Power Controls Section
        TelemetrySectionHeader(title = "Delivery & Power")
        TelemetryGroup {
            Column(
                modifier = Modifier.padding(vertical = 10.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // Static vs Live Delivery Selector
                SegmentedSelector(
                    options = listOf(
                        WallpaperDeliveryMode.LIVE_GL to "Live Engine",
                        WallpaperDeliveryMode.STATIC_SNAPSHOT to "Static Sync"
                    ),
                    selectedOption = settings.deliveryMode,
                    onOptionSelected = viewModel::setDeliveryMode,
                    accentColor = TelemetryColors.signalSynced
                )

                // The two panels use separate AnimatedVisibility blocks whose conditions cannot
                // both be true, so a mode change runs one exit and one enter at once. For example,
                // switching from LIVE_GL to STATIC_SNAPSHOT fades the live panel out over 120 ms
                // while it shrinks over 160 ms, and fades the static panel in over 160 ms while it
                // expands over 180 ms. Both may briefly take space in the column during that
                // overlap.
                AnimatedVisibility(
                    visible = settings.deliveryMode == WallpaperDeliveryMode.LIVE_GL,
                    enter = fadeIn(animationSpec = tween(160)) +
                            expandVertically(animationSpec = tween(180)),
                    exit = fadeOut(animationSpec = tween(120)) +
                            shrinkVertically(animationSpec = tween(160))
                ) {
                    // Gets the typography read above and the launch callback, but only the
                    // settings, not the full uiState.
                    LiveEngineDetails(
                        settings = settings,
                        viewModel = viewModel,
                        typography = typography,
                        onLaunchLiveWallpaper = onLaunchLiveWallpaper
                    )
                }

                AnimatedVisibility(
                    visible = settings.deliveryMode == WallpaperDeliveryMode.STATIC_SNAPSHOT,
                    enter = fadeIn(animationSpec = tween(160)) +
                            expandVertically(animationSpec = tween(180)),
                    exit = fadeOut(animationSpec = tween(120)) +
                            shrinkVertically(animationSpec = tween(160))
                ) {
                    // Gets the whole uiState as well as its settings, unlike the live panel, but
                    // no typography or launch callback.
                    StaticSnapshotDetails(
                        uiState = uiState,
                        settings = settings,
                        viewModel = viewModel
                    )
                }
            }
        }

        // Data Sync Preferences Section
        TelemetrySectionHeader(title = "Data Sync")
        TelemetryGroup {
            // Only top padding here; the spacing below comes from the status row's vertical
            // padding and the error text's bottom padding.
            Column(
                modifier = Modifier.padding(top = 10.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Sync periods selector
                SegmentedSelector(
                    options = listOf(
                        SyncInterval.MIN_30 to "30m",
                        SyncInterval.HR_1 to "1h",
                        SyncInterval.HR_3 to "3h",
                        SyncInterval.HR_6 to "6h"
                    ),
                    selectedOption = settings.syncInterval,
                    onOptionSelected = viewModel::setSyncInterval,
                    accentColor = TelemetryColors.primaryInk
                )

                // The switch position comes from settings.wifiOnly, and a flip is passed to the
                // view model unchanged.
                TelemetryToggleRow(
                    label = "Wi-Fi Only",
                    subtitle = "Defer periodic cloud & hazard fetches on metered links",
                    checked = settings.wifiOnly,
                    onCheckedChange = viewModel::setWifiOnly,
                    accentColor = TelemetryColors.signalSynced,
                    iconType = GlyphType.LOCK
                )

                // Separates the editable sync preferences above from the read-only status rows
                // below.
                HairlineDivider()

                // Sync status info rows
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 8.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    BasicText(
                        text = "Last Sync",
                        style = typography.rowSubtitle
                    )
                    // Shows lastSyncText exactly as the state provides it; no formatting or
                    // fallback happens here.
                    BasicText(
                        text = uiState.lastSyncText,
                        style = typography.telemetryReadout.copy(color = TelemetryColors.secondaryInk)
                    )
                }

                // Both checks must hold: a status other than OFFLINE_CACHED hides the line even
                // with an error message, and OFFLINE_CACHED with a null or whitespace-only error
                // hides it too. For example, an error of "timeout" with status OFFLINE_CACHED
                // renders "Cached offline · timeout".
                if (!uiState.lastSyncError.isNullOrBlank() && settings.syncStatus == SyncStatus.OFFLINE_CACHED) {
                    // Long error messages are cut to two lines with an ellipsis so they cannot
                    // stretch the group.
                    BasicText(
                        text = "Cached offline · ${uiState.lastSyncError}",
                        modifier = Modifier.padding(bottom = 6.dp),
                        style = typography.rowSubtitle.copy(color = TelemetryColors.signalOffline),
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }
        }

        // Footer Info
        BasicText(
            text = "NASA EONET · USGS · NASA Blue/Black Marble · EUMETSAT",
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 4.dp, bottom = 4.dp),
            style = typography.rowSubtitle.copy(
                color = TelemetryColors.mutedInk,
                fontSize = 11.sp,
                textAlign = TextAlign.Center
            )
        )
    }
}
