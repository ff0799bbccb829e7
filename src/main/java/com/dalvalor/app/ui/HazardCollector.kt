/*
 * Passes each hazard bundle's events to the renderer, then bumps the render pulse; no other part
 * of the bundle is read.
 */
package com.dalvalor.app.ui

import com.dalvalor.app.data.model.HazardCacheBundle
import kotlinx.coroutines.flow.FlowCollector

internal class HazardCollector(
    private val viewModel: MainViewModel,
) : FlowCollector<HazardCacheBundle> {
    override suspend fun emit(value: HazardCacheBundle) {
        viewModel.renderer.updateHazards(value.events)
        viewModel.bumpRenderPulse()
    }
}
