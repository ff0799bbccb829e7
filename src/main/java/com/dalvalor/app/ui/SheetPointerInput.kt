/*
 * Loops forever consuming every pointer change, so each event is marked as handled by the sheet.
 */
package com.dalvalor.app.ui

import androidx.compose.ui.input.pointer.PointerInputScope

internal suspend fun PointerInputScope.awaitSheetPointerEvents() {
    awaitPointerEventScope {
        while (true) {
            awaitPointerEvent().changes.forEach { it.consume() }
        }
    }
}
