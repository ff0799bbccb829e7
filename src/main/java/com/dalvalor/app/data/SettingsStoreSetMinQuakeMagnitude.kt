/*
 * Writes the minimum quake magnitude clamped to 0..10, so 12.5 is stored as 10.
 */
package com.dalvalor.app.data

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setMinQuakeMagnitude(magnitude: Float) {
    this[SettingsStore.Keys.MIN_QUAKE_MAGNITUDE] = magnitude.coerceIn(0f, 10f)
}
