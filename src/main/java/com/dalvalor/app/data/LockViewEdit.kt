/*
 * Pins the camera to a fixed latitude and longitude within one preferences edit, and can also set
 * the globe scale.
 */
package com.dalvalor.app.data

import androidx.datastore.preferences.core.MutablePreferences
import com.dalvalor.app.data.SettingsStore.Keys
import com.dalvalor.app.data.model.CameraFocusMode
import kotlin.ranges.coerceIn

internal class LockViewEdit(
    private val lat: Float,
    private val store: SettingsStore,
    private val lon: Float,
    private val scale: Float?,
) {
    operator fun invoke(prefs: MutablePreferences) {
        prefs[Keys.CAMERA_FOCUS_MODE] = CameraFocusMode.LOCKED_REGION.name
        // Latitude is clamped to the poles, so 95 becomes 90.
        prefs[Keys.LOCKED_LAT] = lat.coerceIn(-90f, 90f)
        prefs[Keys.LOCKED_LON] = store.normalizeLon(lon)
        // The globe scale is only updated when a finite value is given.
        scale?.let { newScale ->
            if (!newScale.isNaN() && !newScale.isInfinite()) {
                // A scale of 0.1 is stored as 0.4, and 8 is stored as 5.
                prefs[Keys.GLOBE_SCALE] = newScale.coerceIn(0.4f, 5f)
            }
        }
    }
}
