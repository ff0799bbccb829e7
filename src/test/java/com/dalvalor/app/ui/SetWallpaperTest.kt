/*
 * In live mode, pressing Set Wallpaper must start the system live-wallpaper chooser with
 * DalvaLorWallpaperService preselected; in static mode with target BOTH, it must render a snapshot
 * and set it on both home and lock screens at the worker's computed size.
 */
package com.dalvalor.app.ui

import android.app.WallpaperManager
import android.content.ComponentName
import com.dalvalor.app.data.model.StaticWallpaperTarget
import com.dalvalor.app.data.model.WallpaperDeliveryMode
import com.dalvalor.app.wallpaper.DalvaLorWallpaperService
import com.dalvalor.app.work.StaticWallpaperWorker
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class SetWallpaperTest : EditorScreenHost() {
    @Test
    fun setWallpaperOpensTheLiveChooserOrAppliesTheStaticSnapshot() {
        val (live, _) = launchSynced()
        live.click("Set Wallpaper")
        // Robolectric records the started intent without showing anything, so the test waits for
        // that intent.
        settle("chooser") { shadowOf(live).peekNextStartedActivity() != null }
        val chooser = shadowOf(live).nextStartedActivity
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.action)
        assertEquals(ComponentName(app, DalvaLorWallpaperService::class.java),
            chooser.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, ComponentName::class.java))
        live.close()

        // The modes are written straight to the store before the second launch, so the new view
        // model reads them at start.
        runBlocking {
            store.setDeliveryMode(WallpaperDeliveryMode.STATIC_SNAPSHOT)
            store.setStaticTarget(StaticWallpaperTarget.BOTH)
        }
        val (static, viewModel) = launchSynced()
        static.click("Set Wallpaper")
        settle("applied") { viewModel.uiState.value.staticApplyState == StaticApplyState.APPLIED }
        val size = StaticWallpaperWorker.computeTargetDimensions(app)
        for (flag in listOf(WallpaperManager.FLAG_SYSTEM, WallpaperManager.FLAG_LOCK)) {
            assertEquals(size, wallpaper().getBitmap(flag).let { it.width to it.height })
        }
    }
}
