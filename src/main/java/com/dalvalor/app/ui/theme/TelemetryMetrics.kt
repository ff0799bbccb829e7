/*
 * Fixed stroke widths and corner radii, in density-independent pixels, for the telemetry theme.
 */
package com.dalvalor.app.ui.theme

import androidx.compose.ui.unit.dp

object TelemetryMetrics {
    val HairlineStroke = 0.75.dp
    val DividerStroke = 0.75.dp
    val DockCornerRadius = 20.dp
    val SheetCornerRadius = 22.dp
    val GroupCornerRadius = 14.dp
    val ControlCornerRadius = 10.dp
    val ButtonCornerRadius = 12.dp
    /**
     * Alias of ControlCornerRadius, so both change together.
     */
    val CornerRadius = ControlCornerRadius
    val SharpCorner = 0.dp
}
