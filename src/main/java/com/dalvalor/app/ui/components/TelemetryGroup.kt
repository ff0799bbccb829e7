/*
 * A rounded, hairline-bordered panel that stacks the rows of one settings section.
 */
package com.dalvalor.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.dalvalor.app.ui.theme.TelemetryColors
import com.dalvalor.app.ui.theme.TelemetryMetrics

/**
 * Content runs in ColumnScope, so rows can use column weights and alignment. The group pads only
 * the sides, so each row brings its own vertical spacing.
 */
@Composable
fun TelemetryGroup(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    val shape = RoundedCornerShape(TelemetryMetrics.groupCornerRadius)
    // `fillMaxWidth` follows the caller's modifier, so the group always spans the width it is
    // given. Clipping before `background` keeps the fill inside the corners, and the border is
    // drawn over it with the same shape.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(shape)
            .background(TelemetryColors.groupFill)
            .border(TelemetryMetrics.hairlineStroke, TelemetryColors.hairlineBorder, shape)
            .padding(horizontal = 14.dp),
        content = content,
    )
}
