/*
 * Passes the cloud shadows switch value to the view model's setCloudShadowsEnabled.
 */
package com.dalvalor.app.ui

internal class CloudShadowsToggle(
    private val viewModel: MainViewModel
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        viewModel.setCloudShadowsEnabled(enabled)
    }
}
