/*
 * Serializable result holding a score, its category, a ten-year risk value and, when incomplete,
 * the names of missing inputs.
 */
package id.alsavan.app.data

import kotlinx.serialization.Serializable

@Serializable
data class Findrisc(val score: Int,
                    val max_score: Int = 26,
                    val category: String,
                    val ten_year_risk: Double,
                    val complete: Boolean = true,
                    val missing: List<String> = emptyList())
