/*
 * Fixed stroke widths and corner radii, in density-independent pixels, for the telemetry theme.
 */
package com.dalvalor.app.ui.theme

import androidx.compose.ui.unit.dp

object TelemetryMetrics {
    val hairlineStroke = 0.75.dp
    val dividerStroke = 0.75.dp
    val dockCornerRadius = 20.dp
    val sheetCornerRadius = 22.dp
    val groupCornerRadius = 14.dp
    val controlCornerRadius = 10.dp
    val buttonCornerRadius = 12.dp
    /**
     * Alias of controlCornerRadius, so both change together.
     */
    val cornerRadius = controlCornerRadius
    val sharpCorner = 0.dp
}
