package id.alsavan.app.data

import kotlinx.serialization.Serializable

/**
 * One tick or untick of a plan task on a day (yyyy-MM-dd); done false removes the check-in.
 */
@Serializable
data class CheckinRequest(
    val day: String,
    val task: String,
    val done: Boolean,
)
