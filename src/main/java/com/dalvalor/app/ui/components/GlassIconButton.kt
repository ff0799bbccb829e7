/*
 * A round glass button showing one glyph, optionally turned by a rotation in degrees and ringed
 * with an accent colour.
 */
package com.dalvalor.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import com.dalvalor.app.ui.theme.TelemetryColors
import com.dalvalor.app.ui.theme.TelemetryMetrics

/**
 * The ring uses accentColor when given and the hairline border colour when it is null; tapping
 * anywhere in the circle calls onClick, with no enabled state.
 */
@Composable
fun GlassIconButton(
    glyph: GlyphType,
    tint: Color,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    accentColor: Color? = null,
    rotationDegrees: Float = 0f,
) {
    // Clip comes before background and clickable, so both the fill and the press ripple stay
    // inside the circle.
    Box(
        modifier = modifier
            .size(40.dp)
            .clip(CircleShape)
            .background(TelemetryColors.glassSurface)
            .border(TelemetryMetrics.hairlineStroke, accentColor ?: TelemetryColors.hairlineBorder, CircleShape)
            .clickable(role = Role.Button, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // Only the 16 dp glyph rotates; the circle and its border stay put, so rotationDegrees can
        // turn a chevron without moving the button.
        Glyph(glyph, tint, Modifier.size(16.dp).rotate(rotationDegrees))
    }
}
