/*
 * When called with no arguments, sets the view model's camera focus mode to AUTO_ORBIT.
 */
package com.dalvalor.app.ui

import com.dalvalor.app.data.model.CameraFocusMode

private class OpticsAutoOrbitAction(
    private val viewModel: MainViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.setCameraFocusMode(CameraFocusMode.AUTO_ORBIT)
    }
}
