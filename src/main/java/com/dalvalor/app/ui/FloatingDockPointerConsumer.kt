/*
 * Pointer-input block that marks every change it sees as consumed, so handlers that check
 * consumption ignore those touches.
 */
package com.dalvalor.app.ui

import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass

// Consumes every pointer event on the main pass, forever.
private val floatingDockPointerConsumer: suspend AwaitPointerEventScope.() -> Unit = {
    while (true) {
        // This call suspends between events, so the loop ends only when the coroutine is
        // cancelled.
        val event = awaitPointerEvent(PointerEventPass.Main)
        for (change in event.changes) {
            change.consume()
        }
    }
}
