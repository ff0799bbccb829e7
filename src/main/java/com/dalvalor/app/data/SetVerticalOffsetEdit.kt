/*
 * Saves the vertical offset after clamping it to [-0.6, 0.6], so 0.9 is stored as 0.6.
 */
package com.dalvalor.app.data

import androidx.datastore.preferences.core.MutablePreferences
import kotlin.ranges.coerceIn

internal class SetVerticalOffsetEdit(
    private val offset: Float,
) {
    suspend operator fun invoke(prefs: MutablePreferences) {
        prefs[SettingsStore.Keys.VERTICAL_OFFSET] = offset.coerceIn(-0.6f, 0.6f)
    }
}
