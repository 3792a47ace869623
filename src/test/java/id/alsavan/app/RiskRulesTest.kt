package id.alsavan.app

import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import id.alsavan.app.data.HealthProfile
import id.alsavan.app.data.Measurement
import id.alsavan.app.data.User
import id.alsavan.app.domain.ProfileDraft
import id.alsavan.app.domain.ProfileMapping.conditionKeys
import id.alsavan.app.domain.ProfileMapping.habitKeys
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test

/** ProfileDraft: which fields each step checks, the request it makes and the draft a past check fills. */
class RiskRulesTest {
    /**
     * Passes every step: all habit and condition answers are set to false, so steps 2 and 3 have
     * nothing unanswered, and the measurements stay blank, which step 4 accepts.
     */
    private val valid = ProfileDraft(
        age = "45", sex = 1, education = 3, income = 4, height = "170", weight = "65", smoking = 0, activity = 2,
        family = 0, answers = (habitKeys + conditionKeys).associateWith { false },
    )

    @Test
    fun invalidFieldsChecksTheGivenStepOnly() {
        val blank = ProfileDraft()
        assertEquals(emptyList<String>(), valid.invalidFields())
        // Given a step index, only that step's keys come back, in a fixed order; with no argument,
        // as on the lines around it, every step is checked.
        assertEquals(listOf("age_years", "sex", "education_level", "income_level"), blank.invalidFields(0))
        assertEquals(listOf("height_cm", "weight_kg"), blank.invalidFields(1))
        assertEquals(listOf("smoking_status", "activity_level") + habitKeys, blank.invalidFields(2))
        assertEquals(conditionKeys + "family_diabetes", blank.invalidFields(3))
        // Measurements are optional, but checked once entered.
        assertEquals(emptyList<String>(), blank.invalidFields(4))
        assertEquals(listOf("age_years", "education_level"), valid.copy(age = "17", education = 0).invalidFields())
        assertEquals(listOf("waist_cm"), valid.copy(waist = "30").invalidFields(1))
        // Blood pressure is a pair: a systolic value alone flags the missing diastolic, and
        // systolic 80 under diastolic 90 flags the systolic.
        assertEquals(listOf("diastolic_bp"), valid.copy(systolic = "130").invalidFields(4))
        assertEquals(listOf("systolic_bp"), valid.copy(systolic = "80", diastolic = "90").invalidFields(4))
        assertEquals(listOf("heart_rate", "total_cholesterol"), valid.copy(heartRate = "250", cholesterol = "50").invalidFields(4))
        // Glucose value and type must come together, and the value is judged by its type: 5.5
        // fails for type 0 yet passes for type 3, the type toRequest sends as hba1c.
        assertEquals(listOf("glucose_value"), valid.copy(glucoseType = 0).invalidFields(4))
        assertEquals(listOf("glucose_type"), valid.copy(glucose = "100").invalidFields(4))
        assertEquals(listOf("glucose_value"), valid.copy(glucoseType = 0, glucose = "5.5").invalidFields(4))
        assertEquals(emptyList<String>(), valid.copy(glucoseType = 3, glucose = "5.5").invalidFields(4))
    }

    @Test
    fun toRequestMapsTheAnswersAndRefusesAnInvalidDraft() {
        val request = valid.copy(
            smoking = 1, activity = 0, family = 2, waist = "88.5", systolic = "130", diastolic = "85",
            heartRate = "72", irregular = true, glucose = "6.1", glucoseType = 3,
        ).toRequest()
        // Traces the mapping: smoking 1 gives smoker true and status former, family 2 gives
        // first_degree, glucose type 3 gives hba1c, activity 0 gives physically_active false, and
        // numeric text becomes Int or Double.
        assertEquals(
            HealthProfile(
                45, 1, 3, 4, 170.0, 65.0, high_bp = false, high_chol = false, physically_active = false, smoker = true,
                heavy_alcohol = false, has_healthcare = false, cost_barrier = false, stroke = false, diabetes = false,
                smoking_status = "former", activity_level = 0, vegetables_daily = false, bp_medication = false,
                high_glucose_history = false, family_diabetes = "first_degree", waist_cm = 88.5, systolic_bp = 130,
                diastolic_bp = 85, heart_rate = 72, irregular_pulse = true, glucose_value = 6.1, glucose_type = "hba1c",
            ),
            request,
        )
        // The pulse rhythm goes out only with a heart rate.
        assertNull(valid.copy(irregular = true).toRequest().irregular_pulse)
        // A draft that fails validation throws IllegalArgumentException instead of yielding a
        // partial request.
        assertThrows(IllegalArgumentException::class.java) { valid.copy(height = "").toRequest() }
    }

    @Test
    fun prefilledTakesTheLastProfileWithTheNewestReadingsAndTheUser() {
        val last = valid.copy(
            waist = "90", systolic = "140", diastolic = "90", heartRate = "80", irregular = false,
            glucose = "100", glucoseType = 0, cholesterol = "210",
        ).toRequest()
        // Listed newest first by id. The expected draft takes 125/80 from id 9 over 160/100 from
        // id 6, cuts heart rate 72.8 to 72 and replaces weight 65 with 70.5. Waist, glucose and
        // cholesterol have no reading, so they stay as in the last profile.
        val log = listOf(
            Measurement(9, "blood_pressure", systolic = 125, diastolic = 80),
            Measurement(8, "heart_rate", value = 72.8, irregular = true),
            Measurement(7, "weight", value = 70.5),
            Measurement(6, "blood_pressure", systolic = 160, diastolic = 100),
        )
        // step 5 lies past the five steps indexed 0 to 4, and quick is set, so a draft rebuilt
        // from a past profile starts on review in the quick form.
        assertEquals(
            valid.copy(
                weight = "70.5", waist = "90", systolic = "125", diastolic = "80", heartRate = "72", irregular = true,
                glucose = "100", glucoseType = 0, cholesterol = "210", step = 5, quick = true,
            ),
            ProfileDraft.prefilled(last, log, null),
        )
        val user = User(1, "Sari", "sari@example.com", birth_date = LocalDate.now().minusYears(30).toString(), sex = 0)
        // With no profile only the user counts: a birth date exactly 30 years back gives age 30,
        // sex is copied, and every other field keeps its default.
        assertEquals(ProfileDraft(age = "30", sex = 0), ProfileDraft.prefilled(null, emptyList(), user))
    }
}

/** The model's rules on the risk check and the history, through the app. */
class RiskModelRulesTest : AppTest() {
    @Test
    fun analyzeSendsAnInvalidDraftBackToItsFirstBadStep() {
        val token = signedIn()
        seedAnalysis(token)
        launch()
        waitForTag("home_result")
        tap("home_way_check")
        waitForText(string(R.string.quick_title))
        // Weight 5 and systolic 300 are both out of range, and the draft goes back to the body
        // step, the first step holding a bad field, instead of being sent.
        type("quick_weight", "5")
        type("quick_systolic", "300")
        tap("risk_next")
        waitForTag("risk_height")
        waitForText(string(R.string.required))
        assertFalse(hasText(string(R.string.quick_title)))
        // The single POST is seedAnalysis's own, so the app sent none.
        assertEquals(1, api.requests.count { it.method == "POST" && it.path.endsWith("/analyses") })
    }

    @Test
    fun moreHistoryKeepsOneCopyOfAnAnalysisRepeatedOnTheNextPage() {
        val token = signedIn()
        // Eleven analyses, newest first at ten per page: page 1 holds seeded[10] down to
        // seeded[1], and page 2 only seeded[0].
        val seeded = (40..50).map { seedAnalysis(token, it) }
        launch()
        waitForTag("tab_profile").performClick()
        waitForText(string(R.string.history)).performScrollTo().performClick()
        waitForText(string(R.string.assessments_count, 10))
        // A newer check from elsewhere pushes page 1's last analysis onto page 2.
        seedAnalysis(token, 60)
        tap("history_more")
        waitForText(string(R.string.assessments_count, 11))
        // After the new analysis shifts everything down, page 2 returns seeded[1] and seeded[0];
        // the list counts 11, not 12, and seeded[1] shows once.
        assertEquals(1, compose.onAllNodesWithTag("history_${seeded[1].id}").fetchSemanticsNodes().size)
    }
}
