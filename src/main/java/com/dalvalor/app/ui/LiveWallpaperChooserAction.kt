/*
 * No-argument callback that opens the live wallpaper chooser with the captured context.
 */
package com.dalvalor.app.ui

import android.content.Context

private class LiveWallpaperChooserAction(
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        launchLiveWallpaperChooser(context)
    }
}
