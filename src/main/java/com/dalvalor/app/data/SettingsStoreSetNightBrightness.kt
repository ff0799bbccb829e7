/*
 * Writes the night brightness clamped to the 0..1 range, so -0.2 is stored as 0.
 */
package com.dalvalor.app.data

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setNightBrightness(brightness: Float) {
    this[SettingsStore.Keys.NIGHT_BRIGHTNESS] = brightness.coerceIn(0f, 1f)
}
