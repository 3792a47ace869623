// Local stand-in for the app's API server (not the real one): the JSON shapes it reads and writes.
// Field names mirror the app's data classes in id.alsavan.app.data, which decode them.
package stubs

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

// ── Requests ──

@Serializable
data class AuthRequest(
    val email: String = "", val password: String = "", val device_name: String = "",
    val name: String? = null, val password_confirmation: String? = null, val locale: String? = null,
    val consent: Boolean? = null,
)

@Serializable
data class HealthProfile(
    val age_years: Int, val sex: Int, val education_level: Int, val income_level: Int,
    val height_cm: Double, val weight_kg: Double,
    val high_bp: Boolean, val high_chol: Boolean, val physically_active: Boolean, val smoker: Boolean,
    val heavy_alcohol: Boolean, val has_healthcare: Boolean, val cost_barrier: Boolean,
    val stroke: Boolean, val diabetes: Boolean,
    val smoking_status: String? = null, val activity_level: Int? = null,
    val vegetables_daily: Boolean? = null, val bp_medication: Boolean? = null,
    val high_glucose_history: Boolean? = null, val family_diabetes: String? = null,
    val waist_cm: Double? = null, val systolic_bp: Int? = null, val diastolic_bp: Int? = null,
    val heart_rate: Int? = null, val irregular_pulse: Boolean? = null,
    val glucose_value: Double? = null, val glucose_type: String? = null, val total_cholesterol: Double? = null,
)

@Serializable
data class MeasurementRequest(
    val type: String, val systolic: Int? = null, val diastolic: Int? = null, val value: Double? = null,
    val glucose_type: String? = null, val irregular: Boolean? = null,
)

@Serializable data class ChatRequest(val message: String? = null, val scenario_key: String? = null)
@Serializable data class ReportRequest(val reason: String = "", val note: String? = null)
@Serializable data class PlanRequest(val time: String, val knee: Boolean, val meds: Boolean, val budget: String)
@Serializable data class CheckinRequest(val day: String, val task: String, val done: Boolean = true)

// ── Responses ──

@Serializable data class Envelope<T>(val data: T)
@Serializable data class ServerError(val message: String, val errors: Map<String, List<String>> = emptyMap())
@Serializable data class AuthResponse(val token: String, val user: User)

@Serializable
data class User(
    val id: Long, val name: String, val email: String, val email_verified: Boolean, val locale: String,
    val created_at: String, val phone: String?, val birth_date: String?, val sex: Int?, val city: String?,
)

@Serializable
data class Measurement(
    val id: Long, val type: String, val systolic: Int? = null, val diastolic: Int? = null,
    val value: Double? = null, val glucose_type: String? = null, val irregular: Boolean? = null,
    val measured_at: String, val from_analysis: Boolean = false,
)

@Serializable
data class Analysis(
    val id: Long, val created_at: String, val bmi: Double?, val comorbidity_risk: Double?,
    val stroke_risk: Double?, val diabetes_risk: Double?, val top_scenario: String?,
    val profile: HealthProfile, val results: List<Outcome>, val clinical: Clinical, val auto_flags: List<String>,
)

@Serializable data class PageMeta(val current_page: Int, val last_page: Int, val total: Int)
@Serializable data class AnalysisPage(val data: List<Analysis>, val meta: PageMeta)

@Serializable
data class Outcome(
    val outcome: String, val baseline_risk: Double?, val risk_level: String?,
    val already_has_condition: Boolean, val scenarios: List<Scenario>,
)

@Serializable
data class Scenario(
    val key: String, val treatment: String, val status: String, val mode: String,
    val baseline_risk: Double?, val scenario_risk: Double?, val adverse_risk: Double?,
    val priority_score_pct: Double, val warnings: List<String>, val error: String? = null,
)

@Serializable
data class Clinical(
    val bmi: Measured?, val waist: Waist?, val blood_pressure: BloodPressure?, val glucose: Measured?,
    val cholesterol: Measured?, val heart_rate: HeartRate?, val who_cvd: WhoCvd, val findrisc: Findrisc,
    val alerts: List<Alert>, val screening: List<Screening>, val guidelines: List<String>,
)

@Serializable data class Measured(val value: Double?, val category: String?, val type: String? = null)
@Serializable data class Waist(val value: Double, val limit: Int, val central_obesity: Boolean)
@Serializable data class BloodPressure(val systolic: Int, val diastolic: Int, val category: String, val crisis: Boolean)
@Serializable data class HeartRate(val value: Int, val category: String, val irregular: Boolean)

@Serializable
data class WhoCvd(
    val available: Boolean, val reason: String? = null, val cvd_risk: Double? = null,
    val stroke_risk: Double? = null, val chd_risk: Double? = null, val category: String? = null,
)

@Serializable
data class Findrisc(
    val score: Int, val max_score: Int = 26, val category: String, val ten_year_risk: Double,
    val complete: Boolean, val missing: List<String>,
)

@Serializable data class Alert(val key: String, val severity: String)
@Serializable data class Screening(val key: String, val interval: String)

@Serializable
data class Message(
    val id: Long, val role: String, val content: String, val scenario_key: String? = null,
    val source: String? = null, val reported: Boolean = false, val created_at: String,
)

@Serializable
data class HealthPlan(
    val id: Long, val started_on: String, val weeks: Int = 4, val focus: String?,
    val goals: List<PlanGoal>, val daily: List<PlanTask>, val weekly: List<PlanTask>,
    val move_minutes: List<Int>, val pillars: PlanPillars, val menu: String, val reminder: String,
    val checkins: List<PlanCheckin>,
)

@Serializable data class PlanGoal(val key: String, val params: Map<String, JsonElement> = emptyMap())
@Serializable data class PlanTask(val key: String, val pillar: String, val minutes: List<Int> = emptyList(), val weeks: List<Int> = emptyList())
@Serializable data class PlanPillars(val eat: List<String>, val move: List<String>, val habit: List<String>, val check: List<Screening>)
@Serializable data class PlanCheckin(val day: String, val task: String)
