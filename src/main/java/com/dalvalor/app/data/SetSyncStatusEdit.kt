/*
 * Stores a sync status in mutable preferences as its enum constant name, replacing any earlier
 * value.
 */
package com.dalvalor.app.data

import androidx.datastore.preferences.core.MutablePreferences
import com.dalvalor.app.data.model.SyncStatus

internal class SetSyncStatusEdit(
    private val status: SyncStatus,
) {
    suspend operator fun invoke(prefs: MutablePreferences) {
        prefs[SettingsStore.Keys.SYNC_STATUS] = status.name
    }
}
