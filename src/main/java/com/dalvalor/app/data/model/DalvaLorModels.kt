/*
 * Narrows a hazard list to the events the settings allow to be shown, keeping list order; an empty
 * list yields an empty list.
 */
package com.dalvalor.app.data.model

fun List<HazardEvent>.filterForDisplay(settings: DalvaLorSettings): List<HazardEvent> {
    return filter { event ->
        when (event.type) {
            HazardType.STORM -> settings.stormsEnabled
            HazardType.WILDFIRE -> settings.wildfiresEnabled
            // The minimum is inclusive: with a minimum of 4.5, a 4.5 quake is kept and a 4.4 quake
            // is dropped.
            HazardType.EARTHQUAKE -> settings.earthquakesEnabled && event.magnitude >= settings.minQuakeMagnitude
            HazardType.VOLCANO -> settings.volcanoesEnabled
        }
    }
}
