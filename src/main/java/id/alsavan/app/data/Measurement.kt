/*
 * Models one measurement for kotlinx serialization; only id and type have no default value.
 */
package id.alsavan.app.data

import kotlinx.serialization.Serializable

/**
 * Properties with defaults may be left out of decoded input and then take those defaults.
 */
@Serializable
data class Measurement(
    val id: Long,
    val type: String,
    val systolic: Int? = null,
    val diastolic: Int? = null,
    val value: Double? = null,
    val glucose_type: String? = null,
    val irregular: Boolean? = null,
    val measured_at: String = "",
    val from_analysis: Boolean = false,
)
