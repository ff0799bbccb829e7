package com.dalvalor.app.data

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.test.core.app.ApplicationProvider
import com.dalvalor.app.data.model.HazardType
import com.dalvalor.app.data.model.SyncStatus
import feeds.FeedServer
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
// Conscrypt off: with it installed the JDK's TLS server side (the feed stand-in) fails to start.
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(application = Application::class)
class EarthDataRepositoryTest {
    private val context: Application = ApplicationProvider.getApplicationContext()
    private val settings = SettingsStore(context)
    /**
     * Each call builds a new repository over a new CacheStorage, so what it reports comes from
     * disk, not from an earlier instance's memory.
     */
    private fun newRepository() = EarthDataRepository(context, settings, CacheStorage(context))

    @Test
    fun syncStoresFeedsAndCloudsThenKeepsTheCacheWhenOffline() = runBlocking {
        settings.setHighResClouds(true)
        val before = System.currentTimeMillis()
        val server = FeedServer().start()
        // The server closes in `finally` right after the first sync, so every later sync in this
        // test finds no feeds.
        val online = try { newRepository().syncAll() } finally { server.close() }

        assertEquals(SyncStatus.SYNCED to null, online.status to online.message)
        assertTrue(online.cloudsUpdated && online.eonetUpdated && online.usgsUpdated)
        val stored = settings.getCurrentSettings()
        assertEquals(SyncStatus.SYNCED, stored.syncStatus)
        assertTrue(stored.lastSyncMillis >= before)
        // The high-res setting at the start of the test is why the 4096x2048 stub is the expected
        // image.
        assertArrayEquals(File("stubs/feeds/images/4096x2048/clouds-alpha.png").readBytes(),
            CacheStorage(context).cloudFile().readBytes())

        // A fresh repository must fill `hazardsFlow` from the cache alone: 1 storm, 2 wildfires, 1
        // volcano and 3 quakes.
        val reopened = newRepository()
        val bundle = reopened.hazardsFlow.value
        assertEquals(mapOf(HazardType.STORM to 1, HazardType.WILDFIRE to 2, HazardType.VOLCANO to 1, HazardType.EARTHQUAKE to 3),
            bundle.events.groupingBy { it.type }.eachCount())

        val offline = reopened.syncAll()
        assertEquals(SyncStatus.OFFLINE_CACHED, offline.status)
        val message = offline.message.orEmpty()
        // The message lists each failing source, clouds first, separated by "; ". It is also the
        // assertion text, so a failure prints it.
        assertTrue(message, message.startsWith("Clouds unavailable") && "; EONET" in message && "; USGS" in message)
        assertEquals(bundle.events, reopened.hazardsFlow.value.events)
        assertEquals(message, CacheStorage(context).loadHazards().lastError)
        // A failed sync must not move `lastSyncMillis`, which stays at the online sync's time.
        assertEquals(SyncStatus.OFFLINE_CACHED to stored.lastSyncMillis,
            settings.getCurrentSettings().let { it.syncStatus to it.lastSyncMillis })
    }

    @Test
    fun wifiOnlySyncIsSkippedOnAMeteredCellularNetwork() = runBlocking {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val cellular = ShadowNetworkCapabilities.newInstance()
        shadowOf(cellular).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
        // The active network's capabilities are replaced by cellular-only ones, without the
        // unmetered capability.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, cellular)
        settings.setWifiOnly(true)
        // Setting IDLE first lets the later check show that a skipped sync leaves the status
        // alone.
        settings.setSyncStatus(SyncStatus.IDLE)
        try {
            val result = newRepository().syncAll(respectWifiOnly = true)
            assertEquals("Skipped: Wi-Fi only enabled", result.message)
            assertEquals(SyncStatus.IDLE, settings.getCurrentSettings().syncStatus)
            assertFalse(CacheStorage(context).cloudFile().exists())
        } finally {
            // Settings outlive the test in this process, so Wi-Fi only is reset even when an
            // assertion fails.
            settings.setWifiOnly(false)
        }
    }
}
