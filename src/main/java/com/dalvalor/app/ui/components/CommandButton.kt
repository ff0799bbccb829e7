/*
 * A rounded command button with an optional glyph: primary buttons are filled with the accent and
 * carry dark ink, the others are glass with accent ink and a hairline border.
 */
package com.dalvalor.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import com.dalvalor.app.ui.theme.TelemetryColors
import com.dalvalor.app.ui.theme.TelemetryMetrics
import com.dalvalor.app.ui.theme.TelemetryTheme

/**
 * A disabled button stays laid out and drawn at half opacity but ignores taps.
 */
@Composable
fun CommandButton(
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    accent: Color = TelemetryColors.primaryInk,
    enabled: Boolean = true,
    primary: Boolean = false,
    glyph: GlyphType? = null,
) {
    val shape = RoundedCornerShape(TelemetryMetrics.buttonCornerRadius)
    // Primary buttons paint the accent as their background, so text and glyph switch to
    // titaniumInk; other buttons use the accent itself as ink on the glass surface.
    val ink = if (primary) TelemetryColors.titaniumInk else accent
    // Modifier order matters: alpha dims everything, clip bounds the background and the press
    // ripple to the rounded shape, the border follows the same shape, and padding comes after
    // clickable so the whole padded area responds.
    Row(
        modifier = modifier
            .alpha(if (enabled) 1f else 0.5f)
            .clip(shape)
            .background(if (primary) accent else TelemetryColors.glassSurfaceElevated)
            .border(TelemetryMetrics.hairlineStroke, TelemetryColors.hairlineBorder, shape)
            .clickable(enabled = enabled, role = Role.Button, onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 11.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Glyph and label share the same ink and sit 8 dp apart, centred as a group; without a
        // glyph only the label shows.
        if (glyph != null) Glyph(glyph, ink, Modifier.size(14.dp))
        BasicText(text = label, style = TelemetryTheme.typography.commandLabel.copy(color = ink))
    }
}
