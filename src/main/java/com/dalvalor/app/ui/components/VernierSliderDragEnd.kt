/*
 * Clears the shared dragging flag when a drag finishes normally.
 */
package com.dalvalor.app.ui.components

import androidx.compose.runtime.MutableState

internal class VernierSliderDragEnd(
    private val isDragging: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        isDragging.value = false
    }
}
