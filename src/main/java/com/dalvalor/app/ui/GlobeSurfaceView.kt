/*
 * The editor's globe: a GLSurfaceView (ES 3, render when dirty) running the shared GlobeRenderer.
 * Pinch scales the globe (live callbacks, commit on release), a one-finger drag turns the camera
 * through GlobeRenderer.setInteractiveCamera and commits the locked region on release, and a
 * double tap recenters. Every frame is drawn on request, so the camera snaps to its target.
 */
package com.dalvalor.app.ui

import android.content.Context
import android.opengl.GLSurfaceView
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.ViewConfiguration
import com.dalvalor.app.data.model.CameraFocusMode
import com.dalvalor.app.data.model.DalvaLorSettings
import com.dalvalor.app.render.GlobeRenderer
import kotlin.math.hypot
import kotlin.math.min

/**
 * Runs a GlobeRenderer built elsewhere; touch handling steers that same renderer directly, while
 * the host hears about scale and region changes only through the four listeners below.
 */
class GlobeSurfaceView(context: Context, private val renderer: GlobeRenderer) : GLSurfaceView(context) {

    /** Viewport frozen for a wallpaper apply; the locked point is null unless a drag is running. */
    data class ViewportSnapshot(val lockedLat: Float?, val lockedLon: Float?, val scale: Float)

    private var onScaleChanged: (Float) -> Unit = {}
    private var onScaleCommit: (Float) -> Unit = {}
    private var onLockedRegionCommit: (Float, Float) -> Unit = { _, _ -> }
    private var onDoubleTapRecenter: () -> Unit = {}

    private var settings = DalvaLorSettings()
    /**
     * Working globe scale: pinches change it live, and each sync otherwise resets it to
     * settings.globeScale.
     */
    private var scale = settings.globeScale
    /**
     * True between onScaleBegin and onScaleEnd; it blocks one-finger drags and keeps syncSettings
     * from overwriting the pinch scale.
     */
    private var scaling = false
    /**
     * Set once one finger has moved past the touch slop; while true, dragLat and dragLon hold the
     * live camera target.
     */
    private var dragging = false
    private var dragLat = 0f
    private var dragLon = 0f
    private var lastX = 0f
    private var lastY = 0f
    /**
     * Set when a finger lifts or a pinch ends, so the next move only re-bases lastX/lastY instead
     * of turning the globe by the jump to the remaining finger.
     */
    private var reanchor = false
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
            // A pinch drops any running drag without committing its region.
            scaling = true
            dragging = false
            return true
        }

        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // Factors multiply, so two steps of 1.2 from 1.0 give 1.44; the result stays within
            // 0.6 to 5.0.
            scale = (scale * detector.scaleFactor).coerceIn(0.6f, 5.0f)
            onScaleChanged(scale)
            requestRender()
            return true
        }

        override fun onScaleEnd(detector: ScaleGestureDetector) {
            scaling = false
            reanchor = true
            // Only the end of a pinch commits the scale; the callbacks during the pinch are live
            // previews.
            onScaleCommit(scale)
        }
    })

    private val tapDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDoubleTap(e: MotionEvent): Boolean {
            // The drag is dropped without a commit before the host resets the camera.
            resetInteractiveState()
            onDoubleTapRecenter()
            requestRender()
            return true
        }
    })

    init {
        setEGLContextClientVersion(3)
        setRenderer(renderer)
        // Frames are drawn only on requestRender, so each gesture step below asks for one.
        renderMode = RENDERMODE_WHEN_DIRTY
        renderer.setAnimationPhase(0f, animate = false)
    }

    fun setOnScaleChanged(listener: (Float) -> Unit) { onScaleChanged = listener }

    fun setOnScaleCommit(listener: (Float) -> Unit) { onScaleCommit = listener }

    fun setOnLockedRegionCommit(listener: (Float, Float) -> Unit) { onLockedRegionCommit = listener }

    fun setOnDoubleTapRecenter(listener: () -> Unit) { onDoubleTapRecenter = listener }

    fun syncSettings(settings: DalvaLorSettings) {
        this.settings = settings
        // While a pinch runs the incoming scale is ignored, so an older stored value cannot snap
        // the globe back under the fingers.
        if (!scaling) scale = settings.globeScale
        requestRender()
    }

    fun requestDirtyRender() = requestRender()

    /**
     * Only a drag in progress yields a locked point; otherwise lat and lon are null and only the
     * scale is captured.
     */
    fun captureAndFreezeViewportForApply(): ViewportSnapshot =
        if (dragging) ViewportSnapshot(dragLat, dragLon, scale) else ViewportSnapshot(null, null, scale)

    fun resetInteractiveState() {
        dragging = false
        reanchor = true
    }

    /** Frees the renderer's GL objects on the GL thread. */
    fun release() = queueEvent { renderer.release() }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Both detectors see every event before the drag logic, so pinches and double taps are
        // recognized alongside it.
        scaleDetector.onTouchEvent(event)
        tapDetector.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastX = event.x
                lastY = event.y
                dragging = false
                reanchor = false
            }
            MotionEvent.ACTION_POINTER_UP -> reanchor = true
            MotionEvent.ACTION_MOVE -> {
                // Multi-finger moves belong to the scale detector and never turn the camera.
                if (scaling || event.pointerCount > 1) return true
                if (reanchor) {
                    lastX = event.x
                    lastY = event.y
                    reanchor = false
                    return true
                }
                val dx = event.x - lastX
                val dy = event.y - lastY
                if (!dragging) {
                    // Moves shorter than touchSlop from the reference point are ignored, so a tap
                    // does not start a drag.
                    if (hypot(dx, dy) < touchSlop) return true
                    dragging = true
                    // The drag starts from where the current focus mode points the camera.
                    if (settings.cameraFocusMode == CameraFocusMode.LOCKED_REGION) {
                        dragLat = settings.lockedLat
                        dragLon = settings.lockedLon
                    } else {
                        val solar = renderer.currentSolarPosition()
                        dragLat = solar.subsolarLatDeg.toFloat()
                        dragLon = solar.subsolarLonDeg.toFloat()
                    }
                }
                lastX = event.x
                lastY = event.y
                // Half a turn across the shorter side at scale 1; a bigger globe turns slower.
                val degPerPx = 180f / (min(width, height).coerceAtLeast(1) * scale)
                // Dragging down raises the latitude, clamped to ±85°.
                dragLat = (dragLat + dy * degPerPx).coerceIn(-85f, 85f)
                // Adding 540 keeps the remainder non-negative for values above -540 and wraps into
                // [-180, 180): 190 gives (730 % 360) - 180 = -170.
                dragLon = (dragLon - dx * degPerPx + 540f) % 360f - 180f
                renderer.setInteractiveCamera(dragLat, dragLon)
                requestRender()
            }
            // Only a real drag commits on lift; a plain tap leaves the locked region unchanged.
            MotionEvent.ACTION_UP -> if (dragging) {
                dragging = false
                onLockedRegionCommit(dragLat, dragLon)
            }
            // A cancelled drag is dropped without a commit.
            MotionEvent.ACTION_CANCEL -> dragging = false
        }
        return true
    }
}
