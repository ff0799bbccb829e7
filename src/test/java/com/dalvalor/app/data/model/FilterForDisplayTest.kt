/*
 * These tests check filterForDisplay over five events: one per layer plus quakes at 4.4 and 4.5.
 * The quake minimum keeps a magnitude equal to it, and each layer switch removes only its own
 * type, keeping the input order.
 */
package com.dalvalor.app.data.model

import org.junit.Assert.assertEquals
import org.junit.Test

class FilterForDisplayTest {
    /**
     * The id doubles as the title, and every event sits at 0,0, since only type and magnitude
     * matter here.
     */
    private fun ev(id: String, type: HazardType, mag: Float = 0f) = HazardEvent(id, id, type, 0.0, 0.0, mag)

    private val events = listOf(
        ev("storm", HazardType.STORM), ev("fire", HazardType.WILDFIRE),
        ev("q44", HazardType.EARTHQUAKE, 4.4f), ev("q45", HazardType.EARTHQUAKE, 4.5f),
        ev("volcano", HazardType.VOLCANO))

    private fun shown(settings: DalvaLorSettings) = events.filterForDisplay(settings).map { it.id }

    @Test
    fun minimumMagnitudeIsInclusive() {
        // 4.4 falls below the 4.5 minimum, while 4.5 is kept and so are the non-quake events.
        assertEquals(listOf("storm", "fire", "q45", "volcano"), shown(DalvaLorSettings(minQuakeMagnitude = 4.5f)))
    }

    @Test
    fun eachLayerToggleHidesOnlyItsType() {
        // Minimum 0 lets both quakes pass, so only the switch decides what is hidden.
        assertEquals(listOf("fire", "q44", "q45", "volcano"), shown(DalvaLorSettings(stormsEnabled = false, minQuakeMagnitude = 0f)))
        assertEquals(listOf("storm", "q44", "q45", "volcano"), shown(DalvaLorSettings(wildfiresEnabled = false, minQuakeMagnitude = 0f)))
        assertEquals(listOf("storm", "fire", "volcano"), shown(DalvaLorSettings(earthquakesEnabled = false, minQuakeMagnitude = 0f)))
        assertEquals(listOf("storm", "fire", "q44", "q45"), shown(DalvaLorSettings(volcanoesEnabled = false, minQuakeMagnitude = 0f)))
    }
}
