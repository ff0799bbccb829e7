/*
 * Forwards each float change directly to the view model's vertical offset setter.
 */
package com.dalvalor.app.ui

private class OpticsVerticalOffsetChange(
    private val viewModel: MainViewModel
) : (Float) -> Unit {
    override fun invoke(value: Float) {
        viewModel.setVerticalOffset(value)
    }
}
