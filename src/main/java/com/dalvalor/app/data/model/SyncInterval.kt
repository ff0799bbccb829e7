/*
 * Pairs each sync period with its minutes and display label, e.g. HR_3 is 180 minutes, "3 HR".
 */
package com.dalvalor.app.data.model

enum class SyncInterval(val minutes: Long, val label: String) {
    MIN_30(30L, "30 MIN"),
    HR_1(60L, "1 HR"),
    HR_3(180L, "3 HR"),
    HR_6(360L, "6 HR")
}
