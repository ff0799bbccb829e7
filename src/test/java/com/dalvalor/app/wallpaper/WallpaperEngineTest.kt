package com.dalvalor.app.wallpaper

import android.app.Application
import android.os.Looper
import com.dalvalor.app.render.GlobeRenderer
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WallpaperEngineTest {
    @Test
    fun engineDrawsFramesThroughItsSurfaceLifecycle() {
        val engine = Robolectric.setupService(DalvaLorWallpaperService::class.java).onCreateEngine()
        val holder = SurfaceHolderWithSurface()
        engine.onCreate(holder)
        engine.onSurfaceCreated(holder)
        engine.onSurfaceChanged(holder, 1, 1080, 2340)
        engine.onVisibilityChanged(true)
        engine.onOffsetsChanged(0.25f, 0f, 0.25f, 0f, -270, 0)
        engine.onSurfaceRedrawNeeded(holder)
        val renderer = ReflectionHelpers.getField<GlobeRenderer>(engine, "renderer")
        val end = System.currentTimeMillis() + 10_000
        while (ReflectionHelpers.getField<Long>(renderer, "lastFrameNanos") == 0L && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(ReflectionHelpers.getField<Long>(renderer, "lastFrameNanos") != 0L)
        engine.onVisibilityChanged(false)
        engine.onSurfaceDestroyed(holder)
        engine.onDestroy()
    }
}
