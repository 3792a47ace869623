/*
 * Keeps session state in a preferences DataStore: a login token encrypted with an AES-GCM key from
 * the Android Keystore, plus the locale, onboarding and reminder flags. restore() fills the
 * in-memory token and locale from stored values and should run before they are read. saveToken,
 * clear and setLocale write to the store first and then update those copies. The key is created
 * once under a fixed alias and reused, so saved tokens can be read back only while that key
 * exists.
 */
@file:JvmName("SessionStoreKt")

package id.alsavan.app.core

import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import dagger.hilt.android.qualifiers.ApplicationContext
import kotlinx.coroutines.flow.first
import java.security.KeyStore
import java.util.Locale
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class SessionStore @Inject constructor(@param:ApplicationContext private val context: Context) {
    private val tokenKey = stringPreferencesKey("encrypted_token")
    private val onboardingKey = booleanPreferencesKey("onboarding")
    private val reminderKey = booleanPreferencesKey("reminders")
    @Volatile var token: String? = null; private set
    @Volatile var locale: String = "id"; private set

    /**
     * Returns the existing key under the alias, or generates an AES key limited to GCM without
     * padding, so every Cipher here must use "AES/GCM/NoPadding".
     */
    private fun key(): SecretKey {
        val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
        (keyStore.getKey(KEY_ALIAS, null) as? SecretKey)?.let { return it }
        val generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
        generator.init(KeyGenParameterSpec.Builder(KEY_ALIAS, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
            .build())
        return generator.generateKey()
    }

    suspend fun restore(): Triple<Boolean, String?, Boolean> {
        val values = context.settings.data.first()
        // A stored locale wins; otherwise the device language "zh" gives "zh-CN", "en" gives "en",
        // and anything else gives "id".
        locale = values[localePreference] ?: when (Locale.getDefault().language) { "zh" -> "zh-CN"; "en" -> "en"; else -> "id" }
        token = values[tokenKey]?.let {
            try {
                // Stored as "<iv>:<ciphertext>", both Base64 without line wraps
                val parts = it.split(':')
                val cipher = Cipher.getInstance("AES/GCM/NoPadding")
                cipher.init(
                    Cipher.DECRYPT_MODE,
                    key(),
                    GCMParameterSpec(128, Base64.decode(parts[0], Base64.NO_WRAP)),
                )
                cipher.doFinal(Base64.decode(parts[1], Base64.NO_WRAP)).decodeToString()
            } catch (e: Exception) {
                // Any failure (a value without ':', bad Base64, a lost key or a GCM tag mismatch)
                // deletes the stored token so later restores do not retry it, and the session
                // reads as signed out.
                context.settings.edit { settings -> settings.remove(tokenKey) }
                null
            }
        }
        // The order is onboarding done, token, reminders, and missing flags read as false.
        return Triple(values[onboardingKey] ?: false, token, values[reminderKey] ?: false)
    }

    suspend fun saveToken(value: String) {
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        // Init without an IV makes the cipher pick a fresh one, read back through cipher.iv. Base64
        // never contains ':', so restore can split on it.
        cipher.init(Cipher.ENCRYPT_MODE, key())
        val sealed = Base64.encodeToString(cipher.iv, Base64.NO_WRAP) + ':' + Base64.encodeToString(cipher.doFinal(value.encodeToByteArray()), Base64.NO_WRAP)
        context.settings.edit { it[tokenKey] = sealed }
        token = value
    }
    /**
     * Logging out drops the token and reminder setting but keeps the onboarding flag and locale.
     */
    suspend fun clear() { context.settings.edit { it.remove(tokenKey); it.remove(reminderKey) }; token = null }
    suspend fun setLocale(value: String) { context.settings.edit { it[localePreference] = value }; locale = value }
    suspend fun finishOnboarding() { context.settings.edit { it[onboardingKey] = true } }
    suspend fun reminders(value: Boolean) { context.settings.edit { it[reminderKey] = value } }

    private companion object { const val KEY_ALIAS = "stodi_session_v1" }
}

/** Local preference store; holds the UI language. */
val Context.settings: DataStore<Preferences> by preferencesDataStore("stodi_settings")
/**
 * Holds a language tag; ReminderWorker reads it through Locale.forLanguageTag.
 */
val localePreference = stringPreferencesKey("locale")
