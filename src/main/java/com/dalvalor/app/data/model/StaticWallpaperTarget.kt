/*
 * Selects which screen a static wallpaper targets: HOME, LOCK, or BOTH.
 */
package com.dalvalor.app.data.model

enum class StaticWallpaperTarget {
    HOME,
    LOCK,
    BOTH
}
