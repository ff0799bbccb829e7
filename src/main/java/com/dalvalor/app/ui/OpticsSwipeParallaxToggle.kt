/*
 * Forwards the swipe parallax switch state unchanged to the view model's setter.
 */
package com.dalvalor.app.ui

private class OpticsSwipeParallaxToggle(
    private val viewModel: MainViewModel
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        viewModel.setSwipeParallaxEnabled(enabled)
    }
}
