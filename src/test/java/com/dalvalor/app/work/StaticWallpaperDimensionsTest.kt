/*
 * Checks computeTargetDimensions at several screen qualifiers: the pixel size is kept when the
 * long edge is within 1440, and otherwise scaled so the long edge is 1440.
 */
package com.dalvalor.app.work

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StaticWallpaperDimensionsTest {
    private fun dims(qualifiers: String): Pair<Int, Int> {
        RuntimeEnvironment.setQualifiers(qualifiers)
        return StaticWallpaperWorker.computeTargetDimensions(ApplicationProvider.getApplicationContext())
    }

    @Test
    fun screenSizeIsKeptUpTo1440AndLongEdgeIsScaledTo1440Beyond() {
        assertEquals(720 to 1280, dims("w360dp-h640dp-xhdpi"))
        // xhdpi doubles dp, giving 1440x3200 px; scaling the long edge to 1440 (factor 0.45) gives
        // 648x1440.
        assertEquals(648 to 1440, dims("w720dp-h1600dp-port-xhdpi"))
        assertEquals(1440 to 648, dims("w1600dp-h720dp-land-xhdpi"))
    }
}
