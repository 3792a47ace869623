package id.alsavan.app

import android.database.sqlite.SQLiteDatabase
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
        // The cache is stored at the schema version LocalDatabase declares.
        val cache = SQLiteDatabase.openDatabase(context.getDatabasePath("stodi.db").path, null, SQLiteDatabase.OPEN_READONLY)
        assertEquals(2, cache.use { it.version })
    }
}
