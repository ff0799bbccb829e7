/*
 * Recenter callback that first resets the surface view's interactive state and then calls the view
 * model's recenterOnSubsolar.
 */
package com.dalvalor.app.ui

private class GlobeRecenterAction(
    private val surfaceView: GlobeSurfaceView,
    private val viewModel: MainViewModel
) : () -> Unit {
    override fun invoke() {
        surfaceView.resetInteractiveState()
        viewModel.recenterOnSubsolar()
    }
}
