/*
 * Checks sign-in rules at two levels: plain JVM assertions on how status codes map to failure
 * kinds and on the password rule, and device tests that use AppTest's Robolectric setup and test
 * server. The device tests store a token, launch the activity, then drive the shared view model
 * directly and read how failures land in its state and in SessionStore.
 */
package id.alsavan.app

import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.lifecycle.ViewModelProvider
import id.alsavan.app.core.SessionStore
import id.alsavan.app.core.settings
import id.alsavan.app.domain.FailureKind
import id.alsavan.app.domain.failureKind
import id.alsavan.app.domain.validPassword
import id.alsavan.app.feature.AppViewModel
import id.alsavan.app.feature.Notice
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** Plain rules of sign-in: status mapping and the password rule. */
class AuthRulesTest {
    @Test
    fun failureKindMapsTheStatusCodes() {
        assertEquals(FailureKind.UNAUTHORIZED, failureKind(401))
        assertEquals(FailureKind.VALIDATION, failureKind(422))
        assertEquals(FailureKind.RATE_LIMIT, failureKind(429))
        assertEquals(FailureKind.UNAVAILABLE, failureKind(503))
        assertEquals(FailureKind.OTHER, failureKind(500))
        // Codes without a kind of their own, such as 500 and 403 here, fall into OTHER.
        assertEquals(FailureKind.OTHER, failureKind(403))
    }

    @Test
    fun validPasswordNeedsEightCharactersWithALetterAndADigit() {
        // Eight characters with letters and a digit is the shortest accepted form.
        assertTrue(validPassword("rahasia1"))
        assertFalse(validPassword("rahas1a")) // 7 characters
        assertFalse(validPassword("rahasiaku")) // no digit
        assertFalse(validPassword("12345678")) // no letter
    }
}

/** Session rules that need the device: the stored token and how failures reach the state. */
class SessionRulesTest : AppTest() {
    @Test
    fun aDamagedStoredTokenReadsAsSignedOutAndIsDropped() = runBlocking {
        // The key has to match the one SessionStore writes, so the damaged values replace the real
        // token instead of sitting beside it.
        val key = stringPreferencesKey("encrypted_token")
        val store = SessionStore(context)
        store.saveToken("7|secret")
        // The real sealed value is read back so the third case can reuse its part after the
        // separator.
        val sealed = context.settings.data.first()[key]!!
        // No separator, no Base64, and a sealed token under another IV (the GCM tag fails).
        for (damaged in listOf("garbage", "!!:??", "AAAAAAAAAAAAAAAA:" + sealed.substringAfter(':'))) {
            context.settings.edit { it[key] = damaged }
            // The second value of restore is the token; null means the damaged entry was read as
            // signed out.
            assertNull(store.restore().second)
            // The damaged entry must also be removed from storage, not just ignored.
            assertNull(context.settings.data.first()[key])
        }
    }

    @Test
    fun validationFillsServerFieldsAndUnauthorisedClearsTheSession() {
        val token = signedIn()
        lateinit var model: AppViewModel
        launch().onActivity { model = ViewModelProvider(it)[AppViewModel::class.java] }
        // waitForIdle lets pending work settle before each check; the model must have loaded the
        // user and left its busy phase before any action is sent.
        compose.waitUntil(15_000) { compose.waitForIdle(); model.state.value.run { user != null && !busy } }

        model.updateProfile(mapOf("phone" to "abc"))
        compose.waitUntil(15_000) { compose.waitForIdle(); model.state.value.error != null }
        assertEquals(FailureKind.VALIDATION, model.state.value.error)
        // Field errors keep the server's own message list per field name.
        assertEquals(mapOf("phone" to listOf("The phone format is invalid.")), model.state.value.serverFields)
        // A validation failure leaves the signed-in user in place.
        assertEquals("Sari", model.state.value.user?.name)

        // Removing the token on the server makes the next refresh come back unauthorised.
        synchronized(api) { api.tokens.remove(token) }
        model.refresh()
        compose.waitUntil(15_000) { compose.waitForIdle(); model.state.value.error != null }
        // After the 401 the user and field errors are cleared while onboarding and the locale are
        // kept, so the app goes back to sign-in rather than onboarding.
        with(model.state.value) {
            assertEquals(FailureKind.UNAUTHORIZED, error)
            assertEquals(Notice.SESSION_EXPIRED, notice)
            assertNull(user)
            assertTrue(serverFields.isEmpty())
            assertTrue(onboarded)
            assertEquals("en", locale)
        }
        // The stored token is dropped as well.
        assertNull(runBlocking { SessionStore(context).restore().second })
    }
}
