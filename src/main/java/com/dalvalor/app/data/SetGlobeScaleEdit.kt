/*
 * Stores the globe scale clamped between 0.4 and 5, so 0.2 becomes 0.4 and 7 becomes 5.
 */
package com.dalvalor.app.data

import androidx.datastore.preferences.core.MutablePreferences
import com.dalvalor.app.data.SettingsStore.Keys
import kotlin.ranges.coerceIn

internal class SetGlobeScaleEdit(
    private val scale: Float,
) {
    operator fun invoke(prefs: MutablePreferences) {
        prefs[Keys.GLOBE_SCALE] = scale.coerceIn(0.4f, 5f)
    }
}
