package id.alsavan.app.ui

import android.text.format.DateUtils
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Bloodtype
import androidx.compose.material.icons.outlined.Favorite
import androidx.compose.material.icons.outlined.MonitorHeart
import androidx.compose.material.icons.outlined.MonitorWeight
import androidx.compose.material.icons.outlined.Straighten
import androidx.compose.material.icons.outlined.WaterDrop
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import id.alsavan.app.R
import id.alsavan.app.data.Measurement
import id.alsavan.app.domain.ProfileMapping
import id.alsavan.app.ui.theme.Stodi
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.util.Locale

private val metrics = listOf(
    Metric("blood_pressure", R.string.vital_bp, Icons.Outlined.MonitorHeart, "mmHg"),
    Metric("glucose", R.string.vital_glucose, Icons.Outlined.WaterDrop, "mg/dL"),
    Metric("weight", R.string.weight, Icons.Outlined.MonitorWeight, "kg"),
    Metric("cholesterol", R.string.vital_chol, Icons.Outlined.Bloodtype, "mg/dL"),
    Metric("heart_rate", R.string.vital_heart, Icons.Outlined.Favorite, "bpm"),
    Metric("waist", R.string.field_waist, Icons.Outlined.Straighten, "cm"),
)

// Parses the stored ISO-8601 timestamp; null when it is malformed.
private fun Measurement.instant(): Instant? = runCatching { Instant.parse(measured_at) }.getOrNull()

private fun Measurement.date(): LocalDate? = instant()?.atZone(ZoneId.systemDefault())?.toLocalDate()

private fun Measurement.display(): String = when (type) {
    "blood_pressure" -> "$systolic/$diastolic"
    "glucose" -> if (glucose_type == "hba1c") String.format(Locale.getDefault(), "%.1f", value ?: 0.0)
    else value?.toInt()?.toString() ?: "\u2013"
    "heart_rate" -> value?.toInt()?.toString() ?: "\u2013"
    else -> value?.let {
        // Whole numbers drop the decimal: 72.0 shows "72", 72.5 shows "72.5".
        if (it % 1.0 == 0.0) it.toInt().toString() else String.format(Locale.getDefault(), "%.1f", it)
    } ?: "\u2013"
}

// HbA1c is stored as a glucose reading but shown in percent.
private fun Measurement.unit(default: String): String =
    if (type == "glucose" && glucose_type == "hba1c") "%" else default

private fun Measurement.category(sex: Int?, heightCm: Double?): String? = when (type) {
    "blood_pressure" -> systolic?.let { s -> diastolic?.let { d -> bpCategory(s, d) } }
    "glucose" -> value?.let { glucoseCategory(it, glucose_type ?: "random") }
    "weight" -> value?.let { v -> heightCm?.let { h -> ProfileMapping.bmi(h, v)?.let { bmiCategory(it) } } }
    "cholesterol" -> value?.let {
        when {
            it < 200.0 -> "desirable"
            it < 240.0 -> "borderline"
            else -> "high"
        }
    }
    "heart_rate" -> if (irregular == true) "irregular" else value?.let {
        when {
            it < 50.0 -> "low"
            // Both ends are inclusive: 50 and 100 bpm count as normal.
            it <= 100.0 -> "normal"
            else -> "high"
        }
    }
    // Waist limit is 90 cm for sex code 1, 80 cm otherwise.
    "waist" -> value?.let { if (it > (if (sex == 1) 90 else 80)) "high" else "normal" }
    else -> null
}

fun bpCategory(s: Int, d: Int): String {
    // Number of thresholds the reading reaches.
    fun grade(v: Int, cuts: List<Int>) = cuts.count { v >= it }
    // Level is the higher of the two grades and ranges 0..5, so it always indexes the six labels;
    // 135/92 gives systolic 2 and diastolic 3, so "grade_1".
    val level = maxOf(
        grade(s, listOf(120, 130, 140, 160, 180)),
        grade(d, listOf(80, 85, 90, 100, 110)),
    )
    return listOf("optimal", "normal", "high_normal", "grade_1", "grade_2", "grade_3")[level]
}

fun glucoseCategory(v: Double, kind: String): String = when {
    // HbA1c is checked before the low cut-off, so an HbA1c reading is never "low"; moving the 70
    // check up would mislabel percentages.
    kind == "hba1c" -> when {
        v < 5.7 -> "normal"
        v < 6.5 -> "prediabetes"
        else -> "diabetes_range"
    }
    v < 70.0 -> "low"
    kind == "fasting" -> when {
        v < 100.0 -> "normal"
        v < 126.0 -> "prediabetes"
        else -> "diabetes_range"
    }
    kind == "after_meal_2h" -> when {
        v < 140.0 -> "normal"
        v < 200.0 -> "prediabetes"
        else -> "diabetes_range"
    }
    else -> when {
        v < 140.0 -> "normal"
        v < 200.0 -> "needs_fasting_test"
        else -> "diabetes_range"
    }
}

private fun categoryLabel(type: String, category: String): Int = when (type) {
    "blood_pressure" -> bpCategoryLabel(category)
    "glucose" -> glucoseCategoryLabel(category)
    "weight" -> bmiCategoryLabel(category)
    "cholesterol" -> cholesterolCategoryLabel(category)
    "heart_rate" -> if (category == "irregular") R.string.hr_irregular else heartRateCategoryLabel(category)
    "waist" -> if (category == "high") R.string.waist_status_high else R.string.waist_status_ok
    else -> R.string.no_score
}

private fun categoryColor(category: String): Color =
    if (category == "irregular") Stodi.RiskMediumHigh else statusColor(category)

/**
 * Glucose and weight have no target line.
 */
private fun target(type: String, sex: Int?): Double? = when (type) {
    "blood_pressure" -> 140.0
    "cholesterol" -> 200.0
    "heart_rate" -> 100.0
    "waist" -> if (sex == 1) 90.0 else 80.0
    else -> null
}

@Composable
private fun relative(m: Measurement): String {
    // A malformed timestamp shows as blank.
    val instant = m.instant() ?: return ""
    // Day granularity yields labels such as "today" or "yesterday" instead of hours.
    return DateUtils.getRelativeTimeSpanString(
        instant.toEpochMilli(), System.currentTimeMillis(), DateUtils.DAY_IN_MILLIS
    ).toString()
}
