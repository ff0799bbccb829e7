/*
 * Renders one selectable tile for choosing a focus mode: the caller supplies `selected` and
 * `onClick`, and the tile animates its fill and border whenever `selected` changes while the title
 * text and dot switch colour at once.
 */
package com.dalvalor.app.ui

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalvalor.app.ui.theme.TelemetryColors
import com.dalvalor.app.ui.theme.TelemetryMetrics
import com.dalvalor.app.ui.theme.TelemetryTheme

// Focus-mode tile: a bordered, clickable tile with an animated background and border,
// a title row with an accent dot, and a subtitle beneath it.
@Composable
private fun FocusModeTile(
    title: String,
    subtitle: String,
    selected: Boolean,
    accentColor: Color,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val t = TelemetryTheme.typography
    // The same shape is passed to clip, background and border so the fill and hairline share
    // identical rounded corners.
    val shape = RoundedCornerShape(10.dp)
    // Selected fill is the accent at 14% alpha, so an opaque accent shows as a faint tint;
    // unselected falls back to the recessed track colour.
    val bg by animateColorAsState(
        if (selected) accentColor.copy(alpha = 0.14f) else TelemetryColors.recessedTrack,
        tween(150), label = "focusBg"
    )
    // The border follows the same 150 ms timing as the fill, so both settle together; the selected
    // border uses 48% alpha.
    val border by animateColorAsState(
        if (selected) accentColor.copy(alpha = 0.48f) else TelemetryColors.hairlineBorder,
        tween(150), label = "focusBorder"
    )
    // Padding comes after clickable, so taps anywhere in the tile, padding included, trigger
    // onClick.
    Column(
        modifier
            .defaultMinSize(minHeight = 62.dp)
            .clip(shape)
            .background(bg, shape)
            .border(TelemetryMetrics.hairlineStroke, border, shape)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                role = Role.RadioButton,
                onClick = onClick
            )
            .padding(horizontal = 12.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.SpaceBetween
    ) {
        // With the 62 dp minimum height and SpaceBetween, extra height pushes this row to the top
        // and the subtitle to the bottom.
        Row(
            Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            // Weight 1f lets the title take all width not used by the dot, so long titles
            // ellipsize instead of pushing the dot out.
            BasicText(
                text = title,
                modifier = Modifier.weight(1f),
                style = t.rowTitle.copy(
                    color = if (selected) TelemetryColors.primaryInk else TelemetryColors.secondaryInk,
                    fontSize = 13.sp
                ),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            // small indicator dot
            val dotColor = remember(selected, accentColor) {
                // Unlike the fill and border, this colour is not animated and changes in the same
                // frame that `selected` flips.
                if (selected) accentColor else TelemetryColors.hairlineBorder
            }
            Canvas(Modifier.size(6.dp)) {
                drawCircle(color = dotColor)
            }
        }
        // Keeps at least 4 dp between title row and subtitle when the tile is only as tall as its
        // content.
        Spacer(Modifier.height(4.dp))
        BasicText(
            text = subtitle,
            style = t.rowSubtitle.copy(fontSize = 11.sp),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}
