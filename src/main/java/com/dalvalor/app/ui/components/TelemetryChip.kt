/*
 * A dock chip for one hazard layer: a signal dot, the label and the visible count; tapping it
 * turns the layer on or off, and an off layer is dimmed.
 */
package com.dalvalor.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.dalvalor.app.ui.theme.TelemetryColors
import com.dalvalor.app.ui.theme.TelemetryMetrics
import com.dalvalor.app.ui.theme.TelemetryTheme

/**
 * The chip keeps no state of its own and draws whatever `enabled` it is given. `onToggle` gets no
 * new value, so the caller must flip its own flag and pass it back before the chip changes.
 */
@Composable
fun TelemetryChip(
    label: String,
    count: Int,
    signalColor: Color,
    enabled: Boolean,
    onToggle: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // One shape serves both clip and border, so the fill, the press indication and the outline all
    // follow the same corners.
    val shape = RoundedCornerShape(TelemetryMetrics.controlCornerRadius)
    // Modifier order matters here. `alpha` comes first, so an off chip dims as a whole, border and
    // dot included. `clip` comes before `background` and `toggleable`, so the fill and the ripple
    // stay inside the corners. `padding` comes last, so the padding is part of the tap area. The
    // border takes `signalColor` only while enabled.
    Row(
        modifier = modifier
            .alpha(if (enabled) 1f else 0.45f)
            .clip(shape)
            .background(TelemetryColors.groupFill)
            .border(TelemetryMetrics.hairlineStroke, if (enabled) signalColor else TelemetryColors.hairlineBorder, shape)
            .toggleable(value = enabled, role = Role.Switch, onValueChange = { onToggle() })
            .padding(horizontal = 8.dp, vertical = 7.dp),
        horizontalArrangement = Arrangement.spacedBy(5.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // An empty Row, 6 dp and clipped to a circle, draws the signal dot.
        Row(modifier = Modifier.size(6.dp).clip(CircleShape).background(signalColor)) {}
        // Label and count share one line, as in "Quakes 3". The ellipsis cuts from the end, so on
        // a narrow chip the count is lost first.
        BasicText(text = "$label $count", style = TelemetryTheme.typography.telemetryReadout, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}
