/*
 * Advances the persisted data revision by one inside a preferences edit, and exposes the new
 * number through a shared mutable holder.
 */
package com.dalvalor.app.data

import androidx.datastore.preferences.core.MutablePreferences
import com.dalvalor.app.data.SettingsStore.Keys
import kotlin.jvm.internal.Ref

internal class IncrementDataRevisionEdit(
    private val nextRevision: Ref.LongRef,
) {
    // Stores the bumped revision and hands it back to the caller through nextRevision.
    operator fun invoke(prefs: MutablePreferences) {
        // A missing key counts as 0, so the first bump stores 1.
        val current = prefs[Keys.DATA_REVISION] ?: 0L
        nextRevision.element = current + 1L
        prefs[Keys.DATA_REVISION] = nextRevision.element
    }
}
