/*
 * Hands the chosen wallpaper delivery mode to the view model, and the mode value passes through
 * unchanged.
 */
package com.dalvalor.app.ui

import com.dalvalor.app.data.model.WallpaperDeliveryMode

private class WallpaperDeliveryModeChange(
    private val viewModel: MainViewModel
) : Function1<WallpaperDeliveryMode, Unit> {
    override fun invoke(mode: WallpaperDeliveryMode) {
        viewModel.setDeliveryMode(mode)
    }
}
