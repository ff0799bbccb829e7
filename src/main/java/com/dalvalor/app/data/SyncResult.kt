/*
 * Carries the outcome of one sync pass: its status, which sources changed, the hazard total and an
 * optional error message.
 */
package com.dalvalor.app.data

import com.dalvalor.app.data.model.SyncStatus

data class SyncResult(
    val status: SyncStatus,
    val cloudsUpdated: Boolean,
    val eonetUpdated: Boolean,
    val usgsUpdated: Boolean,
    val baseTexturesUpdated: Boolean,
    val hazardCount: Int,
    val message: String? = null
) {
    /**
     * Success depends on status alone; the per-source update flags do not affect it.
     */
    val isSuccess: Boolean
        get() = status == SyncStatus.SYNCED
}
