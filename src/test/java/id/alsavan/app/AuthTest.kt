/*
 * Drives the app through its screens end to end, covering onboarding, registration, sign-in,
 * password reset, email verification, language choice and session notices. Each test prepares
 * device storage or the server first, launches MainActivity, waits for texts or test tags, and
 * then checks both the screen and what reached the server or SessionStore. Texts are looked up
 * from resources so the checks follow the translations, and inLanguage looks them up under another
 * locale.
 */
package id.alsavan.app

import android.content.res.Configuration
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.sun.net.httpserver.HttpServer
import id.alsavan.app.core.SessionStore
import id.alsavan.app.core.settings
import java.net.InetSocketAddress
import java.util.Locale
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

/** Jobs 2–6, 18 and 19: onboarding, sign-up, sign-in, password reset, verification, language, notices. */
class AuthTest : AppTest() {
    /**
     * Copies the current configuration with a different locale, so a string can be read in that
     * language without changing the app's own configuration.
     */
    private fun inLanguage(tag: String, id: Int): String = context.createConfigurationContext(
        Configuration(context.resources.configuration).apply { setLocale(Locale.forLanguageTag(tag)) },
    ).getString(id)

    @Test
    fun onboardingPicksALanguageAndPagesThroughToTheEnd() {
        launch()
        // Choosing the language switches the screen at once, so every later text is looked up in
        // Indonesian.
        waitForText(string(R.string.lang_id)).performClick()
        waitForText(inLanguage("id", R.string.choose_language))
        compose.onNodeWithText(inLanguage("id", R.string.next)).performScrollTo().performClick()
        // The last of the three pages offers finish instead of next.
        for (page in listOf(R.string.onboard_1, R.string.onboard_2, R.string.onboard_3)) {
            waitForText(inLanguage("id", page))
            compose.onNodeWithText(inLanguage("id", if (page == R.string.onboard_3) R.string.finish else R.string.next)).performClick()
        }
        waitForTag("auth_email")
        val store = SessionStore(context)
        // The first value of restore is true once onboarding has finished.
        assertTrue(runBlocking { store.restore() }.first)
        assertEquals("id", store.locale)
    }

    @Test
    fun onboardingCanBeSkipped() {
        launch()
        // Next leaves the language page; skip then jumps past the remaining pages.
        waitForText(string(R.string.next)).performScrollTo().performClick()
        waitForText(string(R.string.skip)).performClick()
        waitForTag("auth_email")
        assertTrue(runBlocking { SessionStore(context).restore().first })
    }

    @Test
    fun registerRejectsBadInputThenSignsInWithTheTokenEncrypted() {
        onboarded()
        launch()
        tap("auth_switch")
        type("auth_name", "Ana Putri")
        type("auth_email", "ana@example.com")
        type("auth_password", "rahasia12")
        // The confirmation differs from the password by one digit, which the app must catch before
        // sending anything.
        type("auth_confirmation", "rahasia13")
        tap("auth_consent")
        tap("auth_submit")
        waitForText(string(R.string.auth_invalid))
        // No register request reached the server, so the check ran on the device.
        assertTrue(api.requests.none { it.path.endsWith("auth/register") })

        type("auth_confirmation", "rahasia12")
        tap("auth_submit")
        waitForText(string(R.string.greeting, "Ana"))
        // single fails unless exactly one token was issued.
        val token = synchronized(api) { api.tokens.keys.single() }
        // Every stored preference value is joined into one string, so the assertion below proves
        // the raw token appears nowhere in plain form.
        val stored = runBlocking { context.settings.data.first() }.asMap().values.joinToString()
        assertFalse(stored.contains(token))
        // Yet the stored value still decrypts back to the issued token.
        assertEquals(token, runBlocking { SessionStore(context).restore().second })
    }

    @Test
    fun loginShowsTheServersValidationErrorThenSignsIn() {
        signedIn()
        runBlocking { SessionStore(context).clear() } // the account exists; this device is signed out
        launch()
        type("auth_email", "sari@example.com")
        type("auth_password", "salah1234")
        tap("auth_submit")
        // The server's own message is shown, and the app's validation text appears alongside it.
        waitForText("These credentials do not match our records.", substring = true)
        assertTrue(hasText(string(R.string.error_validation), substring = true))

        type("auth_password", "rahasia123")
        tap("auth_submit")
        waitForText(string(R.string.greeting, "Sari"))
        // The login statuses in order: the rejected attempt, then the accepted one.
        assertEquals(listOf(422, 200), api.requests.filter { it.path.endsWith("auth/login") }.map { it.status })
    }

    @Test
    fun loginDuringAnOutageShowsTheUnavailableError() {
        // Port 0 takes any free port, and every request is answered 503 with no body.
        val down = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        down.createContext("/") { it.sendResponseHeaders(503, -1); it.close() }
        down.start()
        try {
            // The app takes its API base URL from this property, so it talks to the failing
            // server.
            System.setProperty("stodi.api", "http://127.0.0.1:${down.address.port}/api/v1/")
            onboarded()
            launch()
            type("auth_email", "sari@example.com")
            type("auth_password", "rahasia123")
            tap("auth_submit")
            waitForText(string(R.string.error_unavailable))
        } finally {
            // Stopped even when the wait fails, so the port is released.
            down.stop(0)
        }
    }

    @Test
    // Robolectric freezes a dialog holding a text field under a width/height qualifier
    // (robolectric/robolectric#8460), so this test runs at the default screen size.
    @Config(qualifiers = "en-rUS")
    fun forgotPasswordSendsTheResetRequest() {
        onboarded()
        launch()
        type("auth_email", "sari@example.com")
        compose.onNodeWithText(string(R.string.forgot)).performScrollTo().performClick()
        waitForText(string(R.string.send_reset)).performClick()
        waitForText(string(R.string.email_requested))
        // Only a reset request that carried the typed email and got 200 counts.
        assertTrue(api.requests.any { it.path.endsWith("auth/forgot-password") && "sari@example.com" in it.body && it.status == 200 })
    }

    @Test
    fun unverifiedUserAsksForTheVerificationMailAgain() {
        signedIn()
        launch()
        tap("verify_resend")
        waitForText(string(R.string.email_requested))
        // The check requires status 202 from the verification-mail endpoint.
        assertTrue(api.requests.any { it.path.endsWith("auth/email/verification-notification") && it.status == 202 })
    }

    @Test
    fun languageChangesTheTextAtOnceIsSavedOnTheServerAndKept() {
        signedIn()
        // use closes the first activity before the relaunch, so the second launch starts from
        // saved state.
        launch().use {
            waitForTag("tab_profile").performClick()
            compose.onNodeWithText(string(R.string.lang_id)).performScrollTo().performClick()
            waitForText(inLanguage("id", R.string.account))
            waitForText(inLanguage("id", R.string.language))
            // The locale update is sent in the background, so the test waits until the server has
            // answered it with 200.
            compose.waitUntil(15_000) {
                api.requests.any { it.method == "PATCH" && it.path.endsWith("/me") && "\"locale\":\"id\"" in it.body && it.status == 200 }
            }
            // single also asserts there is exactly one account on the server.
            assertEquals("id", synchronized(api) { api.accounts.values.single().locale })
        }
        launch()
        // After the relaunch the home label is in Indonesian and the English one is gone.
        waitForText(inLanguage("id", R.string.home))
        assertFalse(hasText(string(R.string.home)))
    }

    @Test
    fun anyUnauthorisedAnswerReturnsToSignInWithSessionExpiredWhichCanBeDismissed() {
        signedIn()
        launch()
        waitForTag("verify_resend")
        // Clearing every token makes the next request that needs a session fail as unauthorised.
        synchronized(api) { api.tokens.clear() }
        tap("verify_resend")
        waitForText(string(R.string.session_expired))
        waitForTag("auth_email")
        assertNull(runBlocking { SessionStore(context).restore().second })

        // The notice stays on the sign-in screen until it is dismissed.
        compose.onNodeWithTag("notice_dismiss").performClick()
        compose.waitUntil(5_000) { !hasText(string(R.string.session_expired)) }
    }

    @Test
    fun offlineStartKeepsTheCachedUserAndShowsTheFailure() {
        signedIn()
        // The first launch loads and caches the user, then closes.
        launch().use { waitForText(string(R.string.greeting, "Sari")) }
        // With the server stopped, the next launch cannot reach the API.
        api.stop()
        launch()
        waitForText(string(R.string.offline))
        // The cached greeting stays on screen beside the offline message.
        assertTrue(hasText(string(R.string.greeting, "Sari")))
    }
}
