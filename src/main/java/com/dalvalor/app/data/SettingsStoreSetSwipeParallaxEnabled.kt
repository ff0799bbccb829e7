/*
 * Writes the swipe parallax flag into a preferences edit as given, with no validation.
 */
package com.dalvalor.app.data

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setSwipeParallaxEnabled(enabled: Boolean) {
    this[SettingsStore.Keys.SWIPE_PARALLAX_ENABLED] = enabled
}
