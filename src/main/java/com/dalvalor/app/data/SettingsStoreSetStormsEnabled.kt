/*
 * Writes the storms-enabled flag into a preferences edit unchanged.
 */
package com.dalvalor.app.data

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setStormsEnabled(enabled: Boolean) {
    this[SettingsStore.Keys.STORMS_ENABLED] = enabled
}
