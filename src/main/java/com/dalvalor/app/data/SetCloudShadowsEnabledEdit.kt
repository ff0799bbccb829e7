/*
 * Writes whether cloud shadows are enabled as a boolean preference during a preferences edit.
 */
package com.dalvalor.app.data

import androidx.datastore.preferences.core.MutablePreferences
import com.dalvalor.app.data.SettingsStore.Keys

internal class SetCloudShadowsEnabledEdit(
    private val enabled: Boolean,
) {
    operator fun invoke(prefs: MutablePreferences) {
        prefs[Keys.CLOUD_SHADOWS_ENABLED] = enabled
    }
}
