/*
 * Overwrites the stored data revision with the given value and raises negatives to 0, so -5 is
 * saved as 0.
 */
package com.dalvalor.app.data

import androidx.datastore.preferences.core.MutablePreferences
import com.dalvalor.app.data.SettingsStore.Keys
import kotlin.ranges.coerceAtLeast

internal class SetDataRevisionEdit(
    private val revision: Long,
) {
    operator fun invoke(prefs: MutablePreferences) {
        prefs[Keys.DATA_REVISION] = revision.coerceAtLeast(0L)
    }
}
