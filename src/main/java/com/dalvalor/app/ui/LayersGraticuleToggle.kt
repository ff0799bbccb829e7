/*
 * Passes each graticule switch change straight through to the view model.
 */
package com.dalvalor.app.ui

private class LayersGraticuleToggle(
    private val viewModel: MainViewModel
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        viewModel.setGraticuleEnabled(enabled)
    }
}
