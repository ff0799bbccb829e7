/*
 * The upper-case title, and an optional subtitle, above a telemetry group.
 */
package com.dalvalor.app.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dalvalor.app.ui.theme.TelemetryTheme
import java.util.Locale

@Composable
fun TelemetrySectionHeader(title: String, subtitle: String? = null) {
    val typography = TelemetryTheme.typography
    // The 18 dp top and 8 dp bottom padding separate the header from the group above and tie it to
    // the group below.
    Column(modifier = Modifier.padding(start = 4.dp, top = 18.dp, bottom = 8.dp)) {
        // Locale.US keeps upper-casing the same on every device, so a locale such as Turkish
        // cannot change how "i" is capitalised.
        BasicText(text = title.uppercase(Locale.US), style = typography.microLabelStrong)
        // A null subtitle leaves the title alone. An empty string still adds an empty text line.
        if (subtitle != null) BasicText(text = subtitle, style = typography.microLabel)
    }
}
