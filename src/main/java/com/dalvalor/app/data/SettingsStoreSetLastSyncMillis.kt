/*
 * Writes the last sync time, clamping negative values to zero, so -5 is stored as 0.
 */
package com.dalvalor.app.data

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setLastSyncMillis(millis: Long) {
    this[SettingsStore.Keys.LAST_SYNC_MILLIS] = millis.coerceAtLeast(0L)
}
