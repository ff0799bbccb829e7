/*
 * Stores the cloud opacity clamped to the range 0 to 1, so -0.2 is saved as 0 and 1.5 as 1.
 */
package com.dalvalor.app.data

import androidx.datastore.preferences.core.MutablePreferences
import com.dalvalor.app.data.SettingsStore.Keys
import kotlin.ranges.coerceIn

internal class SetCloudOpacityEdit(
    private val opacity: Float,
) {
    operator fun invoke(prefs: MutablePreferences) {
        prefs[Keys.CLOUD_OPACITY] = opacity.coerceIn(0f, 1f)
    }
}
