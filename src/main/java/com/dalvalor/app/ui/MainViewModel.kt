/*
 * Builds the main screen's state by merging persisted settings, in-flight slider values, hazard
 * data, a UTC clock and a status for applying the wallpaper, and keeps a shared GlobeRenderer fed
 * with the same data. Slider setters first write a live override into continuousOverrides, which
 * effectiveSettingsFlow layers over the stored settings so the renderer and UI react at once. The
 * latest value is also sent to a conflated channel, whose consumer persists it and then drops the
 * override only if nothing newer has replaced it. Toggles and enum choices go straight to the
 * settings store and come back through its flow. Each change that affects the picture increments
 * renderPulse, so uiState emits a new value.
 */
package com.dalvalor.app.ui

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.dalvalor.app.data.EarthDataGraph
import com.dalvalor.app.data.EarthDataRepository
import com.dalvalor.app.data.SettingsStore
import com.dalvalor.app.data.model.CameraFocusMode
import com.dalvalor.app.data.model.DalvaLorSettings
import com.dalvalor.app.data.model.HazardType
import com.dalvalor.app.data.model.PowerProfile
import com.dalvalor.app.data.model.StaticWallpaperTarget
import com.dalvalor.app.data.model.SyncInterval
import com.dalvalor.app.data.model.SyncStatus
import com.dalvalor.app.data.model.WallpaperDeliveryMode
import com.dalvalor.app.data.model.filterForDisplay
import com.dalvalor.app.render.GlobeRenderer
import com.dalvalor.app.render.SolarCalculator
import com.dalvalor.app.work.StaticWallpaperWorker
import com.dalvalor.app.work.WorkScheduler
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update

class MainViewModel(application: Application) : AndroidViewModel(application) {
    private val appContext = application.applicationContext

    private val settingsStore: SettingsStore = EarthDataGraph.settingsStore(appContext)
    private val repository: EarthDataRepository = EarthDataGraph.repository(appContext)
    /**
     * Public so the UI can draw with it; the collectors in init push every settings and hazard
     * change into this instance.
     */
    val renderer = GlobeRenderer(appContext)

    /**
     * Live, in-flight slider values. They are layered on top of the persisted settings
     * and cleared once the store has been written with the same value.
     */
    private val continuousOverrides = MutableStateFlow(ContinuousOverrides())

    /** Slowly-changing live telemetry (UTC clock + subsolar point). */
    private val clockSnapshot = MutableStateFlow(captureClockSnapshot())

    /** Visible feedback for [applyStaticWallpaper]. */
    private val staticApplyState = MutableStateFlow(StaticApplyState.IDLE)

    /** Monotonic pulse incremented whenever the rendered output should refresh. */
    private val renderPulse = MutableStateFlow(0L)

    /**
     * Effective settings = persisted settings + the in-flight override on top. This is
     * what the renderer and the UI read.
     */
    private val effectiveSettingsFlow = combine(
        settingsStore.settingsFlow,
        continuousOverrides,
    ) { base, overrides -> mergeEffectiveSettings(base, overrides) }

    val uiState: StateFlow<MainUiState> = combine(
        effectiveSettingsFlow,
        repository.hazardsFlow,
        clockSnapshot,
        staticApplyState,
        renderPulse,
    ) { settings, bundle, clock, applyState, pulse ->
        val activeHazards = bundle.events.filterForDisplay(settings)
        MainUiState(
            settings = settings,
            visibleHazards = activeHazards,
            stormsCount = activeHazards.count { it.type == HazardType.STORM },
            firesCount = activeHazards.count { it.type == HazardType.WILDFIRE },
            quakesCount = activeHazards.count { it.type == HazardType.EARTHQUAKE },
            volcanoesCount = activeHazards.count { it.type == HazardType.VOLCANO },
            utcClockText = clock.utcClockText,
            utcTimeShortText = clock.utcTimeShortText,
            subsolarText = clock.subsolarText,
            lastSyncText = formatLastSyncUtc(settings.lastSyncMillis),
            lastSyncError = bundle.lastError,
            staticApplyState = applyState,
            renderPulse = pulse,
        )
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.Eagerly,
        initialValue = MainUiState(
            utcClockText = clockSnapshot.value.utcClockText,
            utcTimeShortText = clockSnapshot.value.utcTimeShortText,
            subsolarText = clockSnapshot.value.subsolarText,
        ),
    )

    internal var lastObservedRevision: Long = -1L

    /**
     * These job handles let triggerManualSync and applyStaticWallpaper ignore a call while an
     * earlier run of the same kind is still active.
     */
    private var syncJob: Job? = null
    private var staticApplyJob: Job? = null

    /**
     * Per-slider conflated channels. Each channel keeps only the latest value in the
     * buffer, so a fast finger drag never queues a backlog of stale updates - the
     * consumer always sees the most recent value at coroutine-resume time.
     */
    private val cloudOpacityWrites = Channel<Float>(Channel.CONFLATED)
    private val nightBrightnessWrites = Channel<Float>(Channel.CONFLATED)
    private val nightLightsWrites = Channel<Float>(Channel.CONFLATED)
    private val globeScaleWrites = Channel<Float>(Channel.CONFLATED)
    private val verticalOffsetWrites = Channel<Float>(Channel.CONFLATED)

    /**
     * The init steps seed and subscribe the renderer, decide on a first sync, start the clock
     * ticker and start the slider persisters, each in its own viewModelScope coroutine.
     */
    init {
        // Seeds the renderer with whatever hazards the repository already holds, before the
        // collector below starts delivering updates.
        renderer.updateHazards(repository.hazardsFlow.value.events)

        // Push every effective settings change to the renderer. Each settings emission also
        // bumps the pulse, which gives uiState a distinct value even when its other fields
        // compare equal, so observers redraw after the renderer has changed.
        viewModelScope.launch {
            effectiveSettingsFlow.collect(SettingsCollector(this@MainViewModel))
        }
        viewModelScope.launch {
            // Hazard bundles take the same path as settings: the renderer gets the events, then
            // the pulse is bumped.
            repository.hazardsFlow.collect { bundle ->
                renderer.updateHazards(bundle.events)
                bumpRenderPulse()
            }
        }

        viewModelScope.launch {
            // Reads the stored settings once, without overrides, to decide whether the app needs
            // data before the periodic schedule runs.
            val initial = settingsStore.getCurrentSettings()
            renderer.updateSettings(initial)
            // A sync is started if the app has never synced (lastSyncMillis is 0), if the last
            // status was OFFLINE_CACHED, or if no hazard events are loaded. Any one of these is
            // enough.
            val needsFirstSync = initial.lastSyncMillis == 0L ||
                initial.syncStatus == SyncStatus.OFFLINE_CACHED ||
                repository.hazardsFlow.value.events.isEmpty()
            if (needsFirstSync) triggerManualSync()
        }

        viewModelScope.launch {
            // The first snapshot is captured when the object is built, so this loop refreshes the
            // clock text 15 seconds later and every 15 seconds after that, until viewModelScope is
            // cancelled.
            while (isActive) {
                delay(CLOCK_TICK_INTERVAL_MS)
                clockSnapshot.value = captureClockSnapshot()
                bumpRenderPulse()
            }
        }

        startConflatedPersisters()
    }

    fun triggerManualSync() {
        // A tap during an active sync is dropped rather than queued, so at most one syncAll from
        // this method runs at a time.
        if (syncJob?.isActive == true) return
        syncJob = viewModelScope.launch {
            val result = repository.syncAll(respectWifiOnly = false)
            // Only a change in cloud or base textures marks the renderer's textures dirty. Hazard
            // results arrive through hazardsFlow on their own.
            if (result.cloudsUpdated || result.baseTexturesUpdated) {
                renderer.markTexturesDirty()
            }
            // Refreshes the clock and subsolar text right away, so they don't wait for the next
            // 15-second tick.
            clockSnapshot.value = captureClockSnapshot()
            bumpRenderPulse()
        }
    }

    /**
     * Applies the static snapshot as device wallpaper and briefly surfaces an
     * APPLYING / APPLIED / FAILED status before returning to IDLE.
     */
    fun applyStaticWallpaper() {
        if (staticApplyJob?.isActive == true) return
        staticApplyJob = viewModelScope.launch {
            // The state goes APPLYING, then APPLIED or FAILED depending on the worker's Boolean.
            // After 3.5 seconds it falls back to IDLE. Calls made during that whole period return
            // early at the guard above.
            staticApplyState.value = StaticApplyState.APPLYING
            val ok = StaticWallpaperWorker.applyStaticSnapshot(appContext)
            staticApplyState.value = if (ok) StaticApplyState.APPLIED else StaticApplyState.FAILED
            delay(3_500L)
            if (staticApplyState.value != StaticApplyState.APPLYING) {
                staticApplyState.value = StaticApplyState.IDLE
            }
        }
    }

    /** Flushes the frozen viewport, then opens the live chooser or applies the static snapshot. */
    suspend fun applyWallpaper(snapshot: GlobeSurfaceView.ViewportSnapshot, deliveryMode: WallpaperDeliveryMode, context: Context) =
        TriggerPrimaryWallpaperAction(this, snapshot, deliveryMode, context)()

    // -- Layer toggles --------------------------------------------------------

    fun setCloudsEnabled(enabled: Boolean) {
        // Toggles have no live override. The stored value comes back through settingsFlow, so the
        // renderer updates only after the store write.
        viewModelScope.launch { settingsStore.setCloudsEnabled(enabled) }
    }

    fun setCloudOpacity(opacity: Float) {
        // Out-of-range input is clamped, so 1.3 becomes 1.0. That clamped value is both the
        // override and the value to persist, which lets the persister's equality check match it
        // later.
        val clamped = opacity.coerceIn(0f, 1f)
        continuousOverrides.update { it.copy(cloudOpacity = clamped) }
        // On a conflated channel, trySend replaces any value still waiting. During a drag only the
        // latest opacity gets written, not one write per move event.
        cloudOpacityWrites.trySend(clamped)
    }

    fun setCloudShadowsEnabled(enabled: Boolean) {
        viewModelScope.launch { settingsStore.setCloudShadowsEnabled(enabled) }
    }

    fun setHighResClouds(enabled: Boolean) {
        // These steps run in order: the high-res flag is stored before syncAll runs, so that sync
        // already sees the new choice. Textures are marked dirty only if something was updated.
        viewModelScope.launch {
            settingsStore.setHighResClouds(enabled)
            // Resync right after the change.
            val result = repository.syncAll(respectWifiOnly = false)
            if (result.cloudsUpdated || result.baseTexturesUpdated) {
                renderer.markTexturesDirty()
            }
            bumpRenderPulse()
        }
    }

    fun setStormsEnabled(enabled: Boolean) {
        viewModelScope.launch { settingsStore.setStormsEnabled(enabled) }
    }

    fun setWildfiresEnabled(enabled: Boolean) {
        viewModelScope.launch { settingsStore.setWildfiresEnabled(enabled) }
    }

    fun setEarthquakesEnabled(enabled: Boolean) {
        viewModelScope.launch { settingsStore.setEarthquakesEnabled(enabled) }
    }

    /**
     * Unlike the sliders, the magnitude is neither clamped nor overridden here. It is passed to
     * the store as given.
     */
    fun setMinQuakeMagnitude(magnitude: Float) {
        viewModelScope.launch { settingsStore.setMinQuakeMagnitude(magnitude) }
    }

    fun setVolcanoesEnabled(enabled: Boolean) {
        viewModelScope.launch { settingsStore.setVolcanoesEnabled(enabled) }
    }

    fun setNightBrightness(brightness: Float) {
        val clamped = brightness.coerceIn(0f, 1f)
        continuousOverrides.update { it.copy(nightBrightness = clamped) }
        nightBrightnessWrites.trySend(clamped)
    }

    fun setNightLightsIntensity(intensity: Float) {
        // Night lights use a range of 0 to 2, unlike the 0 to 1 of the other opacity and
        // brightness sliders. A value of 2.5 is stored as 2.0.
        val clamped = intensity.coerceIn(0f, 2f)
        continuousOverrides.update { it.copy(nightLightsIntensity = clamped) }
        nightLightsWrites.trySend(clamped)
    }

    fun setTwilightGlowEnabled(enabled: Boolean) {
        viewModelScope.launch { settingsStore.setTwilightGlowEnabled(enabled) }
    }

    fun setGraticuleEnabled(enabled: Boolean) {
        viewModelScope.launch { settingsStore.setGraticuleEnabled(enabled) }
    }

    // -- Camera ---------------------------------------------------------------

    /**
     * Switch the camera focus mode. Selecting the mode that is already active
     * re-applies the settings to the renderer instead, so the view recenters.
     */
    fun setCameraFocusMode(mode: CameraFocusMode) {
        viewModelScope.launch {
            // The current mode comes from uiState, which includes live overrides. Before uiState's
            // first combined emission, this is the default MainUiState settings.
            val current = uiState.value.settings
            if (current.cameraFocusMode == mode) {
                // Choosing the mode that is already active changes nothing in the store. A
                // transient mode flip is sent to the renderer instead, so its camera resets.
                forceClearRendererInteractive(current)
                return@launch
            }
            settingsStore.setCameraFocusMode(mode)
        }
    }

    /**
     * Snap the active camera back to the live subsolar point. If we're already in live mode,
     * still trigger a renderer settings update so the camera state is reset.
     */
    fun recenterOnSubsolar() {
        viewModelScope.launch {
            val current = uiState.value.settings
            // When the mode is not LIVE_SUBSOLAR, storing the new mode is enough, because the
            // settings collector hands it to the renderer. Otherwise nothing would change, so a
            // forced flip is needed.
            if (current.cameraFocusMode != CameraFocusMode.LIVE_SUBSOLAR) {
                settingsStore.setCameraFocusMode(CameraFocusMode.LIVE_SUBSOLAR)
            } else {
                // Force the renderer to apply one settings tick so the camera returns home.
                forceClearRendererInteractive(current)
            }
            clockSnapshot.value = captureClockSnapshot()
            bumpRenderPulse()
        }
    }

    fun setLockedRegion(lat: Float, lon: Float) {
        // This call uses the two-argument lockView, with no scale, unlike
        // flushViewportForWallpaper.
        viewModelScope.launch { settingsStore.lockView(lat, lon) }
    }

    /**
     * Write the active viewport to the settings store and suspend until it is stored.
     *
     *  - With a non-null [lat]/[lon], locks the view at that anchor with the clamped scale.
     *  - With nulls, only the globe scale is stored.
     *
     * Afterwards the live scale override is cleared if it still holds the stored value.
     */
    suspend fun flushViewportForWallpaper(lat: Float?, lon: Float?, scale: Float) {
        // The override is set before the suspending write, so the renderer shows the new scale
        // while the store catches up. A scale of 7 becomes 5.0 and 0.2 becomes 0.6.
        val clampedScale = scale.coerceIn(0.6f, 5.0f)
        continuousOverrides.update { it.copy(globeScale = clampedScale) }
        if (lat != null && lon != null) {
            settingsStore.lockView(lat, lon, clampedScale)
        } else {
            settingsStore.setGlobeScale(clampedScale)
        }
        // The override is cleared only if it still holds this value. If a slider set 1.8 during
        // the write of 1.5, the 1.8 override stays.
        continuousOverrides.update {
            if (it.globeScale == clampedScale) it.copy(globeScale = null) else it
        }
    }

    fun setGlobeScale(scale: Float, persistImmediately: Boolean = true) {
        val clamped = scale.coerceIn(0.6f, 5.0f)
        // Always update the live override so the renderer reacts instantly.
        continuousOverrides.update { it.copy(globeScale = clamped) }
        // Pass false during a drag and call commitGlobeScale on release. That avoids store writes
        // in between while the renderer still follows the live override.
        if (persistImmediately) {
            globeScaleWrites.trySend(clamped)
        }
        // When persistImmediately == false only the live override changes; commitGlobeScale persists it.
    }

    /** Persist the current run-time globe scale - call this on slider release. */
    fun commitGlobeScale(scale: Float) {
        // Same clamp range as setGlobeScale, so a released value matches the override it replaces.
        val clamped = scale.coerceIn(0.6f, 5.0f)
        continuousOverrides.update { it.copy(globeScale = clamped) }
        globeScaleWrites.trySend(clamped)
    }

    fun setVerticalOffset(offset: Float) {
        // Offset is limited to the range from -0.35 to 0.35. An input of 0.5 is stored as 0.35.
        val clamped = offset.coerceIn(-0.35f, 0.35f)
        continuousOverrides.update { it.copy(verticalOffset = clamped) }
        verticalOffsetWrites.trySend(clamped)
    }

    fun setSwipeParallaxEnabled(enabled: Boolean) {
        viewModelScope.launch { settingsStore.setSwipeParallaxEnabled(enabled) }
    }

    // -- Wallpaper delivery ---------------------------------------------------

    fun setDeliveryMode(mode: WallpaperDeliveryMode) {
        viewModelScope.launch { settingsStore.setDeliveryMode(mode) }
    }

    fun setStaticTarget(target: StaticWallpaperTarget) {
        viewModelScope.launch { settingsStore.setStaticTarget(target) }
    }

    fun setPowerProfile(profile: PowerProfile) {
        viewModelScope.launch { settingsStore.setPowerProfile(profile) }
    }

    fun setSyncInterval(interval: SyncInterval) {
        // Settings are read back after the write, so the periodic job is rescheduled with the new
        // interval and the stored Wi-Fi-only flag.
        viewModelScope.launch {
            settingsStore.setSyncInterval(interval)
            val current = settingsStore.getCurrentSettings()
            WorkScheduler.schedulePeriodicSync(appContext, interval, current.wifiOnly)
        }
    }

    fun setWifiOnly(wifiOnly: Boolean) {
        viewModelScope.launch {
            // This is the mirror of setSyncInterval: the new Wi-Fi flag is paired with the stored
            // interval.
            settingsStore.setWifiOnly(wifiOnly)
            val current = settingsStore.getCurrentSettings()
            WorkScheduler.schedulePeriodicSync(appContext, current.syncInterval, wifiOnly)
        }
    }

    // -- Internals ------------------------------------------------------------

    /**
     * Spin up coroutines that drain each conflated slider channel, forward the
     * latest value to the settings store and then drop the matching live override.
     */
    private fun startConflatedPersisters() {
        // Each loop suspends on its channel until viewModelScope is cancelled, and writes one
        // value at a time. Example: a write of 0.4 is under way while the user moves to 0.5. The
        // override then holds 0.5, so it is kept, and the loop receives 0.5 next.
        viewModelScope.launch {
            for (opacity in cloudOpacityWrites) {
                settingsStore.setCloudOpacity(opacity)
                continuousOverrides.update { current ->
                    if (current.cloudOpacity == opacity) current.copy(cloudOpacity = null) else current
                }
            }
        }
        viewModelScope.launch {
            for (brightness in nightBrightnessWrites) {
                settingsStore.setNightBrightness(brightness)
                continuousOverrides.update { current ->
                    if (current.nightBrightness == brightness) current.copy(nightBrightness = null) else current
                }
            }
        }
        viewModelScope.launch {
            for (intensity in nightLightsWrites) {
                settingsStore.setNightLightsIntensity(intensity)
                continuousOverrides.update { current ->
                    if (current.nightLightsIntensity == intensity) current.copy(nightLightsIntensity = null) else current
                }
            }
        }
        // Both setGlobeScale (when persisting) and commitGlobeScale feed this loop, so a release
        // value replaces any drag value still waiting in the channel.
        viewModelScope.launch {
            for (scale in globeScaleWrites) {
                settingsStore.setGlobeScale(scale)
                continuousOverrides.update { current ->
                    if (current.globeScale == scale) current.copy(globeScale = null) else current
                }
            }
        }
        viewModelScope.launch {
            for (offset in verticalOffsetWrites) {
                settingsStore.setVerticalOffset(offset)
                continuousOverrides.update { current ->
                    if (current.verticalOffset == offset) current.copy(verticalOffset = null) else current
                }
            }
        }
    }

    /**
     * Push a settings copy with the opposite focus mode and then the real settings,
     * so the renderer sees a mode change and resets its camera.
     */
    private fun forceClearRendererInteractive(settings: DalvaLorSettings) {
        // Any mode other than LIVE_SUBSOLAR is flipped to LIVE_SUBSOLAR, and LIVE_SUBSOLAR is
        // flipped to LOCKED_REGION. The renderer then gets two calls in a row, the flipped copy
        // and then the real settings.
        val transientMode = if (settings.cameraFocusMode == CameraFocusMode.LIVE_SUBSOLAR)
            CameraFocusMode.LOCKED_REGION else CameraFocusMode.LIVE_SUBSOLAR
        renderer.updateSettings(settings.copy(cameraFocusMode = transientMode))
        renderer.updateSettings(settings)
        bumpRenderPulse()
    }

    /** Atomically increments the render pulse to prompt UI recomposition. */
    internal fun bumpRenderPulse() {
        // update applies the increment atomically, so pulses from the collectors, the ticker and
        // sync jobs are never lost to a race.
        renderPulse.update { it + 1L }
    }

    /**
     * Both text forms and the subsolar point are computed from one currentTimeMillis reading, so
     * they always describe the same instant.
     */
    private fun captureClockSnapshot(): TelemetryClockSnapshot {
        val now = System.currentTimeMillis()
        val instant = Instant.ofEpochMilli(now)
        val solar = SolarCalculator.computeSolarPosition(now)
        return TelemetryClockSnapshot(
            utcClockText = UTC_FORMATTER.format(instant),
            utcTimeShortText = UTC_SHORT_FORMATTER.format(instant),
            subsolarText = SolarCalculator.formatSubsolarCoords(solar),
        )
    }

    private fun formatLastSyncUtc(lastSyncMillis: Long): String {
        // Zero or a negative value both count as never synced, which matches the lastSyncMillis ==
        // 0L check in init.
        if (lastSyncMillis <= 0L) return "NEVER SYNCED"
        val instant = Instant.ofEpochMilli(lastSyncMillis)
        return UTC_FORMATTER.format(instant)
    }

    private companion object {
        /**
         * Both formatters are pinned to UTC with the US locale, so the text doesn't depend on the
         * device's time zone or language. The output is 24-hour time to the minute.
         */
        val UTC_FORMATTER: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm 'UTC'", Locale.US)
            .withZone(ZoneOffset.UTC)
        val UTC_SHORT_FORMATTER: DateTimeFormatter = DateTimeFormatter.ofPattern("HH:mm 'UTC'", Locale.US)
            .withZone(ZoneOffset.UTC)

        /**
         * The clock text shows minutes only, so a 15-second tick keeps it within a quarter minute
         * of the real time.
         */
        const val CLOCK_TICK_INTERVAL_MS = 15_000L
    }
}
