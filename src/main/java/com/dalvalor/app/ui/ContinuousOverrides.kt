/*
 * Optional values for five continuous settings; mergeEffectiveSettings uses each one that is
 * non-null and otherwise keeps the persisted value.
 */
package com.dalvalor.app.ui

internal data class ContinuousOverrides(
    val cloudOpacity: Float? = null,
    val nightBrightness: Float? = null,
    val nightLightsIntensity: Float? = null,
    val globeScale: Float? = null,
    val verticalOffset: Float? = null,
)
