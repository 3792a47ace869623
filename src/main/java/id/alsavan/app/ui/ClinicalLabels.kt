/*
 * Maps category, reason, severity, alert and schedule keys received as plain strings to Android
 * string resources, display text and theme colors for the clinical screens. Each function is a
 * single `when` over exact key strings with no normalisation, so a key that differs in case or
 * spelling lands in the `else` branch. Null or unknown keys fall back to a placeholder:
 * `no_score`, the dash, `Stodi.muted` or `high_notice`. `statusColor` takes no measurement type,
 * so a key shared by several measurements, such as "high", gets one color whichever measurement
 * produced it.
 */
package id.alsavan.app.ui

import androidx.annotation.StringRes
import androidx.compose.ui.graphics.Color
import id.alsavan.app.R
import id.alsavan.app.ui.theme.Stodi

// Category key → string resource for each measurement.
@StringRes
internal fun bmiCategoryLabel(category: String?): Int = when (category) {
    "underweight" -> R.string.bmi_under
    "normal" -> R.string.bmi_normal
    "overweight" -> R.string.bmi_overweight
    "obese" -> R.string.bmi_obese
    else -> R.string.no_score
}

/**
 * Six blood pressure bands, each with its own label, although `statusColor` gives "grade_2" and
 * "grade_3" the same `riskHigh` color.
 */
@StringRes
internal fun bpCategoryLabel(category: String?): Int = when (category) {
    "optimal" -> R.string.bp_optimal
    "normal" -> R.string.bp_normal
    "high_normal" -> R.string.bp_high_normal
    "grade_1" -> R.string.bp_grade_1
    "grade_2" -> R.string.bp_grade_2
    "grade_3" -> R.string.bp_grade_3
    else -> R.string.no_score
}

/**
 * "needs_fasting_test" is a category of its own rather than a range, and it also has an entry in
 * `statusColor` (`riskModerate`), so renaming the key means changing both tables.
 */
@StringRes
internal fun glucoseCategoryLabel(category: String?): Int = when (category) {
    "low" -> R.string.glucose_low
    "normal" -> R.string.glucose_normal
    "needs_fasting_test" -> R.string.glucose_needs_fasting
    "prediabetes" -> R.string.glucose_prediabetes
    "diabetes_range" -> R.string.glucose_diabetes_range
    else -> R.string.no_score
}

/**
 * Cholesterol "high" shares its `statusColor` entry (`riskMediumHigh`) with heart rate "high",
 * because colors are looked up by key alone.
 */
@StringRes
internal fun cholesterolCategoryLabel(category: String?): Int = when (category) {
    "desirable" -> R.string.chol_desirable
    "borderline" -> R.string.chol_borderline
    "high" -> R.string.chol_high
    else -> R.string.no_score
}

/**
 * The alerts "heart_rate_high" and "heart_rate_low" in `alertText` have separate titles but reuse
 * one text resource, `alert_heart_rate_text`.
 */
@StringRes
internal fun heartRateCategoryLabel(category: String?): Int = when (category) {
    "low" -> R.string.hr_low
    "normal" -> R.string.hr_normal
    "high" -> R.string.hr_high
    else -> R.string.no_score
}

/**
 * FINDRISC has five bands; in `statusColor`, "slightly_elevated" and "moderate" both resolve to
 * `riskModerate`.
 */
@StringRes
internal fun findriscCategoryLabel(category: String?): Int = when (category) {
    "low" -> R.string.findrisc_low
    "slightly_elevated" -> R.string.findrisc_slightly
    "moderate" -> R.string.findrisc_moderate
    "high" -> R.string.findrisc_high
    "very_high" -> R.string.findrisc_very_high
    else -> R.string.no_score
}

/** WHO risk band key, as a percentage range. */
internal fun whoBandLabel(category: String?): String = when (category) {
    "lt5" -> "< 5%"
    "5_10" -> "5–10%"
    "10_20" -> "10–20%"
    "20_30" -> "20–30%"
    "ge30" -> "≥ 30%"
    else -> "–"
}

/**
 * Uses the same keys as `whoBandLabel`, so a band's text and color stay paired; "5_10" is a
 * literal color rather than a theme value, sitting between `riskLow` and `riskModerate` in the
 * sequence.
 */
internal fun whoBandColor(category: String?): Color = when (category) {
    "lt5" -> Stodi.riskLow
    "5_10" -> Color(0xFFB7A51E)
    "10_20" -> Stodi.riskModerate
    "20_30" -> Stodi.riskMediumHigh
    "ge30" -> Stodi.riskHigh
    else -> Stodi.muted
}

/**
 * Turns the reason attached to a WHO result into a message; only two reason keys have text, and
 * any other reason shows `no_score`.
 */
@StringRes
internal fun whoReasonLabel(reason: String?): Int = when (reason) {
    "needs_systolic_bp" -> R.string.who_needs_bp
    "age_outside_40_74" -> R.string.who_age_range
    else -> R.string.no_score
}

/** Status color per category, from low to high risk. */
internal fun statusColor(category: String?): Color = when (category) {
    "underweight" -> Stodi.riskModerate
    "normal" -> Stodi.riskLow
    "overweight" -> Stodi.riskModerate
    "obese" -> Stodi.riskMediumHigh
    "optimal" -> Stodi.riskLow
    "high_normal" -> Stodi.riskModerate
    "grade_1" -> Stodi.riskMediumHigh
    "grade_2", "grade_3" -> Stodi.riskHigh
    "needs_fasting_test" -> Stodi.riskModerate
    "prediabetes" -> Stodi.riskModerate
    "diabetes_range" -> Stodi.riskHigh
    "low" -> Stodi.riskHigh
    "desirable" -> Stodi.riskLow
    "borderline" -> Stodi.riskModerate
    "high" -> Stodi.riskMediumHigh
    "slightly_elevated" -> Stodi.riskModerate
    "moderate" -> Stodi.riskModerate
    "very_high" -> Stodi.riskHigh
    else -> Stodi.muted
}

/** Severity → badge color + label. */
internal fun severityColor(severity: String): Color = when (severity) {
    "urgent" -> Stodi.riskHigh
    "see_doctor" -> Stodi.riskMediumHigh
    else -> Stodi.riskModerate
}

/**
 * Uses the same three-way split as `severityColor`: anything other than "urgent" or "see_doctor",
 * including unknown values, gets `severity_check` and the `riskModerate` color.
 */
@StringRes
internal fun severityLabel(severity: String): Int = when (severity) {
    "urgent" -> R.string.severity_urgent
    "see_doctor" -> R.string.severity_doctor
    else -> R.string.severity_check
}

// Plain-language name + explanation for every server alert key.
internal fun alertText(key: String): Pair<Int, Int> = when (key) {
    "glucose_prediabetes" -> R.string.alert_glucose_prediabetes to R.string.alert_glucose_prediabetes_text
    "bp_crisis" -> R.string.alert_bp_crisis to R.string.alert_bp_crisis_text
    "glucose_diabetes_range" -> R.string.alert_glucose_diabetes_range to R.string.alert_glucose_diabetes_range_text
    "heart_rate_high" -> R.string.alert_heart_rate_high to R.string.alert_heart_rate_text
    "glucose_low" -> R.string.alert_glucose_low to R.string.alert_glucose_low_text
    "findrisc_high" -> R.string.alert_findrisc_high to R.string.alert_findrisc_high_text
    "who_cvd_moderate" -> R.string.alert_who_cvd_moderate to R.string.alert_who_cvd_moderate_text
    "stroke_follow_up" -> R.string.alert_stroke_follow_up to R.string.alert_stroke_follow_up_text
    "heart_rate_low" -> R.string.alert_heart_rate_low to R.string.alert_heart_rate_text
    "bp_grade_1" -> R.string.alert_bp_grade_1 to R.string.alert_bp_grade_1_text
    "bp_grade_2" -> R.string.alert_bp_grade_2 to R.string.alert_bp_grade_2_text
    "glucose_very_high" -> R.string.alert_glucose_very_high to R.string.alert_glucose_very_high_text
    "findrisc_moderate" -> R.string.alert_findrisc_moderate to R.string.alert_findrisc_moderate_text
    "who_cvd_high" -> R.string.alert_who_cvd_high to R.string.alert_who_cvd_high_text
    "glucose_very_low" -> R.string.alert_glucose_very_low to R.string.alert_glucose_very_low_text
    "cholesterol_high" -> R.string.alert_cholesterol_high to R.string.alert_cholesterol_high_text
    "irregular_pulse" -> R.string.alert_irregular_pulse to R.string.alert_irregular_pulse_text
    "central_obesity" -> R.string.alert_central_obesity to R.string.alert_central_obesity_text
    "glucose_uncontrolled" -> R.string.alert_glucose_uncontrolled to R.string.alert_glucose_uncontrolled_text
    else -> R.string.high_notice to R.string.high_notice
}

// Screening schedule — what to check and how often.
@StringRes
internal fun screeningLabel(key: String): Int = when (key) {
    "blood_pressure" -> R.string.screen_bp
    "blood_glucose" -> R.string.screen_glucose
    "cholesterol" -> R.string.screen_chol
    "weight_waist" -> R.string.screen_weight
    "pulse_rhythm" -> R.string.screen_pulse
    else -> R.string.no_score
}

/**
 * A schedule interval the app does not list shows `no_score`, so a new server interval key stays a
 * placeholder until a case is added here.
 */
@StringRes
internal fun intervalLabel(interval: String): Int = when (interval) {
    "monthly" -> R.string.every_month
    "every_3_months" -> R.string.every_3_months
    "every_3_years" -> R.string.every_3_years
    "every_5_years" -> R.string.every_5_years
    "yearly" -> R.string.every_year
    else -> R.string.no_score
}
