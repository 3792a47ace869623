package id.alsavan.app

import android.content.Context
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import id.alsavan.app.core.SessionStore
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Rule
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The app as its users run it: MainActivity started by its host against the API stand-in. Tests
 * set up the device or the server first, then call [launch] and drive the screens.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h780dp")
abstract class AppTest {
    val server = StubServerRule()
    val compose = createEmptyComposeRule()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(server).around(compose)

    val api get() = server.api
    val context: Context get() = ApplicationProvider.getApplicationContext()

    fun launch(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java)

    fun string(id: Int, vararg args: Any): String = context.getString(id, *args)

    fun waitForText(text: String, substring: Boolean = false, timeout: Long = 15_000): SemanticsNodeInteraction {
        compose.waitUntil(timeout) { compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }
        return compose.onAllNodesWithText(text, substring)[0]
    }

    fun waitForTag(tag: String, timeout: Long = 15_000): SemanticsNodeInteraction {
        compose.waitUntil(timeout) { compose.onAllNodesWithTag(tag, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
        return compose.onNodeWithTag(tag, useUnmergedTree = true)
    }

    /** The node once it is enabled (actions are disabled while the model is busy). */
    fun enabled(matcher: SemanticsMatcher): SemanticsNodeInteraction {
        compose.waitUntil(15_000) { compose.onAllNodes(matcher and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        return compose.onNode(matcher)
    }

    /** Clicks the node once it is enabled. */
    fun tap(tag: String) {
        enabled(hasTestTag(tag)).performScrollTo().performClick()
    }

    fun type(tag: String, text: String) {
        waitForTag(tag)
        compose.onNodeWithTag(tag).performScrollTo().performTextReplacement(text)
    }

    fun hasText(text: String, substring: Boolean = false) =
        compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()

    /** A call to the stand-in as another client would make it; returns the JSON body. */
    fun call(method: String, path: String, body: String? = null, token: String? = null): JsonObject {
        val request = Request.Builder().url(api.baseUrl + path)
            .method(method, body?.toRequestBody("application/json".toMediaType()))
            .apply { token?.let { header("Authorization", "Bearer $it") } }.build()
        return OkHttpClient().newCall(request).execute().use { Json.parseToJsonElement(it.body!!.string()).jsonObject }
    }

    /** Registers an account on the server and signs this device in with it, as a past session did. */
    fun signedIn(email: String = "sari@example.com", password: String = "rahasia123", name: String = "Sari"): String {
        val token = call(
            "POST", "auth/register",
            """{"email":"$email","password":"$password","password_confirmation":"$password","name":"$name","device_name":"test","consent":true}""",
        )["token"]!!.jsonPrimitive.content
        onboarded()
        runBlocking { SessionStore(context).saveToken(token) }
        return token
    }

    fun onboarded() = runBlocking { SessionStore(context).finishOnboarding() }
}
