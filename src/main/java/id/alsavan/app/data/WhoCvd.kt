/*
 * Serializable risk result whose fields all have defaults, so missing keys decode as unavailable
 * with null risks.
 */
package id.alsavan.app.data

import kotlinx.serialization.Serializable

@Serializable
data class WhoCvd(
    val available: Boolean = false,
    val reason: String? = null,
    val cvd_risk: Double? = null,
    val stroke_risk: Double? = null,
    val chd_risk: Double? = null,
    val category: String? = null,
)
