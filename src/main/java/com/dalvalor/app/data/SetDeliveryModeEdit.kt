/*
 * Records the wallpaper delivery mode in preferences under its enum constant name, so renaming a
 * constant changes what is stored.
 */
package com.dalvalor.app.data

import androidx.datastore.preferences.core.MutablePreferences
import com.dalvalor.app.data.SettingsStore.Keys
import com.dalvalor.app.data.model.WallpaperDeliveryMode

internal class SetDeliveryModeEdit(
    private val mode: WallpaperDeliveryMode,
) {
    operator fun invoke(prefs: MutablePreferences) {
        prefs[Keys.DELIVERY_MODE] = mode.name
    }
}
