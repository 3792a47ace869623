package id.alsavan.app

import id.alsavan.app.core.SessionStore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class StartTest : AppTest() {
    @Test
    fun freshInstallShowsOnboarding() {
        launch()
        waitForText(string(R.string.choose_language))
    }

    @Test
    fun savedTokenIsReadBackAndTheSignedInAppShows() {
        val token = signedIn()
        launch().close()
        // A second start reads the encrypted token back and refreshes the user from the API.
        launch()
        waitForText("Sari", substring = true)
        assertEquals(token, runBlocking { SessionStore(context).restore().second })
        assertTrue(api.requests.any { it.path.endsWith("/me") && it.status == 200 })
    }
}
