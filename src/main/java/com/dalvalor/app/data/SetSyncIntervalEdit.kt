/*
 * Writes the chosen sync interval into mutable preferences as its enum constant name.
 */
package com.dalvalor.app.data

import androidx.datastore.preferences.core.MutablePreferences
import com.dalvalor.app.data.model.SyncInterval

internal class SetSyncIntervalEdit(
    private val interval: SyncInterval,
) {
    suspend operator fun invoke(prefs: MutablePreferences) {
        prefs[SettingsStore.Keys.SYNC_INTERVAL] = interval.name
    }
}
