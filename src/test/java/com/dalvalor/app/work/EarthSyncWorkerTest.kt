/*
 * Builds EarthSyncWorker with hand-made WorkerParameters and calls doWork directly to check two
 * outcomes. With every feed failing, attempt 1 retries and attempt 2 fails. With feeds served in
 * static delivery mode, the sync succeeds and reapplies the snapshot to the home screen only. Each
 * test writes its settings first, since the store is shared.
 */
package com.dalvalor.app.work

import android.app.Application
import android.app.WallpaperManager
import androidx.test.core.app.ApplicationProvider
import androidx.work.Data
import androidx.work.ForegroundUpdater
import androidx.work.ListenableWorker
import androidx.work.ProgressUpdater
import androidx.work.DefaultWorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.dalvalor.app.data.EarthDataGraph
import com.dalvalor.app.data.model.StaticWallpaperTarget
import com.dalvalor.app.data.model.WallpaperDeliveryMode
import feeds.FeedServer
import java.util.UUID
import java.util.concurrent.Executors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import org.robolectric.shadow.api.Shadow
import wallpaper.DeviceWallpaperManager

// work-testing (TestListenableWorkerBuilder) is not on the class path, so the worker gets its
// parameters the way that builder makes them, and doWork is called directly.
@RunWith(RobolectricTestRunner::class)
// Conscrypt off: with it installed the JDK's TLS server side (the feed stand-in) fails to start.
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(application = Application::class)
class EarthSyncWorkerTest {
    private val context: Application = ApplicationProvider.getApplicationContext()

    /**
     * runAttemptCount is the only value that varies between calls; it drives the retry-or-fail
     * choice.
     */
    private fun worker(runAttemptCount: Int): EarthSyncWorker {
        // The one single-thread executor backs both the background executor and the task executor.
        val executor = Executors.newSingleThreadExecutor()
        val params = WorkerParameters(UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(),
            runAttemptCount, 0, executor, Dispatchers.Default, WorkManagerTaskExecutor(executor),
            DefaultWorkerFactory,
            ProgressUpdater { _, _, _ -> throw UnsupportedOperationException() },
            ForegroundUpdater { _, _, _ -> throw UnsupportedOperationException() })
        return EarthSyncWorker(context, params)
    }

    @Test
    fun failedSyncRetriesOnAttemptsBelowTwoThenFails() = runBlocking {
        val store = EarthDataGraph.settingsStore(context)
        // Known values are set here, since the store may still hold another test's choices in this
        // process.
        store.setWifiOnly(false)
        store.setDeliveryMode(WallpaperDeliveryMode.LIVE_GL)
        // Starting and closing the stand-in points the proxy at a closed port, so every feed fails.
        FeedServer().start().close()
        // Attempt 1 is below two so it retries; attempt 2 reaches that limit and fails.
        assertEquals(ListenableWorker.Result.retry(), worker(1).doWork())
        assertEquals(ListenableWorker.Result.failure(), worker(2).doWork())
    }

    @Test
    fun syncInStaticModeReappliesTheSnapshotToTheChosenTarget() = runBlocking {
        val store = EarthDataGraph.settingsStore(context)
        store.setWifiOnly(false)
        store.setDeliveryMode(WallpaperDeliveryMode.STATIC_SNAPSHOT)
        store.setStaticTarget(StaticWallpaperTarget.HOME)
        FeedServer().start().use { assertEquals(ListenableWorker.Result.success(), worker(0).doWork()) }
        val wallpaper = Shadow.extract<DeviceWallpaperManager>(WallpaperManager.getInstance(context))
        // HOME maps to FLAG_SYSTEM, which gets a bitmap at the computed size, while FLAG_LOCK
        // stays empty.
        assertEquals(StaticWallpaperWorker.computeTargetDimensions(context),
            wallpaper.getBitmap(WallpaperManager.FLAG_SYSTEM).let { it.width to it.height })
        assertNull(wallpaper.getBitmap(WallpaperManager.FLAG_LOCK))
    }
}
