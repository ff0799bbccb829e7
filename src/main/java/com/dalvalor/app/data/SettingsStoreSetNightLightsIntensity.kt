/*
 * Writes the night lights intensity clamped to 0..2.5, so 3 is stored as 2.5.
 */
package com.dalvalor.app.data

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setNightLightsIntensity(intensity: Float) {
    this[SettingsStore.Keys.NIGHT_LIGHTS_INTENSITY] = intensity.coerceIn(0f, 2.5f)
}
