package id.alsavan.app

import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText as textIs
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.text.TextLayoutResult
import androidx.room.Room
import id.alsavan.app.core.LocalDatabase
import id.alsavan.app.domain.ProfileDraft
import id.alsavan.app.domain.ProfileMapping
import id.alsavan.app.ui.theme.Stodi
import java.time.Duration
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.Locale
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.double
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** A complete profile: obese smoker with grade 1 blood pressure, prediabetic glucose, high cholesterol. */
fun profileJson(age: Int = 55) = """{"age_years":$age,"sex":1,"education_level":4,"income_level":5,"height_cm":175,
    "weight_kg":95,"high_bp":false,"high_chol":false,"physically_active":false,"smoker":true,"heavy_alcohol":false,
    "has_healthcare":true,"cost_barrier":false,"stroke":false,"diabetes":false,"smoking_status":"current",
    "activity_level":0,"vegetables_daily":false,"bp_medication":false,"high_glucose_history":false,
    "family_diabetes":"first_degree","waist_cm":100,"systolic_bp":150,"diastolic_bp":95,"heart_rate":110,
    "irregular_pulse":false,"glucose_value":110,"glucose_type":"fasting","total_cholesterol":250}"""

/** An analysis the server computes for this account, as another of the user's devices asks for it. */
fun AppTest.seedAnalysis(token: String, age: Int = 55): JsonObject =
    call("POST", "analyses", profileJson(age), token)["data"]!!.jsonObject

val JsonObject.id get() = this["id"]!!.jsonPrimitive.long

/** A risk as the app shows it. */
fun pct(risk: Double) = String.format(Locale.ROOT, "%.1f%%", risk * 100)

class RiskTest : AppTest() {
    // Opens the dropdown by its tag, then clicks the option with the string-array entry's text;
    // the popup-ancestor filter stops a node with the same text outside the open menu from
    // matching.
    private fun choose(tag: String, array: Int, index: Int) {
        tap(tag)
        compose.onNode(textIs(context.resources.getStringArray(array)[index]) and hasAnyAncestor(isPopup())).performClick()
    }

    // Moves the form on and blocks until the expected step's title shows.
    private fun next(title: Int) {
        tap("risk_next")
        waitForText(string(title))
    }

    // Opens a second Room handle on the app's database file, reads the row keyed draft and decodes
    // its JSON, or returns null when there is no row; finally closes the handle even if decoding
    // throws.
    private fun savedDraft(): ProfileDraft? = Room.databaseBuilder(context, LocalDatabase::class.java, "stodi.db").build().run {
        try {
            runBlocking { dao().get("draft") }?.let { Json.decodeFromString<ProfileDraft>(it.json) }
        } finally {
            close()
        }
    }

    private fun analysisBody(): JsonObject {
        // Seeding also posts to /analyses, so the last successful POST is taken, which in these
        // tests is the app's own submission.
        val sent = api.requests.last { it.method == "POST" && it.path.endsWith("/analyses") && it.status == 201 }
        return Json.parseToJsonElement(sent.body).jsonObject
    }

    @Test
    fun riskCheckWalksFiveValidatedStepsKeepsTheDraftAndOpensTheResult() {
        val token = signedIn()
        var app = launch()
        waitForTag("home_check").performClick()
        waitForText(string(R.string.step_self))
        // A step with a missing answer doesn't advance.
        tap("risk_next")
        waitForText(string(R.string.required))
        assertTrue(hasText(string(R.string.step_self)))
        type("risk_age", "45")
        tap("risk_sex_1")
        // Option indexes start at 0 while the sent levels start at 1: education index 2 and income
        // index 3 go out as 3 and 4, smoking option 0 goes out as never and family option 1 as
        // second_degree.
        choose("risk_education", R.array.education, 2)
        choose("risk_income", R.array.income, 3)
        next(R.string.step_body)
        type("risk_height", "170")
        type("risk_weight", "65")
        next(R.string.step_habits)
        choose("risk_smoking", R.array.smoking, 0)
        choose("risk_activity", R.array.activity, 2)
        tap("risk_vegetables_daily_true")
        tap("risk_heavy_alcohol_false")
        next(R.string.step_conditions)
        // The draft saves itself and is back after a restart.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        // Polls the database file until the saved draft's step is 3, the conditions step, so the
        // restart below finds it there.
        compose.waitUntil(10_000) { savedDraft()?.step == 3 }
        app.close()
        app = launch()
        waitForTag("home_check").performClick()
        waitForText(string(R.string.step_conditions))
        // Answers every condition false except high_bp, through tags of the form
        // risk_<key>_<true|false>, so high_bp goes out true.
        ProfileMapping.conditionKeys.forEach { tap("risk_${it}_${it == "high_bp"}") }
        choose("risk_family", R.array.family_diabetes, 1)
        next(R.string.step_measure)
        type("risk_systolic", "135")
        type("risk_diastolic", "85")
        next(R.string.review)
        // Review shows the draft as text before anything is sent; next on review submits it.
        assertTrue(hasText("45 ${string(R.string.years)}", substring = true))
        assertTrue(hasText("170 cm · 65 kg", substring = true))
        tap("risk_next")
        // The new result opens.
        waitForText(string(R.string.my_numbers))
        // tokens maps the token to its account and analyses lists that account's analyses; single
        // also proves the app created exactly one.
        val created = api.analyses.getValue(api.tokens.getValue(token)).single()
        waitForText(pct(created.results.first().baseline_risk!!))
        val body = analysisBody()
        assertEquals(45, body["age_years"]!!.jsonPrimitive.int)
        assertEquals(3, body["education_level"]!!.jsonPrimitive.int)
        assertEquals(4, body["income_level"]!!.jsonPrimitive.int)
        assertEquals(65.0, body["weight_kg"]!!.jsonPrimitive.double, 0.0)
        assertEquals("never", body["smoking_status"]!!.jsonPrimitive.content)
        assertEquals("true", body["high_bp"]!!.jsonPrimitive.content)
        assertEquals("second_degree", body["family_diabetes"]!!.jsonPrimitive.content)
        assertEquals(135, body["systolic_bp"]!!.jsonPrimitive.int)
    }

    @Test
    fun riskCheckPrefillsFromTheLastProfileAndTheLogAndEditsQuicklyFromReview() {
        val token = signedIn()
        // The seeded profile is 175 cm and 95 kg, and the blood pressure posted after it is the
        // newest reading.
        seedAnalysis(token)
        call("POST", "measurements", """{"type":"blood_pressure","systolic":128,"diastolic":82}""", token)
        launch()
        waitForTag("home_result")
        tap("home_way_check")
        // The last profile fills the answers, the newest reading the blood pressure; review opens.
        waitForText(string(R.string.quick_title))
        assertTrue(hasText("175 cm · 95 kg", substring = true))
        assertTrue(hasText("128/82", substring = true))
        type("quick_weight", "90")
        // Editing step 0 from review and pressing next returns to review, not on to step 1.
        tap("edit_step_0")
        waitForText(string(R.string.quick_editing))
        type("risk_age", "56")
        tap("risk_next")
        waitForText(string(R.string.quick_title))
        tap("risk_next")
        waitForText(string(R.string.my_numbers))
        val body = analysisBody()
        assertEquals(56, body["age_years"]!!.jsonPrimitive.int)
        assertEquals(90.0, body["weight_kg"]!!.jsonPrimitive.double, 0.0)
        assertEquals(175.0, body["height_cm"]!!.jsonPrimitive.double, 0.0)
        assertEquals(128, body["systolic_bp"]!!.jsonPrimitive.int)
        assertEquals("first_degree", body["family_diabetes"]!!.jsonPrimitive.content)
        // Two analyses: the seeded one and the edited resubmission.
        assertEquals(2, api.analyses.getValue(api.tokens.getValue(token)).size)
    }

    @Test
    fun resultsShowWhatTheServerComputed() {
        val token = signedIn()
        val analysis = seedAnalysis(token)
        launch()
        waitForTag("home_result").performClick()
        waitForText(string(R.string.my_numbers))
        analysis["results"]!!.jsonArray.forEach { waitForText(pct(it.jsonObject["baseline_risk"]!!.jsonPrimitive.double)) }
        listOf(
            R.string.stroke, R.string.diabetes, R.string.stroke_diabetes, R.string.bmi_obese, R.string.waist_high,
            R.string.bp_grade_1, R.string.glucose_prediabetes, R.string.chol_high, R.string.hr_high, R.string.findrisc_high,
            R.string.alert_bp_grade_1, R.string.alert_glucose_prediabetes, R.string.alert_findrisc_high, R.string.screen_bp,
            R.string.screen_pulse, R.string.scenario_stop_smoking, R.string.scenario_become_active, R.string.risk_path,
        ).forEach { assertTrue(string(it), hasText(string(it))) }
        // 31.0 is profileJson's body mass index: 95 / 1.75² = 95 / 3.0625 ≈ 31.02, shown to one
        // decimal; the rest are its waist, pressure, glucose, cholesterol and pulse with units.
        listOf("31.0", "100 cm", "150/95 mmHg", "110.0 mg/dL", "250 mg/dL", "110 bpm", "5–10%", "17/26")
            .forEach { assertTrue(it, hasText(it)) }
        assertTrue(hasText("• FINDRISC questionnaire"))
        waitForTag("risk_path")
    }

    @Test
    fun lowestFindriscBandShowsInTheLowRiskColour() {
        val token = signedIn()
        // Age 30, weight 65 and no family diabetes put the profile in the lowest questionnaire
        // band, scored 6/26 on screen.
        call("POST", "analyses", profileJson(30).replace("\"weight_kg\":95", "\"weight_kg\":65").replace("first_degree", "none"), token)
        launch()
        waitForTag("home_result").performClick()
        val layouts = mutableListOf<TextLayoutResult>()
        // GetTextLayoutResult hands over the laid-out text, whose style gives the colour the score
        // is actually drawn in.
        waitForText("6/26").performScrollTo().performSemanticsAction(SemanticsActions.GetTextLayoutResult) { it(layouts) }
        assertEquals(Stodi.riskLow, layouts.single().layoutInput.style.color)
    }

    @Test
    fun historyPagesNewestFirstAndOpensOne() {
        val token = signedIn()
        val seeded = (40..50).map { seedAnalysis(token, it) }.toMutableList()
        // The newest is made a second later, so its time stamp alone puts it first.
        while (Instant.now().truncatedTo(ChronoUnit.SECONDS).toString() == seeded.last()["created_at"]!!.jsonPrimitive.content) Thread.sleep(50)
        seeded += seedAnalysis(token, 51)
        launch()
        waitForTag("tab_profile").performClick()
        waitForText(string(R.string.history)).performScrollTo().performClick()
        waitForText(string(R.string.assessments_count, 10))
        // Node tops of the ten newest, newest first; ascending y means the newest is drawn
        // highest.
        val tops = seeded.reversed().take(10).map { compose.onNodeWithTag("history_${it.id}").fetchSemanticsNode().positionInRoot.y }
        assertEquals(tops.sorted(), tops)
        tap("history_more")
        // Page 2 adds the remaining two, and with no further page the load-more button is gone.
        waitForText(string(R.string.assessments_count, 12))
        assertTrue(api.requests.any { it.path.endsWith("/analyses") && it.query == "page=2" })
        assertFalse(hasText(string(R.string.load_more)))
        val oldest = seeded.first()
        // The oldest came from page 2; opening it fetches /analyses/<id> and shows its first
        // baseline risk.
        tap("history_${oldest.id}")
        waitForText(string(R.string.my_numbers))
        waitForText(pct(oldest["results"]!!.jsonArray[0].jsonObject["baseline_risk"]!!.jsonPrimitive.double))
        assertTrue(api.requests.any { it.path.endsWith("/analyses/${oldest.id}") && it.status == 200 })
    }

    @Test
    fun chatStartsFromAScenarioSendsAndReports() {
        val token = signedIn()
        val id = seedAnalysis(token).id
        call("POST", "analyses/$id/chat", """{"message":"Halo dokter"}""", token)
        fun replies(count: Int) = compose.waitUntil(10_000) { synchronized(api) { api.messages.getValue(id).size } == count }
            .let { synchronized(api) { api.messages.getValue(id).last() } }
        launch()
        waitForTag("home_result").performClick()
        // From a priority scenario on the results the chat opens on that topic.
        tap("ask_stop_smoking")
        waitForText("Halo dokter")
        tap("chat_send")
        val scenarioReply = replies(4)
        assertEquals("stop_smoking", scenarioReply.scenario_key)
        waitForTag("message_${scenarioReply.id}")
        tap("scenario_stop_smoking")
        type("chat_input", "What should I eat?")
        tap("chat_send")
        val reply = replies(6)
        waitForTag("message_${reply.id}")
        // The recorded body holds only the message field, exactly as typed.
        assertTrue(api.requests.any { it.path.endsWith("/analyses/$id/chat") && it.body == """{"message":"What should I eat?"}""" })
        // The reply shows as heading, bullets and numbered steps.
        val lines = reply.content.lines()
        // The first line's heading, the first bullet and the first numbered item must show with
        // their markers stripped.
        listOf(lines.first().removePrefix("# "), lines.first { it.startsWith("- ") }.removePrefix("- "), lines.first { it.startsWith("1. ") }.removePrefix("1. "))
            .forEach { assertTrue(it, hasText(it)) }
        tap("report_${reply.id}")
        tap("reason_harmful")
        type("report_note", "Wrong advice")
        tap("report_send")
        waitForText(string(R.string.reported))
        val report = synchronized(api) { api.reports.single() }
        assertEquals(listOf(reply.id, "harmful", "Wrong advice"), listOf(report.messageId, report.reason, report.note))
    }
}
