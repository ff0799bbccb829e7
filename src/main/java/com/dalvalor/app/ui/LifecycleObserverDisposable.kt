/*
 * Disposable effect result that removes a lifecycle observer and releases the globe surface view
 * when disposed.
 */
package com.dalvalor.app.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

private class LifecycleObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
    private val surfaceView: GlobeSurfaceView,
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
        // The observer is removed first, so it receives no further lifecycle events after the
        // release.
        surfaceView.release()
    }
}
