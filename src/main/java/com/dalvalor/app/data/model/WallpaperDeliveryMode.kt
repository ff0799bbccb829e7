/*
 * Names the two wallpaper delivery modes: LIVE_GL or STATIC_SNAPSHOT.
 */
package com.dalvalor.app.data.model

enum class WallpaperDeliveryMode {
    LIVE_GL,
    STATIC_SNAPSHOT
}
