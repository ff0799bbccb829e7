/*
 * Runs the wallpaper engine through a surface's create, resize, show and redraw steps and checks
 * that its renderer draws a frame within the helper's time limit.
 */
package com.dalvalor.app.wallpaper

import android.app.Application
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WallpaperEngineTest {
    @Test
    fun engineDrawsFramesThroughItsSurfaceLifecycle() {
        assertTrue(driveEngineThroughItsSurface())
    }
}
