/*
 * Stores the Wi-Fi-only flag as a boolean value in mutable preferences.
 */
package com.dalvalor.app.data

import androidx.datastore.preferences.core.MutablePreferences

internal class SetWifiOnlyEdit(
    private val wifiOnly: Boolean,
) {
    suspend operator fun invoke(prefs: MutablePreferences) {
        prefs[SettingsStore.Keys.WIFI_ONLY] = wifiOnly
    }
}
