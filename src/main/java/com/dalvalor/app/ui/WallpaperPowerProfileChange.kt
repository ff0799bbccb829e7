/*
 * Hands the selected power profile unchanged to the view model's setPowerProfile method.
 */
package com.dalvalor.app.ui

import com.dalvalor.app.data.model.PowerProfile

private class WallpaperPowerProfileChange(
    private val viewModel: MainViewModel
) : Function1<PowerProfile, Unit> {
    override fun invoke(profile: PowerProfile) {
        viewModel.setPowerProfile(profile)
    }
}
