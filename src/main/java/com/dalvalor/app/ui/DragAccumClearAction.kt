/*
 * Sets the shared drag accumulator to zero, dropping any partial drag distance without calling
 * expand.
 */
package com.dalvalor.app.ui

import androidx.compose.runtime.MutableFloatState

private class DragAccumClearAction(
    private val dragAccumPx: MutableFloatState
) : () -> Unit {
    override fun invoke() {
        dragAccumPx.floatValue = 0f
    }
}
