/*
 * Exposes the current telemetry color palette and typography from composition locals, readable
 * only inside composables.
 */
package com.dalvalor.app.ui.theme

import androidx.compose.runtime.Composable

object TelemetryTheme {
    val colors: TelemetryColorPalette
        @Composable
        get() = LocalTelemetryColors.current

    val typography: TelemetryTypography
        @Composable
        get() = LocalTelemetryTypography.current
}
