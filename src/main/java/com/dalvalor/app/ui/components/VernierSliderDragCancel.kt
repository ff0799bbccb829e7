/*
 * Clears the shared dragging flag when a drag is cancelled.
 */
package com.dalvalor.app.ui.components

import androidx.compose.runtime.MutableState

internal class VernierSliderDragCancel(
    private val isDragging: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        isDragging.value = false
    }
}
