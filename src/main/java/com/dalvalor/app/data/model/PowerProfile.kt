/*
 * Names the two power profiles available for selection, with no data attached.
 */
package com.dalvalor.app.data.model

enum class PowerProfile {
    ECO_STATIC,
    SMOOTH_ORBIT_24FPS
}
