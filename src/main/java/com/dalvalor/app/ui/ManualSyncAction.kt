/*
 * Action that forwards each invocation to the view model's triggerManualSync.
 */
package com.dalvalor.app.ui

internal class ManualSyncAction(
    private val viewModel: MainViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.triggerManualSync()
    }
}
