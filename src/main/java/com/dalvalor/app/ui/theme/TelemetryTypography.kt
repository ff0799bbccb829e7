/*
 * Defines the default set of text styles for the telemetry interface as a single immutable value.
 * Each style fixes the color, size, weight, sans-serif family, letter spacing and line height, so
 * screens pick a role by name instead of building a style inline. Every style also turns on the
 * OpenType tabular-figures feature. That gives all digits the same advance width, so numeric
 * readouts do not shift sideways as their values change.
 */
package com.dalvalor.app.ui.theme

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Every parameter has a default, so TelemetryTypography() yields the full set and copy can replace
 * one role while keeping the rest. Line heights sit three to five sp above font size: heroTitle at
 * 18 sp with 22 sp lines adds 4 sp, and the 11 sp micro labels add 3 sp. The two micro label
 * styles carry the widest tracking, 1.1 and 1.3 sp, against 0.1 to 0.5 sp elsewhere. Colors are
 * baked in, so a Text given one of these styles draws in that ink unless it passes its own color.
 */
data class TelemetryTypography(
    val heroTitle: TextStyle = TextStyle(
        color = TelemetryColors.primaryInk,
        fontSize = 18.sp,
        fontWeight = FontWeight.Medium,
        fontFamily = FontFamily.SansSerif,
        fontFeatureSettings = "tnum",
        letterSpacing = 0.4.sp,
        lineHeight = 22.sp,
    ),
    val panelTitle: TextStyle = TextStyle(
        color = TelemetryColors.primaryInk,
        fontSize = 15.sp,
        fontWeight = FontWeight.SemiBold,
        fontFamily = FontFamily.SansSerif,
        fontFeatureSettings = "tnum",
        letterSpacing = 0.2.sp,
        lineHeight = 20.sp,
    ),
    val rowTitle: TextStyle = TextStyle(
        color = TelemetryColors.primaryInk,
        fontSize = 14.sp,
        fontWeight = FontWeight.Medium,
        fontFamily = FontFamily.SansSerif,
        fontFeatureSettings = "tnum",
        letterSpacing = 0.1.sp,
        lineHeight = 19.sp,
    ),
    val rowSubtitle: TextStyle = TextStyle(
        color = TelemetryColors.secondaryInk,
        fontSize = 12.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = FontFamily.SansSerif,
        fontFeatureSettings = "tnum",
        letterSpacing = 0.1.sp,
        lineHeight = 16.sp,
    ),
    val microLabel: TextStyle = TextStyle(
        color = TelemetryColors.secondaryInk,
        fontSize = 11.sp,
        fontWeight = FontWeight.Medium,
        fontFamily = FontFamily.SansSerif,
        fontFeatureSettings = "tnum",
        letterSpacing = 1.1.sp,
        lineHeight = 14.sp,
    ),
    val microLabelStrong: TextStyle = TextStyle(
        color = TelemetryColors.primaryInk,
        fontSize = 11.sp,
        fontWeight = FontWeight.SemiBold,
        fontFamily = FontFamily.SansSerif,
        fontFeatureSettings = "tnum",
        letterSpacing = 1.3.sp,
        lineHeight = 14.sp,
    ),
    val telemetryValue: TextStyle = TextStyle(
        color = TelemetryColors.primaryInk,
        fontSize = 12.sp,
        fontWeight = FontWeight.SemiBold,
        fontFamily = FontFamily.SansSerif,
        fontFeatureSettings = "tnum",
        letterSpacing = 0.4.sp,
        lineHeight = 16.sp,
    ),
    val telemetryReadout: TextStyle = TextStyle(
        color = TelemetryColors.primaryInk,
        fontSize = 12.sp,
        fontWeight = FontWeight.Medium,
        fontFamily = FontFamily.SansSerif,
        fontFeatureSettings = "tnum",
        letterSpacing = 0.3.sp,
        lineHeight = 15.sp,
    ),
    val coordinateReadout: TextStyle = TextStyle(
        color = TelemetryColors.primaryInk,
        fontSize = 11.sp,
        fontWeight = FontWeight.Medium,
        fontFamily = FontFamily.SansSerif,
        fontFeatureSettings = "tnum",
        letterSpacing = 0.5.sp,
        lineHeight = 14.sp,
    ),
    val commandLabel: TextStyle = TextStyle(
        color = TelemetryColors.primaryInk,
        fontSize = 13.sp,
        fontWeight = FontWeight.SemiBold,
        fontFamily = FontFamily.SansSerif,
        fontFeatureSettings = "tnum",
        letterSpacing = 0.4.sp,
        lineHeight = 17.sp,
    ),
)
