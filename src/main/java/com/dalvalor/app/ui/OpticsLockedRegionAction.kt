/*
 * When called with no arguments, sets the view model's camera focus mode to LOCKED_REGION.
 */
package com.dalvalor.app.ui

import com.dalvalor.app.data.model.CameraFocusMode

private class OpticsLockedRegionAction(
    private val viewModel: MainViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.setCameraFocusMode(CameraFocusMode.LOCKED_REGION)
    }
}
