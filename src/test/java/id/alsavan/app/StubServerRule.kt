package id.alsavan.app

import org.junit.rules.ExternalResource
import stubs.AndroidKeyStoreStandIn
import stubs.StubApi

/**
 * Starts the API stand-in on this machine and points the app at it, and installs the keystore
 * stand-in (Security is JVM-wide, so each test installs it again). Goes outside the activity rule.
 */
class StubServerRule : ExternalResource() {
    val api = StubApi()

    override fun before() {
        api.start()
        System.setProperty("stodi.api", api.baseUrl)
        AndroidKeyStoreStandIn.install()
    }

    override fun after() {
        api.stop()
        System.clearProperty("stodi.api")
    }
}
