package com.dalvalor.app.data.model

/**
 * User preferences for globe rendering, event overlays, wallpaper delivery and data sync.
 */

data class DalvaLorSettings(
    val cloudsEnabled: Boolean = true,
    val cloudOpacity: Float = 0.85f,
    val cloudShadowsEnabled: Boolean = true,
    val highResClouds: Boolean = true,
    val stormsEnabled: Boolean = true,
    val wildfiresEnabled: Boolean = true,
    val earthquakesEnabled: Boolean = true,
    val minQuakeMagnitude: Float = 2.5f,
    val volcanoesEnabled: Boolean = true,
    val nightBrightness: Float = 0.35f,
    val nightLightsIntensity: Float = 1.0f,
    val twilightGlowEnabled: Boolean = false,
    val graticuleEnabled: Boolean = false,
    val cameraFocusMode: CameraFocusMode = CameraFocusMode.LIVE_SUBSOLAR,
    val lockedLat: Float = 20f,
    val lockedLon: Float = -40f,
    val globeScale: Float = 0.95f,
    val verticalOffset: Float = 0.05f,
    val swipeParallaxEnabled: Boolean = true,
    val deliveryMode: WallpaperDeliveryMode = WallpaperDeliveryMode.LIVE_GL,
    val staticTarget: StaticWallpaperTarget = StaticWallpaperTarget.BOTH,
    val powerProfile: PowerProfile = PowerProfile.ECO_STATIC,
    val syncInterval: SyncInterval = SyncInterval.HR_3,
    val wifiOnly: Boolean = false,
    val lastSyncMillis: Long = 0L,
    val dataRevision: Long = 0L,
    val syncStatus: SyncStatus = SyncStatus.IDLE
)
