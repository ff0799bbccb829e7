/*
 * Three deck tabs, each with its display label; OPTICS is shown as "View".
 */
package com.dalvalor.app.ui

internal enum class ControlDeckTab(val label: String) {
    LAYERS("Layers"),
    OPTICS("View"),
    WALLPAPER("Wallpaper"),
}
