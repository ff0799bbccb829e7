package com.dalvalor.app.wallpaper

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.view.Surface
import android.view.SurfaceHolder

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
