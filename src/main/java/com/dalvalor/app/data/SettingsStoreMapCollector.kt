/*
 * Adapts a settings collector to accept raw preferences, converting each snapshot with the store's
 * toSettings before passing it on.
 */
package com.dalvalor.app.data

import androidx.datastore.preferences.core.Preferences
import com.dalvalor.app.data.model.DalvaLorSettings
import kotlinx.coroutines.flow.FlowCollector

internal class SettingsStoreMapCollector(
    private val collector: FlowCollector<DalvaLorSettings>,
    private val store: SettingsStore,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        return collector.emit(store.toSettings(value))
    }
}
