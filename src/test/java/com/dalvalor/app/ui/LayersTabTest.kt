/*
 * Turns off the storm layer and raises the quake floor to 5.0 in the Layers tab, then checks the
 * store and the HUD counts, and that a new activity shows the stored toggle with the same counts.
 */
package com.dalvalor.app.ui

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.state.ToggleableState
import org.junit.Assert.assertEquals
import org.junit.Test

class LayersTabTest : EditorScreenHost() {
    @Test
    fun layerChoicesAreStoredSurviveANewActivityAndChangeTheCounts() {
        val (activity, viewModel) = launchSynced()
        activity.click("Instrument Deck")
        activity.click("Hurricanes & Storms")
        activity.click("M5.0+")
        settle("stored") { settings().let { !it.stormsEnabled && it.minQuakeMagnitude == 5f } }
        // Storms drop from 1 to 0 and quakes from 3 to 1; fires and volcanoes keep their counts.
        settle("counted") { counts(viewModel.uiState.value) == listOf(0, 2, 1, 1) }
        activity.close()

        val (again, againModel) = launchSynced()
        again.click("Instrument Deck")
        settle("stored toggle shown") { again.node("Hurricanes & Storms")?.config?.getOrNull(SemanticsProperties.ToggleableState) == ToggleableState.Off }
        assertEquals(listOf(0, 2, 1, 1), counts(againModel.uiState.value))
    }
}
