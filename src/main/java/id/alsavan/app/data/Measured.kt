/*
 * Serializable record of one optional numeric value with optional category and type labels.
 */
package id.alsavan.app.data

import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so input missing any key still decodes.
 */
@Serializable
data class Measured(
    val value: Double? = null,
    val category: String? = null,
    val type: String? = null
)
