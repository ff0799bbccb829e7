/*
 * Applies the wallpaper in two steps. It first pushes the captured snapshot's locked latitude,
 * longitude and scale to the view model, then delivers by mode: the live chooser, or a static
 * wallpaper.
 */
package com.dalvalor.app.ui

import android.content.Context
import com.dalvalor.app.data.model.WallpaperDeliveryMode

internal class TriggerPrimaryWallpaperAction(
    private val viewModel: MainViewModel,
    private val snapshot: GlobeSurfaceView.ViewportSnapshot,
    private val deliveryMode: WallpaperDeliveryMode,
    private val context: Context
) {
    suspend operator fun invoke() {
        viewModel.flushViewportForWallpaper(
            snapshot.lockedLat,
            snapshot.lockedLon,
            snapshot.scale
        )
        // Delivery starts only after the flush call returns, and invoke is suspend, so it must run
        // in a coroutine.
        when (deliveryMode) {
            WallpaperDeliveryMode.LIVE_GL -> launchLiveWallpaperChooser(context)
            WallpaperDeliveryMode.STATIC_SNAPSHOT -> viewModel.applyStaticWallpaper()
        }
    }
}
