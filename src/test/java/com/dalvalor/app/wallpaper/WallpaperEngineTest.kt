package com.dalvalor.app.wallpaper

import android.app.Application
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.os.Looper
import android.view.Surface
import android.view.SurfaceHolder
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
    private class Holder : SurfaceHolder {
        private val surface = Surface(SurfaceTexture(0))
        override fun getSurface(): Surface = surface
        override fun getSurfaceFrame() = Rect(0, 0, 1080, 2340)
        override fun isCreating() = false
        override fun addCallback(callback: SurfaceHolder.Callback?) {}
        override fun removeCallback(callback: SurfaceHolder.Callback?) {}
        override fun setType(type: Int) {}
        override fun setFixedSize(width: Int, height: Int) {}
        override fun setSizeFromLayout() {}
        override fun setFormat(format: Int) {}
        override fun setKeepScreenOn(screenOn: Boolean) {}
        override fun lockCanvas(): Canvas? = null
        override fun lockCanvas(dirty: Rect?): Canvas? = null
        override fun unlockCanvasAndPost(canvas: Canvas?) {}
    }

    @Test
    fun engineDrawsFramesThroughItsSurfaceLifecycle() {
        val engine = Robolectric.setupService(DalvaLorWallpaperService::class.java).onCreateEngine()
        val holder = Holder()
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
