package id.alsavan.app

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText as withText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import id.alsavan.app.core.AppModule
import id.alsavan.app.data.HealthPlan
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import stubs.Recorded

/** A check with high blood pressure (150/95), BMI 27 and no glucose or cholesterol figures. */
const val BP_PROFILE = """{"age_years":50,"sex":0,"education_level":4,"income_level":5,"height_cm":160,
    "weight_kg":70,"high_bp":true,"high_chol":false,"physically_active":true,"smoker":false,"heavy_alcohol":false,
    "has_healthcare":true,"cost_barrier":false,"stroke":false,"diabetes":false,"systolic_bp":150,"diastolic_bp":95}"""

class HealthPlanTest : AppTest() {
    private fun sent(method: String, pathEnd: String): List<Recorded> =
        synchronized(api) { api.requests.filter { it.method == method && it.path.endsWith(pathEnd) } }

    // Some of these sit in a sideways row, so the click goes to the node's action.
    private fun clickText(text: String) =
        compose.onNode(withText(text) and hasClickAction()).performSemanticsAction(SemanticsActions.OnClick)

    @Test
    fun healthLogShowsTheMetricsLogsAValidReadingAndDeletesOne() {
        val token = signedIn()
        call("POST", "analyses", BP_PROFILE, token)
        launch()
        waitForTag("tab_pantau").performClick()
        listOf("blood_pressure", "glucose", "weight", "cholesterol", "heart_rate", "waist").forEach { waitForTag("metric_$it") }
        waitForText("150/95")
        // Glucose was never measured, so it is due; blood pressure (monthly with high blood pressure)
        // is next due a month after the check's reading.
        val bp = synchronized(api) { api.measurements.values.single().first { it.type == "blood_pressure" } }
        val bpDay = Instant.parse(bp.measured_at).atZone(ZoneId.systemDefault()).toLocalDate()
        waitForText(string(R.string.schedule_title))
        waitForText(string(R.string.due_now))
        waitForText(string(R.string.next_on, bpDay.plusMonths(1).format(DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM).withLocale(Locale.ENGLISH))))

        // An out-of-range value can't be saved; a valid one reaches the API and shows on its card.
        tap("log_glucose")
        waitForTag("log_first").performTextReplacement("15")
        compose.onNodeWithTag("log_save").assertIsNotEnabled()
        compose.onNodeWithTag("log_first").performTextReplacement("95")
        compose.onNodeWithTag("log_save").assertIsEnabled().performClick()
        compose.waitUntil(15_000) { sent("POST", "/measurements").any { it.status == 201 } }
        assertEquals(1, sent("POST", "/measurements").size)
        assertTrue("\"glucose_type\":\"fasting\"" in sent("POST", "/measurements").single().body)
        waitForText("95")
        waitForText(string(R.string.glucose_normal))

        // The detail shows the trend with its guideline line and the list; a deleted reading goes.
        tap("metric_blood_pressure")
        waitForText(string(R.string.log_history))
        waitForText(string(R.string.guideline_limit, "140"))
        waitForText("150/95 mmHg")
        compose.onNode(hasClickAction() and hasAnySibling(withText("150/95 mmHg"))).performClick()
        compose.waitUntil(15_000) { !hasText("150/95 mmHg") }
        assertEquals(204, sent("DELETE", "/measurements/${bp.id}").single().status)
        assertTrue(synchronized(api) { api.measurements.values.single().none { it.type == "blood_pressure" } })
    }

    @Test
    fun planIsSetUpFollowedAskedAboutAndRestarted() {
        val token = signedIn()
        call("POST", "analyses", BP_PROFILE, token)
        val app = launch()
        waitForTag("tab_plan").performClick()
        // The set-up questions make the plan.
        waitForTag("plan_create").assertIsNotEnabled()
        listOf("time_evening", "knee_false", "meds_true", "budget_medium").forEach { tap("plan_$it") }
        tap("plan_create")
        waitForTag("plan_checklist")
        assertTrue("\"time\":\"evening\"" in sent("POST", "/plan").single { it.status == 201 }.body)
        val userId = synchronized(api) { api.tokens.getValue(token) }
        val plan = synchronized(api) { api.plans.getValue(userId) }
        fun checkins() = synchronized(api) { api.plans.getValue(userId).checkins }
        // Replies to quick taps may reach the app out of order, so each tap waits for its own reply
        // to reach the app's plan cache before the next.
        val cache = AppModule.database(context).dao()
        fun settled(count: Int) = compose.waitUntil(15_000) {
            compose.waitForIdle()
            checkins().size == count && runBlocking { cache.get("plan") }
                ?.let { AppModule.json().decodeFromString(HealthPlan.serializer(), it.json).checkins.size } == count
        }
        waitForText(string(R.string.plan_reminder_note, "17:00"))
        waitForText(string(R.string.goal_bp, "140/90"))

        // Ticking every daily task fills the ring, cheers and starts the streak; each tick reaches the API.
        val n = plan.daily.size
        waitForText("0/$n")
        waitForText(string(R.string.plan_cheer_start))
        plan.daily.forEachIndexed { i, task ->
            tap("task_${task.key}")
            settled(i + 1)
        }
        waitForText("$n/$n")
        waitForText(string(R.string.plan_cheer_done))
        waitForText(string(R.string.plan_streak, 1), substring = true)
        val weekdays = context.resources.getStringArray(R.array.weekday_short)
        waitForText(weekdays[LocalDate.now().dayOfWeek.value - 1])
        val move = plan.daily.first { it.pillar == "move" }
        waitForText("${move.minutes[0]} / ${plan.move_minutes[0]}")
        // Unticking takes it back, on screen and on the server.
        tap("task_${move.key}")
        settled(n - 1)
        assertTrue("\"done\":false" in sent("POST", "/plan/checkins").last().body)
        waitForText("${n - 1}/$n")
        // A weekly task of week 1 ticks the same way.
        val weekly = plan.weekly.first { 1 in it.weeks }
        tap("task_${weekly.key}")
        settled(n)
        assertTrue(checkins().any { it.task == weekly.key })

        // Stage, pillars with their info and menu cards, badges; no recheck in week 1.
        waitForText(string(R.string.stage_1_text))
        assertFalse(hasText(string(R.string.plan_last_week_title)))
        waitForText(string(R.string.info_plate))
        waitForText(string(R.string.menu_medium_title))
        listOf(R.string.badge_first, R.string.badge_streak, R.string.badge_week, R.string.badge_move).forEach { waitForText(string(it)) }
        clickText(string(R.string.pillar_move))
        waitForText(string(R.string.info_progression))
        waitForText(string(R.string.week_short, 4))

        // Asking about the plan opens the chat on the plan's topic.
        compose.onNodeWithText(string(R.string.plan_ask)).performScrollTo().performClick()
        waitForTag("scenario_${plan.focus}").assertIsSelected()
        val analysisId = synchronized(api) { api.analyses.getValue(userId).single().id }
        compose.waitUntil(15_000) { sent("GET", "/analyses/$analysisId/chat").isNotEmpty() }
        app.onActivity { it.onBackPressedDispatcher.onBackPressed() }

        // In the plan's last week the recheck card and the week's recheck task show; the check
        // pillar leads to the health log, which reloads the plan.
        synchronized(api) { api.plans[userId] = api.plans.getValue(userId).copy(started_on = LocalDate.now().minusDays(21).toString()) }
        clickText(string(R.string.pillar_check))
        clickText(string(R.string.open_pantau))
        waitForText(string(R.string.schedule_title))
        compose.waitUntil(15_000) { sent("GET", "/plan").size >= 2 }
        waitForTag("tab_plan").performClick()
        waitForText(string(R.string.plan_last_week_title))
        waitForText(string(R.string.plan_week, 4, 4))
        // Ticking the recheck task opens the risk check on its quick review and records no check-in.
        tap("task_recheck")
        waitForText(string(R.string.quick_title))
        assertTrue(checkins().none { it.task == "recheck" })
        app.onActivity { it.onBackPressedDispatcher.onBackPressed() }

        // Restarting asks the questions again and makes a new plan.
        clickText(string(R.string.plan_restart))
        listOf("knee_true", "meds_false").forEach { tap("plan_$it") }
        tap("plan_create")
        compose.waitUntil(15_000) { sent("POST", "/plan").count { it.status == 201 } == 2 }
        waitForTag("task_chair_exercise")
        assertTrue(checkins().isEmpty())
    }
}
