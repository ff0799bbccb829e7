/*
 * Draws a filled dot in the solar signal color for the telemetry HUD.
 */
package com.dalvalor.app.ui

import androidx.compose.ui.graphics.drawscope.DrawScope

import com.dalvalor.app.ui.theme.TelemetryColors

private object TopTelemetryHudSolarDot : Function1<DrawScope, Unit> {
    /**
     * Without a radius or center, drawCircle centers the dot and gives it a radius of half the
     * area's smaller side.
     */
    override fun invoke(drawScope: DrawScope) {
        drawScope.drawCircle(
            color = TelemetryColors.signalSolar
        )
    }
}
