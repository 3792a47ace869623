package id.alsavan.app

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import org.junit.rules.ExternalResource
import stubs.AndroidKeyStoreStandIn
import stubs.StubApi

/**
 * Starts the API stand-in on this machine and points the app at it, and installs the keystore
 * stand-in (Security is JVM-wide, so each test installs it again). Robolectric starts no content
 * providers, so WorkManager is started here as the manifest merger's startup provider would; and
 * it keeps one WorkManager and one settings store per JVM, so each test gets its own of both, over
 * its own files. Goes outside the activity rule.
 */
class StubServerRule : ExternalResource() {
    val api = StubApi()

    override fun before() {
        api.start()
        System.setProperty("stodi.api", api.baseUrl)
        AndroidKeyStoreStandIn.install()
        val context = ApplicationProvider.getApplicationContext<Context>()
        Class.forName("id.alsavan.app.core.SessionStoreKt").getDeclaredField("settings\$delegate")
            .apply { isAccessible = true }.get(null)
            .let { delegate -> delegate.javaClass.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(delegate, null) }
        WorkManagerImpl.setDelegate(null)
        WorkManager.initialize(context, Configuration.Builder().build())
    }

    override fun after() {
        api.stop()
        System.clearProperty("stodi.api")
    }
}
