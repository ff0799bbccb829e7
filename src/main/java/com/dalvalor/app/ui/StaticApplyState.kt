/*
 * Four progress states for a static apply; MainUiState starts in IDLE.
 */
package com.dalvalor.app.ui

enum class StaticApplyState {
    IDLE,
    APPLYING,
    APPLIED,
    FAILED,
}
