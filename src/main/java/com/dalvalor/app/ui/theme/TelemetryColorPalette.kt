/*
 * Bundles the telemetry theme's colors into one immutable value whose fields each default to the
 * matching TelemetryColors constant, so callers get the stock palette with no arguments or
 * override single entries by name or through copy().
 */
package com.dalvalor.app.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * TitaniumFill and TitaniumInk have no field here, so they stay reachable only through
 * TelemetryColors; smokedSurface and glassSurface share one default because TelemetryColors
 * aliases them.
 */
data class TelemetryColorPalette(
    val voidCanvas: Color = TelemetryColors.VoidCanvas,
    val glassSurface: Color = TelemetryColors.GlassSurface,
    val glassSurfaceElevated: Color = TelemetryColors.GlassSurfaceElevated,
    val smokedSurface: Color = TelemetryColors.SmokedSurface,
    val smokedSurfaceStrong: Color = TelemetryColors.SmokedSurfaceStrong,
    val recessedTrack: Color = TelemetryColors.RecessedTrack,
    val groupFill: Color = TelemetryColors.GroupFill,
    val hairlineBorder: Color = TelemetryColors.HairlineBorder,
    val hairlineDivider: Color = TelemetryColors.HairlineDivider,
    val primaryInk: Color = TelemetryColors.PrimaryInk,
    val secondaryInk: Color = TelemetryColors.SecondaryInk,
    val mutedInk: Color = TelemetryColors.MutedInk,
    val signalSolar: Color = TelemetryColors.SignalSolar,
    val signalStorm: Color = TelemetryColors.SignalStorm,
    val signalFire: Color = TelemetryColors.SignalFire,
    val signalQuake: Color = TelemetryColors.SignalQuake,
    val signalVolcano: Color = TelemetryColors.SignalVolcano,
    val signalCloud: Color = TelemetryColors.SignalCloud,
    val signalSynced: Color = TelemetryColors.SignalSynced,
    val signalOffline: Color = TelemetryColors.SignalOffline,
)
