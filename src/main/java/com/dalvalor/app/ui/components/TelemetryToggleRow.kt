/*
 * A settings row with an optional glyph, a title, a subtitle, an optional count badge and a
 * switch drawn in the row's signal colour; the whole row toggles.
 */
package com.dalvalor.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import com.dalvalor.app.ui.theme.TelemetryColors
import com.dalvalor.app.ui.theme.TelemetryTheme

/**
 * Unlike TelemetryChip, `onToggle` receives the new value from `toggleable`, which is the opposite
 * of `isOn`. The row keeps no state, so the switch moves only when the caller passes the new
 * `isOn` back.
 */
@Composable
fun TelemetryToggleRow(
    label: String,
    subtitle: String,
    isOn: Boolean,
    onToggle: (Boolean) -> Unit,
    signalColor: Color = TelemetryColors.primaryInk,
    badgeCount: Int? = null,
    glyphType: GlyphType? = null,
) {
    val typography = TelemetryTheme.typography
    // `toggleable` covers the full-width row before the padding. The whole row, its 12 dp vertical
    // padding included, is one tap target and one switch for accessibility.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .toggleable(value = isOn, role = Role.Switch, onValueChange = onToggle)
            .padding(vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The glyph takes `signalColor` whether the row is on or off.
        if (glyphType != null) Glyph(glyphType, signalColor, Modifier.size(16.dp))
        // Weight 1 gives the text column all leftover width, which pushes the badge and the switch
        // to the end.
        Column(modifier = Modifier.weight(1f)) {
            BasicText(text = label, style = typography.rowTitle)
            BasicText(text = subtitle, style = typography.rowSubtitle)
        }
        // Any non-null count is shown, zero included, in the signal colour.
        if (badgeCount != null) BasicText(text = badgeCount.toString(), style = typography.telemetryValue.copy(color = signalColor))
        // The 38 by 22 dp track minus 3 dp padding leaves a 32 by 16 dp area. The 16 dp knob sits
        // at its start when off and at its end when on, a 16 dp shift. An 11 dp radius, half the
        // height, rounds the ends fully.
        Box(
            modifier = Modifier
                .size(width = 38.dp, height = 22.dp)
                .clip(RoundedCornerShape(11.dp))
                .background(if (isOn) signalColor else TelemetryColors.recessedTrack)
                .padding(3.dp),
            contentAlignment = if (isOn) Alignment.CenterEnd else Alignment.CenterStart,
        ) {
            // The knob is drawn in light ink when on and muted ink when off, so its state shows
            // even on a pale signal colour.
            Box(modifier = Modifier.size(16.dp).clip(CircleShape).background(if (isOn) TelemetryColors.titaniumInk else TelemetryColors.mutedInk))
        }
    }
}
