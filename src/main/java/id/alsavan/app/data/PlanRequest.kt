/*
 * Holds the four inputs of a plan request as a serializable value.
 */
package id.alsavan.app.data

import kotlinx.serialization.Serializable

/**
 * No field has a default, so decoding fails if one is missing.
 */
@Serializable
data class PlanRequest(
    val time: String,
    val knee: Boolean,
    val meds: Boolean,
    val budget: String,
)
