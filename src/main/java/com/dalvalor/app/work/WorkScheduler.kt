/*
 * Enqueues EarthSyncWorker as unique periodic work; each call replaces the earlier schedule with
 * the given interval and network rule.
 */
package com.dalvalor.app.work

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import com.dalvalor.app.data.model.SyncInterval
import java.util.concurrent.TimeUnit

object WorkScheduler {
    const val PERIODIC_SYNC_WORK_NAME = "dalvalor_periodic_sync"

    /** Wi-Fi only asks for an unmetered network, otherwise any connected one. */
    fun schedulePeriodicSync(app: Context, interval: SyncInterval, wifiOnly: Boolean) {
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(if (wifiOnly) NetworkType.UNMETERED else NetworkType.CONNECTED)
            .build()
        val request = PeriodicWorkRequestBuilder<EarthSyncWorker>(interval.minutes, TimeUnit.MINUTES)
            .setConstraints(constraints)
            .build()
        WorkManager.getInstance(app).enqueueUniquePeriodicWork(
            PERIODIC_SYNC_WORK_NAME,
            ExistingPeriodicWorkPolicy.UPDATE,
            request
        )
    }
}
