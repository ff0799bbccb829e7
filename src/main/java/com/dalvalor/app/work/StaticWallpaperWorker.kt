/*
 * Renders the filtered hazard view into an offscreen bitmap sized to the screen and sets it as the
 * device wallpaper. It can run as its own WorkManager job, or other workers can call the companion
 * function directly. applyStaticSnapshot takes a shared mutex and, on the IO dispatcher, reads
 * settings and the current hazard events from EarthDataGraph. It sizes the bitmap with
 * computeTargetDimensions and maps the configured target to wallpaper flags. Errors give false
 * instead of throwing, except cancellation, and the bitmap is recycled once set or on error.
 */
package com.dalvalor.app.work

import android.app.WallpaperManager
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.util.DisplayMetrics
import android.util.Log
import android.view.WindowManager

import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

import com.dalvalor.app.data.EarthDataGraph
import com.dalvalor.app.data.model.StaticWallpaperTarget
import com.dalvalor.app.data.model.filterForDisplay
import com.dalvalor.app.render.OffscreenSnapshotRenderer

import java.util.concurrent.CancellationException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import kotlin.math.max
import kotlin.math.roundToInt

class StaticWallpaperWorker(
    appContext: Context,
    params: WorkerParameters
) : CoroutineWorker(appContext, params) {

    /**
     * A false result is retried on attempts 0 and 1, then reported as failure.
     */
    override suspend fun doWork(): Result {
        val applied = applyStaticSnapshot(applicationContext)
        return when {
            applied -> Result.success()
            runAttemptCount < MAX_RETRY_ATTEMPTS -> Result.retry()
            else -> Result.failure()
        }
    }

    companion object {
        private const val TAG = "StaticWallpaperWorker"
        private const val MAX_RETRY_ATTEMPTS = 2
        /**
         * Cap on the longer bitmap side, so large screens render a proportionally smaller bitmap.
         */
        private const val MAX_LONG_EDGE_PX = 1440
        private const val FALLBACK_WIDTH_PX = 1080
        private const val FALLBACK_HEIGHT_PX = 1920

        // Serializes snapshot rendering so concurrent callers don't render at the same time.
        private val renderMutex = Mutex()

        /**
         * The lock is taken before switching to IO, so a second caller suspends until the first
         * render and apply finish. The function returns true only when setBitmap completed without
         * throwing.
         */
        suspend fun applyStaticSnapshot(context: Context): Boolean = renderMutex.withLock {
            val appContext = context.applicationContext
            withContext(Dispatchers.IO) {
                val settingsStore = EarthDataGraph.settingsStore(appContext)
                val repository = EarthDataGraph.repository(appContext)
                val settings = settingsStore.getCurrentSettings()
                // Reads the flow's current value without waiting, so it uses whatever events are
                // loaded at call time.
                val hazards = repository.hazardsFlow.value.events.filterForDisplay(settings)
                val (targetWidth, targetHeight) = computeTargetDimensions(appContext)

                var bitmap: Bitmap? = null
                try {
                    bitmap = OffscreenSnapshotRenderer.renderSnapshot(
                        context = appContext,
                        width = targetWidth,
                        height = targetHeight,
                        settings = settings,
                        hazards = hazards
                    )

                    val wallpaperManager = WallpaperManager.getInstance(appContext)
                    val target = when (settings.staticTarget) {
                        StaticWallpaperTarget.HOME -> WallpaperManager.FLAG_SYSTEM
                        StaticWallpaperTarget.LOCK -> WallpaperManager.FLAG_LOCK
                        StaticWallpaperTarget.BOTH -> {
                            WallpaperManager.FLAG_SYSTEM or WallpaperManager.FLAG_LOCK
                        }
                    }
                    // A null crop hint uses the whole bitmap, and the flag mask selects the home
                    // screen, the lock screen or both.
                    wallpaperManager.setBitmap(bitmap, null, true, target)
                    true
                } catch (ce: CancellationException) {
                    throw ce
                } catch (t: Throwable) {
                    Log.e(TAG, "Failed to render or apply static wallpaper snapshot", t)
                    false
                } finally {
                    // Bitmap is null here if rendering threw, and it is recycled after a
                    // successful setBitmap because the wallpaper manager no longer needs it.
                    bitmap?.let { bmp ->
                        if (!bmp.isRecycled) {
                            bmp.recycle()
                        }
                    }
                }
            }
        }

        // Screen size, scaled down so that the long edge is at most MAX_LONG_EDGE_PX.
        fun computeTargetDimensions(context: Context): Pair<Int, Int> {
            var width = 0
            var height = 0

            val wm = context.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
            if (wm != null) {
                // From API 30, the maximum window bounds give the full screen size, and older
                // versions read the real display metrics.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    val bounds = runCatching { wm.maximumWindowMetrics.bounds }.getOrNull()
                    if (bounds != null) {
                        width = bounds.width()
                        height = bounds.height()
                    }
                } else {
                    val metrics = DisplayMetrics()
                    @Suppress("DEPRECATION")
                    runCatching { wm.defaultDisplay?.getRealMetrics(metrics) }
                    width = metrics.widthPixels
                    height = metrics.heightPixels
                }
            }

            // Falls back to resource display metrics when there is no window manager or its query
            // failed or reported zero.
            if (width <= 0 || height <= 0) {
                val displayMetrics = context.resources.displayMetrics
                width = displayMetrics.widthPixels
                height = displayMetrics.heightPixels
            }

            if (width <= 0 || height <= 0) {
                width = FALLBACK_WIDTH_PX
                height = FALLBACK_HEIGHT_PX
            }

            // For example, 1440x3200 gives a long edge of 3200 and a scale of 0.45, so the result
            // is 648x1440. The 1080x1920 fallback scales by 0.75 to 810x1440.
            val longEdge = max(width, height)
            val scale = if (longEdge > MAX_LONG_EDGE_PX) {
                MAX_LONG_EDGE_PX.toFloat() / longEdge
            } else {
                1f
            }

            // coerceAtLeast(1) keeps each side positive even when an extreme aspect ratio would
            // round one side to zero.
            val targetWidth = (width * scale).roundToInt().coerceAtLeast(1)
            val targetHeight = (height * scale).roundToInt().coerceAtLeast(1)
            return targetWidth to targetHeight
        }
    }
}
