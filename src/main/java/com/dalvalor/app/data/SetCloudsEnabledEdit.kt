/*
 * Writes whether clouds are enabled as a boolean preference during a preferences edit.
 */
package com.dalvalor.app.data

import androidx.datastore.preferences.core.MutablePreferences
import com.dalvalor.app.data.SettingsStore.Keys

internal class SetCloudsEnabledEdit(
    private val enabled: Boolean,
) {
    operator fun invoke(prefs: MutablePreferences) {
        prefs[Keys.CLOUDS_ENABLED] = enabled
    }
}
