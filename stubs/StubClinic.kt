// Local stand-in for the app's API server (not the real one): the clinical figures, a plain
// additive risk model and the plan builder. The categories come from the app's own bpCategory,
// glucoseCategory and bmiCategory, and the waist limits and cholesterol and heart-rate bands
// follow the app's; the risk numbers are a simple points model, not a trained one.
package stubs

import id.alsavan.app.ui.bmiCategory
import id.alsavan.app.ui.bpCategory
import id.alsavan.app.ui.glucoseCategory
import java.time.LocalDate
import java.util.Locale
import kotlin.math.exp
import kotlin.math.roundToInt
import kotlin.math.sqrt
import kotlinx.serialization.json.JsonPrimitive

internal fun round(v: Double, places: Int): Double = String.format(Locale.ROOT, "%.${places}f", v).toDouble()

// ── The other categories, with the cut-offs the app uses ──

fun cholesterolCategory(v: Double): String = if (v < 200.0) "desirable" else if (v < 240.0) "borderline" else "high"

fun heartRateCategory(v: Int): String = if (v < 50) "low" else if (v <= 100) "normal" else "high"

/** 90 cm for sex code 1 (male), 80 cm otherwise. */
fun waistLimit(sex: Int?): Int = if (sex == 1) 90 else 80

fun bmiOf(heightCm: Double, weightKg: Double): Double = weightKg / ((heightCm / 100) * (heightCm / 100))

// ── Clinical block of an analysis ──

fun clinical(p: HealthProfile): Clinical {
    val bmi = round(bmiOf(p.height_cm, p.weight_kg), 1)
    val waist = p.waist_cm?.let { Waist(it, waistLimit(p.sex), it > waistLimit(p.sex)) }
    val bp = if (p.systolic_bp != null && p.diastolic_bp != null) {
        BloodPressure(p.systolic_bp, p.diastolic_bp, bpCategory(p.systolic_bp, p.diastolic_bp),
            crisis = p.systolic_bp >= 180 || p.diastolic_bp >= 120)
    } else null
    val glucoseType = p.glucose_type ?: "random"
    val glucose = p.glucose_value?.let { Measured(it, glucoseCategory(it, glucoseType), glucoseType) }
    val chol = p.total_cholesterol?.let { Measured(it, cholesterolCategory(it)) }
    val hr = p.heart_rate?.let { HeartRate(it, heartRateCategory(it), p.irregular_pulse == true) }
    val who = whoCvd(p, bmi)
    val findrisc = findrisc(p, bmi)
    val draft = Clinical(Measured(bmi, bmiCategory(bmi)), waist, bp, glucose, chol, hr, who, findrisc,
        emptyList(), emptyList(), emptyList())
    return draft.copy(alerts = alerts(p, draft), screening = screening(p, draft), guidelines = guidelines(draft))
}

/** A current smoker by smoking_status; `smoker` also holds former smokers, so it counts only without a status. */
val HealthProfile.smokesNow get() = smoking_status?.let { it == "current" } ?: smoker

/** Stand-in for the WHO chart: needs a systolic reading and an age of 40 to 74. */
fun whoCvd(p: HealthProfile, bmi: Double): WhoCvd {
    val sbp = p.systolic_bp ?: return WhoCvd(false, "needs_systolic_bp")
    if (p.age_years !in 40..74) return WhoCvd(false, "age_outside_40_74")
    val x = -4.2 + 0.07 * (p.age_years - 55) + (if (p.sex == 1) 0.35 else 0.0) + 0.018 * (sbp - 120) +
        (if (p.smokesNow) 0.6 else 0.0) + (if (p.diabetes) 0.5 else 0.0) + 0.05 * (bmi - 25)
    val cvd = sigmoid(x)
    val pct = cvd * 100
    val band = when { pct < 5 -> "lt5"; pct < 10 -> "5_10"; pct < 20 -> "10_20"; pct < 30 -> "20_30"; else -> "ge30" }
    return WhoCvd(true, null, round(cvd, 4), round(cvd * 0.45, 4), round(cvd * 0.55, 4), band)
}

/** FINDRISC points from the answers the profile holds; unanswered items are listed in missing. */
fun findrisc(p: HealthProfile, bmi: Double): Findrisc {
    val missing = mutableListOf<String>()
    var score = when { p.age_years < 45 -> 0; p.age_years < 55 -> 2; p.age_years < 65 -> 3; else -> 4 }
    score += when { bmi < 25 -> 0; bmi <= 30 -> 1; else -> 3 }
    score += p.waist_cm?.let { w ->
        val (mid, high) = if (p.sex == 1) 94.0 to 102.0 else 80.0 to 88.0
        when { w < mid -> 0; w <= high -> 3; else -> 4 }
    } ?: 0.also { missing += "waist_cm" }
    if (!p.physically_active) score += 2
    score += p.vegetables_daily?.let { if (it) 0 else 1 } ?: 0.also { missing += "vegetables_daily" }
    score += p.bp_medication?.let { if (it) 2 else 0 } ?: 0.also { missing += "bp_medication" }
    score += p.high_glucose_history?.let { if (it) 5 else 0 } ?: 0.also { missing += "high_glucose_history" }
    score += when (p.family_diabetes) {
        null -> 0.also { missing += "family_diabetes" }
        "first_degree" -> 5
        "second_degree" -> 3
        else -> 0
    }
    val (category, risk) = when {
        score < 7 -> "low" to 0.01
        score <= 11 -> "slightly_elevated" to 0.04
        score <= 14 -> "moderate" to 0.17
        score <= 20 -> "high" to 0.33
        else -> "very_high" to 0.5
    }
    return Findrisc(score, 26, category, risk, missing.isEmpty(), missing)
}

fun alerts(p: HealthProfile, c: Clinical): List<Alert> = buildList {
    c.blood_pressure?.let { bp ->
        when {
            bp.crisis -> add(Alert("bp_crisis", "urgent"))
            bp.category == "grade_2" || bp.category == "grade_3" -> add(Alert("bp_grade_2", "see_doctor"))
            bp.category == "grade_1" -> add(Alert("bp_grade_1", "check"))
        }
    }
    c.glucose?.let { g ->
        val v = g.value ?: 0.0
        val hba1c = g.type == "hba1c"
        when {
            !hba1c && v < 54 -> add(Alert("glucose_very_low", "urgent"))
            g.category == "low" -> add(Alert("glucose_low", "see_doctor"))
            g.category == "diabetes_range" && (if (hba1c) v >= 10.0 else v >= 300.0) -> add(Alert("glucose_very_high", "urgent"))
            g.category == "diabetes_range" && p.diabetes -> add(Alert("glucose_uncontrolled", "see_doctor"))
            g.category == "diabetes_range" -> add(Alert("glucose_diabetes_range", "see_doctor"))
            g.category == "prediabetes" -> add(Alert("glucose_prediabetes", "check"))
        }
    }
    c.heart_rate?.let { hr ->
        if (hr.category == "high") add(Alert("heart_rate_high", "see_doctor"))
        if (hr.category == "low") add(Alert("heart_rate_low", "see_doctor"))
        if (hr.irregular) add(Alert("irregular_pulse", "see_doctor"))
    }
    if (c.cholesterol?.category == "high") add(Alert("cholesterol_high", "check"))
    if (c.waist?.central_obesity == true) add(Alert("central_obesity", "check"))
    if (!p.diabetes) when (c.findrisc.category) {
        "high", "very_high" -> add(Alert("findrisc_high", "see_doctor"))
        "moderate" -> add(Alert("findrisc_moderate", "check"))
    }
    when (c.who_cvd.category) {
        "20_30", "ge30" -> add(Alert("who_cvd_high", "see_doctor"))
        "10_20" -> add(Alert("who_cvd_moderate", "check"))
    }
    if (p.stroke) add(Alert("stroke_follow_up", "see_doctor"))
}.sortedBy { listOf("urgent", "see_doctor", "check").indexOf(it.severity) }

fun screening(p: HealthProfile, c: Clinical): List<Screening> {
    val bpCat = c.blood_pressure?.category
    val glCat = c.glucose?.category
    val bp = when {
        p.high_bp || bpCat in setOf("grade_1", "grade_2", "grade_3") -> "monthly"
        bpCat == "high_normal" -> "every_3_months"
        else -> "yearly"
    }
    val glucose = when {
        p.diabetes || glCat == "diabetes_range" -> "every_3_months"
        glCat in setOf("prediabetes", "needs_fasting_test") || p.high_glucose_history == true ||
            c.findrisc.score >= 12 || p.age_years >= 40 -> "yearly"
        else -> "every_3_years"
    }
    val chol = if (p.high_chol || c.cholesterol?.category in setOf("borderline", "high") || p.age_years >= 40) "yearly" else "every_5_years"
    val weight = if ((c.bmi?.value ?: 0.0) > 25.0 || c.waist?.central_obesity == true) "monthly" else "every_3_months"
    val pulse = if (c.heart_rate?.irregular == true || p.stroke) "monthly" else "yearly"
    return listOf(
        Screening("blood_pressure", bp), Screening("blood_glucose", glucose), Screening("cholesterol", chol),
        Screening("weight_waist", weight), Screening("pulse_rhythm", pulse),
    )
}

/** The references behind the figures that were actually computed. */
fun guidelines(c: Clinical): List<String> = buildList {
    add("BMI: Asia-Pacific cut-offs (25 / 27)")
    if (c.blood_pressure != null) add("Blood pressure: office grades (120/80 … 180/110)")
    if (c.glucose != null) add("Glucose: diagnostic thresholds per test type")
    if (c.cholesterol != null) add("Total cholesterol: 200 / 240 mg/dL bands")
    if (c.who_cvd.available) add("WHO CVD risk charts (stand-in)")
    add("FINDRISC questionnaire")
}

/** Profile flags the readings imply although the answers said no (HealthProfile field names). */
fun autoFlags(p: HealthProfile, c: Clinical): List<String> = buildList {
    if (!p.high_bp && c.blood_pressure?.category in setOf("grade_1", "grade_2", "grade_3")) add("high_bp")
    if (!p.high_chol && c.cholesterol?.category == "high") add("high_chol")
    if (!p.diabetes && p.high_glucose_history != true && c.glucose?.category in setOf("prediabetes", "diabetes_range")) add("high_glucose_history")
}

// ── Risk model: additive points on a logistic scale, per outcome ──

private fun sigmoid(x: Double) = 1.0 / (1.0 + exp(-x))

/** The risk factors the model reads; scenarios change one of them. */
data class RiskFactors(
    val age: Int, val male: Boolean, val bmi: Double, val highBp: Boolean, val sbp: Int?, val highChol: Boolean,
    val smoker: Boolean, val former: Boolean, val inactive: Boolean, val heavyAlcohol: Boolean,
    val noHealthcare: Boolean, val costBarrier: Boolean, val noVegetables: Boolean, val family: String?,
    val glucoseHistory: Boolean, val glucoseCategory: String?, val irregular: Boolean,
    val stroke: Boolean, val diabetes: Boolean,
) {
    companion object {
        fun of(p: HealthProfile, c: Clinical, flags: List<String>) = RiskFactors(
            p.age_years, p.sex == 1, c.bmi?.value ?: bmiOf(p.height_cm, p.weight_kg),
            p.high_bp || "high_bp" in flags, p.systolic_bp, p.high_chol || "high_chol" in flags,
            p.smokesNow, p.smoking_status == "former",
            !p.physically_active, p.heavy_alcohol, !p.has_healthcare, p.cost_barrier, p.vegetables_daily == false,
            p.family_diabetes, p.high_glucose_history == true, c.glucose?.category, c.heart_rate?.irregular == true,
            p.stroke, p.diabetes,
        )
    }
}

private fun Boolean.pts(w: Double) = if (this) w else 0.0

fun strokeRisk(f: RiskFactors): Double = sigmoid(
    -5.0 + 0.065 * (f.age - 50) + f.male.pts(0.25) + f.highBp.pts(0.9) + 0.015 * ((f.sbp ?: 120) - 120).coerceAtLeast(0) +
        f.highChol.pts(0.45) + f.smoker.pts(0.6) + f.former.pts(0.2) +
        (f.diabetes || f.glucoseCategory == "diabetes_range").pts(0.5) + f.inactive.pts(0.35) +
        (f.bmi >= 30).pts(0.3) + f.heavyAlcohol.pts(0.3) + f.irregular.pts(0.7) + f.noHealthcare.pts(0.15) +
        f.costBarrier.pts(0.1)
)

fun diabetesRisk(f: RiskFactors): Double = sigmoid(
    -4.5 + 0.04 * (f.age - 50) + 0.11 * (f.bmi - 25) + f.highBp.pts(0.5) + f.highChol.pts(0.35) + f.inactive.pts(0.45) +
        (f.family == "first_degree").pts(0.9) + (f.family == "second_degree").pts(0.45) + f.glucoseHistory.pts(1.0) +
        (f.glucoseCategory in setOf("prediabetes", "needs_fasting_test")).pts(1.2) +
        (f.glucoseCategory == "diabetes_range").pts(2.2) + f.smoker.pts(0.25) + f.noVegetables.pts(0.2) +
        f.heavyAlcohol.pts(0.2) + f.noHealthcare.pts(0.15) + f.costBarrier.pts(0.1) + f.stroke.pts(0.3)
)

/**
 * Both conditions: the two risks with a small positive correlation (0.2) between them; a condition
 * already had counts as certain.
 */
fun comorbidityRisk(f: RiskFactors): Double {
    val s = if (f.stroke) 1.0 else strokeRisk(f)
    val d = if (f.diabetes) 1.0 else diabetesRisk(f)
    return (s * d + 0.2 * sqrt(s * (1 - s) * d * (1 - d))).coerceAtMost(minOf(s, d))
}

fun riskLevel(r: Double): String = when { r < 0.05 -> "low"; r < 0.15 -> "moderate"; r < 0.30 -> "medium_high"; else -> "high" }

/** Scenario key → (treatment text, changed factors), for the factors this person has. */
fun scenarioChanges(f: RiskFactors, p: HealthProfile): List<Triple<String, String, RiskFactors>> = buildList {
    if (f.smoker) add(Triple("stop_smoking", "smoking_status: current → former", f.copy(smoker = false, former = true)))
    if (f.inactive) add(Triple("become_active", "physically_active: false → true", f.copy(inactive = false)))
    if (f.bmi >= 30) add(Triple("bmi_below_30", "bmi: ${round(f.bmi, 1)} → 29.9", f.copy(bmi = 29.9)))
    if (f.highBp) add(Triple("no_high_bp", "high_bp: true → false", f.copy(highBp = false, sbp = f.sbp?.coerceAtMost(130))))
    if (f.highChol) add(Triple("no_high_chol", "high_chol: true → false", f.copy(highChol = false)))
    if (f.heavyAlcohol) add(Triple("stop_heavy_alcohol", "heavy_alcohol: true → false", f.copy(heavyAlcohol = false)))
    if (f.noHealthcare) add(Triple("has_healthcare", "has_healthcare: false → true", f.copy(noHealthcare = false)))
    if (f.costBarrier) add(Triple("no_cost_barrier", "cost_barrier: true → false", f.copy(costBarrier = false)))
}

fun outcomes(p: HealthProfile, f: RiskFactors): List<Outcome> = listOf(
    Triple("Stroke", f.stroke, ::strokeRisk),
    Triple("Diabetes", f.diabetes, ::diabetesRisk),
    Triple("Stroke_Diabetes_Comorbidity", f.stroke && f.diabetes, ::comorbidityRisk),
).map { (key, has, model) ->
    val base = model(f)
    val scenarios = if (has) emptyList() else scenarioChanges(f, p).map { (sKey, treatment, changed) ->
        val after = model(changed)
        val gain = if (base > 0) (base - after) / base * 100 else 0.0
        Scenario(
            sKey, treatment, "ok", "reduce", round(base, 4), round(after, 4), null, round(gain, 1),
            buildList {
                if (sKey == "no_high_bp" && p.bp_medication == true) add("on_bp_medication")
                if (gain < 1.0) add("small_effect")
            },
        )
    }.sortedByDescending { it.priority_score_pct }
    Outcome(key, if (has) null else round(base, 4), if (has) null else riskLevel(base), has, scenarios)
}

// ── Plan ──

fun buildPlan(id: Long, r: PlanRequest, latest: Analysis?, today: LocalDate): HealthPlan {
    val p = latest?.profile
    val c = latest?.clinical
    val bmi = latest?.bmi ?: 0.0
    val smoker = p?.smokesNow == true
    val bpIssue = p?.high_bp == true || "high_bp" in latest?.auto_flags.orEmpty() ||
        c?.blood_pressure?.category in setOf("grade_1", "grade_2", "grade_3")
    val diabetesKnown = p?.diabetes == true || c?.glucose?.category == "diabetes_range"
    val glucoseIssue = diabetesKnown || p?.high_glucose_history == true ||
        c?.glucose?.category in setOf("prediabetes", "needs_fasting_test") || (c?.findrisc?.score ?: 0) >= 12
    val inactive = p == null || !p.physically_active || (p.activity_level != null && p.activity_level < 2)
    val goals = buildList {
        if (smoker) add(PlanGoal("quit_smoking"))
        if (bmi > 25.0 && p != null) {
            val kg = ((p.weight_kg * 0.05) * 2).roundToInt() / 2.0
            add(PlanGoal("weight_loss", mapOf("kg" to JsonPrimitive(kg.coerceIn(1.0, 5.0)))))
        }
        if (bpIssue) add(PlanGoal("bp_control", mapOf("target" to JsonPrimitive(if (diabetesKnown) "130/80" else "140/90"))))
        if (diabetesKnown) add(PlanGoal("glucose_control")) else if (glucoseIssue) add(PlanGoal("glucose_check"))
        if (inactive) add(PlanGoal("active_150", mapOf("minutes" to JsonPrimitive(150))))
        if (isEmpty()) add(PlanGoal("keep"))
    }
    val minutes = when {
        r.knee -> listOf(10, 15, 15, 20)
        inactive -> listOf(10, 15, 20, 30)
        else -> listOf(20, 25, 30, 30)
    }
    val bpDaily = c?.blood_pressure?.category in setOf("grade_2", "grade_3")
    val daily = buildList {
        add(PlanTask(if (r.knee) "chair_exercise" else "walk", "move", minutes))
        add(PlanTask("veg_half", "eat"))
        if (bpIssue) add(PlanTask("salt_limit", "eat"))
        if (glucoseIssue || bmi > 25.0) add(PlanTask("no_sweet_drinks", "eat"))
        if (!bpIssue && !glucoseIssue) add(PlanTask("water", "eat"))
        if (smoker) add(PlanTask("smoke_less", "habit"))
        if (r.meds) add(PlanTask("meds", "check"))
        if (bpDaily) add(PlanTask("measure_bp", "check"))
        add(PlanTask("sleep", "habit"))
        if (size < 6) add(PlanTask("breathe", "habit"))
    }.take(6)
    val weekly = buildList {
        add(PlanTask("weigh", "check", weeks = if (bmi > 25.0) listOf(1, 2, 3, 4) else listOf(1, 3)))
        if (!bpDaily) add(PlanTask("measure_bp", "check", weeks = listOf(1, 2, 3, 4)))
        if (glucoseIssue) add(PlanTask("glucose_test", "check", weeks = listOf(2, 4)))
        add(PlanTask("recheck", "check", weeks = listOf(4)))
    }
    val pillars = PlanPillars(
        eat = listOfNotNull("isi_piringku", "salt_tips".takeIf { bpIssue }, "swaps".takeIf { glucoseIssue || bmi > 25.0 }, "ggl"),
        move = listOf("progression", if (r.knee) "chair_exercises" else "exercises", "safety"),
        habit = listOfNotNull("sleep", "stress", "quit_steps".takeIf { smoker }, "meds_tips".takeIf { r.meds }),
        check = c?.screening ?: listOf(Screening("blood_pressure", "yearly"), Screening("blood_glucose", "yearly")),
    )
    // The focus is the scenario the plan works on; the app opens the chat with it as the topic.
    val focus = latest?.top_scenario
    return HealthPlan(
        id, today.toString(), 4, focus, goals, daily, weekly, minutes.map { it * 5 }, pillars,
        if (r.budget == "medium") "medium" else "low", if (r.time == "evening") "17:00" else "06:30", emptyList(),
    )
}
