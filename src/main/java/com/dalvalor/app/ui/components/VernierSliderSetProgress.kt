/*
 * Forwards a requested value, clamped into a fixed range, to the newest change callback. For
 * example, with range 0..1 a target of 1.4 is passed on as 1.0.
 */
package com.dalvalor.app.ui.components

import androidx.compose.runtime.State
import kotlin.ranges.ClosedFloatingPointRange

internal class VernierSliderSetProgress(
    private val valueRange: ClosedFloatingPointRange<Float>,
    private val latestValueChange: State<(Float) -> Unit>,
) : (Float) -> Boolean {
    override fun invoke(target: Float): Boolean {
        latestValueChange.value.invoke(
            target.coerceIn(valueRange.start, valueRange.endInclusive),
        )
        // The result is true for every input.
        return true
    }
}
