/*
 * Lists the four sync states, with OFFLINE_CACHED kept separate from SYNCED.
 */
package com.dalvalor.app.data.model

enum class SyncStatus {
    IDLE,
    SYNCING,
    SYNCED,
    OFFLINE_CACHED
}
