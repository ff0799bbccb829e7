/*
 * Applies one sync outcome in a single edit: it always sets the status, and optionally the last
 * sync time and the revision.
 */
package com.dalvalor.app.data

import androidx.datastore.preferences.core.MutablePreferences
import com.dalvalor.app.data.model.SyncStatus
import kotlin.ranges.coerceAtLeast

internal class UpdateTelemetryEdit(
    private val syncStatus: SyncStatus,
    private val lastSyncMillis: Long?,
    private val incrementRevision: Boolean,
) {
    suspend operator fun invoke(prefs: MutablePreferences) {
        prefs[SettingsStore.Keys.SYNC_STATUS] = syncStatus.name
        if (lastSyncMillis != null) {
            // Negative times are stored as 0, and a null time leaves the stored value unchanged.
            prefs[SettingsStore.Keys.LAST_SYNC_MILLIS] = lastSyncMillis.coerceAtLeast(0L)
        }
        if (incrementRevision) {
            // A missing revision counts as 0, so the first bump stores 1.
            prefs[SettingsStore.Keys.DATA_REVISION] = (prefs[SettingsStore.Keys.DATA_REVISION] ?: 0L) + 1L
        }
    }
}
