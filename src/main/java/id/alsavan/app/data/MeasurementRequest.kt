/*
 * Serializable measurement payload: a required type string, with every reading nullable and null
 * unless given.
 */
package id.alsavan.app.data

import kotlinx.serialization.Serializable

@Serializable
data class MeasurementRequest(
    val type: String,

    val systolic: Int? = null,
    val diastolic: Int? = null,

    val value: Double? = null,
    val glucose_type: String? = null,

    val irregular: Boolean? = null
)
