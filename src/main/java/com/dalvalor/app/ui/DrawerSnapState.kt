/*
 * Three drawer snap positions, listed in order: collapsed, half, then expanded.
 */
package com.dalvalor.app.ui

internal enum class DrawerSnapState {
    COLLAPSED,
    HALF,
    EXPANDED,
}
