/*
 * Loops until its coroutine is cancelled, marking every pointer change seen in the Main pass as
 * consumed.
 */
package com.dalvalor.app.ui

import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass

private suspend fun AwaitPointerEventScope.consumePointerEvents() {
    while (true) {
        val event = awaitPointerEvent(PointerEventPass.Main)
        // Consumed changes stay flagged for later handlers.
        event.changes.forEach { change ->
            change.consume()
        }
    }
}
