/*
 * Switches to the locked camera in the View tab and sets the globe scale above its bound through
 * the slider's semantics, then drives GlobeSurfaceView with raw touch events: a horizontal drag
 * that must move the stored longitude and keep the latitude, and a double tap that must return to
 * the live subsolar mode.
 */
package com.dalvalor.app.ui

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.dalvalor.app.data.model.CameraFocusMode
import kotlin.math.min
import org.junit.Assert.assertEquals
import org.junit.Test

class OpticsTabTest : EditorScreenHost() {
    @Test
    fun focusModeScaleDragAndDoubleTapOnTheGlobeAreStored() {
        val (activity, _) = launchSynced()
        activity.click("Instrument Deck")
        activity.click("View")
        activity.click("Locked View")
        settle("locked mode") { settings().cameraFocusMode == CameraFocusMode.LOCKED_REGION }
        // Setting 9 through the slider's SetProgress action is clamped to 5 when stored.
        activity.nodes().first { SemanticsActions.SetProgress in it.config && it.config.getOrNull(SemanticsProperties.ContentDescription) == listOf("Globe Scale") }.config[SemanticsActions.SetProgress].action!!(9f)
        settle("scale clamped") { settings().globeScale == 5f }
        frames(10)

        val globe = activity.window.decorView.find<GlobeSurfaceView>()!!
        val before = settings()
        val (x, y) = globe.width / 2f to globe.height / 4f
        val start = SystemClock.uptimeMillis()
        // One down and three moves 16 ms apart, ending 100 px to the right at a quarter of the
        // view's height.
        listOf(0f, 30f, 60f, 100f).forEachIndexed { i, dx ->
            globe.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 16L, if (i == 0) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_MOVE, x + dx, y, 0))
        }
        globe.dispatchTouchEvent(MotionEvent.obtain(start, start + 64L, MotionEvent.ACTION_UP, x + 100f, y, 0))
        // Half a turn across the shorter side at scale 1, so 100 px at scale 5 turns the view west.
        val expectedLon = before.lockedLon - 100f * 180f / (min(globe.width, globe.height) * 5f)
        settle("region stored") { settings().lockedLon != before.lockedLon }
        assertEquals(expectedLon, settings().lockedLon, 0.01f)
        assertEquals(before.lockedLat, settings().lockedLat, 0.01f)

        frames(20)
        // Two 30 ms taps at the same point, five frames apart, make up the double tap.
        for (tap in 0..1) {
            val down = SystemClock.uptimeMillis()
            globe.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0))
            globe.dispatchTouchEvent(MotionEvent.obtain(down, down + 30, MotionEvent.ACTION_UP, x, y, 0))
            frames(5)
        }
        settle("recentered") { settings().cameraFocusMode == CameraFocusMode.LIVE_SUBSOLAR }
    }
}
