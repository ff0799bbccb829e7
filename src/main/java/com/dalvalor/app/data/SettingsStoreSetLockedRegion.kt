/*
 * Writes both locked coordinates in the same preferences edit: latitude clamped to -90..90,
 * longitude passed through the store's normalizeLon.
 */
package com.dalvalor.app.data

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setLockedRegion(settingsStore: SettingsStore, lat: Float, lon: Float) {
    this[SettingsStore.Keys.LOCKED_LAT] = lat.coerceIn(-90f, 90f)
    this[SettingsStore.Keys.LOCKED_LON] = settingsStore.normalizeLon(lon)
}
