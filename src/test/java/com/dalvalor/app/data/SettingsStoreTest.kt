/*
 * These tests check how SettingsStore bounds what it stores. Single setters clamp out-of-range
 * values and ignore non-finite ones. `updateSettings` clamps and replaces non-finite fields with
 * defaults. `toSettings` falls back to the default for an enum name it does not match exactly.
 * Each check reads through a new SettingsStore, so the values come back from stored preferences.
 */
package com.dalvalor.app.data

import android.app.Application
import androidx.datastore.preferences.core.preferencesOf
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.test.core.app.ApplicationProvider
import com.dalvalor.app.data.model.CameraFocusMode
import com.dalvalor.app.data.model.PowerProfile
import com.dalvalor.app.data.model.SyncInterval
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// The plain Application keeps DalvaLorApp from scheduling sync work in the background.
// The DataStore is one per process (a top-level delegate), so each test writes what it reads.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SettingsStoreTest {
    private val context: Application = ApplicationProvider.getApplicationContext()

    @Test
    fun settersClampIgnoreNonFiniteAndANewStoreReadsTheValuesBack() = runBlocking {
        val store = SettingsStore(context)
        store.setGlobeScale(9f)
        // NaN is ignored, so the scale stays at 5, the clamp of 9.
        store.setGlobeScale(Float.NaN)
        store.setCloudOpacity(1.5f)
        store.setMinQuakeMagnitude(-1f)
        store.setNightLightsIntensity(3f)
        store.setVerticalOffset(-0.9f)
        // Latitude 95 clamps to 90, while longitude 190 wraps round to -170.
        store.setLockedRegion(95f, 190f)
        store.setSyncInterval(SyncInterval.HR_6)
        val s = SettingsStore(context).getCurrentSettings()
        assertEquals(listOf(5f, 1f, 0f, 2.5f, -0.6f, 90f, -170f),
            listOf(s.globeScale, s.cloudOpacity, s.minQuakeMagnitude, s.nightLightsIntensity, s.verticalOffset, s.lockedLat, s.lockedLon))
        assertEquals(SyncInterval.HR_6, s.syncInterval)
        store.setGlobeScale(0.1f)
        // 0.4 is the lower bound of the globe scale.
        assertEquals(0.4f, SettingsStore(context).getCurrentSettings().globeScale)
    }

    @Test
    fun updateSettingsClampsAndReplacesNonFiniteWithDefaults() = runBlocking {
        val store = SettingsStore(context)
        store.updateSettings { copy(globeScale = 9f, cloudOpacity = Float.NaN, minQuakeMagnitude = 11f, lockedLon = 540f) }
        val s = SettingsStore(context).getCurrentSettings()
        // NaN opacity becomes the default 0.85, magnitude 11 clamps to 10, and longitude 540 wraps
        // to 180.
        assertEquals(listOf(5f, 0.85f, 10f, 180f), listOf(s.globeScale, s.cloudOpacity, s.minQuakeMagnitude, s.lockedLon))
    }

    @Test
    fun unknownOrMiscasedEnumNameFallsBackToDefault() {
        val s = SettingsStore(context).toSettings(preferencesOf(
            stringPreferencesKey("camera_focus_mode") to "RETIRED_MODE",
            stringPreferencesKey("power_profile") to "smooth_orbit_24fps"))
        assertEquals(CameraFocusMode.LIVE_SUBSOLAR, s.cameraFocusMode)
        // The lower-case power profile name does not match, so the default is used.
        assertEquals(PowerProfile.ECO_STATIC, s.powerProfile)
    }
}
