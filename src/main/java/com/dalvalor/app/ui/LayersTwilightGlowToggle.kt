/*
 * Forwards each on or off value from the twilight glow switch to the view model.
 */
package com.dalvalor.app.ui

private class LayersTwilightGlowToggle(
    private val viewModel: MainViewModel
) : Function1<Boolean, Unit> {
    override fun invoke(enabled: Boolean) {
        viewModel.setTwilightGlowEnabled(enabled)
    }
}
