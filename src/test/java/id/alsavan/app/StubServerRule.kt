package id.alsavan.app

import androidx.startup.InitializationProvider
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import stubs.AndroidKeyStoreStandIn
import stubs.StubApi

/**
 * Starts the API stand-in on this machine and points the app at it, and installs the keystore
 * stand-in (Security is JVM-wide, so each test installs it again). Robolectric creates no content
 * providers, so the host's part is done here: the manifest's startup provider is created, which
 * starts WorkManager (once per sandbox, as its startup library keeps what it started). Robolectric
 * keeps one settings store per JVM, so each test gets its own, over its own files. Goes outside the
 * activity rule.
 */
class StubServerRule : ExternalResource() {
    val api = StubApi()

    override fun before() {
        api.start()
        System.setProperty("stodi.api", api.baseUrl)
        AndroidKeyStoreStandIn.install()
        Class.forName("id.alsavan.app.core.SessionStoreKt").getDeclaredField("settings\$delegate")
            .apply { isAccessible = true }.get(null)
            .let { delegate -> delegate.javaClass.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(delegate, null) }
        Robolectric.setupContentProvider(InitializationProvider::class.java, "id.alsavan.app.androidx-startup")
    }

    override fun after() {
        api.stop()
        System.clearProperty("stodi.api")
    }
}
