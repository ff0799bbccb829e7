/*
 * Keeps one process-wide SettingsStore, CacheStorage and EarthDataRepository, each built on first
 * request from the application context and reused afterwards. The repository is built from the
 * same settings and cache instances that the other getters return.
 */
package com.dalvalor.app.data

import android.content.Context

object EarthDataGraph {
  @Volatile private var settingsStoreInstance: SettingsStore? = null
  @Volatile private var cacheStorageInstance: CacheStorage? = null
  @Volatile private var repositoryInstance: EarthDataRepository? = null

  fun settingsStore(context: Context): SettingsStore =
      settingsStoreInstance ?: synchronized(this) {
        settingsStoreInstance ?: SettingsStore(context.applicationContext).also {
          settingsStoreInstance = it
        }
      }

  fun cacheStorage(context: Context): CacheStorage =
      cacheStorageInstance ?: synchronized(this) {
        cacheStorageInstance ?: CacheStorage(context.applicationContext).also {
          cacheStorageInstance = it
        }
      }

  fun repository(context: Context): EarthDataRepository =
      repositoryInstance ?: synchronized(this) {
        repositoryInstance
            ?: run {
              val appContext = context.applicationContext
              EarthDataRepository(
                      context = appContext,
                      settingsStore = settingsStore(appContext),
                      cacheStorage = cacheStorage(appContext),
                  )
                  .also { repositoryInstance = it }
            }
      }

  fun get(context: Context): EarthDataRepository = repository(context)
}
