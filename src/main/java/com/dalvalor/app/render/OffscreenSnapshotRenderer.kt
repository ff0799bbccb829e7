/*
 * Renders one still frame of the globe without a window, for the static wallpaper. On the calling
 * thread it sets up an EGL display, an OpenGL ES 3 context and a pbuffer surface of the requested
 * size, draws a single frame through a fresh GlobeRenderer fed with the given settings and
 * hazards, reads the pixels back and returns them as an ARGB_8888 Bitmap. Every EGL object is
 * unbound and destroyed before returning, also when a step fails, since the calling thread is
 * usually a pooled worker thread. Failures throw.
 */
package com.dalvalor.app.render

import android.content.Context
import android.graphics.Bitmap
import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLContext
import android.opengl.EGLExt
import android.opengl.EGLSurface
import android.opengl.GLES30
import com.dalvalor.app.data.model.DalvaLorSettings
import com.dalvalor.app.data.model.HazardEvent
import java.nio.ByteBuffer
import java.nio.ByteOrder

object OffscreenSnapshotRenderer {

    fun renderSnapshot(
        context: Context,
        width: Int,
        height: Int,
        settings: DalvaLorSettings,
        hazards: List<HazardEvent>,
    ): Bitmap {
        val display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)
        check(display != EGL14.EGL_NO_DISPLAY) { "eglGetDisplay failed: ${eglError()}" }
        val version = IntArray(2)
        check(EGL14.eglInitialize(display, version, 0, version, 1)) { "eglInitialize failed: ${eglError()}" }

        var eglContext: EGLContext = EGL14.EGL_NO_CONTEXT
        var eglSurface: EGLSurface = EGL14.EGL_NO_SURFACE
        try {
            // Same RGBA8888 + 16-bit depth layout as the live wallpaper, but for a pbuffer.
            val configAttribs = intArrayOf(
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT,
                EGL14.EGL_RENDERABLE_TYPE, EGLExt.EGL_OPENGL_ES3_BIT_KHR,
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_DEPTH_SIZE, 16,
                EGL14.EGL_NONE,
            )
            val configs = arrayOfNulls<EGLConfig>(1)
            val numConfigs = IntArray(1)
            check(
                EGL14.eglChooseConfig(display, configAttribs, 0, configs, 0, 1, numConfigs, 0) &&
                    numConfigs[0] > 0
            ) { "No OpenGL ES 3.0 pbuffer config: ${eglError()}" }
            val config = configs[0]

            eglContext = EGL14.eglCreateContext(
                display,
                config,
                EGL14.EGL_NO_CONTEXT,
                intArrayOf(EGL14.EGL_CONTEXT_CLIENT_VERSION, 3, EGL14.EGL_NONE),
                0,
            )
            check(eglContext != EGL14.EGL_NO_CONTEXT) { "eglCreateContext failed: ${eglError()}" }
            eglSurface = EGL14.eglCreatePbufferSurface(
                display,
                config,
                intArrayOf(EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE),
                0,
            )
            check(eglSurface != EGL14.EGL_NO_SURFACE) { "eglCreatePbufferSurface failed: ${eglError()}" }
            check(EGL14.eglMakeCurrent(display, eglSurface, eglSurface, eglContext)) {
                "eglMakeCurrent failed: ${eglError()}"
            }

            // The first frame after onSurfaceCreated places the camera straight on its target,
            // so one frame is the finished picture.
            val renderer = GlobeRenderer(context)
            renderer.updateSettings(settings)
            renderer.updateHazards(hazards)
            val pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder())
            try {
                renderer.onSurfaceCreated()
                renderer.onSurfaceChanged(width, height)
                renderer.renderFrame()
                GLES30.glFinish()
                GLES30.glReadPixels(0, 0, width, height, GLES30.GL_RGBA, GLES30.GL_UNSIGNED_BYTE, pixels)
            } finally {
                renderer.release()
            }

            // GL rows start at the bottom, Bitmap rows at the top.
            val rowBytes = width * 4
            val src = ByteArray(rowBytes * height)
            pixels.get(src)
            val flipped = ByteArray(src.size)
            for (y in 0 until height) {
                System.arraycopy(src, (height - 1 - y) * rowBytes, flipped, y * rowBytes, rowBytes)
            }
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(flipped))
            return bitmap
        } finally {
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)
            if (eglSurface != EGL14.EGL_NO_SURFACE) EGL14.eglDestroySurface(display, eglSurface)
            if (eglContext != EGL14.EGL_NO_CONTEXT) EGL14.eglDestroyContext(display, eglContext)
            EGL14.eglReleaseThread()
            EGL14.eglTerminate(display)
        }
    }

    private fun eglError(): String = "0x" + Integer.toHexString(EGL14.eglGetError())
}
