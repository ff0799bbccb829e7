package com.dalvalor.app.wallpaper

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.os.Looper
import android.view.Surface
import android.view.SurfaceHolder
import com.dalvalor.app.render.GlobeRenderer
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

/** The host's window surface for the engine: a valid Surface of the phone's size. */
internal class SurfaceHolderWithSurface : SurfaceHolder {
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

/**
 * Creates the engine through DalvaLorWallpaperService and drives its surface as the host does,
 * until its renderer has drawn a frame or 10 s have passed; then hides and destroys it. Returns
 * whether a frame was drawn.
 */
internal fun driveEngineThroughItsSurface(): Boolean {
    val engine = Robolectric.setupService(DalvaLorWallpaperService::class.java).onCreateEngine()
    val holder = SurfaceHolderWithSurface()
    engine.onCreate(holder)
    engine.onSurfaceCreated(holder)
    engine.onSurfaceChanged(holder, 1, 1080, 2340)
    engine.onVisibilityChanged(true)
    engine.onOffsetsChanged(0.25f, 0f, 0.25f, 0f, -270, 0)
    engine.onSurfaceRedrawNeeded(holder)
    val renderer = ReflectionHelpers.getField<GlobeRenderer>(engine, "renderer")
    val drew = { ReflectionHelpers.getField<Long>(renderer, "lastFrameNanos") != 0L }
    val end = System.currentTimeMillis() + 10_000
    while (!drew() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
    val drawn = drew()
    engine.onVisibilityChanged(false)
    engine.onSurfaceDestroyed(holder)
    engine.onDestroy()
    return drawn
}
