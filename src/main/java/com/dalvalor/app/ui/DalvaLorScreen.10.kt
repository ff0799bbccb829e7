/*
 * Opens the system live wallpaper picker for DalvaLorWallpaperService, falling back to the
 * general chooser if the direct picker cannot start. Also formats numbers for display: magnitudes
 * snap to quake tiers, and fractions and coordinates become fixed-width signed strings.
 */
package com.dalvalor.app.ui

import android.app.Activity
import android.app.WallpaperManager
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import com.dalvalor.app.wallpaper.DalvaLorWallpaperService
import java.util.Locale
import kotlin.math.abs
import kotlin.math.roundToInt

fun launchLiveWallpaperChooser(context: Context) {
    val component = ComponentName(context, DalvaLorWallpaperService::class.java)
    val direct = Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER).apply {
        putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, component)
        // Starting an activity from a non-Activity context throws without NEW_TASK.
        if (context !is Activity) {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    }
    // If the direct picker is missing or refused, the general live wallpaper chooser opens
    // instead.
    try {
        context.startActivity(direct)
    } catch (e: ActivityNotFoundException) {
        launchFallbackWallpaperChooser(context)
    } catch (e: SecurityException) {
        launchFallbackWallpaperChooser(context)
    }
}

private fun launchFallbackWallpaperChooser(context: Context) {
    val fallback = Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER).apply {
        if (context !is Activity) {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    }
    // If this chooser is also unavailable, the failure is swallowed and nothing opens.
    runCatching { context.startActivity(fallback) }
}

/** Snap a magnitude to one of the quake tiers 2.5, 4.0 or 5.0. */
fun closestQuakeTier(magnitude: Float): Float = when {
    // Cutoffs are midpoints between tiers, so 4.2 gives 4.0 and 3.2 gives 2.5.
    magnitude >= 4.75f -> 5.0f
    magnitude >= 3.25f -> 4.0f
    else -> 2.5f
}

private fun formatSignedPercent(value: Float): String {
    // For example, 0.034 gives "+03%", and -0.004 rounds to 0, giving "00%".
    val pct = (value * 100f).roundToInt()
    return when {
        pct > 0 -> "+" + "%02d".format(Locale.US, pct) + "%"
        pct < 0 -> "-" + "%02d".format(Locale.US, abs(pct)) + "%"
        else -> "00%"
    }
}

fun formatSignedCoord(value: Float, positiveSuffix: String, negativeSuffix: String): String {
    val suffix = if (value >= 0f) positiveSuffix else negativeSuffix
    // For example, -33.86 gives "033.9°" plus negativeSuffix.
    return "%05.1f°".format(Locale.US, abs(value)) + suffix
}
