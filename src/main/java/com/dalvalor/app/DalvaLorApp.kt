/*
 * Android application class that gives the whole process one shared settings store, cache storage
 * and repository. Each is created on first access through EarthDataGraph, so every caller receives
 * the same instance. At startup it reads the current settings on a background coroutine and
 * schedules periodic sync using that interval and Wi-Fi setting.
 */
package com.dalvalor.app

import android.app.Application
import android.content.Context
import android.util.Log
import com.dalvalor.app.data.CacheStorage
import com.dalvalor.app.data.EarthDataGraph
import com.dalvalor.app.data.EarthDataRepository
import com.dalvalor.app.data.SettingsStore
import com.dalvalor.app.work.WorkScheduler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class DalvaLorApp : Application() {
  /**
   * SupervisorJob stops one failed child from cancelling the scope, and the IO dispatcher keeps
   * the settings read off the main thread.
   */
  val appScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

  val settingsStore: SettingsStore by lazy { EarthDataGraph.settingsStore(this) }

  val cacheStorage: CacheStorage by lazy { EarthDataGraph.cacheStorage(this) }

  val repository: EarthDataRepository by lazy { EarthDataGraph.repository(this) }

  override fun onCreate() {
    super.onCreate()
    appScope.launch {
      // Without runCatching, a failing settings read or scheduling call would be an uncaught
      // coroutine exception and could crash startup; here it is only logged.
      runCatching {
          val settings = settingsStore.getCurrentSettings()
          WorkScheduler.schedulePeriodicSync(
              app = this@DalvaLorApp,
              interval = settings.syncInterval,
              wifiOnly = settings.wifiOnly,
          )
        }
        .onFailure { Log.w(TAG, "Failed to schedule periodic sync during app startup", it) }
    }
  }

  private companion object {
    const val TAG = "DalvaLorApp"
  }
}
