/*
 * Stores the power profile as its enum constant name, so renaming a constant changes the stored
 * string.
 */
package com.dalvalor.app.data

import androidx.datastore.preferences.core.MutablePreferences
import com.dalvalor.app.data.model.PowerProfile

internal fun MutablePreferences.setPowerProfile(profile: PowerProfile) {
    this[SettingsStore.Keys.POWER_PROFILE] = profile.name
}
