/*
 * One choice of a radio group: a ring that fills when selected, a title and a description; the
 * whole row selects.
 */
package com.dalvalor.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import com.dalvalor.app.ui.theme.TelemetryColors
import com.dalvalor.app.ui.theme.TelemetryTheme

/**
 * Stateless: selected comes from the caller and a tap only calls onClick, so the group must pass
 * the new choice back for the ring to fill.
 */
@Composable
fun VernierRadioRow(selected: Boolean, title: String, description: String, onClick: () -> Unit) {
    val typography = TelemetryTheme.typography
    // The selectable modifier covers the whole row with the radio-button role, so the tap target
    // and the accessibility node include the title and description.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .selectable(selected = selected, role = Role.RadioButton, onClick = onClick)
            .padding(vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The 1.5 dp ring is drawn first, then the 4 dp padding insets the fill, leaving an 8 dp
        // dot inside the 16 dp circle that is transparent when unselected.
        Box(
            modifier = Modifier
                .size(16.dp)
                .border(1.5.dp, if (selected) TelemetryColors.signalSolar else TelemetryColors.mutedInk, CircleShape)
                .padding(4.dp)
                .background(if (selected) TelemetryColors.signalSolar else Color.Transparent, CircleShape),
        )
        // Title above description, both styled from the theme typography.
        Column {
            BasicText(text = title, style = typography.rowTitle)
            BasicText(text = description, style = typography.rowSubtitle)
        }
    }
}
