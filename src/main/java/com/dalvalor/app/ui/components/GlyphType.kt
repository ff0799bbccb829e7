/*
 * Lists the icon kinds a glyph can draw; entries have no properties.
 */
package com.dalvalor.app.ui.components

enum class GlyphType {
    REFRESH,
    CHEVRON_UP,
    CHEVRON_DOWN,
    STORM,
    FIRE,
    QUAKE,
    VOLCANO,
    CLOUD,
    SUN,
    GRID,
    LOCK,
    RECENTER,
    SLIDERS,
    WALLPAPER,
}
