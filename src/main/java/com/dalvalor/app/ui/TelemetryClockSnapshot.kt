/*
 * Holds three preformatted text strings for a UTC clock and subsolar readout.
 */
package com.dalvalor.app.ui

internal data class TelemetryClockSnapshot(
    val utcClockText: String,
    val utcTimeShortText: String,
    val subsolarText: String,
)
