/*
 * Bundles the telemetry theme's colors into one immutable value whose fields each default to the
 * matching TelemetryColors constant, so callers get the stock palette with no arguments or
 * override single entries by name or through copy().
 */
package com.dalvalor.app.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * titaniumFill and titaniumInk have no field here, so they stay reachable only through
 * TelemetryColors; smokedSurface and glassSurface share one default because TelemetryColors
 * aliases them.
 */
data class TelemetryColorPalette(
    val voidCanvas: Color = TelemetryColors.voidCanvas,
    val glassSurface: Color = TelemetryColors.glassSurface,
    val glassSurfaceElevated: Color = TelemetryColors.glassSurfaceElevated,
    val smokedSurface: Color = TelemetryColors.smokedSurface,
    val smokedSurfaceStrong: Color = TelemetryColors.smokedSurfaceStrong,
    val recessedTrack: Color = TelemetryColors.recessedTrack,
    val groupFill: Color = TelemetryColors.groupFill,
    val hairlineBorder: Color = TelemetryColors.hairlineBorder,
    val hairlineDivider: Color = TelemetryColors.hairlineDivider,
    val primaryInk: Color = TelemetryColors.primaryInk,
    val secondaryInk: Color = TelemetryColors.secondaryInk,
    val mutedInk: Color = TelemetryColors.mutedInk,
    val signalSolar: Color = TelemetryColors.signalSolar,
    val signalStorm: Color = TelemetryColors.signalStorm,
    val signalFire: Color = TelemetryColors.signalFire,
    val signalQuake: Color = TelemetryColors.signalQuake,
    val signalVolcano: Color = TelemetryColors.signalVolcano,
    val signalCloud: Color = TelemetryColors.signalCloud,
    val signalSynced: Color = TelemetryColors.signalSynced,
    val signalOffline: Color = TelemetryColors.signalOffline,
)
