/*
 * Presses the HUD refresh with the feeds down and checks the state falls back to cached data with
 * an error, then starts a new feed server and checks that a later sync succeeds and clears the
 * error.
 */
package com.dalvalor.app.ui

import com.dalvalor.app.data.model.SyncStatus
import feeds.FeedServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class ManualSyncTest : EditorScreenHost() {
    @Test
    fun refreshButtonSyncsAndKeepsTheCachedCountsWhenTheFeedsAreDown() {
        val (activity, viewModel) = launchSynced()
        val synced = viewModel.uiState.value
        // close() also drops kept-alive tunnels, so the refresh cannot reuse an open connection.
        feeds.close()
        activity.pressRefresh()
        settle("cached") { viewModel.uiState.value.settings.syncStatus == SyncStatus.OFFLINE_CACHED }
        val cached = viewModel.uiState.value
        assertTrue(cached.lastSyncError!!.startsWith("Clouds unavailable"))
        assertEquals(counts(synced), counts(cached))
        // The last sync time stays at the earlier success because this attempt failed.
        assertEquals(synced.settings.lastSyncMillis, cached.settings.lastSyncMillis)
        settle("CACHED shown") { activity.node("CACHED") != null }

        FeedServer().start().use {
            activity.pressRefresh()
            settle("synced again") {
                viewModel.uiState.value.settings.let { it.syncStatus == SyncStatus.SYNCED && it.lastSyncMillis > synced.settings.lastSyncMillis }
            }
        }
        assertNull(viewModel.uiState.value.lastSyncError)
    }
}
