/*
 * Immutable snapshot of the main screen: the settings, the visible hazards with a count for each
 * kind, UTC and subsolar text, sync status and static-apply progress.
 */
package com.dalvalor.app.ui

import com.dalvalor.app.data.model.DalvaLorSettings
import com.dalvalor.app.data.model.HazardEvent

/**
 * Being a data class, a copy with a new renderPulse is unequal to the old state even when every
 * other field matches.
 */
data class MainUiState(
    val settings: DalvaLorSettings = DalvaLorSettings(),
    val visibleHazards: List<HazardEvent> = emptyList(),
    val stormsCount: Int = 0,
    val firesCount: Int = 0,
    val quakesCount: Int = 0,
    val volcanoesCount: Int = 0,
    val utcClockText: String = "",
    val utcTimeShortText: String = "",
    val subsolarText: String = "",
    val lastSyncText: String = "NEVER SYNCED",
    val lastSyncError: String? = null,
    val staticApplyState: StaticApplyState = StaticApplyState.IDLE,
    val renderPulse: Long = 0L,
)
