/*
 * Exposes the current telemetry color palette and typography from composition locals, readable
 * only inside composables.
 */
package com.dalvalor.app.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf

val LocalTelemetryColors = staticCompositionLocalOf { TelemetryColorPalette() }
val LocalTelemetryTypography = staticCompositionLocalOf { TelemetryTypography() }

@Composable
fun TelemetryTheme(content: @Composable () -> Unit) {
    CompositionLocalProvider(
        LocalTelemetryColors provides TelemetryColorPalette(),
        LocalTelemetryTypography provides TelemetryTypography(),
        content = content,
    )
}

object TelemetryTheme {
    val colors: TelemetryColorPalette
        @Composable
        get() = LocalTelemetryColors.current

    val typography: TelemetryTypography
        @Composable
        get() = LocalTelemetryTypography.current
}
