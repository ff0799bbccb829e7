/*
 * Handles an exception thrown while a preferences flow is read, given the collector that sits
 * downstream of the failure.
 */
package com.dalvalor.app.data

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import java.io.IOException
import kotlinx.coroutines.flow.FlowCollector

internal class SettingsFlowCatch {
    // Read errors fall back to empty preferences; anything else is rethrown.
    suspend operator fun invoke(
        collector: FlowCollector<in Preferences>,
        exception: Throwable,
    ) {
        if (exception !is IOException) {
            throw exception
        }
        // Emitting a fresh empty preferences object gives the collector one more value after the
        // IO failure.
        collector.emit(emptyPreferences())
    }
}
