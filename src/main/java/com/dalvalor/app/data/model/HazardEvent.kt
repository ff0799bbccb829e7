/*
 * Serializable record of one hazard at a latitude and longitude; magnitude, timestampIso and
 * source may be omitted and then take their defaults.
 */
package com.dalvalor.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class HazardEvent(
    val id: String,
    val title: String,
    val type: HazardType,
    val lat: Double,
    val lon: Double,
    val magnitude: Float = 0f,
    val timestampIso: String = "",
    val source: String = ""
)
