/*
 * Launches the app after its first sync and checks the HUD counts and text, then taps the drawer
 * handle twice to reach half and full height, then switches through three tabs, waiting for each
 * tab's first section heading.
 */
package com.dalvalor.app.ui

import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test

class EditorScreenTest : EditorScreenHost() {
    @Test
    fun screenShowsTheHudAndTheDrawerOpensByTapsToEachTab() {
        val (activity, viewModel) = launchSynced()
        val hud = viewModel.uiState.value
        // These counts come from the feed files FeedServer serves.
        assertEquals(listOf(1, 2, 3, 1), counts(hud))
        settle("HUD") { viewModel.uiState.value.let { activity.node("${it.utcTimeShortText}  ·  ${it.subsolarText}") != null } && activity.node("SYNCED") != null }

        activity.click("Instrument Deck")
        settle("half") { activity.node("Drag up for full view · tap to expand") != null }
        val halfTop = activity.node("Instrument Deck")!!.boundsInWindow.top
        activity.click("Instrument Deck")
        // The header moving above its half-open position, not just the new hint text, shows the
        // drawer really expanded.
        settle("expanded") { activity.node("Drag down to collapse") != null && activity.node("Instrument Deck")!!.boundsInWindow.top < halfTop }
        for ((tab, firstSection) in listOf("View" to "CAMERA FOCUS", "Wallpaper" to "DELIVERY & POWER", "Layers" to "ATMOSPHERE & CLOUDS")) {
            activity.click(tab)
            settle(firstSection) { activity.node(firstSection) != null }
        }
    }
}
