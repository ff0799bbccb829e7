/*
 * Lists the four serializable hazard categories carried in each HazardEvent's type field.
 */
package com.dalvalor.app.data.model

import kotlinx.serialization.Serializable

@Serializable
enum class HazardType {
    STORM,
    WILDFIRE,
    EARTHQUAKE,
    VOLCANO
}
