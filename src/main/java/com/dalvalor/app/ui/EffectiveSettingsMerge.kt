/*
 * Builds the settings in effect by applying the five continuous overrides on top of the persisted
 * settings. Every other field stays as persisted.
 */
package com.dalvalor.app.ui

import com.dalvalor.app.data.model.DalvaLorSettings

// Non-null overrides take precedence over the persisted values.
internal suspend fun mergeEffectiveSettings(
    persisted: DalvaLorSettings,
    overrides: ContinuousOverrides,
): DalvaLorSettings {
    // copy returns a new instance and leaves persisted as it was. For example, if only globeScale
    // is set to 1.2, the result has globeScale 1.2 and every other value persisted.
    return persisted.copy(
        cloudOpacity = overrides.cloudOpacity ?: persisted.cloudOpacity,
        nightBrightness = overrides.nightBrightness ?: persisted.nightBrightness,
        nightLightsIntensity = overrides.nightLightsIntensity ?: persisted.nightLightsIntensity,
        globeScale = overrides.globeScale ?: persisted.globeScale,
        verticalOffset = overrides.verticalOffset ?: persisted.verticalOffset,
    )
}
