/*
 * Serializable bundle of hazard events, two millisecond timestamps and an optional error.
 */
package com.dalvalor.app.data.model

import kotlinx.serialization.Serializable

/**
 * Defaults let decoding succeed when keys are absent.
 */
@Serializable
data class HazardCacheBundle(
    val fetchedAtMillis: Long = 0L,
    val cloudUpdatedAtMillis: Long = 0L,
    val events: List<HazardEvent> = emptyList(),
    val lastError: String? = null,
)
