/*
 * Adapts viewModel.setSyncInterval into a (SyncInterval) -> Unit function value that can be passed
 * where a lambda is expected.
 */
package com.dalvalor.app.ui

import com.dalvalor.app.data.model.SyncInterval

class SyncIntervalSetter(private val viewModel: MainViewModel) : (SyncInterval) -> Unit {
    override fun invoke(interval: SyncInterval) = viewModel.setSyncInterval(interval)
}
