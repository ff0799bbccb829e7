/*
 * Passes the high-resolution clouds switch value to the view model's setHighResClouds.
 */
package com.dalvalor.app.ui

internal class HighResCloudsToggle(
    private val viewModel: MainViewModel
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        viewModel.setHighResClouds(enabled)
    }
}
