/*
 * Stores the static wallpaper target as its enum constant name, so renaming a constant changes the
 * stored string.
 */
package com.dalvalor.app.data

import androidx.datastore.preferences.core.MutablePreferences
import com.dalvalor.app.data.model.StaticWallpaperTarget

internal fun MutablePreferences.setStaticTarget(target: StaticWallpaperTarget) {
    this[SettingsStore.Keys.STATIC_TARGET] = target.name
}
