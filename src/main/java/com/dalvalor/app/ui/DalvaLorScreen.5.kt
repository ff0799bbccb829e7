/*
 * Draws the header of the expanded bottom sheet from a snap state and the main UI state, and turns
 * taps into caller-supplied callbacks; the only state it keeps is remembered interaction sources.
 * The delivery mode and the static apply state together decide the primary button's label, colors
 * and whether it is enabled. The same dragModifier is attached to the handle strip and to the
 * title column, so both can be dragged, and a tap on either calls onToggleFullHeight. Collapsing
 * goes through the separate chevron button instead.
 */
package com.dalvalor.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalvalor.app.data.model.WallpaperDeliveryMode
import com.dalvalor.app.ui.components.GlassIconButton
import com.dalvalor.app.ui.components.GlyphType
import com.dalvalor.app.ui.theme.TelemetryColors
import com.dalvalor.app.ui.theme.TelemetryTheme

// Expanded sheet header: drag handle, title and action controls.
@Composable
private fun ExpandedSheetHeader(
    snapState: DrawerSnapState,
    uiState: MainUiState,
    onPrimaryWallpaperAction: () -> Unit,
    onToggleFullHeight: () -> Unit,
    onCollapse: () -> Unit,
    dragModifier: Modifier,
) {
    val typography = TelemetryTheme.typography
    val settings = uiState.settings

    // Both flags require STATIC_SNAPSHOT mode; in any other delivery mode the apply state is
    // ignored, so the button reads "Set Wallpaper" and stays enabled. For example, static mode
    // with APPLYING makes isApplyingStatic true and isAppliedStatic false.
    val isApplyingStatic = settings.deliveryMode == WallpaperDeliveryMode.STATIC_SNAPSHOT &&
        uiState.staticApplyState == com.dalvalor.app.ui.StaticApplyState.APPLYING
    val isAppliedStatic = settings.deliveryMode == WallpaperDeliveryMode.STATIC_SNAPSHOT &&
        uiState.staticApplyState == com.dalvalor.app.ui.StaticApplyState.APPLIED
    // The two flags compare the same apply state against different values, so at most one is true
    // and the order of these branches does not change the result.
    val primaryBtnLabel = when {
        isApplyingStatic -> "Applying..."
        isAppliedStatic -> "Applied"
        else -> "Set Wallpaper"
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, end = 16.dp, top = 4.dp, bottom = 6.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Drag handle; tapping it toggles full height
        val handleInteractionSource = remember { MutableInteractionSource() }
        // The drag modifier is chained ahead of clickable on the same 22dp strip, so this one area
        // takes both drag gestures and taps; indication = null means a tap shows no ripple.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(22.dp)
                .then(dragModifier)
                .clickable(
                    interactionSource = handleInteractionSource,
                    indication = null,
                    role = Role.Button,
                    onClick = onToggleFullHeight
                ),
            contentAlignment = Alignment.Center,
        ) {
            // A purely visual pill, 38dp by 3.5dp, drawn in secondary ink at 65 percent alpha; it
            // has no input handling of its own.
            Box(
                modifier = Modifier
                    .width(38.dp)
                    .height(3.5.dp)
                    .clip(RoundedCornerShape(2.dp))
                    .background(TelemetryColors.secondaryInk.copy(alpha = 0.65f)),
            )
        }

        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            // Each clickable region gets its own remembered source, so pressing one region is not
            // reported as a press on another.
            val contentInteractionSource = remember { MutableInteractionSource() }
            // weight(1f) gives this column whatever width is left after the spacer and the button
            // row, which keeps the buttons at their natural size on the right.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .then(dragModifier)
                    .clickable(
                        interactionSource = contentInteractionSource,
                        indication = null,
                        role = Role.Button,
                        onClick = onToggleFullHeight
                    )
                    .padding(vertical = 2.dp),
                horizontalAlignment = Alignment.Start
            ) {
                BasicText(
                    text = "Instrument Deck",
                    style = typography.panelTitle,
                    maxLines = 1,
                )
                // Only HALF shows the expand hint; every other snap state shows the collapse hint.
                BasicText(
                    text = if (snapState == DrawerSnapState.HALF) "Drag up for full view · tap to expand"
                           else "Drag down to collapse",
                    style = typography.rowSubtitle.copy(fontSize = 11.sp),
                    maxLines = 1
                )
            }
            Spacer(Modifier.width(8.dp))
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The same shape is used for both clip and background, so the fill and the touch
                // area share the 10dp corners.
                val btnShape = RoundedCornerShape(10.dp)
                val btnInteractionSource = remember { MutableInteractionSource() }
                // While static applying is in progress, the click is disabled and the colors
                // switch to groupFill and mutedInk, so repeated taps cannot fire
                // onPrimaryWallpaperAction again. In the APPLIED state the button stays clickable.
                Box(
                    modifier = Modifier
                        .clip(btnShape)
                        .background(
                            color = if (isApplyingStatic) TelemetryColors.groupFill else TelemetryColors.titaniumFill,
                            shape = btnShape
                        )
                        .clickable(
                            interactionSource = btnInteractionSource,
                            indication = null,
                            enabled = !isApplyingStatic,
                            role = Role.Button,
                            onClick = onPrimaryWallpaperAction
                        )
                        .padding(horizontal = 12.dp, vertical = 8.dp),
                    contentAlignment = Alignment.Center
                ) {
                    BasicText(
                        text = primaryBtnLabel,
                        style = typography.telemetryValue.copy(
                            color = if (isApplyingStatic) TelemetryColors.mutedInk else TelemetryColors.titaniumInk,
                            fontSize = 12.sp
                        ),
                        maxLines = 1
                    )
                }
                // The chevron calls onCollapse, which is separate from the toggle that the handle
                // and title regions call.
                GlassIconButton(
                    glyph = GlyphType.CHEVRON_DOWN,
                    tint = TelemetryColors.primaryInk,
                    modifier = Modifier.size(34.dp),
                    onClick = onCollapse,
                )
            }
        }
    }
}
