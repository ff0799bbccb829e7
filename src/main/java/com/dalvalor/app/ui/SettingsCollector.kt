/*
 * Handles each settings emission for the view model. If the data revision has changed, it marks
 * the renderer's textures dirty. It then stores the revision, pushes the settings to the renderer
 * and bumps the render pulse.
 */
package com.dalvalor.app.ui

import com.dalvalor.app.data.model.DalvaLorSettings
import kotlinx.coroutines.flow.FlowCollector

internal class SettingsCollector(
    private val viewModel: MainViewModel,
) : FlowCollector<DalvaLorSettings> {
    override suspend fun emit(value: DalvaLorSettings) {
        // A changed data revision after the first emission means the textures must be reloaded.
        if (viewModel.lastObservedRevision >= 0L && value.dataRevision != viewModel.lastObservedRevision) {
            viewModel.renderer.markTexturesDirty()
        }
        // The revision is stored only after the comparison, so the next emission is checked
        // against this one. A negative stored value skips the dirty mark.
        viewModel.lastObservedRevision = value.dataRevision
        viewModel.renderer.updateSettings(value)
        viewModel.bumpRenderPulse()
    }
}
