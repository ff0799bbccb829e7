/*
 * A row of equal segments, one per option, with the selected one filled in the accent colour.
 */
package com.dalvalor.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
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
import com.dalvalor.app.ui.theme.TelemetryMetrics
import com.dalvalor.app.ui.theme.TelemetryTheme

/**
 * Options are compared to selectedOption with ==, so data classes and enums match by value; if
 * none matches no segment is filled, and equal options would all light up.
 */
@Composable
fun <T> SegmentedSelector(
    options: List<Pair<T, String>>,
    selectedOption: T,
    onOptionSelected: (T) -> Unit,
    accentColor: Color,
    modifier: Modifier = Modifier,
) {
    val shape = RoundedCornerShape(TelemetryMetrics.controlCornerRadius)
    // The track's 3 dp padding keeps the selected fill inset from the track edge, both rounded
    // with the same corner radius.
    Row(modifier = modifier.fillMaxWidth().clip(shape).background(TelemetryColors.recessedTrack).padding(3.dp)) {
        options.forEach { (option, label) ->
            val selected = option == selectedOption
            // weight(1f) splits the width evenly whatever the label length; each segment has the
            // Tab role and reports its own option through onOptionSelected, even when it is
            // already selected.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .clip(shape)
                    .background(if (selected) accentColor else Color.Transparent)
                    .selectable(selected = selected, role = Role.Tab, onClick = { onOptionSelected(option) })
                    .padding(vertical = 8.dp),
                contentAlignment = Alignment.Center,
            ) {
                // Selected labels switch to titaniumInk on the accent fill; the others use
                // secondaryInk on the recessed track.
                BasicText(
                    text = label,
                    style = TelemetryTheme.typography.commandLabel.copy(
                        color = if (selected) TelemetryColors.titaniumInk else TelemetryColors.secondaryInk,
                    ),
                )
            }
        }
    }
}
