/*
 * Keeps a local cache of hazard events and a cloud overlay image up to date from remote feeds, and
 * exposes the cached hazards as a StateFlow. syncAll is the entry point. It runs one sync at a
 * time under a mutex, can skip metered networks, and marks the stored status SYNCING. It then
 * fetches clouds, EONET and USGS data in parallel on the IO dispatcher. Each fetch returns a
 * FetchResult that pairs a value with an error string instead of throwing, so a failed feed falls
 * back to its previously cached events. The merged bundle is saved before it is published, and
 * telemetry plus a package-scoped broadcast follow when anything new arrived.
 */
package com.dalvalor.app.data

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.util.Log
import com.dalvalor.app.data.model.DalvaLorActions
import com.dalvalor.app.data.model.HazardCacheBundle
import com.dalvalor.app.data.model.HazardEvent
import com.dalvalor.app.data.model.HazardType
import com.dalvalor.app.data.model.SyncStatus
import java.io.File
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Storage and settings default to the shared EarthDataGraph instances, and either can be replaced
 * by passing another instance.
 */
class EarthDataRepository(
    context: Context,
    private val settingsStore: SettingsStore = EarthDataGraph.settingsStore(context),
    private val cacheStorage: CacheStorage = EarthDataGraph.cacheStorage(context)
) {
    /**
     * Only the application context is kept, so the repository does not hold on to whichever
     * Context constructed it.
     */
    private val appContext = context.applicationContext
    /**
     * Held for all of syncAll, so overlapping calls run one after another and never interleave
     * status writes or cache saves.
     */
    private val syncMutex = Mutex()

    /**
     * In-memory mirror of the cached hazards, loaded once from storage and replaced after each
     * completed sync.
     */
    private val _hazardsFlow = MutableStateFlow(cacheStorage.loadHazards())
    /**
     * Read-only view; only syncAll assigns the underlying value.
     */
    val hazardsFlow: StateFlow<HazardCacheBundle> = _hazardsFlow.asStateFlow()

    /**
     * Runs during construction on the caller's thread, after the flow has already been seeded from
     * storage, because initializers run in declaration order.
     */
    init {
        // Best-effort cleanup of legacy base textures.
        cacheStorage.purgeLegacyBaseTextures()
    }

    /**
     * Returns a SyncResult in every case except coroutine cancellation, which is rethrown.
     * respectWifiOnly defaults to false, so callers that omit it ignore the Wi-Fi-only setting.
     */
    suspend fun syncAll(respectWifiOnly: Boolean = false): SyncResult = syncMutex.withLock {
        // One settings snapshot, read under the lock, drives the Wi-Fi check, the cloud resolution
        // and the interrupted-status fallback.
        val settings = settingsStore.getCurrentSettings()
        // Captured before any fetch; it supplies the retained events and earlier timestamps when a
        // feed fails.
        val previousHazards = _hazardsFlow.value
        // All three conditions must hold to skip. A skipped run leaves the stored status and cache
        // untouched.
        if (respectWifiOnly && settings.wifiOnly && !isWifiOrUnmetered()) {
            Log.i(TAG, "Skipping background sync because Wi-Fi only is enabled and network is metered")
            return@withLock SyncResult(
                status = settings.syncStatus,
                cloudsUpdated = false,
                eonetUpdated = false,
                usgsUpdated = false,
                baseTexturesUpdated = false,
                hazardCount = previousHazards.events.size,
                message = "Skipped: Wi-Fi only enabled"
            )
        }

        /*
         * Status invariant: SYNCING is always transient. If cancellation tears down this coroutine
         * before the terminal status is written, the stored status must not stay SYNCING.
         */
        val statusBeforeSync = settings.syncStatus
        // For example, a stored SYNCING left by an earlier run with lastSyncMillis 1000 is
        // restored as SYNCED, or as IDLE when lastSyncMillis is 0. Any other status, such as
        // OFFLINE_CACHED, is written back unchanged.
        val statusAfterInterruptedSync =
            if (statusBeforeSync == SyncStatus.SYNCING) {
                if (settings.lastSyncMillis > 0L) SyncStatus.SYNCED else SyncStatus.IDLE
            } else {
                statusBeforeSync
            }

        // Written before the try, so from here on one of the catch blocks or the success path must
        // overwrite it.
        settingsStore.setSyncStatus(SyncStatus.SYNCING)

        try {
            // Blocking OkHttp calls and file writes happen inside, so the work is moved to the IO
            // dispatcher.
            withContext(Dispatchers.IO) {
        // Best-effort cleanup of legacy base textures.
        cacheStorage.purgeLegacyBaseTextures()
        // coroutineScope returns only after all three children finish. The fetchers return errors
        // as values, so a child normally throws only when the scope is cancelled.
        coroutineScope {
            val cloudsDeferred = async { fetchCloudsWithFallback(settings.highResClouds) }
            val eonetDeferred = async { fetchEonetEvents() }
            val usgsDeferred = async { fetchUsgsEvents() }

            // All three requests are already running, so the order of the awaits does not change
            // timing.
            val cloudsResult = cloudsDeferred.await()
            val eonetResult = eonetDeferred.await()
            val usgsResult = usgsDeferred.await()

            // Errors keep the order clouds, EONET, USGS and are later joined with "; ".
            val errors = listOfNotNull(
                cloudsResult.error,
                eonetResult.error,
                usgsResult.error
            )

            // A feed that failed keeps its previously cached events.
            val retainedEonet = previousHazards.events.filter { it.type != HazardType.EARTHQUAKE }
            // Earthquakes are attributed to USGS and every other type to EONET. Example: cached 3
            // wildfires and 5 quakes, EONET fails, USGS returns 7, so the new list holds 3 + 7 =
            // 10 events.
            val retainedUsgs = previousHazards.events.filter { it.type == HazardType.EARTHQUAKE }
            val hazardEvents = (eonetResult.value ?: retainedEonet) + (usgsResult.value ?: retainedUsgs)

            val eonetUpdated = eonetResult.value != null
            val usgsUpdated = usgsResult.value != null
            // The value is a nullable Boolean; comparing with true treats null and false alike.
            val cloudsUpdated = cloudsResult.value == true

            // New data from any source marks the sync as successful and requests a wallpaper refresh.
            val hasNewHazardData = eonetUpdated || usgsUpdated
            // If only the clouds succeed, fetchedAtMillis keeps its old value while the status
            // still becomes SYNCED.
            val hasAnyNewData = cloudsUpdated || hasNewHazardData
            val now = System.currentTimeMillis()
            val updatedBundle = HazardCacheBundle(
                fetchedAtMillis = if (hasNewHazardData) now else previousHazards.fetchedAtMillis,
                cloudUpdatedAtMillis = if (cloudsUpdated) now else previousHazards.cloudUpdatedAtMillis,
                events = hazardEvents,
                lastError = errors.takeIf { it.isNotEmpty() }?.joinToString("; ")
            )
            // Saved before publishing. If saving throws, the flow keeps the old bundle and the
            // generic catch reports OFFLINE_CACHED.
            cacheStorage.saveHazards(updatedBundle)
            _hazardsFlow.value = updatedBundle

            // OFFLINE_CACHED means every source failed this run and only cached data is available.
            val finalStatus = when {
                hasAnyNewData -> SyncStatus.SYNCED
                else -> SyncStatus.OFFLINE_CACHED
            }

            // lastSyncMillis and the wallpaper refresh request change only when new data arrived;
            // a run where everything failed changes only the status.
            if (hasAnyNewData) {
                settingsStore.updateTelemetry(
                    status = finalStatus,
                    lastSyncMillis = now,
                    requestWallpaperRefresh = true
                )
                // Broadcast after telemetry is written, so receivers see the updated settings.
                notifyDataUpdated()
            } else {
                settingsStore.updateTelemetry(status = finalStatus)
            }

            SyncResult(
                status = finalStatus,
                cloudsUpdated = cloudsUpdated,
                eonetUpdated = eonetUpdated,
                usgsUpdated = usgsUpdated,
                baseTexturesUpdated = false,
                hazardCount = hazardEvents.size,
                message = updatedBundle.lastError
            )
                }
            }
        } catch (cancelled: CancellationException) {
            /*
             * Keep the cancellation signal intact, but restore the pre-sync status before
             * allowing it to unwind.
             */
            withContext(NonCancellable) {
                // NonCancellable lets this write complete even though the coroutine is already
                // cancelled.
                settingsStore.setSyncStatus(statusAfterInterruptedSync)
            }
            // Rethrown so the caller's cancellation keeps propagating instead of becoming a
            // SyncResult.
            throw cancelled
        } catch (error: Throwable) {
            /*
             * The fetches catch their own errors; anything else still resets the status so it
             * cannot remain stuck in SYNCING.
             */
            Log.e(TAG, "Unexpected sync failure", error)
            withContext(NonCancellable) {
                // OFFLINE_CACHED is written regardless of how far the sync got before the failure.
                settingsStore.setSyncStatus(SyncStatus.OFFLINE_CACHED)
            }
            // hazardCount comes from the flow, so it reflects the new bundle if the failure
            // happened after publishing, for example in updateTelemetry.
            SyncResult(
                status = SyncStatus.OFFLINE_CACHED,
                cloudsUpdated = false,
                eonetUpdated = false,
                usgsUpdated = false,
                baseTexturesUpdated = false,
                hazardCount = _hazardsFlow.value.events.size,
                message = error.message ?: "Sync failed"
            )
        }
    }

    /**
     * setPackage limits delivery to receivers inside this app's own package.
     */
    fun notifyDataUpdated() {
        val intent = Intent(DalvaLorActions.ACTION_DATA_UPDATED).apply {
            setPackage(appContext.packageName)
        }
        appContext.sendBroadcast(intent)
    }

    /**
     * The primary URL depends on highResClouds. Both attempts write to the same cloudFile, and the
     * fallback runs only when the primary did not succeed.
     */
    private fun fetchCloudsWithFallback(highResClouds: Boolean): FetchResult<Boolean> {
        val primaryUrl = if (highResClouds) URL_CLOUDS_4K else URL_CLOUDS_2K
        val primary = downloadToCache(
            url = primaryUrl,
            target = cacheStorage.cloudFile(),
            requirePng = true,
            strictPngContentType = false,
            label = "Clouds primary"
        )
        // On success the primary result already carries a null error.
        if (primary.value == true) return primary

        Log.w(TAG, "Primary clouds download failed (${primary.error}); attempting NASA GIBS WMS fallback")
        val fallback = downloadToCache(
            url = URL_CLOUDS_GIBS_FALLBACK,
            target = cacheStorage.cloudFile(),
            requirePng = true,
            strictPngContentType = true,
            label = "Clouds GIBS fallback"
        )
        // Both errors are combined, e.g. "Clouds unavailable (Clouds primary HTTP 404; Clouds GIBS
        // fallback unexpected Content-Type: missing)".
        return if (fallback.value == true) fallback else FetchResult(
            value = false,
            error = "Clouds unavailable (${primary.error}; ${fallback.error})"
        )
    }

    /**
     * Fails at two layers: transport errors from executeTextGet, then a null from the parser for a
     * body that isn't valid GeoJSON.
     */
    private fun fetchEonetEvents(): FetchResult<List<HazardEvent>> {
        val raw = executeTextGet(URL_EONET_V3, "EONET")
        if (raw.value == null) return FetchResult(null, raw.error)
        val parsed = GeoJsonParsers.parseEonetGeoJsonOrNull(raw.value)
            ?: return FetchResult(null, "EONET returned invalid GeoJSON")
        return FetchResult(parsed, null)
    }

    /**
     * Same two-layer shape as the EONET fetch, with its own error labels.
     */
    private fun fetchUsgsEvents(): FetchResult<List<HazardEvent>> {
        val raw = executeTextGet(URL_USGS_25_DAY, "USGS")
        if (raw.value == null) return FetchResult(null, raw.error)
        val parsed = GeoJsonParsers.parseUsgsGeoJsonOrNull(raw.value)
            ?: return FetchResult(null, "USGS returned invalid GeoJSON")
        return FetchResult(parsed, null)
    }

    /**
     * Yields true only when the response is successful, its Content-Type passes the chosen rule, a
     * body exists and storage accepts the bytes. Any other outcome yields false with a labelled
     * error.
     */
    private fun downloadToCache(
        url: String,
        target: File,
        requirePng: Boolean,
        strictPngContentType: Boolean,
        label: String
    ): FetchResult<Boolean> {
        return try {
            val request = Request.Builder()
                .url(url)
                .header("User-Agent", USER_AGENT)
                .get()
                .build()

            // use closes the response on every path, including the early returns inside the
            // lambda, which are allowed because use is inline.
            sharedClient.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    return FetchResult(false, "$label HTTP ${response.code}")
                }

                // A missing header becomes an empty string, which the two rules below treat
                // differently.
                val contentType = response.header("Content-Type")?.trim().orEmpty()
                // The strict rule demands image/png, so a missing header fails. The lenient rule
                // accepts a missing header, any image/ type or application/octet-stream. For
                // example, "text/html; charset=utf-8" fails both.
                if (strictPngContentType) {
                    if (!contentType.startsWith("image/png", ignoreCase = true)) {
                        return FetchResult(
                            false,
                            "$label unexpected Content-Type: ${contentType.ifBlank { "missing" }}"
                        )
                    }
                } else if (contentType.isNotEmpty() &&
                    !contentType.startsWith("image/", ignoreCase = true) &&
                    !contentType.startsWith("application/octet-stream", ignoreCase = true)
                ) {
                    return FetchResult(
                        false,
                        "$label unexpected Content-Type: $contentType"
                    )
                }

                // OkHttp declares the body as nullable, so its absence is reported as a failure
                // rather than dereferenced.
                val body = response.body ?: return FetchResult(false, "$label empty body")
                body.byteStream().use { input ->
                    val written = cacheStorage.writeAtomicBytes(
                        target = target,
                        input = input,
                        requirePng = requirePng
                    )
                    // writeAtomicBytes reports only true or false, so this error cannot say
                    // whether validation or the write failed.
                    return if (written) FetchResult(true, null)
                    else FetchResult(false, "$label failed validation/write")
                }
            }
        } catch (cancelled: CancellationException) {
            // Rethrow coroutine cancellation instead of reporting it as a download failure.
            throw cancelled
        } catch (error: Throwable) {
            Log.w(TAG, "$label download error", error)
            // When the exception has no message, its class name is used, e.g. "Clouds primary:
            // SocketTimeoutException".
            FetchResult(false, "$label: ${error.message ?: error.javaClass.simpleName}")
        }
    }

    /**
     * Yields the body text, or null plus an error; a blank body is treated as a failure just like
     * an HTTP error.
     */
    private fun executeTextGet(url: String, label: String): FetchResult<String> {
        return try {
            val request = Request.Builder()
                .url(url)
                .header("User-Agent", USER_AGENT)
                .header("Accept", "application/geo+json, application/json")
                .get()
                .build()

            // The Accept header lists GeoJSON before plain JSON.
            sharedClient.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    return FetchResult(null, "$label HTTP ${response.code}")
                }
                // string() reads the whole body into memory at once.
                val text = response.body?.string()
                if (text.isNullOrBlank()) {
                    FetchResult(null, "$label empty response")
                } else {
                    FetchResult(text, null)
                }
            }
        } catch (cancelled: CancellationException) {
            // Keep cancellation separate from real feed failures.
            throw cancelled
        } catch (error: Throwable) {
            Log.w(TAG, "$label request error", error)
            FetchResult(null, "$label: ${error.message ?: error.javaClass.simpleName}")
        }
    }

    /**
     * Yields true for Wi-Fi, Ethernet or any network flagged not metered. Yields false when the
     * service, active network or capabilities are missing. A missing permission yields true, so
     * the Wi-Fi-only setting stops blocking syncs.
     */
    private fun isWifiOrUnmetered(): Boolean {
        return try {
            val manager = appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                ?: return false
            val network = manager.activeNetwork ?: return false
            val caps = manager.getNetworkCapabilities(network) ?: return false
            caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
                caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)
        } catch (security: SecurityException) {
            Log.w(TAG, "Missing ACCESS_NETWORK_STATE permission; assuming network allowed", security)
            true
        }
    }

    /**
     * For string and list fetches a null value means failure; for downloads, false carries the
     * failure. Each error is set exactly when the fetch failed.
     */
    private data class FetchResult<T>(val value: T?, val error: String?)

    companion object {
        private const val TAG = "EarthDataRepository"
        /**
         * Sent as the User-Agent on every request from this class.
         */
        private const val USER_AGENT = "DalvaLorLive/1.2.7 (Android)"

        const val URL_CLOUDS_2K = "https://cloudmaps.example/images/2048x1024/clouds-alpha.png"
        const val URL_CLOUDS_4K = "https://cloudmaps.example/images/4096x2048/clouds-alpha.png"

        /**
         * A WMS GetMap request for the whole globe as a 1024x512 transparent PNG. WMS 1.3.0 with
         * EPSG:4326 uses latitude-first axis order, which is why BBOX starts with -90,-180.
         */
        const val URL_CLOUDS_GIBS_FALLBACK =
            "https://gibs.earthdata.nasa.gov/wms/epsg4326/best/wms.cgi?" +
                "SERVICE=WMS&REQUEST=GetMap&VERSION=1.3.0&LAYERS=MODIS_Terra_Cloud_Effective_Radius" +
                "&STYLES=&FORMAT=image/png&TRANSPARENT=true&CRS=EPSG:4326&BBOX=-90,-180,90,180" +
                "&WIDTH=1024&HEIGHT=512"

        // Dynamic Earth data from the NASA EONET v3 API.
        const val URL_EONET_V3 =
            "https://eonet.gsfc.nasa.gov/api/v3/events/geojson" +
                "?status=open&category=severeStorms,wildfires,volcanoes&days=30"

        /**
         * Used without query parameters; the path alone selects the feed.
         */
        const val URL_USGS_25_DAY =
            "https://earthquake.usgs.gov/earthquakes/feed/v1.0/summary/2.5_day.geojson"

        /**
         * Process-wide HTTP client. OkHttp instances own thread pools and connection pools; a
         * single client enables keep-alive reuse across repeated downloads.
         */
        private val sharedClient: OkHttpClient by lazy {
            // Connect, read and write time out after 12, 25 and 15 seconds. Redirects are
            // followed, including those that switch between HTTP and HTTPS.
            OkHttpClient.Builder()
                .connectTimeout(12, TimeUnit.SECONDS)
                .readTimeout(25, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .followRedirects(true)
                .followSslRedirects(true)
                .build()
        }
    }
}
