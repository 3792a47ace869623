/*
 * Serializable reading of two integer pressures, a category string and a crisis flag defaulting to
 * false.
 */
package id.alsavan.app.data

import kotlinx.serialization.Serializable

@Serializable
data class BloodPressure(
    val systolic: Int,
    val diastolic: Int,
    val category: String,
    val crisis: Boolean = false,
)
