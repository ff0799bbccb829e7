package com.dalvalor.app.work

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.NetworkType
import androidx.work.WorkManager
import com.dalvalor.app.data.model.SyncInterval
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode

// The manifest's InitializationProvider does not start WorkManager under Robolectric, so the
// test initializes it once with the public API.
@RunWith(RobolectricTestRunner::class)
// Same sandbox as the other work and data tests (a second sandbox broke WorkManager's start there).
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(application = Application::class)
class WorkSchedulerTest {
    private val context: Application = ApplicationProvider.getApplicationContext()

    private fun scheduled() = WorkManager.getInstance(context)
        .getWorkInfosForUniqueWork(WorkScheduler.PERIODIC_SYNC_WORK_NAME).get(10, TimeUnit.SECONDS)
        .map { Triple(it.tags.contains(EarthSyncWorker::class.java.name), it.periodicityInfo?.repeatIntervalMillis, it.constraints.requiredNetworkType) }

    @Test
    fun schedulingIsUniquePeriodicAndASecondCallReplacesTheFirst() {
        if (!WorkManager.isInitialized()) WorkManager.initialize(context, Configuration.Builder().build())
        WorkScheduler.schedulePeriodicSync(context, SyncInterval.HR_3, wifiOnly = true)
        assertEquals(listOf(Triple(true, TimeUnit.MINUTES.toMillis(180), NetworkType.UNMETERED)), scheduled())
        WorkScheduler.schedulePeriodicSync(context, SyncInterval.MIN_30, wifiOnly = false)
        assertEquals(listOf(Triple(true, TimeUnit.MINUTES.toMillis(30), NetworkType.CONNECTED)), scheduled())
    }
}
