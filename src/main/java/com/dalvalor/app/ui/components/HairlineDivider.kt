/*
 * A full-width hairline between the rows of a telemetry group.
 */
package com.dalvalor.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.dalvalor.app.ui.theme.TelemetryColors
import com.dalvalor.app.ui.theme.TelemetryMetrics

@Composable
fun HairlineDivider(modifier: Modifier = Modifier) {
    // A Box with no content: its background fill over a full-width area one dividerStroke tall is
    // the whole line, drawn in the theme's divider colour.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(TelemetryMetrics.dividerStroke)
            .background(TelemetryColors.hairlineDivider),
    )
}
