/*
 * Provides each Context with one lazily created Preferences DataStore, stored as
 * "earth_paper_prefs".
 */
package com.dalvalor.app.data

import android.content.Context
import androidx.datastore.preferences.preferencesDataStore

private val Context.dalvaLorDataStore by preferencesDataStore(name = "earth_paper_prefs")
