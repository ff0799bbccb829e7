/*
 * Computes the subsolar point from a UTC instant with the low-precision solar formulas of the
 * Astronomical Almanac (good to about 0.01°): the sun's declination gives the latitude, and the
 * UTC time corrected by the equation of time gives the longitude where it is local solar noon.
 * The sun direction uses the same lat/lon-to-xyz mapping as GlobeGeometry, so it can be handed
 * to the shaders as is. Also formats the point for the HUD and guesses the device longitude from
 * the time zone.
 */
package com.dalvalor.app.render

import java.util.Locale
import java.util.TimeZone
import kotlin.math.abs
import kotlin.math.asin
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin

object SolarCalculator {

    private const val MILLIS_PER_DAY = 86_400_000.0
    private const val MILLIS_PER_HOUR = 3_600_000.0
    /** Julian date of the Unix epoch, and of the J2000.0 reference (2000-01-01 12:00 TT). */
    private const val JD_UNIX_EPOCH = 2_440_587.5
    private const val JD_J2000 = 2_451_545.0

    fun computeSolarPosition(nowMillis: Long = System.currentTimeMillis()): SolarPosition {
        // Days since J2000.0.
        val n = nowMillis / MILLIS_PER_DAY + JD_UNIX_EPOCH - JD_J2000
        // Mean longitude and mean anomaly of the sun, then its ecliptic longitude.
        val meanLonDeg = normalizeDeg360(280.460 + 0.9856474 * n)
        val meanAnomaly = Math.toRadians(normalizeDeg360(357.528 + 0.9856003 * n))
        val eclipticLon = Math.toRadians(
            meanLonDeg + 1.915 * sin(meanAnomaly) + 0.020 * sin(2.0 * meanAnomaly),
        )
        val obliquity = Math.toRadians(23.439 - 0.0000004 * n)

        // Declination is the subsolar latitude.
        val declinationDeg = Math.toDegrees(asin(sin(obliquity) * sin(eclipticLon)))
        val rightAscensionDeg = Math.toDegrees(
            atan2(cos(obliquity) * sin(eclipticLon), cos(eclipticLon)),
        )
        // Equation of time in degrees (4 minutes of time per degree): apparent minus mean sun.
        val equationOfTimeDeg = normalizeDeg180(meanLonDeg - rightAscensionDeg)

        // Local apparent noon happens where UTC + lon/15 + EoT/15 = 12 h.
        val utcHours = Math.floorMod(nowMillis, MILLIS_PER_DAY.toLong()) / MILLIS_PER_HOUR
        val subsolarLonDeg = normalizeDeg180(15.0 * (12.0 - utcHours) - equationOfTimeDeg)

        val latRad = Math.toRadians(declinationDeg)
        val lonRad = Math.toRadians(subsolarLonDeg)
        return SolarPosition(
            subsolarLatDeg = declinationDeg,
            subsolarLonDeg = subsolarLonDeg,
            sunDirX = (cos(latRad) * sin(lonRad)).toFloat(),
            sunDirY = sin(latRad).toFloat(),
            sunDirZ = (cos(latRad) * cos(lonRad)).toFloat(),
        )
    }

    /** For example "23.4°N 045.1°W"; zero counts as N or E. */
    fun formatSubsolarCoords(solar: SolarPosition): String {
        val lat = solar.subsolarLatDeg
        val lon = solar.subsolarLonDeg
        return String.format(
            Locale.US,
            "%04.1f°%s %05.1f°%s",
            abs(lat),
            if (lat >= 0.0) "N" else "S",
            abs(lon),
            if (lon >= 0.0) "E" else "W",
        )
    }

    /**
     * The default time zone's standard offset at 15° per hour, e.g. UTC+1 gives 15° E and UTC-5
     * gives 75° W; daylight saving is left out since it does not move the device.
     */
    fun approximateDeviceLongitudeDeg(): Double {
        val offsetHours = TimeZone.getDefault().rawOffset / MILLIS_PER_HOUR
        return normalizeDeg180(offsetHours * 15.0)
    }

    private fun normalizeDeg360(deg: Double): Double = ((deg % 360.0) + 360.0) % 360.0

    private fun normalizeDeg180(deg: Double): Double = normalizeDeg360(deg + 180.0) - 180.0
}
