/*
 * Draws each GlyphType as one plain shape in the given tint: chevrons and the refresh ring as
 * strokes, the grid as crossing lines, everything else as a filled dot or square.
 */
package com.dalvalor.app.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke

@Composable
internal fun Glyph(type: GlyphType, tint: Color, modifier: Modifier = Modifier) {
    Canvas(modifier = modifier) {
        val w = size.width
        val h = size.height
        // Stroke width scales with the smaller side: a 14 dp glyph gets about 1.7 dp lines, a 16
        // dp one about 1.9 dp.
        val stroke = size.minDimension * 0.12f
        when (type) {
            // The arc starts at 30° and sweeps 300°, leaving a 60° gap on the right so the ring
            // reads as open.
            GlyphType.REFRESH -> drawArc(tint, 30f, 300f, false, style = Stroke(stroke))
            GlyphType.CHEVRON_UP, GlyphType.CHEVRON_DOWN -> {
                // The tip sits at 30% or 70% of the height and the base mirrors it, so for up the
                // tip is at 0.3h and the base at 0.7h, and both chevrons span the same middle
                // band.
                val tipY = if (type == GlyphType.CHEVRON_UP) h * 0.3f else h * 0.7f
                val baseY = h - tipY
                drawLine(tint, Offset(w * 0.2f, baseY), Offset(w * 0.5f, tipY), stroke)
                drawLine(tint, Offset(w * 0.8f, baseY), Offset(w * 0.5f, tipY), stroke)
            }
            GlyphType.GRID -> {
                drawLine(tint, Offset(w * 0.5f, 0f), Offset(w * 0.5f, h), stroke)
                drawLine(tint, Offset(0f, h * 0.5f), Offset(w, h * 0.5f), stroke)
                // The circle of radius 0.45 of the smaller side sits inside the crossing lines,
                // which run edge to edge.
                drawCircle(tint, size.minDimension * 0.45f, style = Stroke(stroke))
            }
            GlyphType.RECENTER -> {
                drawCircle(tint, size.minDimension * 0.4f, style = Stroke(stroke))
                drawCircle(tint, size.minDimension * 0.12f)
            }
            // These three share a centred square covering 60% of each side; any type not named
            // above falls through to a filled dot of radius 0.35 of the smaller side.
            GlyphType.LOCK, GlyphType.SLIDERS, GlyphType.WALLPAPER ->
                drawRect(tint, Offset(w * 0.2f, h * 0.2f), Size(w * 0.6f, h * 0.6f))
            else -> drawCircle(tint, size.minDimension * 0.35f)
        }
    }
}
