/*
 * Records whether twilight glow is on as a boolean value in mutable preferences.
 */
package com.dalvalor.app.data

import androidx.datastore.preferences.core.MutablePreferences

internal class SetTwilightGlowEnabledEdit(
    private val enabled: Boolean,
) {
    suspend operator fun invoke(prefs: MutablePreferences) {
        prefs[SettingsStore.Keys.TWILIGHT_GLOW_ENABLED] = enabled
    }
}
