/*
 * Forwards each slider float to setGlobeScale, always passing true as its second argument.
 */
package com.dalvalor.app.ui

private class OpticsGlobeScaleChange(
    private val viewModel: MainViewModel
) : Function1<Float, Unit> {
    override fun invoke(value: Float) {
        viewModel.setGlobeScale(value, true)
    }
}
