/*
 * Passes each cloud opacity slider value to the view model's setCloudOpacity.
 */
package com.dalvalor.app.ui

internal class CloudOpacityChange(
    private val viewModel: MainViewModel
) : (Float) -> Unit {
    override fun invoke(opacity: Float) {
        viewModel.setCloudOpacity(opacity)
    }
}
