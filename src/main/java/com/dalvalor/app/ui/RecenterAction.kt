/*
 * Action that resets the surface view's interactive state, then calls recenterOnSubsolar on the
 * view model.
 */
package com.dalvalor.app.ui

private class RecenterAction(
    private val surfaceView: GlobeSurfaceView,
    private val viewModel: MainViewModel,
) : () -> Unit {
    override fun invoke() {
        surfaceView.resetInteractiveState()
        viewModel.recenterOnSubsolar()
    }
}
