/*
 * Writes the volcanoes toggle into mutable preferences as a boolean under its own key.
 */
package com.dalvalor.app.data

import androidx.datastore.preferences.core.MutablePreferences

internal class SetVolcanoesEnabledEdit(
    private val enabled: Boolean,
) {
    suspend operator fun invoke(prefs: MutablePreferences) {
        prefs[SettingsStore.Keys.VOLCANOES_ENABLED] = enabled
    }
}
