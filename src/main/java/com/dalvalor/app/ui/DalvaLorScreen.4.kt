/*
 * Draws the collapsed dock that sits above the navigation bar. The dock shows a count for each
 * hazard layer with a toggle, a wallpaper action button, and two ways to open the full controls.
 * All data comes in through MainUiState and its settings, and every user action goes back out
 * through the callbacks. The only state kept here is the upward drag distance on the handle. The
 * primary button's label, accent and enabled flag are recomputed from the delivery mode and the
 * static apply state on each recomposition.
 */
package com.dalvalor.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import com.dalvalor.app.data.model.WallpaperDeliveryMode
import com.dalvalor.app.ui.components.CommandButton
import com.dalvalor.app.ui.components.GlyphType
import com.dalvalor.app.ui.components.TelemetryChip
import com.dalvalor.app.ui.theme.TelemetryColors
import com.dalvalor.app.ui.theme.TelemetryMetrics
import kotlin.math.max

/**
 * onExpandControls is wired to both a tap on the handle and the Controls button. onDragUpExpand
 * fires only from the swipe gesture, so the caller can tell the two paths apart.
 */
@Composable
private fun FloatingCollapsedDock(
    uiState: MainUiState,
    onToggleStorms: () -> Unit,
    onToggleFires: () -> Unit,
    onToggleQuakes: () -> Unit,
    onToggleVolcanoes: () -> Unit,
    onPrimaryWallpaperAction: () -> Unit,
    onExpandControls: () -> Unit,
    onDragUpExpand: () -> Unit,
) {
    val settings = uiState.settings
    val density = LocalDensity.current
    // The 18 dp threshold is converted with the current density, so it stays the same physical
    // distance; at density 2.0 it is 36 px.
    val swipeUpThresholdPx = with(density) { 18.dp.toPx() }
    // Holds only upward travel in pixels and survives recomposition. It is reset when a drag
    // starts, ends or is cancelled, and right after the expand callback fires.
    var dragAccumPx by remember { mutableFloatStateOf(0f) }
    val dockShape = RoundedCornerShape(TelemetryMetrics.dockCornerRadius)

    // True only in static snapshot mode while an apply is in progress. It disables the primary
    // button so it cannot be pressed again until the state changes.
    val isStaticApplying = settings.deliveryMode == WallpaperDeliveryMode.STATIC_SNAPSHOT &&
        uiState.staticApplyState == StaticApplyState.APPLYING
    // Outside static snapshot mode the label is always "Set Wallpaper". In that mode APPLIED and
    // APPLYING get their own text, while FAILED and any other state fall back to "Set Wallpaper".
    val primaryLabel = when {
        settings.deliveryMode != WallpaperDeliveryMode.STATIC_SNAPSHOT -> "Set Wallpaper"
        uiState.staticApplyState == StaticApplyState.APPLIED -> "Snapshot Applied"
        uiState.staticApplyState == StaticApplyState.APPLYING -> "Applying..."
        else -> "Set Wallpaper"
    }
    // FAILED changes only the accent, to the offline colour. Because the button stays enabled in
    // that state, the user can press it again. APPLYING keeps the normal primary ink.
    val primaryAccent = when {
        settings.deliveryMode != WallpaperDeliveryMode.STATIC_SNAPSHOT -> TelemetryColors.primaryInk
        uiState.staticApplyState == StaticApplyState.APPLIED -> TelemetryColors.signalSynced
        uiState.staticApplyState == StaticApplyState.FAILED -> TelemetryColors.signalOffline
        else -> TelemetryColors.primaryInk
    }

    // Navigation bar and outer padding are applied before clip, background and border, so the
    // glass surface is inset from the screen edges rather than drawn under them.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .navigationBarsPadding()
            .padding(horizontal = 12.dp)
            .padding(bottom = 10.dp)
            .clip(dockShape)
            .background(TelemetryColors.glassSurface, dockShape)
            .border(TelemetryMetrics.hairlineStroke, TelemetryColors.hairlineBorder, dockShape),
    ) {
        // Keeps touches on the dock background from reaching the content beneath it.
        Box(
            modifier = Modifier
                .matchParentSize()
                .pointerInput(Unit) {
                    // The loop never returns, so it keeps consuming every change of each pointer
                    // event for as long as this modifier stays attached.
                    awaitPointerEventScope {
                        while (true) {
                            awaitPointerEvent().changes.forEach { it.consume() }
                        }
                    }
                },
        )
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 14.dp, top = 2.dp, end = 14.dp, bottom = 12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // Drag handle: an upward drag past the threshold expands the controls.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(24.dp)
                    .pointerInput(Unit) {
                        // An upward drag gives a negative dy, so subtracting dy adds upward
                        // travel, and max clamps any downward movement at zero. With a 36 px
                        // threshold, moves of dy -20 then -20 give 20 and then 40. Since 40 > 36,
                        // the controls expand and the count resets to 0.
                        detectVerticalDragGestures(
                            onDragStart = { dragAccumPx = 0f },
                            onDragEnd = {
                                if (dragAccumPx > swipeUpThresholdPx) onDragUpExpand()
                                dragAccumPx = 0f
                            },
                            onDragCancel = { dragAccumPx = 0f },
                            onVerticalDrag = { _, dy ->
                                dragAccumPx = max(0f, dragAccumPx - dy)
                                if (dragAccumPx > swipeUpThresholdPx) {
                                    // Resetting before the callback means a long continuous drag
                                    // must cover a full threshold again before it can fire a
                                    // second time.
                                    dragAccumPx = 0f
                                    onDragUpExpand()
                                }
                            },
                        )
                    }
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        role = Role.Button,
                        onClick = onExpandControls,
                    ),
                contentAlignment = Alignment.Center,
            ) {
                // Only this small bar is visible; the surrounding 24 dp-high box gives the drag
                // and tap a larger target. The tap has no ripple because indication is null.
                Box(
                    modifier = Modifier
                        .width(36.dp)
                        .height(3.5.dp)
                        .clip(RoundedCornerShape(2.dp))
                        .background(TelemetryColors.secondaryInk.copy(alpha = 0.6f)),
                )
            }
            // Each chip gets weight 1, so the four chips split the row width equally. The
            // arguments are passed by position: label, count, signal colour, enabled flag from
            // settings, and toggle callback.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                TelemetryChip(
                    "Storms",
                    uiState.stormsCount,
                    TelemetryColors.signalStorm,
                    settings.stormsEnabled,
                    onToggleStorms,
                    Modifier.weight(1f),
                )
                TelemetryChip(
                    "Fires",
                    uiState.firesCount,
                    TelemetryColors.signalFire,
                    settings.wildfiresEnabled,
                    onToggleFires,
                    Modifier.weight(1f),
                )
                TelemetryChip(
                    "Quakes",
                    uiState.quakesCount,
                    TelemetryColors.signalQuake,
                    settings.earthquakesEnabled,
                    onToggleQuakes,
                    Modifier.weight(1f),
                )
                TelemetryChip(
                    "Volc",
                    uiState.volcanoesCount,
                    TelemetryColors.signalVolcano,
                    settings.volcanoesEnabled,
                    onToggleVolcanoes,
                    Modifier.weight(1f),
                )
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The primary button takes all width left after the Controls button, which sizes
                // to its own content.
                CommandButton(
                    label = primaryLabel,
                    onClick = onPrimaryWallpaperAction,
                    accent = primaryAccent,
                    enabled = !isStaticApplying,
                    primary = true,
                    glyph = GlyphType.WALLPAPER,
                    modifier = Modifier.weight(1f),
                )
                CommandButton(
                    label = "Controls",
                    onClick = onExpandControls,
                    primary = false,
                    glyph = GlyphType.SLIDERS,
                )
            }
        }
    }
}
