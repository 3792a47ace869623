package id.alsavan.app

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.datastore.preferences.core.edit
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import id.alsavan.app.core.settings
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import stubs.AndroidKeyStoreStandIn
import stubs.StubApi

/**
 * Starts the API stand-in on this machine and points the app at it, and installs the keystore
 * stand-in (Security is JVM-wide, so each test installs it again). Robolectric starts no content
 * providers, so WorkManager is started here as the manifest merger's startup provider would; and
 * it keeps one WorkManager and one settings store per JVM, so both start empty. Goes outside the
 * activity rule.
 */
class StubServerRule : ExternalResource() {
    val api = StubApi()

    override fun before() {
        api.start()
        System.setProperty("stodi.api", api.baseUrl)
        AndroidKeyStoreStandIn.install()
        val context = ApplicationProvider.getApplicationContext<Context>()
        runBlocking { context.settings.edit { it.clear() } }
        WorkManagerImpl.setDelegate(null)
        WorkManager.initialize(context, Configuration.Builder().build())
    }

    override fun after() {
        api.stop()
        System.clearProperty("stodi.api")
    }
}
