/*
 * Serializable record pairing one day string with one task string.
 */
package id.alsavan.app.data

import kotlinx.serialization.Serializable

@Serializable
data class PlanCheckin(
    val day: String,
    val task: String
)
