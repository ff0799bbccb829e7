/*
 * These tests check SolarCalculator.computeSolarPosition at fixed UTC instants. The subsolar
 * latitude is near +23.44, 0 and -23.44 at the June solstice, March equinox and December solstice.
 * The subsolar longitude is the noon meridian shifted by the equation of time.
 */
package com.dalvalor.app.render

import java.time.Instant
import org.junit.Assert.assertEquals
import org.junit.Test

class SolarCalculatorTest {
    private fun at(iso: String) = SolarCalculator.computeSolarPosition(Instant.parse(iso).toEpochMilli())

    @Test
    fun subsolarLatitudeFollowsTheSeasons() {
        assertEquals(23.44, at("2025-06-21T02:42:00Z").subsolarLatDeg, 0.5)
        assertEquals(0.0, at("2025-03-20T09:01:00Z").subsolarLatDeg, 0.5)
        assertEquals(-23.44, at("2025-12-21T15:03:00Z").subsolarLatDeg, 0.5)
    }

    @Test
    fun subsolarLongitudeIsNoonMeridianShiftedByEquationOfTime() {
        // Sun runs ~14 min slow in February (east of Greenwich at 12:00 UTC), ~16 min fast in November.
        assertEquals(3.55, at("2025-02-11T12:00:00Z").subsolarLonDeg, 0.5)
        assertEquals(-4.1, at("2025-11-03T12:00:00Z").subsolarLonDeg, 0.5)
        // At 18:00 UTC noon lies six hours west, and 6 × 15° gives -90°.
        assertEquals(-90.0, at("2025-06-21T18:00:00Z").subsolarLonDeg, 1.0)
        // At midnight the sun stands over the antimeridian. +180 and -180 are the same place, so
        // only the absolute value is compared.
        assertEquals(180.0, Math.abs(at("2025-06-13T00:00:00Z").subsolarLonDeg), 1.0)
    }
}
