/*
 * Writes the locked latitude clamped to -90..90, so 95 becomes 90.
 */
package com.dalvalor.app.data

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setLockedLat(lat: Float) {
    this[SettingsStore.Keys.LOCKED_LAT] = lat.coerceIn(-90f, 90f)
}
