/*
 * Factory that ignores the Context and returns its already built surface view.
 */
package com.dalvalor.app.ui

import android.content.Context

private class CreateGlobeView(
    private val surfaceView: GlobeSurfaceView,
) : (Context) -> GlobeSurfaceView {
    override fun invoke(context: Context): GlobeSurfaceView = surfaceView
}
