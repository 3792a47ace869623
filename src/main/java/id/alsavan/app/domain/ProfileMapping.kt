@file:JvmName("ProfileMappingKt")

package id.alsavan.app.domain

/**
 * Value sets for profile completion and clinical history, plus a local BMI
 * calculation.
 */
object ProfileMapping {
    const val STEPS = 5

    /**
     * These ranges are inclusive: education 1 to 6, income 1 to 8 and activity 0 to 3.
     */
    val educationLevels = 1..6
    val incomeLevels = 1..8
    val smokingValues = listOf("never", "former", "current")
    val familyValues = listOf("none", "second_degree", "first_degree")
    val glucoseTypes = listOf("fasting", "random", "after_meal_2h", "hba1c")
    val activityLevels = 0..3

    val habitKeys = listOf("vegetables_daily", "heavy_alcohol")
    val conditionKeys = listOf(
        "high_bp", "bp_medication", "high_chol", "high_glucose_history",
        "diabetes", "stroke", "has_healthcare", "cost_barrier",
    )

    /** BMI from height and weight, or null when either is outside the plausible range. */
    fun bmi(heightCm: Double, weightKg: Double): Double? {
        // Both ranges are inclusive. A NaN input fails the range check, so it also gives null.
        if (heightCm !in 50.0..260.0 || weightKg !in 20.0..350.0) return null
        val meters = heightCm / 100.0
        // For example, 170 cm and 65 kg gives 65 / (1.7 × 1.7) ≈ 22.5.
        return weightKg / (meters * meters)
    }
}

/** Maps an HTTP status code to a FailureKind. */
fun failureKind(code: Int): FailureKind = when (code) {
    // Any status not listed, such as 500 or 403, falls through to OTHER.
    401 -> FailureKind.UNAUTHORIZED
    422 -> FailureKind.VALIDATION
    429 -> FailureKind.RATE_LIMIT
    503 -> FailureKind.UNAVAILABLE
    else -> FailureKind.OTHER
}

/** At least 8 characters with at least one letter and one digit. */
fun validPassword(password: String): Boolean =
    password.length >= 8 && password.any { it.isLetter() } && password.any { it.isDigit() }
