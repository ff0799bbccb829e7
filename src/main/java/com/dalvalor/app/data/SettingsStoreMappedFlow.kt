/*
 * Presents a preferences flow as a flow of settings by wrapping the caller's collector, so every
 * snapshot is mapped on the way through.
 */
package com.dalvalor.app.data

import androidx.datastore.preferences.core.Preferences
import com.dalvalor.app.data.model.DalvaLorSettings
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class SettingsStoreMappedFlow(
    private val flow: Flow<Preferences>,
    private val store: SettingsStore,
) : Flow<DalvaLorSettings> {
    override suspend fun collect(collector: FlowCollector<DalvaLorSettings>) {
        // Each call to collect runs its own collection of the source flow.
        flow.collect(SettingsStoreMapCollector(collector, store))
    }
}
