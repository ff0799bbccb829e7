/*
 * Holds the fixed colors that TelemetryColorPalette uses as defaults; each is a packed ARGB
 * literal whose top byte is alpha.
 */
package com.dalvalor.app.ui.theme

import androidx.compose.ui.graphics.Color

object TelemetryColors {
    val voidCanvas = Color(0xFF030508)
    /**
     * Alpha below FF makes the glass surfaces translucent over whatever is drawn beneath.
     */
    val glassSurface = Color(0xCC0A0F18)
    val glassSurfaceElevated = Color(0xEB0D131F)
    /**
     * Aliases: editing glassSurface or glassSurfaceElevated changes these too.
     */
    val smokedSurface = glassSurface
    val smokedSurfaceStrong = glassSurfaceElevated
    val recessedTrack = Color(0xFF060A11)
    val groupFill = Color(0x0BFFFFFF)
    val hairlineBorder = Color(0x1FFFFFFF)
    val hairlineDivider = Color(0x12FFFFFF)
    val primaryInk = Color(0xFFF2F6FC)
    val secondaryInk = Color(0xFF8B98AC)
    val mutedInk = Color(0xFF5A6679)
    val titaniumFill = Color(0xFFEDF2FA)
    val titaniumInk = Color(0xFF05080D)
    val signalSolar = Color(0xFFF5A623)
    val signalStorm = Color(0xFF00D4FF)
    val signalFire = Color(0xFFFF4726)
    val signalQuake = Color(0xFFE6D200)
    val signalVolcano = Color(0xFFFF7A00)
    val signalCloud = Color(0xFFB8CCE0)
    val signalSynced = Color(0xFF2EE59D)
    val signalOffline = Color(0xFFFF453A)
    val steel = Color(0xFF4A5A70)
    val solarCyan = Color(0xFF3FE0FF)
}
