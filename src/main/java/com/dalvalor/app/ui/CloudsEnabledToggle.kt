/*
 * Passes the clouds on/off switch value to the view model's setCloudsEnabled.
 */
package com.dalvalor.app.ui

private class CloudsEnabledToggle(
    private val viewModel: MainViewModel
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        viewModel.setCloudsEnabled(enabled)
    }
}
