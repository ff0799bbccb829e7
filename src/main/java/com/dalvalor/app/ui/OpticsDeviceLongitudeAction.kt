/*
 * When called with no arguments, sets the view model's camera focus mode to DEVICE_LONGITUDE.
 */
package com.dalvalor.app.ui

import com.dalvalor.app.data.model.CameraFocusMode

private class OpticsDeviceLongitudeAction(
    private val viewModel: MainViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.setCameraFocusMode(CameraFocusMode.DEVICE_LONGITUDE)
    }
}
