/*
 * Persists the wallpaper's user settings and sync telemetry in a Preferences DataStore and exposes
 * them as a stream of DalvaLorSettings objects. Reads go through settingsFlow, which maps raw
 * preferences to a settings object and fills any missing key or unreadable enum name from a
 * default-constructed DalvaLorSettings. Writes come either from single-key setters or from
 * updateSettings. The float setters ignore non-finite input and clamp to a fixed range before a
 * small edit. updateSettings rewrites every key from a transformed snapshot inside one edit. Enums
 * are stored by their constant name, so a renamed constant makes older stored values read back as
 * the default.
 */
package com.dalvalor.app.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.dalvalor.app.data.model.CameraFocusMode
import com.dalvalor.app.data.model.DalvaLorSettings
import com.dalvalor.app.data.model.PowerProfile
import com.dalvalor.app.data.model.StaticWallpaperTarget
import com.dalvalor.app.data.model.SyncInterval
import com.dalvalor.app.data.model.SyncStatus
import com.dalvalor.app.data.model.WallpaperDeliveryMode
import java.io.IOException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * Reads and writes go through the dalvaLorDataStore of the application context; the class keeps
 * no cached copy of the settings, so each read reflects the current stored state.
 */
class SettingsStore(context: Context) {

    /**
     * The application context is used so that holding this store does not keep a passed-in
     * Activity alive.
     */
    private val appContext = context.applicationContext
    private val dataStore: DataStore<Preferences> = appContext.dalvaLorDataStore

    /**
     * An IOException while reading is replaced by empty preferences, so collectors get an
     * all-defaults settings object instead of an error; any other exception still propagates.
     * distinctUntilChanged drops emissions whose mapped settings equal the previous ones, such as
     * an edit that rewrites a key with the same value.
     */
    val settingsFlow: Flow<DalvaLorSettings> = dataStore.data
        .catch { error ->
            if (error is IOException) emit(androidx.datastore.preferences.core.emptyPreferences())
            else throw error
        }
        .map { prefs -> prefs.toSettings() }
        .distinctUntilChanged()

    /**
     * Takes the first emission of settingsFlow, so it shares the defaults-on-IOException behavior
     * and suspends until DataStore yields its first value.
     */
    suspend fun getCurrentSettings(): DalvaLorSettings = settingsFlow.first()

    suspend fun updateSettings(transform: DalvaLorSettings.() -> DalvaLorSettings) {
        // Reading, transforming and writing all happen inside one edit transaction, so another
        // edit cannot land between reading current and writing updated. The transform sees missing
        // keys already filled from defaults, and writeSettings then stores every key, so after the
        // first call the defaults become explicit stored values.
        dataStore.edit { prefs ->
            val current = prefs.toSettings()
            val updated = current.transform()
            // Values returned by transform are sanitized here. A non-finite float falls back to
            // its default, and an out-of-range float is clamped; for example, a globeScale of 9f
            // is stored as 5f.
            prefs.writeSettings(updated)
        }
    }

    suspend fun setCloudsEnabled(enabled: Boolean) {
        dataStore.edit { it[Keys.CLOUDS_ENABLED] = enabled }
    }

    suspend fun setCloudOpacity(opacity: Float) {
        // NaN or infinite input is ignored and the stored value stays unchanged, whereas
        // writeSettings would replace the same input with the default.
        if (!opacity.isFinite()) return
        dataStore.edit { it[Keys.CLOUD_OPACITY] = opacity.coerceIn(0f, 1f) }
    }

    suspend fun setCloudShadowsEnabled(enabled: Boolean) {
        dataStore.edit { it[Keys.CLOUD_SHADOWS_ENABLED] = enabled }
    }

    suspend fun setHighResClouds(enabled: Boolean) {
        dataStore.edit { it[Keys.HIGH_RES_CLOUDS] = enabled }
    }

    suspend fun setStormsEnabled(enabled: Boolean) {
        dataStore.edit { it[Keys.STORMS_ENABLED] = enabled }
    }

    suspend fun setWildfiresEnabled(enabled: Boolean) {
        dataStore.edit { it[Keys.WILDFIRES_ENABLED] = enabled }
    }

    suspend fun setEarthquakesEnabled(enabled: Boolean) {
        dataStore.edit { it[Keys.EARTHQUAKES_ENABLED] = enabled }
    }

    suspend fun setMinQuakeMagnitude(magnitude: Float) {
        if (!magnitude.isFinite()) return
        dataStore.edit { it[Keys.MIN_QUAKE_MAGNITUDE] = magnitude.coerceIn(0f, 10f) }
    }

    suspend fun setVolcanoesEnabled(enabled: Boolean) {
        dataStore.edit { it[Keys.VOLCANOES_ENABLED] = enabled }
    }

    suspend fun setNightBrightness(brightness: Float) {
        if (!brightness.isFinite()) return
        dataStore.edit { it[Keys.NIGHT_BRIGHTNESS] = brightness.coerceIn(0f, 1f) }
    }

    suspend fun setNightLightsIntensity(intensity: Float) {
        if (!intensity.isFinite()) return
        // The allowed range is 0 to 2.5 rather than 0 to 1, so a value of 3f is stored as 2.5f.
        dataStore.edit { it[Keys.NIGHT_LIGHTS_INTENSITY] = intensity.coerceIn(0f, 2.5f) }
    }

    suspend fun setTwilightGlowEnabled(enabled: Boolean) {
        dataStore.edit { it[Keys.TWILIGHT_GLOW_ENABLED] = enabled }
    }

    suspend fun setGraticuleEnabled(enabled: Boolean) {
        dataStore.edit { it[Keys.GRATICULE_ENABLED] = enabled }
    }

    suspend fun setCameraFocusMode(mode: CameraFocusMode) {
        dataStore.edit { it[Keys.CAMERA_FOCUS_MODE] = mode.name }
    }

    suspend fun setLockedLat(lat: Float) {
        if (!lat.isFinite()) return
        // Out-of-range latitudes are clamped, not wrapped, so 95f is stored as 90f.
        dataStore.edit { it[Keys.LOCKED_LAT] = lat.coerceIn(-90f, 90f) }
    }

    suspend fun setLockedLon(lon: Float) {
        if (!lon.isFinite()) return
        // Longitude is wrapped rather than clamped, so 190f is stored as -170f.
        dataStore.edit { it[Keys.LOCKED_LON] = normalizeLon(lon) }
    }

    suspend fun setLockedRegion(lat: Float, lon: Float) {
        // If either coordinate is non-finite, neither is written.
        if (!lat.isFinite() || !lon.isFinite()) return
        // Both coordinates are written in one edit, so collectors never see a new latitude paired
        // with an old longitude.
        dataStore.edit {
            it[Keys.LOCKED_LAT] = lat.coerceIn(-90f, 90f)
            it[Keys.LOCKED_LON] = normalizeLon(lon)
        }
    }

    suspend fun lockView(lat: Float, lon: Float, scale: Float? = null) {
        if (!lat.isFinite() || !lon.isFinite()) return
        dataStore.edit {
            it[Keys.LOCKED_LAT] = lat.coerceIn(-90f, 90f)
            it[Keys.LOCKED_LON] = normalizeLon(lon)
            // A null or non-finite scale leaves the stored globe scale untouched while latitude
            // and longitude are still saved. A finite scale is clamped to the same 0.4 to 5.0
            // range as setGlobeScale.
            if (scale != null && scale.isFinite()) {
                it[Keys.GLOBE_SCALE] = scale.coerceIn(0.4f, 5.0f)
            }
        }
    }

    suspend fun setGlobeScale(scale: Float) {
        if (!scale.isFinite()) return
        dataStore.edit { it[Keys.GLOBE_SCALE] = scale.coerceIn(0.4f, 5.0f) }
    }

    suspend fun setVerticalOffset(offset: Float) {
        if (!offset.isFinite()) return
        // The offset range is symmetric; for example, -0.9f is stored as -0.6f.
        dataStore.edit { it[Keys.VERTICAL_OFFSET] = offset.coerceIn(-0.6f, 0.6f) }
    }

    suspend fun setSwipeParallaxEnabled(enabled: Boolean) {
        dataStore.edit { it[Keys.SWIPE_PARALLAX_ENABLED] = enabled }
    }

    suspend fun setDeliveryMode(mode: WallpaperDeliveryMode) {
        dataStore.edit { it[Keys.DELIVERY_MODE] = mode.name }
    }

    suspend fun setStaticTarget(target: StaticWallpaperTarget) {
        dataStore.edit { it[Keys.STATIC_TARGET] = target.name }
    }

    suspend fun setPowerProfile(profile: PowerProfile) {
        dataStore.edit { it[Keys.POWER_PROFILE] = profile.name }
    }

    suspend fun setSyncInterval(interval: SyncInterval) {
        dataStore.edit { it[Keys.SYNC_INTERVAL] = interval.name }
    }

    suspend fun setWifiOnly(wifiOnly: Boolean) {
        dataStore.edit { it[Keys.WIFI_ONLY] = wifiOnly }
    }

    suspend fun setLastSyncMillis(millis: Long) {
        // The value is stored as given. updateTelemetry and writeSettings clamp negative times to
        // 0.
        dataStore.edit { it[Keys.LAST_SYNC_MILLIS] = millis }
    }

    suspend fun setDataRevision(revision: Long) {
        // The value is stored as given. incrementDataRevision and updateTelemetry treat a negative
        // stored revision as if none were stored.
        dataStore.edit { it[Keys.DATA_REVISION] = revision }
    }

    // Bumps the stored revision, saturating at Long.MAX_VALUE, and returns the new value.
    suspend fun incrementDataRevision(): Long {
        // nextRevision is assigned inside the edit block, so the returned value is exactly the one
        // written in that same transaction.
        var nextRevision = 0L
        // A missing or negative stored revision restarts at 1. For example, 41 becomes 42, -3
        // becomes 1, and Long.MAX_VALUE stays Long.MAX_VALUE instead of overflowing to a negative
        // number.
        dataStore.edit { prefs ->
            nextRevision = prefs[Keys.DATA_REVISION]
                ?.takeIf { it >= 0L }
                ?.let { if (it == Long.MAX_VALUE) it else it + 1L }
                ?: 1L
            prefs[Keys.DATA_REVISION] = nextRevision
        }
        return nextRevision
    }

    suspend fun setSyncStatus(status: SyncStatus) {
        dataStore.edit { it[Keys.SYNC_STATUS] = status.name }
    }

    suspend fun updateTelemetry(
        status: SyncStatus,
        lastSyncMillis: Long? = null,
        requestWallpaperRefresh: Boolean = false,
    ) {
        // Status, optional sync time and optional revision bump are applied in one edit, so
        // observers see them change together in a single emission.
        dataStore.edit { prefs ->
            prefs[Keys.SYNC_STATUS] = status.name
            if (lastSyncMillis != null) {
                // A null lastSyncMillis keeps the previous time, and a negative one is stored as
                // 0.
                prefs[Keys.LAST_SYNC_MILLIS] = lastSyncMillis.coerceAtLeast(0L)
            }
            if (requestWallpaperRefresh) {
                // A missing or negative revision counts as 0, so the first bump writes 1, the same
                // as incrementDataRevision. The new value is not returned to the caller.
                val current = prefs[Keys.DATA_REVISION]
                    ?.takeIf { it >= 0L }
                    ?: 0L
                prefs[Keys.DATA_REVISION] = if (current == Long.MAX_VALUE) current else current + 1L
            }
        }
    }

    internal fun toSettings(prefs: Preferences): DalvaLorSettings = prefs.toSettings()

    private fun Preferences.toSettings(): DalvaLorSettings {
        // Defaults come from a fresh DalvaLorSettings on each call. Stored floats are read back
        // without clamping, which relies on every writer in this class having clamped them
        // already.
        val defaults = DalvaLorSettings()
        return DalvaLorSettings(
            cloudsEnabled = this[Keys.CLOUDS_ENABLED] ?: defaults.cloudsEnabled,
            cloudOpacity = this[Keys.CLOUD_OPACITY] ?: defaults.cloudOpacity,
            cloudShadowsEnabled = this[Keys.CLOUD_SHADOWS_ENABLED] ?: defaults.cloudShadowsEnabled,
            highResClouds = this[Keys.HIGH_RES_CLOUDS] ?: defaults.highResClouds,
            stormsEnabled = this[Keys.STORMS_ENABLED] ?: defaults.stormsEnabled,
            wildfiresEnabled = this[Keys.WILDFIRES_ENABLED] ?: defaults.wildfiresEnabled,
            earthquakesEnabled = this[Keys.EARTHQUAKES_ENABLED] ?: defaults.earthquakesEnabled,
            minQuakeMagnitude = this[Keys.MIN_QUAKE_MAGNITUDE] ?: defaults.minQuakeMagnitude,
            volcanoesEnabled = this[Keys.VOLCANOES_ENABLED] ?: defaults.volcanoesEnabled,
            nightBrightness = this[Keys.NIGHT_BRIGHTNESS] ?: defaults.nightBrightness,
            nightLightsIntensity = this[Keys.NIGHT_LIGHTS_INTENSITY] ?: defaults.nightLightsIntensity,
            twilightGlowEnabled = this[Keys.TWILIGHT_GLOW_ENABLED] ?: defaults.twilightGlowEnabled,
            graticuleEnabled = this[Keys.GRATICULE_ENABLED] ?: defaults.graticuleEnabled,
            cameraFocusMode = parseEnum(this[Keys.CAMERA_FOCUS_MODE], defaults.cameraFocusMode),
            lockedLat = this[Keys.LOCKED_LAT] ?: defaults.lockedLat,
            lockedLon = this[Keys.LOCKED_LON] ?: defaults.lockedLon,
            globeScale = this[Keys.GLOBE_SCALE] ?: defaults.globeScale,
            verticalOffset = this[Keys.VERTICAL_OFFSET] ?: defaults.verticalOffset,
            swipeParallaxEnabled = this[Keys.SWIPE_PARALLAX_ENABLED] ?: defaults.swipeParallaxEnabled,
            deliveryMode = parseEnum(this[Keys.DELIVERY_MODE], defaults.deliveryMode),
            staticTarget = parseEnum(this[Keys.STATIC_TARGET], defaults.staticTarget),
            powerProfile = parseEnum(this[Keys.POWER_PROFILE], defaults.powerProfile),
            syncInterval = parseEnum(this[Keys.SYNC_INTERVAL], defaults.syncInterval),
            wifiOnly = this[Keys.WIFI_ONLY] ?: defaults.wifiOnly,
            lastSyncMillis = this[Keys.LAST_SYNC_MILLIS] ?: defaults.lastSyncMillis,
            dataRevision = this[Keys.DATA_REVISION] ?: defaults.dataRevision,
            syncStatus = parseEnum(this[Keys.SYNC_STATUS], defaults.syncStatus),
        )
    }

    private fun MutablePreferences.writeSettings(settings: DalvaLorSettings) {
        // Every key is written on each call, including those the transform did not change.
        val defaults = DalvaLorSettings()
        this[Keys.CLOUDS_ENABLED] = settings.cloudsEnabled
        this[Keys.CLOUD_OPACITY] = settings.cloudOpacity.sanitizeFloat(0f, 1f, defaults.cloudOpacity)
        this[Keys.CLOUD_SHADOWS_ENABLED] = settings.cloudShadowsEnabled
        this[Keys.HIGH_RES_CLOUDS] = settings.highResClouds
        this[Keys.STORMS_ENABLED] = settings.stormsEnabled
        this[Keys.WILDFIRES_ENABLED] = settings.wildfiresEnabled
        this[Keys.EARTHQUAKES_ENABLED] = settings.earthquakesEnabled
        this[Keys.MIN_QUAKE_MAGNITUDE] = settings.minQuakeMagnitude.sanitizeFloat(0f, 10f, defaults.minQuakeMagnitude)
        this[Keys.VOLCANOES_ENABLED] = settings.volcanoesEnabled
        this[Keys.NIGHT_BRIGHTNESS] = settings.nightBrightness.sanitizeFloat(0f, 1f, defaults.nightBrightness)
        this[Keys.NIGHT_LIGHTS_INTENSITY] = settings.nightLightsIntensity.sanitizeFloat(0f, 2.5f, defaults.nightLightsIntensity)
        this[Keys.TWILIGHT_GLOW_ENABLED] = settings.twilightGlowEnabled
        this[Keys.GRATICULE_ENABLED] = settings.graticuleEnabled
        this[Keys.CAMERA_FOCUS_MODE] = settings.cameraFocusMode.name
        this[Keys.LOCKED_LAT] = settings.lockedLat.sanitizeFloat(-90f, 90f, defaults.lockedLat)
        // Longitude goes through normalizeLon, which maps non-finite input to 0f rather than to
        // defaults.lockedLon.
        this[Keys.LOCKED_LON] = normalizeLon(settings.lockedLon)
        this[Keys.GLOBE_SCALE] = settings.globeScale.sanitizeFloat(0.4f, 5.0f, defaults.globeScale)
        this[Keys.VERTICAL_OFFSET] = settings.verticalOffset.sanitizeFloat(-0.6f, 0.6f, defaults.verticalOffset)
        this[Keys.SWIPE_PARALLAX_ENABLED] = settings.swipeParallaxEnabled
        this[Keys.DELIVERY_MODE] = settings.deliveryMode.name
        this[Keys.STATIC_TARGET] = settings.staticTarget.name
        this[Keys.POWER_PROFILE] = settings.powerProfile.name
        this[Keys.SYNC_INTERVAL] = settings.syncInterval.name
        this[Keys.WIFI_ONLY] = settings.wifiOnly
        this[Keys.LAST_SYNC_MILLIS] = settings.lastSyncMillis.coerceAtLeast(0L)
        this[Keys.DATA_REVISION] = settings.dataRevision.coerceAtLeast(0L)
        this[Keys.SYNC_STATUS] = settings.syncStatus.name
    }

    private fun Float.sanitizeFloat(min: Float, max: Float, fallback: Float): Float {
        // Returns fallback for NaN or infinity and otherwise clamps. For example,
        // (-1f).sanitizeFloat(0f, 1f, x) gives 0f, and Float.NaN gives x.
        return if (!isFinite()) fallback else coerceIn(min, max)
    }

    private inline fun <reified E : Enum<E>> parseEnum(raw: String?, fallback: E): E {
        // Null or blank strings skip the lookup and return the fallback directly.
        if (raw.isNullOrBlank()) return fallback
        // enumValueOf throws for an unknown or differently cased name, and runCatching turns that
        // into the fallback, so stale names decode to the default instead of crashing the settings
        // flow.
        return runCatching { enumValueOf<E>(raw) }.getOrDefault(fallback)
    }

    // Wraps a longitude into [-180, 180), keeping +180 for positive input that lands on the seam.
    internal fun normalizeLon(lon: Float): Float {
        // Non-finite input becomes 0f.
        if (!lon.isFinite()) return 0f
        // Kotlin's % keeps the sign of the dividend, so 360 is added and % applied again to bring
        // negatives into [0, 360). Trace for -190f: -10 % 360 = -10, +360 = 350, % 360 = 350, -180
        // = 170.
        val wrapped = ((((lon + 180f) % 360f) + 360f) % 360f) - 180f
        // For 540f the wrap gives -180 and the input is positive, so 180f is returned; -180f
        // itself stays -180f.
        return if (wrapped == -180f && lon > 0f) 180f else wrapped
    }

    /**
     * These strings are the on-disk identifiers. Renaming one orphans its stored value, which then
     * reads back as the default.
     */
    internal object Keys {
        val CLOUDS_ENABLED = booleanPreferencesKey("clouds_enabled")
        val CLOUD_OPACITY = floatPreferencesKey("cloud_opacity")
        val CLOUD_SHADOWS_ENABLED = booleanPreferencesKey("cloud_shadows_enabled")
        val HIGH_RES_CLOUDS = booleanPreferencesKey("high_res_clouds")
        val STORMS_ENABLED = booleanPreferencesKey("storms_enabled")
        val WILDFIRES_ENABLED = booleanPreferencesKey("wildfires_enabled")
        val EARTHQUAKES_ENABLED = booleanPreferencesKey("earthquakes_enabled")
        val MIN_QUAKE_MAGNITUDE = floatPreferencesKey("min_quake_magnitude")
        val VOLCANOES_ENABLED = booleanPreferencesKey("volcanoes_enabled")
        val NIGHT_BRIGHTNESS = floatPreferencesKey("night_brightness")
        val NIGHT_LIGHTS_INTENSITY = floatPreferencesKey("night_lights_intensity")
        val TWILIGHT_GLOW_ENABLED = booleanPreferencesKey("twilight_glow_enabled")
        val GRATICULE_ENABLED = booleanPreferencesKey("graticule_enabled")
        val CAMERA_FOCUS_MODE = stringPreferencesKey("camera_focus_mode")
        val LOCKED_LAT = floatPreferencesKey("locked_lat")
        val LOCKED_LON = floatPreferencesKey("locked_lon")
        val GLOBE_SCALE = floatPreferencesKey("globe_scale")
        val VERTICAL_OFFSET = floatPreferencesKey("vertical_offset")
        val SWIPE_PARALLAX_ENABLED = booleanPreferencesKey("swipe_parallax_enabled")
        val DELIVERY_MODE = stringPreferencesKey("delivery_mode")
        val STATIC_TARGET = stringPreferencesKey("static_target")
        val POWER_PROFILE = stringPreferencesKey("power_profile")
        val SYNC_INTERVAL = stringPreferencesKey("sync_interval")
        val WIFI_ONLY = booleanPreferencesKey("wifi_only")
        val LAST_SYNC_MILLIS = longPreferencesKey("last_sync_millis")
        val DATA_REVISION = longPreferencesKey("data_revision")
        val SYNC_STATUS = stringPreferencesKey("sync_status")
    }
}

/**
 * Provides each Context with one lazily created Preferences DataStore, stored as
 * "earth_paper_prefs".
 */
private val Context.dalvaLorDataStore by preferencesDataStore(name = "earth_paper_prefs")
