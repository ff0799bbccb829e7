/*
 * Turns a tap on the slider into a value and reports it through the newest callback. The range and
 * the callback are read from State on each tap.
 */
package com.dalvalor.app.ui.components

import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlin.ranges.ClosedFloatingPointRange

internal class VernierSliderTap(
    private val scope: PointerInputScope,
    private val insetPx: Float,
    private val latestRange: State<ClosedFloatingPointRange<Float>>,
    private val latestValueChange: State<(Float) -> Unit>,
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        // Map the tap position inside the inset track to a fraction of the value range
        val tUnit = (offset.x - insetPx) / (scope.size.width - insetPx * 2f).coerceAtLeast(1f)
        val safeT = tUnit.coerceIn(0f, 1f)
        val r = latestRange.value
        // Linear mapping. For example, width 300 and inset 20 give a 260 px track, so a tap at
        // x=150 gives t=0.5 and range 0..10 yields 5.
        val value = r.start + safeT * (r.endInclusive - r.start)
        latestValueChange.value.invoke(value)
    }
}
