/*
 * Holds the fixed colors that TelemetryColorPalette uses as defaults; each is a packed ARGB
 * literal whose top byte is alpha.
 */
package com.dalvalor.app.ui.theme

import androidx.compose.ui.graphics.Color

object TelemetryColors {
    val VoidCanvas = Color(0xFF030508)
    /**
     * Alpha below FF makes the glass surfaces translucent over whatever is drawn beneath.
     */
    val GlassSurface = Color(0xCC0A0F18)
    val GlassSurfaceElevated = Color(0xEB0D131F)
    /**
     * Aliases: editing GlassSurface or GlassSurfaceElevated changes these too.
     */
    val SmokedSurface = GlassSurface
    val SmokedSurfaceStrong = GlassSurfaceElevated
    val RecessedTrack = Color(0xFF060A11)
    val GroupFill = Color(0x0BFFFFFF)
    val HairlineBorder = Color(0x1FFFFFFF)
    val HairlineDivider = Color(0x12FFFFFF)
    val PrimaryInk = Color(0xFFF2F6FC)
    val SecondaryInk = Color(0xFF8B98AC)
    val MutedInk = Color(0xFF5A6679)
    val TitaniumFill = Color(0xFFEDF2FA)
    val TitaniumInk = Color(0xFF05080D)
    val SignalSolar = Color(0xFFF5A623)
    val SignalStorm = Color(0xFF00D4FF)
    val SignalFire = Color(0xFFFF4726)
    val SignalQuake = Color(0xFFE6D200)
    val SignalVolcano = Color(0xFFFF7A00)
    val SignalCloud = Color(0xFFB8CCE0)
    val SignalSynced = Color(0xFF2EE59D)
    val SignalOffline = Color(0xFFFF453A)
}
