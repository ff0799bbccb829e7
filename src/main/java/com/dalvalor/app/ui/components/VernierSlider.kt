/*
 * A labelled slider with a vernier-ticked track: tap or drag on the track sets the value, and
 * accessibility services set it through setProgress, clamped to the range.
 */
package com.dalvalor.app.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.progressBarRangeInfo
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.setProgress
import androidx.compose.ui.unit.dp
import com.dalvalor.app.ui.theme.TelemetryColors
import com.dalvalor.app.ui.theme.TelemetryTheme

/**
 * The slider holds no value. It draws the `value` passed in, reports new ones through
 * `onValueChange`, and shows `formattedValue` exactly as the caller formatted it.
 */
@Composable
fun VernierSlider(
    value: Float,
    valueRange: ClosedFloatingPointRange<Float>,
    onValueChange: (Float) -> Unit,
    label: String,
    formattedValue: String,
    signalColor: Color,
    modifier: Modifier = Modifier,
) {
    val typography = TelemetryTheme.typography
    // The `pointerInput(Unit)` blocks start once and are never restarted. They reach the callback
    // and the range through these State holders, so they use the latest ones after recomposition.
    val latestValueChange = rememberUpdatedState(onValueChange)
    val latestRange = rememberUpdatedState(valueRange)
    // `isDragging` is shared with the drag handlers and here only picks the handle colour.
    val isDragging = remember { mutableStateOf(false) }
    // The 8 dp inset is both the handle radius and the empty margin at each track end, so the
    // handle never crosses the canvas edge. The gesture handlers receive the same inset, so
    // touches map onto the same track as the drawing.
    val insetPx = with(LocalDensity.current) { 8.dp.toPx() }
    Column(modifier = modifier.fillMaxWidth()) {
        Row {
            BasicText(text = label, style = typography.rowTitle, modifier = Modifier.weight(1f))
            BasicText(text = formattedValue, style = typography.telemetryValue.copy(color = signalColor))
        }
        Canvas(
            modifier = Modifier
                .fillMaxWidth()
                .height(28.dp)
                .semantics {
                    contentDescription = label
                    progressBarRangeInfo = ProgressBarRangeInfo(value, valueRange)
                    setProgress(action = VernierSliderSetProgress(valueRange, latestValueChange))
                }
                .pointerInput(Unit) {
                    // Tap and drag run in separate `pointerInput` blocks, so each detector has its
                    // own gesture loop. `this` gives the handler the touch area's size.
                    detectTapGestures(onTap = VernierSliderTap(this, insetPx, latestRange, latestValueChange))
                }
                .pointerInput(Unit) {
                    detectHorizontalDragGestures(
                        onDragStart = VernierSliderDragStart(this, isDragging, latestValueChange, insetPx, latestRange),
                        onDragEnd = VernierSliderDragEnd(isDragging),
                        onDragCancel = VernierSliderDragCancel(isDragging),
                        onHorizontalDrag = VernierSliderDragMove(this, latestValueChange, insetPx, latestRange),
                    )
                },
        ) {
            // A zero or reversed range falls back to a span of 1 to avoid dividing by zero.
            // Clamping `t` pins an out-of-range value to a track end. Example: range 0..10, value
            // 2.5, width 300 px, inset 16 px gives t = 0.25 and x = 16 + 0.25 × 268 = 83 px.
            val span = (valueRange.endInclusive - valueRange.start).takeIf { it > 0f } ?: 1f
            val t = ((value - valueRange.start) / span).coerceIn(0f, 1f)
            val y = size.height / 2f
            val x = insetPx + t * (size.width - insetPx * 2f)
            // The wide grey track is drawn first, then the thinner filled part from the start to
            // the handle on top of it.
            drawLine(TelemetryColors.recessedTrack, Offset(insetPx, y), Offset(size.width - insetPx, y), 4.dp.toPx())
            drawLine(signalColor, Offset(insetPx, y), Offset(x, y), 2.dp.toPx())
            // The 21 ticks split the usable width into twentieths. Ticks 0, 5, 10, 15 and 20 are 6
            // dp tall, the rest 3 dp. Each is drawn only from its full height above the centre
            // line down to half of it, so it never touches the track.
            for (i in 0..20) {
                val tickX = insetPx + i / 20f * (size.width - insetPx * 2f)
                val tickH = if (i % 5 == 0) 6.dp.toPx() else 3.dp.toPx()
                drawLine(TelemetryColors.mutedInk, Offset(tickX, y - tickH), Offset(tickX, y - tickH / 2f), 1f)
            }
            // The handle is drawn last so it covers the track and ticks, and it turns the signal
            // colour while a drag is under way.
            drawCircle(if (isDragging.value) signalColor else TelemetryColors.primaryInk, insetPx, Offset(x, y))
        }
    }
}
