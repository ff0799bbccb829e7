/*
 * When called with no arguments, sets the view model's camera focus mode to LIVE_SUBSOLAR.
 */
package com.dalvalor.app.ui

import com.dalvalor.app.data.model.CameraFocusMode

private class OpticsLiveSubsolarAction(
    private val viewModel: MainViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.setCameraFocusMode(CameraFocusMode.LIVE_SUBSOLAR)
    }
}
