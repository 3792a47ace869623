package id.alsavan.app

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkManager
import org.junit.rules.ExternalResource
import stubs.AndroidKeyStoreStandIn
import stubs.StubApi

/**
 * Starts the API stand-in on this machine and points the app at it, and installs the keystore
 * stand-in (Security is JVM-wide, so each test installs it again). Robolectric starts no content
 * providers, so WorkManager is started here as the manifest merger's startup provider would.
 * Goes outside the activity rule.
 */
class StubServerRule : ExternalResource() {
    val api = StubApi()

    override fun before() {
        api.start()
        System.setProperty("stodi.api", api.baseUrl)
        AndroidKeyStoreStandIn.install()
        WorkManager.initialize(
            ApplicationProvider.getApplicationContext<Context>(),
            Configuration.Builder().build(),
        )
    }

    override fun after() {
        api.stop()
        System.clearProperty("stodi.api")
    }
}
