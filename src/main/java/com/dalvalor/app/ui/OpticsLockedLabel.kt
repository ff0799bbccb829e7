/*
 * Draws one line of text that shows the locked camera region from the settings' locked latitude
 * and longitude, followed by a hint to drag the globe.
 */
package com.dalvalor.app.ui

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalvalor.app.data.model.DalvaLorSettings
import com.dalvalor.app.ui.theme.TelemetryColors
import com.dalvalor.app.ui.theme.TelemetryTypography

private class OpticsLockedLabel(
    private val settings: DalvaLorSettings,
    private val typography: TelemetryTypography
) {
    @Composable
    fun invoke(scope: AnimatedVisibilityScope) {
        // Latitude goes to formatSignedCoord with the N and S letters and longitude with E and W,
        // and single spaces join the parts ahead of the fixed drag hint.
        val lockedRegionLabel = buildString {
            append("LOCKED ")
            append(formatSignedCoord(settings.lockedLat, "N", "S"))
            append(" ")
            append(formatSignedCoord(settings.lockedLon, "E", "W"))
            append(" · DRAG GLOBE TO AIM")
        }
        // A single line with ellipsis overflow keeps long coordinates from wrapping. The style
        // copies microLabel but uses the solar signal color and 0.8sp letter spacing.
        BasicText(
            text = lockedRegionLabel,
            style = typography.microLabel.copy(
                color = TelemetryColors.signalSolar,
                letterSpacing = 0.8.sp
            ),
            modifier = Modifier.padding(top = 2.dp),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}
