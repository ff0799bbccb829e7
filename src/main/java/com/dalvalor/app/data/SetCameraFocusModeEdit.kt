/*
 * Records the chosen camera focus mode in preferences, stored as the enum constant's name so it is
 * saved as text.
 */
package com.dalvalor.app.data

import androidx.datastore.preferences.core.MutablePreferences
import com.dalvalor.app.data.SettingsStore.Keys
import com.dalvalor.app.data.model.CameraFocusMode

internal class SetCameraFocusModeEdit(
    private val mode: CameraFocusMode,
) {
    operator fun invoke(prefs: MutablePreferences) {
        prefs[Keys.CAMERA_FOCUS_MODE] = mode.name
    }
}
