/*
 * Serializable waist reading holding a measured value, an integer limit and a central-obesity
 * flag.
 */
package id.alsavan.app.data

import kotlinx.serialization.Serializable

@Serializable
data class Waist(
    val value: Double,
    val limit: Int,
    val central_obesity: Boolean,
)
