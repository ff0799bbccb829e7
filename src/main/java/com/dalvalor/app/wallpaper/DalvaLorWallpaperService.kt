/*
 * Runs a live wallpaper whose engine draws a GlobeRenderer on a private HandlerThread that owns
 * its own EGL display, context and window surface. Main-thread callbacks and flow collectors feed
 * settings, hazards and parallax to the renderer directly. They hand every EGL or drawing step to
 * the GL thread through postToGl, so the gl-prefixed state is read and written there. The power
 * profile picks the loop: SMOOTH_ORBIT_24FPS re-posts a frame tick every 42 ms and advances an
 * orbital phase, while ECO_STATIC draws once per change plus a 60-second redraw. EGL objects are
 * created lazily by surface callbacks and released together on surface destruction, context loss
 * or engine destruction, after which the next surface callback rebuilds them.
 */
package com.dalvalor.app.wallpaper

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLContext
import android.opengl.EGLDisplay
import android.opengl.EGLExt
import android.opengl.EGLSurface
import android.os.Handler
import android.os.HandlerThread
import android.os.SystemClock
import android.service.wallpaper.WallpaperService
import android.util.Log
import android.view.SurfaceHolder

import androidx.core.content.ContextCompat

import com.dalvalor.app.data.EarthDataGraph
import com.dalvalor.app.data.model.DalvaLorActions
import com.dalvalor.app.data.model.DalvaLorSettings
import com.dalvalor.app.data.model.PowerProfile
import com.dalvalor.app.render.GlobeRenderer

import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Hosts GlobeRenderer on a dedicated OpenGL thread with its own EGL context.
 *
 * ECO_STATIC: single redraw after changes, swipe offsets, or data refresh.
 * SMOOTH_ORBIT_24FPS: orbital phase at ~24 Hz.
 * Cheap eco cadence: solar phase refresh every 60 seconds.
 */
class DalvaLorWallpaperService : WallpaperService() {
    /**
     * Each call builds a new engine, and each engine has its own GL thread, EGL objects and
     * receiver.
     */
    override fun onCreateEngine(): Engine = DalvaLorEngine()

    inner class DalvaLorEngine : Engine() {
        // The same application context builds the renderer and is used both to register and to
        // unregister dataUpdatedReceiver, so these must stay on one context.
        private val appContext = applicationContext
        private val settingsStore = EarthDataGraph.settingsStore(appContext)
        private val repository = EarthDataGraph.repository(appContext)
        // SupervisorJob keeps one failing collector from cancelling the other, and Main.immediate
        // runs the collectors on the main thread; onDestroy cancels the scope.
        private val engineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

        // Assigned in onCreate; the receiver, collectors and onOffsetsChanged all touch it, so
        // none of them may run before onCreate.
        private lateinit var renderer: GlobeRenderer

        // Both stay null before onCreate and after onDestroy, and every scheduling helper quietly
        // does nothing while glHandler is null.
        private var glThread: HandlerThread? = null
        private var glHandler: Handler? = null

        // Starts at ECO_STATIC, so a first settings emission carrying SMOOTH_ORBIT_24FPS counts as
        // a profile change in handleSettingsUpdated.
        var glPowerProfile: PowerProfile = PowerProfile.ECO_STATIC
        var glVisible = false
        // Zero means no previous tick, so the next frame tick adds no elapsed time to the phase.
        var lastSmoothTickNanos = 0L
        // Never reset, so returning to the smooth profile resumes the orbit where it stopped
        // instead of at zero.
        var smoothPhaseSec = 0f

        // Kept across surface recreation; zero only until the first onSurfaceChanged, which
        // initEglAndRenderer checks before sizing the renderer.
        private var surfaceWidth = 0
        private var surfaceHeight = 0
        // Tracks whether renderer.onSurfaceCreated ran for the current context; releaseGlResources
        // clears it so a rebuilt context gets the call again.
        private var surfaceCreatedOnRenderer = false

        // The NO_* sentinels mean not yet created; ensureEglSurface fills them in display, config,
        // context, surface order.
        private var eglDisplay: EGLDisplay = EGL14.EGL_NO_DISPLAY
        private var eglContext: EGLContext = EGL14.EGL_NO_CONTEXT
        private var eglSurface: EGLSurface = EGL14.EGL_NO_SURFACE
        private var eglConfig: EGLConfig? = null

        private var receiverRegistered = false
        // Minus one means no revision seen yet, so the first settings emission only records its
        // revision and does not mark textures dirty.
        private var lastDataRevision = -1L
        // Set first in onDestroy so postToGl rejects any work arriving during teardown.
        private var destroyed = false

        // Only decides whether an offset change schedules an eco redraw; the renderer still
        // receives every parallax offset.
        var glSwipeParallax = true

        private val dataUpdatedReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent?) {
                if (intent?.action != DalvaLorActions.ACTION_DATA_UPDATED) return
                // Broadcasts registered without a handler arrive on the main thread, so texture
                // invalidation happens there and only the redraw goes to the GL thread; the smooth
                // loop shows the change on its next tick.
                renderer.markTexturesDirty()
                postToGl {
                    if (glVisible && glPowerProfile == PowerProfile.ECO_STATIC) {
                        scheduleEcoSingleRender()
                    }
                }
            }
        }

        // Each tick advances the phase by real elapsed time, draws, and re-posts itself only if
        // the engine is still visible and smooth, so a hidden engine or a profile change ends the
        // loop.
        private val frameTickRunnable: Runnable = object : Runnable {
            override fun run() {
                if (!glVisible || glPowerProfile != PowerProfile.SMOOTH_ORBIT_24FPS) return
                val now = SystemClock.elapsedRealtimeNanos()
                if (lastSmoothTickNanos != 0L) {
                    // At the intended 42 ms spacing dt is 0.042 s; after a 2 s stall it is clamped
                    // to 0.25 s, so the globe never jumps more than a quarter second of orbit.
                    val dt = ((now - lastSmoothTickNanos).toFloat() * 1e-9f).coerceIn(0f, 0.25f)
                    smoothPhaseSec += dt
                }
                lastSmoothTickNanos = now
                drawFrameOnGlThread()
                if (glVisible && glPowerProfile == PowerProfile.SMOOTH_ORBIT_24FPS) {
                    // The delay is counted after drawing, so the real period is 42 ms plus draw
                    // time.
                    glHandler?.postDelayed(this, SMOOTH_FRAME_INTERVAL_MS)
                }
            }
        }

        // Redraws once a minute in the eco profile; rescheduleRenderLoops makes the first post,
        // and later ones come from here.
        private val solarTickRunnable: Runnable = object : Runnable {
            override fun run() {
                if (!glVisible || glPowerProfile != PowerProfile.ECO_STATIC) return
                drawFrameOnGlThread()
                if (glVisible && glPowerProfile == PowerProfile.ECO_STATIC) {
                    glHandler?.postDelayed(this, ECO_SOLAR_TICK_INTERVAL_MS)
                }
            }
        }

        // A single eco draw whose conditions are checked when it runs, not when it is queued.
        private val ecoRenderRunnable: Runnable = Runnable {
            if (glVisible && glPowerProfile == PowerProfile.ECO_STATIC) {
                drawFrameOnGlThread()
            }
        }

        override fun onCreate(surfaceHolder: SurfaceHolder) {
            super.onCreate(surfaceHolder)
            // The renderer is seeded with the current hazards and a still phase before any thread
            // or collector exists.
            renderer = GlobeRenderer(appContext)
            renderer.updateHazards(repository.hazardsFlow.value.events)
            renderer.setAnimationPhase(0f, animate = false)

            // The thread must exist before the receiver and collectors start, because all of them
            // post to glHandler.
            glThread = HandlerThread("DalvaLorGL").also { it.start() }
            glHandler = Handler(glThread!!.looper)

            ContextCompat.registerReceiver(
                appContext,
                dataUpdatedReceiver,
                IntentFilter(DalvaLorActions.ACTION_DATA_UPDATED),
                ContextCompat.RECEIVER_NOT_EXPORTED
            )
            receiverRegistered = true

            engineScope.launch {
                settingsStore.settingsFlow.collect { settings ->
                    renderer.updateSettings(settings)
                    // The renderer gets the new settings on the main thread; profile, revision and
                    // redraw handling follow on the GL thread.
                    postToGl { handleSettingsUpdated(settings) }
                }
            }

            engineScope.launch {
                // Each hazards bundle replaces the renderer's events; only a visible eco engine
                // needs an explicit redraw, as the smooth loop redraws anyway.
                repository.hazardsFlow.collect { bundle ->
                    renderer.updateHazards(bundle.events)
                    postToGl {
                        if (glVisible && glPowerProfile == PowerProfile.ECO_STATIC) {
                            scheduleEcoSingleRender()
                        }
                    }
                }
            }
        }

        override fun onSurfaceCreated(holder: SurfaceHolder) {
            super.onSurfaceCreated(holder)
            // Returns at once; EGL setup happens later on the GL thread.
            postToGl { initEglAndRenderer(holder) }
        }

        override fun onSurfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
            super.onSurfaceChanged(holder, format, width, height)
            postToGl { handleSurfaceChanged(holder, width, height) }
        }

        override fun onSurfaceRedrawNeeded(holder: SurfaceHolder) {
            super.onSurfaceRedrawNeeded(holder)
            // Posted like the other callbacks, so this returns before the requested frame is
            // drawn.
            postToGl {
                if (ensureEglSurface(holder)) {
                    drawFrameOnGlThread()
                }
            }
        }

        override fun onVisibilityChanged(visible: Boolean) {
            super.onVisibilityChanged(visible)
            postToGl { handleVisibilityChanged(visible) }
        }

        override fun onOffsetsChanged(
            xOffset: Float,
            yOffset: Float,
            xOffsetStep: Float,
            yOffsetStep: Float,
            xPixelOffset: Int,
            yPixelOffset: Int
        ) {
            super.onOffsetsChanged(
                xOffset,
                yOffset,
                xOffsetStep,
                yOffsetStep,
                xPixelOffset,
                yPixelOffset
            )
            // Parallax only for finite offsets with a step in (0, 1]; otherwise centered.
            val xOffsetOk = !xOffset.isInfinite() && !xOffset.isNaN()
            val xOffsetStepOk = !xOffsetStep.isInfinite() && !xOffsetStep.isNaN()
            // Example: xOffset 0.75 with step 0.5 gives 0.25; a step of 0, as with a single-page
            // launcher, gives 0. The clamp only matters for offsets outside 0..1.
            val parallax = if (xOffsetOk && xOffsetStepOk && xOffsetStep > 0f && xOffsetStep <= 1f) {
                (xOffset - 0.5f).coerceIn(-0.5f, 0.5f)
            } else {
                0f
            }
            renderer.setParallaxOffset(parallax)
            postToGl {
                if (glVisible && glPowerProfile == PowerProfile.ECO_STATIC && glSwipeParallax) {
                    scheduleEcoSingleRender()
                }
            }
        }

        override fun onSurfaceDestroyed(holder: SurfaceHolder) {
            // Waits up to 1500 ms so the EGL surface is destroyed before super returns; on timeout
            // it proceeds and the release still runs later on the GL thread.
            runBlockingOnGl(1500) {
                releaseGlResources()
            }
            super.onSurfaceDestroyed(holder)
        }

        override fun onDestroy() {
            destroyed = true
            if (receiverRegistered) {
                receiverRegistered = false
                // unregisterReceiver throws if the receiver is not registered, which runCatching
                // absorbs.
                runCatching { appContext.unregisterReceiver(dataUpdatedReceiver) }
            }
            engineScope.cancel()
            // Runs while the GL thread is still alive; the queue is cleared and the thread quit
            // only afterwards.
            runBlockingOnGl(1500) { releaseGlResources() }
            // Drops anything still queued, including tasks posted before destroyed was set.
            glHandler?.removeCallbacksAndMessages(null)
            glHandler = null
            glThread?.quitSafely()
            glThread = null
            super.onDestroy()
        }

        private fun handleSettingsUpdated(settings: DalvaLorSettings) {
            // Example: revision 4 arriving first is only recorded; a later 5 marks textures dirty,
            // while a repeated 5 does not.
            if (lastDataRevision >= 0L && settings.dataRevision != lastDataRevision) {
                renderer.markTexturesDirty()
            }
            lastDataRevision = settings.dataRevision

            val profileChanged = glPowerProfile != settings.powerProfile
            glPowerProfile = settings.powerProfile

            glSwipeParallax = settings.swipeParallaxEnabled
            // Phase and loops change only when the profile actually differs, so repeated settings
            // do not restart a running smooth loop.
            if (profileChanged) {
                applyPowerProfilePhase()
                if (glVisible) {
                    rescheduleRenderLoops()
                }
            }
            // Every settings emission redraws a visible eco engine, since any setting may change
            // the image.
            if (glVisible && glPowerProfile == PowerProfile.ECO_STATIC) {
                scheduleEcoSingleRender()
            }
        }

        private fun handleVisibilityChanged(visible: Boolean) {
            glVisible = visible
            if (!visible) {
                stopAllScheduledTicks()
                // Clearing the stamp keeps hidden time out of the phase.
                lastSmoothTickNanos = 0L
                return
            }
            applyPowerProfilePhase()
            // Draws immediately so the wallpaper is current when shown, before the first delayed
            // tick.
            drawFrameOnGlThread()
            rescheduleRenderLoops()
        }

        // Eco pins the renderer to a still phase 0. Smooth resumes from smoothPhaseSec and stamps
        // the current time so the next tick measures dt from here.
        private fun applyPowerProfilePhase() {
            if (glPowerProfile == PowerProfile.ECO_STATIC) {
                lastSmoothTickNanos = 0L
                renderer.setAnimationPhase(0f, animate = false)
            } else {
                lastSmoothTickNanos = SystemClock.elapsedRealtimeNanos()
                renderer.setAnimationPhase(smoothPhaseSec, animate = true)
            }
        }

        private fun rescheduleRenderLoops() {
            // Clearing first keeps at most one copy of each runnable queued; callers do the
            // immediate draw, so the first smooth tick comes after 42 ms and the first solar tick
            // after 60 s.
            stopAllScheduledTicks()
            if (!glVisible) return
            val handler = glHandler ?: return
            when (glPowerProfile) {
                PowerProfile.SMOOTH_ORBIT_24FPS -> {
                    lastSmoothTickNanos = SystemClock.elapsedRealtimeNanos()
                    handler.postDelayed(frameTickRunnable, SMOOTH_FRAME_INTERVAL_MS)
                }
                else -> {
                    handler.postDelayed(solarTickRunnable, ECO_SOLAR_TICK_INTERVAL_MS)
                }
            }
        }

        // Removing before posting collapses a burst of requests, such as rapid swipe offsets, into
        // one queued draw.
        fun scheduleEcoSingleRender() {
            val handler = glHandler ?: return
            handler.removeCallbacks(ecoRenderRunnable)
            handler.post(ecoRenderRunnable)
        }

        private fun stopAllScheduledTicks() {
            val handler = glHandler ?: return
            handler.removeCallbacks(frameTickRunnable)
            handler.removeCallbacks(solarTickRunnable)
            handler.removeCallbacks(ecoRenderRunnable)
        }

        private fun handleSurfaceChanged(holder: SurfaceHolder, width: Int, height: Int) {
            // A 0x0 report becomes 1x1, so the renderer never receives a zero viewport.
            surfaceWidth = width.coerceAtLeast(1)
            surfaceHeight = height.coerceAtLeast(1)
            if (!ensureEglSurface(holder)) return
            if (!makeCurrent()) return

            if (!surfaceCreatedOnRenderer) {
                renderer.onSurfaceCreated()
                surfaceCreatedOnRenderer = true
            }
            renderer.onSurfaceChanged(surfaceWidth, surfaceHeight)
            applyPowerProfilePhase()
            // Draws even while hidden; only the loops depend on visibility.
            drawFrameOnGlThread()
            if (glVisible) {
                rescheduleRenderLoops()
            }
        }

        private fun initEglAndRenderer(holder: SurfaceHolder) {
            if (!ensureEglSurface(holder)) return
            if (!makeCurrent()) return

            if (!surfaceCreatedOnRenderer) {
                renderer.onSurfaceCreated()
                surfaceCreatedOnRenderer = true
            }
            // A recreated surface reuses the last known size until onSurfaceChanged reports the
            // new one.
            if (surfaceWidth > 0 && surfaceHeight > 0) {
                renderer.onSurfaceChanged(surfaceWidth, surfaceHeight)
            }
            applyPowerProfilePhase()
            if (glVisible) {
                drawFrameOnGlThread()
                rescheduleRenderLoops()
            }
        }

        // Skips silently until display, context, surface and renderer setup all exist, which
        // covers calls made between a release and the next rebuild.
        private fun drawFrameOnGlThread() {
            if (eglDisplay == EGL14.EGL_NO_DISPLAY || eglSurface == EGL14.EGL_NO_SURFACE ||
                eglContext == EGL14.EGL_NO_CONTEXT || !surfaceCreatedOnRenderer
            ) {
                return
            }
            if (!makeCurrent()) return

            renderer.renderFrame()
            if (!EGL14.eglSwapBuffers(eglDisplay, eglSurface)) {
                val err = EGL14.eglGetError()
                Log.w(TAG, "eglSwapBuffers failed: 0x${Integer.toHexString(err)}")
                // A lost context tears everything down; drawing resumes only after a surface
                // callback rebuilds EGL through ensureEglSurface.
                if (err == EGL14.EGL_CONTEXT_LOST) {
                    releaseGlResources()
                }
            }
        }

        // Creates only the missing pieces, so repeated calls are cheap. A failure leaves earlier
        // pieces in place for the next attempt and returns false.
        private fun ensureEglSurface(holder: SurfaceHolder): Boolean {
            val nativeSurface = holder.surface
            if (nativeSurface == null || !nativeSurface.isValid) return false

            if (eglDisplay == EGL14.EGL_NO_DISPLAY) {
                val display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)
                if (display == EGL14.EGL_NO_DISPLAY) {
                    Log.e(TAG, "eglGetDisplay failed (0x${Integer.toHexString(EGL14.eglGetError())})")
                    return false
                }
                val version = IntArray(2)
                // The major and minor versions are written into version[0] and version[1].
                if (!EGL14.eglInitialize(display, version, 0, version, 1)) {
                    Log.e(
                        TAG,
                        "eglInitialize failed (0x${Integer.toHexString(EGL14.eglGetError())})"
                    )
                    return false
                }
                eglDisplay = display
            }

            if (eglConfig == null) {
                // Looks for an ES3-renderable config first and falls back to an ES2-renderable
                // one.
                eglConfig = chooseEglConfig(eglDisplay, EGLExt.EGL_OPENGL_ES3_BIT_KHR)
                    ?: chooseEglConfig(eglDisplay, EGL14.EGL_OPENGL_ES2_BIT)
                if (eglConfig == null) {
                    Log.e(TAG, "No compatible EGLConfig found for OpenGL ES 3.0 window surface")
                    return false
                }
            }

            if (eglContext == EGL14.EGL_NO_CONTEXT) {
                val contextAttribs = intArrayOf(
                    EGL14.EGL_CONTEXT_CLIENT_VERSION,
                    3,
                    EGL14.EGL_NONE
                )
                eglContext = EGL14.eglCreateContext(
                    eglDisplay,
                    eglConfig,
                    EGL14.EGL_NO_CONTEXT,
                    contextAttribs,
                    0
                )
                if (eglContext == EGL14.EGL_NO_CONTEXT) {
                    Log.e(
                        TAG,
                        "eglCreateContext failed (0x${Integer.toHexString(EGL14.eglGetError())})"
                    )
                    return false
                }
            }

            if (eglSurface == EGL14.EGL_NO_SURFACE) {
                val surfaceAttribs = intArrayOf(EGL14.EGL_NONE)
                eglSurface = EGL14.eglCreateWindowSurface(
                    eglDisplay,
                    eglConfig,
                    holder,
                    surfaceAttribs,
                    0
                )
                if (eglSurface == EGL14.EGL_NO_SURFACE) {
                    Log.e(
                        TAG,
                        "eglCreateWindowSurface failed (0x${Integer.toHexString(EGL14.eglGetError())})"
                    )
                    return false
                }
            }

            return true
        }

        // Skips eglMakeCurrent when this context and draw surface are already bound, which is the
        // normal case on every frame; a lost context triggers a full release and returns false.
        private fun makeCurrent(): Boolean {
            if (eglDisplay == EGL14.EGL_NO_DISPLAY ||
                eglSurface == EGL14.EGL_NO_SURFACE ||
                eglContext == EGL14.EGL_NO_CONTEXT
            ) {
                return false
            }
            if (EGL14.eglGetCurrentContext() == eglContext &&
                EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW) == eglSurface
            ) {
                return true
            }
            val ok = EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)
            if (!ok) {
                val err = EGL14.eglGetError()
                Log.w(TAG, "eglMakeCurrent failed (0x${Integer.toHexString(err)})")
                if (err == EGL14.EGL_CONTEXT_LOST) {
                    releaseGlResources()
                }
            }
            return ok
        }

        // Asks for one window-capable RGBA8888 config with a 16-bit depth buffer and takes the
        // first match, or null if none matches or the call fails.
        private fun chooseEglConfig(display: EGLDisplay, renderableType: Int): EGLConfig? {
            val configAttribs = intArrayOf(
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_WINDOW_BIT,
                EGL14.EGL_RENDERABLE_TYPE, renderableType,
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_DEPTH_SIZE, 16,
                EGL14.EGL_NONE
            )
            val configs = arrayOfNulls<EGLConfig>(1)
            val numConfigs = IntArray(1)
            val ok = EGL14.eglChooseConfig(
                display,
                configAttribs,
                0,
                configs,
                0,
                configs.size,
                numConfigs,
                0
            )
            return if (ok && numConfigs[0] > 0) configs[0] else null
        }

        // The context is made current first so renderer.release can free its GL objects. Only then
        // is it unbound and the surface, context and display destroyed. The config is cleared
        // because it belonged to the terminated display.
        private fun releaseGlResources() {
            stopAllScheduledTicks()
            lastSmoothTickNanos = 0L
            if (eglDisplay != EGL14.EGL_NO_DISPLAY) {
                if (surfaceCreatedOnRenderer) {
                    if (eglSurface != EGL14.EGL_NO_SURFACE && eglContext != EGL14.EGL_NO_CONTEXT) {
                        EGL14.eglMakeCurrent(
                            eglDisplay,
                            eglSurface,
                            eglSurface,
                            eglContext
                        )
                    }
                    runCatching { renderer.release() }
                    surfaceCreatedOnRenderer = false
                }
                EGL14.eglMakeCurrent(
                    eglDisplay,
                    EGL14.EGL_NO_SURFACE,
                    EGL14.EGL_NO_SURFACE,
                    EGL14.EGL_NO_CONTEXT
                )
                if (eglSurface != EGL14.EGL_NO_SURFACE) {
                    EGL14.eglDestroySurface(eglDisplay, eglSurface)
                    eglSurface = EGL14.EGL_NO_SURFACE
                }
                if (eglContext != EGL14.EGL_NO_CONTEXT) {
                    EGL14.eglDestroyContext(eglDisplay, eglContext)
                    eglContext = EGL14.EGL_NO_CONTEXT
                }
                EGL14.eglTerminate(eglDisplay)
                eglDisplay = EGL14.EGL_NO_DISPLAY
            } else if (surfaceCreatedOnRenderer) {
                runCatching { renderer.release() }
                surfaceCreatedOnRenderer = false
            }
            eglConfig = null
        }

        private fun postToGl(block: () -> Unit) {
            // Work is dropped once teardown has begun or when there is no handler.
            if (destroyed) return
            glHandler?.post { block() }
        }

        private fun runBlockingOnGl(timeoutMs: Long, block: () -> Unit) {
            val handler = glHandler ?: return
            val thread = glThread ?: return
            if (!thread.isAlive) return
            // Running inline on the GL thread avoids waiting on a latch that only this same thread
            // could count down.
            if (Thread.currentThread() == thread) {
                block()
                return
            }
            val latch = CountDownLatch(1)
            val posted = handler.post {
                try {
                    block()
                } finally {
                    latch.countDown()
                }
            }
            if (posted) {
                // Waiting is bounded and an interrupt is swallowed; if the post was rejected,
                // nothing waits.
                runCatching { latch.await(timeoutMs, TimeUnit.MILLISECONDS) }
            }
        }
    }

    private companion object {
        const val TAG = "DalvaLorWallpaper"
        const val ECO_SOLAR_TICK_INTERVAL_MS = 60_000L
        /**
         * 42 ms gives about 23.8 frames per second, the ~24 Hz of the smooth profile.
         */
        const val SMOOTH_FRAME_INTERVAL_MS = 42L
    }
}
