/*
 * Goes through the Wallpaper tab choosing power profile, sync interval, Wi-Fi only, static
 * delivery and lock target, checks that the periodic WorkManager job is rescheduled after the
 * interval and network changes, then applies a snapshot and checks that only the lock screen
 * received it.
 */
package com.dalvalor.app.ui

import android.app.WallpaperManager
import androidx.work.NetworkType
import com.dalvalor.app.data.model.PowerProfile
import com.dalvalor.app.data.model.StaticWallpaperTarget
import com.dalvalor.app.data.model.SyncInterval
import com.dalvalor.app.data.model.WallpaperDeliveryMode
import com.dalvalor.app.work.StaticWallpaperWorker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class WallpaperTabTest : EditorScreenHost() {
    @Test
    fun wallpaperChoicesAreStoredAndIntervalAndWifiRescheduleTheSync() {
        val (activity, viewModel) = launchSynced()
        activity.click("Instrument Deck")
        activity.click("Wallpaper")
        activity.click("Smooth · 24 FPS")
        activity.click("1h")
        // scheduled() maps each periodic work to its minutes and network type, so a single entry
        // of 60 minutes on any connection means the 1h choice replaced the earlier schedule.
        settle("1 h scheduled") { scheduled() == listOf(60L to NetworkType.CONNECTED) }
        activity.click("Wi-Fi Only")
        settle("Wi-Fi only scheduled") { scheduled() == listOf(60L to NetworkType.UNMETERED) }
        activity.click("Static Sync")
        activity.click("Lock")
        settle("stored") {
            settings().let { listOf(it.powerProfile, it.syncInterval, it.wifiOnly, it.deliveryMode, it.staticTarget) } ==
                listOf(PowerProfile.SMOOTH_ORBIT_24FPS, SyncInterval.HR_1, true, WallpaperDeliveryMode.STATIC_SNAPSHOT, StaticWallpaperTarget.LOCK)
        }
        activity.click("Render & Apply Snapshot")
        settle("applied") { viewModel.uiState.value.staticApplyState == StaticApplyState.APPLIED }
        assertEquals(StaticWallpaperWorker.computeTargetDimensions(app), wallpaper().getBitmap(WallpaperManager.FLAG_LOCK).let { it.width to it.height })
        // The lock target leaves the home screen's bitmap unset.
        assertNull(wallpaper().getBitmap(WallpaperManager.FLAG_SYSTEM))
    }
}
