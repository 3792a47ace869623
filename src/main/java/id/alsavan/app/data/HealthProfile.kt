/*
 * Holds one person's health answers and measurements as a single immutable record that
 * kotlinx.serialization can encode and decode, with fifteen required core fields followed by
 * optional nullable details.
 */
package id.alsavan.app.data

import kotlinx.serialization.Serializable

/**
 * The snake_case property names are used unchanged as the serialized keys. Each property that
 * defaults to null may be missing from the input, and decoding then leaves it null, while every
 * field without a default must be present.
 */
@Serializable
data class HealthProfile(
    val age_years: Int,
    val sex: Int,
    val education_level: Int,
    val income_level: Int,
    val height_cm: Double,
    val weight_kg: Double,
    val high_bp: Boolean,
    val high_chol: Boolean,
    val physically_active: Boolean,
    val smoker: Boolean,
    val heavy_alcohol: Boolean,
    val has_healthcare: Boolean,
    val cost_barrier: Boolean,
    val stroke: Boolean,
    val diabetes: Boolean,
    val smoking_status: String? = null,
    val activity_level: Int? = null,
    val vegetables_daily: Boolean? = null,
    val bp_medication: Boolean? = null, // Antihypertensive medication
    val high_glucose_history: Boolean? = null,
    val family_diabetes: String? = null,
    val waist_cm: Double? = null, // Waist circumference
    val systolic_bp: Int? = null,
    val diastolic_bp: Int? = null,
    val heart_rate: Int? = null,
    val irregular_pulse: Boolean? = null,
    val glucose_value: Double? = null,
    val glucose_type: String? = null,
    val total_cholesterol: Double? = null
)
