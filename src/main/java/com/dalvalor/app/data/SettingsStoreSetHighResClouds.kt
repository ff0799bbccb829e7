/*
 * Writes the high-resolution clouds flag into a preferences edit unchanged.
 */
package com.dalvalor.app.data

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setHighResClouds(enabled: Boolean) {
    this[SettingsStore.Keys.HIGH_RES_CLOUDS] = enabled
}
