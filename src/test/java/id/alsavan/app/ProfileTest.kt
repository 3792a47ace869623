/*
 * Runs the profile, edit profile, reminder, emergency and home screens in the app against the fake
 * server in api. Each test signs in, may change the server's data, launches MainActivity and
 * drives the UI. It then checks the recorded requests, the server's state, started intents or
 * WorkManager. Permission prompts, the photo picker and browser or dialer launches are answered or
 * read through Robolectric's shadows of the activity and application. inLocale builds a resource
 * context in another language, so translated text can be compared.
 */
package id.alsavan.app

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText as withText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.work.WorkInfo
import androidx.work.WorkManager
import id.alsavan.app.core.SessionStore
import java.io.File
import java.time.LocalDate
import java.time.LocalTime
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Jobs 13–17: profile, edit profile, reminders, emergency and home. */
class ProfileTest : AppTest() {
    /**
     * The cast gives access to the application's shadow, used to grant permissions and read
     * started activities.
     */
    private val app get() = context as Application

    /**
     * Goes through the back dispatcher, so the app's own back handlers run.
     */
    private fun back(scenario: ActivityScenario<MainActivity>) =
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }

    private fun openProfile() {
        waitForTag("tab_profile").performClick()
        waitForText(string(R.string.profile))
    }

    private fun workStates(name: String): List<WorkInfo.State> {
        compose.waitForIdle() // lets the model's pending work on the main thread run
        return WorkManager.getInstance(context).getWorkInfosForUniqueWork(name).get().map { it.state }
    }

    /**
     * Restricted to nodes inside a dialog, because the same label, such as delete_account, also
     * sits on the screen behind it.
     */
    private fun clickInDialog(text: String) =
        compose.onNode(withText(text) and hasClickAction() and hasAnyAncestor(isDialog())).performClick()

    @Test
    fun profileShowsTheAccountAndItsSettings() {
        signedIn()
        // The fake account gains these fields before launch, so the profile loads them from the
        // server.
        synchronized(api) { api.accounts.values.first().apply { city = "Bandung"; phone = "0812 3456 789" } }
        val scenario = launch()
        openProfile()
        waitForText("Bandung")
        assertTrue(hasText("sari@example.com") && hasText("0812 3456 789"))

        // History link.
        compose.onNodeWithText(string(R.string.history)).performClick()
        // No analysis was posted, so the history shows zero.
        waitForText(string(R.string.assessments_count, 0))
        back(scenario)
        waitForText(string(R.string.reminders))

        // Reminders ask for the notification permission first; a refusal keeps them off.
        enabled(isToggleable()).performClick()
        scenario.onActivity {
            // The activity's last permission request is answered directly with a denial, in place
            // of a system prompt.
            val request = shadowOf(it).lastRequestedPermission
            assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), request.requestedPermissions.toList())
            it.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        }
        waitForText(string(R.string.notification_denied))
        // After the refusal the switch is still off.
        compose.onNode(isToggleable()).assertIsOff()

        // Legal links open the website in the browser, in the app language.
        compose.onNodeWithText(string(R.string.privacy)).performScrollTo().performClick()
        val browse = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browse.action)
        // The path carries the app's current language, here "en".
        assertEquals("${BuildConfig.WEB_BASE_URL}/en/privacy", browse.dataString)

        // Language: the screen turns Chinese and the server keeps the choice.
        compose.onNodeWithText(string(R.string.lang_zh)).performScrollTo().performClick()
        val zh = context.inLocale("zh-CN")
        waitForText(zh.getString(R.string.profile))
        val logout = enabled(withText(zh.getString(R.string.logout))) // once the server has answered
        // The server stores the choice with an underscore, although the resource tag uses a
        // hyphen.
        assertEquals("zh_CN", synchronized(api) { api.accounts.values.first().locale })

        // Log out reaches the API and returns to sign-in.
        logout.performScrollTo().performClick()
        waitForTag("auth_submit")
        assertTrue(synchronized(api) { api.requests.any { it.path.endsWith("/auth/logout") && it.status == 204 } })
        // Logging out also clears every token on the fake server.
        assertTrue(synchronized(api) { api.tokens.isEmpty() })
    }

    // On a screen wider than the platform's preferred dialog width (320dp) the wrap-content dialog
    // window is measured at several widths per pass, and a text field in it never settles under
    // Robolectric; at 320dp it is measured once.
    @Test
    @Config(qualifiers = "w320dp-h780dp")
    fun accountDeletionNeedsTwoStepsAndThePassword() {
        signedIn()
        launch()
        openProfile()
        enabled(withText(string(R.string.delete_account))).performScrollTo().performClick()
        // The first step shows only the warning, and Next leads on to the password step.
        waitForText(string(R.string.delete_warning))
        clickInDialog(string(R.string.next))
        waitForText(string(R.string.delete_password))
        // The only text field inside the dialog is the password.
        compose.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextInput("rahasia123")
        // This is the dialog's confirm button, not the screen's button with the same label.
        clickInDialog(string(R.string.delete_account))
        waitForTag("auth_submit")
        synchronized(api) {
            assertTrue(api.requests.any { it.method == "DELETE" && it.path.endsWith("/me") && it.status == 204 })
            // Deleting removed the only account from the fake server.
            assertTrue(api.accounts.isEmpty())
        }
    }

    @Test
    fun editProfileSavesTheDetailsAndThePhoto() {
        signedIn()
        val scenario = launch()
        openProfile()
        compose.onNodeWithContentDescription(string(R.string.edit_profile)).performClick()
        // The field is cleared first, so the typed name replaces the old one instead of adding to
        // it.
        waitForTag("profile_name").performTextClearance()
        compose.onNodeWithTag("profile_name").performTextInput("Sari Dewi")
        // The phone is checked before saving.
        compose.onNodeWithTag("profile_phone").performTextInput("12")
        // "12" is too short, so saving stays disabled.
        compose.onNodeWithTag("profile_save").performScrollTo().assertIsNotEnabled()
        // Appended to "12", this makes "123456789", the value later expected on the server.
        compose.onNodeWithTag("profile_phone").performTextInput("3456789")
        compose.onNodeWithTag("profile_birth").performScrollTo().performClick()
        // The date picker is saved without picking, so the expected birth date is its initial
        // value: today minus 18 and then 22 more years.
        clickInDialog(string(R.string.save))
        val birth = LocalDate.now().minusYears(18).minusYears(22).toString()
        // The second entry of the sex array is picked, stored on the server as 1.
        compose.onNodeWithText(context.resources.getStringArray(R.array.sex)[1]).performScrollTo().performClick()
        compose.onNodeWithTag("profile_city").performScrollTo().performTextInput("Bandung")

        // Photo from the picker: saved as avatar.jpg, then removed.
        val photo = File(context.cacheDir, "pick.jpg").also { writeJpeg(it, 900, 600, 1) }
        compose.onNodeWithText(string(R.string.photo_change)).performScrollTo().performClick()
        scenario.onActivity {
            val pick = shadowOf(it).nextStartedActivityForResult
            // The picker launched for a result is answered with the file's Uri.
            shadowOf(it).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        }
        val avatar = File(context.filesDir, "avatar.jpg")
        waitForText(string(R.string.photo_remove))
        assertTrue(avatar.exists())
        compose.onNodeWithText(string(R.string.photo_remove)).performClick()
        // The code waits until the remove button is gone before checking that the file was
        // deleted.
        compose.waitUntil(5_000) { !hasText(string(R.string.photo_remove)) }
        assertFalse(avatar.exists())

        compose.onNodeWithTag("profile_save").performScrollTo().performClick()
        waitForText(string(R.string.saved))
        waitForText(string(R.string.profile))
        // Checks the latest PATCH of the account, the one the save sent.
        val patch = synchronized(api) { api.requests.last { it.method == "PATCH" && it.path.endsWith("/me") } }
        assertEquals(200, patch.status)
        synchronized(api) {
            val account = api.accounts.values.first()
            assertEquals(listOf("Sari Dewi", "123456789", birth, 1, "Bandung"),
                listOf(account.name, account.phone, account.birthDate, account.sex, account.city))
        }
    }

    @Test
    fun remindersFollowTheSwitchAndThePlanTime() {
        val token = signedIn()
        // The plan is set to evening, and the daily work is expected under the 17:00 name.
        call("POST", "plan", """{"time":"evening","knee":false,"meds":false,"budget":"low"}""", token)
        // With the permission already granted, the switch turns on without asking.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        launch()
        openProfile()
        enabled(isToggleable()).performClick()
        compose.waitUntil(10_000) {
            workStates("stodi-daily-17:00") == listOf(WorkInfo.State.ENQUEUED) &&
                workStates("stodi-monthly") == listOf(WorkInfo.State.ENQUEUED)
        }
        compose.onNode(isToggleable()).assertIsOn()
        // After turning on, the third value restored from SessionStore is expected to be true.
        assertEquals(true, runBlocking { SessionStore(context).restore().third })

        // Turning the switch off cancels both the daily and the monthly work.
        compose.onNode(isToggleable()).performClick()
        compose.waitUntil(10_000) {
            workStates("stodi-daily-17:00") == listOf(WorkInfo.State.CANCELLED) &&
                workStates("stodi-monthly") == listOf(WorkInfo.State.CANCELLED)
        }
    }

    @Test
    fun emergencyShowsTheSignsAndDialsTheNumber() {
        signedIn()
        launch()
        waitForTag("home_way_emergency").performScrollTo().performClick()
        listOf(R.string.fast_balance, R.string.fast_eyes, R.string.fast_face, R.string.fast_arm, R.string.fast_speech, R.string.fast_time)
            .forEach { waitForText(string(it)) }
        compose.onNodeWithTag("emergency_dial").performScrollTo().performClick()
        val dial = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        // The number is only placed in the dialer and not called.
        assertEquals("tel:119", dial.dataString)
    }

    @Test
    fun homeGreetsAndLeadsToTheCheckResultsAndChat() {
        val token = signedIn(name = "Sari Dewi")
        // The greeting is computed before and after launch, since the hour can change in between;
        // either one on screen passes.
        val greetings = mutableSetOf(dayGreeting(LocalTime.now().hour))
        var scenario = launch()
        waitForText(string(R.string.greeting, "Sari"))
        waitForText(string(R.string.first_check))
        greetings += dayGreeting(LocalTime.now().hour)
        assertTrue(greetings.any { hasText(string(it)) })
        val tips = context.resources.getStringArray(R.array.health_tips)
        // The tip shown is chosen by day of year modulo the number of tips.
        assertTrue(hasText(tips[LocalDate.now().dayOfYear % tips.size]))
        compose.onNodeWithTag("home_check").performClick()
        waitForTag("risk_next")
        // The scenario is closed so that the next launch starts fresh and loads the new result.
        scenario.close()

        // With a past result, home shows it and leads to it and to the chat about it.
        call("POST", "analyses", PROFILE, token)
        scenario = launch()
        // The screen shows this label in upper case.
        waitForText(string(R.string.last_assessment).uppercase())
        compose.onNodeWithTag("home_result").performScrollTo().performClick()
        waitForTag("results_check_again")
        back(scenario)
        waitForTag("home_way_chat").performScrollTo().performClick()
        waitForTag("chat_input")
    }

    /**
     * Hours 4 to 10 give morning, 11 to 14 afternoon, and 15 to 18 evening. Any other hour, such
     * as 19 or 3, gives night.
     */
    private fun dayGreeting(hour: Int) = when (hour) {
        in 4..10 -> R.string.good_morning
        in 11..14 -> R.string.good_afternoon
        in 15..18 -> R.string.good_evening
        else -> R.string.good_night
    }

    private companion object {
        /**
         * Unlike BP_PROFILE, this check carries no systolic or diastolic reading.
         */
        const val PROFILE = """{"age_years":45,"sex":1,"education_level":4,"income_level":5,"height_cm":168,
            "weight_kg":80,"high_bp":true,"high_chol":false,"physically_active":true,"smoker":false,
            "heavy_alcohol":false,"has_healthcare":true,"cost_barrier":false,"stroke":false,"diabetes":false}"""
    }
}

/** This context with its resources in the language [tag]. */
internal fun Context.inLocale(tag: String): Context =
    createConfigurationContext(Configuration(resources.configuration).apply { setLocale(Locale.forLanguageTag(tag)) })
