package com.dalvalor.app.ui

import android.app.WallpaperManager
import android.os.Looper
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import com.dalvalor.app.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.ConscryptMode

@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class EditorScreenTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun hudShowsAndPrimaryActionOpensTheLiveWallpaperChooser() {
        compose.mainClock.autoAdvance = false
        compose.mainClock.advanceTimeBy(500)
        assertTrue(compose.onAllNodesWithText("UTC", substring = true).fetchSemanticsNodes().isNotEmpty())

        compose.onAllNodesWithText("Set Wallpaper").onFirst().performClick()
        // The action first stores the frozen view, off the main thread, then opens the chooser.
        val end = System.currentTimeMillis() + 10_000
        while (shadowOf(compose.activity).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            compose.mainClock.advanceTimeBy(100)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        val started = shadowOf(compose.activity).nextStartedActivity
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, started?.action)
    }
}
