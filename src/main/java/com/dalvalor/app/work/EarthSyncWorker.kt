/*
 * Runs a full background sync and then, when delivery mode is STATIC_SNAPSHOT, redraws the static
 * wallpaper through StaticWallpaperWorker. The wallpaper step runs whatever the sync outcome, and
 * its failure is only logged. The returned work result depends on the sync status alone.
 */
package com.dalvalor.app.work

import android.content.Context
import android.util.Log

import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

import com.dalvalor.app.data.EarthDataGraph
import com.dalvalor.app.data.model.SyncStatus
import com.dalvalor.app.data.model.WallpaperDeliveryMode

class EarthSyncWorker(
    appContext: Context,
    params: WorkerParameters
) : CoroutineWorker(appContext, params) {

    override suspend fun doWork(): Result {
        val repository = EarthDataGraph.repository(applicationContext)
        val settingsStore = EarthDataGraph.settingsStore(applicationContext)
        val syncResult = repository.syncAll(true)
        val currentSettings = settingsStore.getCurrentSettings()
        // Runs even when the sync did not succeed, so the wallpaper is redrawn from the data the
        // repository currently has.
        if (currentSettings.deliveryMode == WallpaperDeliveryMode.STATIC_SNAPSHOT) {
            val staticApplied = StaticWallpaperWorker.applyStaticSnapshot(applicationContext)
            if (!staticApplied) {
                Log.w(TAG, "Static wallpaper snapshot update failed after background sync")
            }
        }
        // Any status other than SYNCED retries on attempts 0 and 1, then reports failure from
        // attempt 2 onward.
        return when (syncResult.status) {
            SyncStatus.SYNCED -> Result.success()
            else -> if (runAttemptCount < MAX_RETRY_ATTEMPTS) Result.retry() else Result.failure()
        }
    }

    companion object {
        private const val TAG = "EarthSyncWorker"
        private const val MAX_RETRY_ATTEMPTS = 2
    }
}
