/*
 * Where the sun stands at one instant: the subsolar point in degrees (latitude north positive,
 * longitude east positive) and the unit vector toward the sun in the globe frame the renderer
 * draws in (lat 0, lon 0 along +Z, lon 90° E along +X, north pole along +Y).
 */
package com.dalvalor.app.render

data class SolarPosition(
    val subsolarLatDeg: Double,
    val subsolarLonDeg: Double,
    val sunDirX: Float,
    val sunDirY: Float,
    val sunDirZ: Float,
)
