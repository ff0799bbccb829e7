/*
 * Tab-selection callback that writes the chosen tab into shared Compose state, so anything reading
 * that state recomposes.
 */
package com.dalvalor.app.ui

import androidx.compose.runtime.MutableState

private class ControlDeckTabSelector(
    private val activeTab: MutableState<ControlDeckTab>
) : (ControlDeckTab) -> Unit {
    override fun invoke(tab: ControlDeckTab) {
        activeTab.value = tab
    }
}
