/*
 * The README's start command: runs the app in its host, Robolectric, doing only the host's part.
 * It first runs the manifest's start-up provider (WorkManager), which Robolectric leaves out. It
 * starts the feed stand-in, builds MainActivity (DalvaLorApp comes from the manifest), lets the
 * screen settle, saves it to target/start/editor.png and prints the HUD and the periodic sync that
 * is scheduled; then it creates the live wallpaper engine through DalvaLorWallpaperService and
 * drives its surface callbacks.
 */
package com.dalvalor.app

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import androidx.startup.InitializationProvider
import androidx.work.WorkManager
import com.dalvalor.app.ui.MainViewModel
import com.dalvalor.app.wallpaper.driveEngineThroughItsSurface
import com.dalvalor.app.work.WorkScheduler
import feeds.FeedServer
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer

@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(qualifiers = "w400dp-h820dp-xhdpi")
class StartExample {
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun editorScreen() {
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.dalvalor.app.androidx-startup")
        // Frames wait for the clock, as on a device, so the screen's endless spin animation
        // does not keep the main looper busy.
        ShadowChoreographer.setPaused(true)
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
        FeedServer().start().use {
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            val viewModel = ViewModelProvider(activity)[MainViewModel::class.java]
            settle { viewModel.uiState.value.lastSyncText != "NEVER SYNCED" }
            val root = activity.window.decorView
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val png = File("target/start/editor.png").apply { parentFile.mkdirs() }
            png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            val hud = viewModel.uiState.value
            println("Editor screen saved to ${png.absolutePath}")
            println("HUD: ${hud.utcClockText} · SUN ${hud.subsolarText} · LAST SYNC ${hud.lastSyncText}")
            val work = WorkManager.getInstance(activity).getWorkInfosForUniqueWork(WorkScheduler.PERIODIC_SYNC_WORK_NAME).get()
            work.forEach { println("Periodic sync: every ${it.periodicityInfo?.repeatIntervalMillis?.div(60_000)} min on ${it.constraints.requiredNetworkType} networks") }
            println("HUD: storms ${hud.stormsCount} · fires ${hud.firesCount} · quakes ${hud.quakesCount} · volcanoes ${hud.volcanoesCount} · error ${hud.lastSyncError ?: "none"}")
        }
    }

    /** The host's surface is valid only with Robolectric's own (legacy) graphics. */
    @Test
    fun wallpaperEngine() {
        FeedServer().start().use {
            println("Wallpaper engine drew frames: ${driveEngineThroughItsSurface()}")
        }
    }

    private fun settle(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(50)
        }
    }
}
