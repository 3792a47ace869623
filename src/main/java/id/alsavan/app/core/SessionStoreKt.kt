@file:JvmName("SessionStoreKt")

package id.alsavan.app.core

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore

/** Local preference store; holds the UI language. */
val Context.settings: DataStore<Preferences> by preferencesDataStore("stodi_settings")
/**
 * Holds a language tag; ReminderWorker reads it through Locale.forLanguageTag.
 */
val localePreference = stringPreferencesKey("locale")
