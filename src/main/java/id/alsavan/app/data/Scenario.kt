/*
 * Holds one scenario result as a serializable record, with nullable risk values and error text
 * beside status and warnings.
 */
package id.alsavan.app.data

import kotlinx.serialization.Serializable

/**
 * When decoding, only key must be present; every other property falls back to its declared default
 * if absent.
 */
@Serializable
data class Scenario(
    val key: String,
    val treatment: String = "",
    val status: String = "ok",
    val mode: String = "reduce",
    val baseline_risk: Double? = null,
    val scenario_risk: Double? = null,
    val adverse_risk: Double? = null,
    val priority_score_pct: Double = 0.0,
    val warnings: List<String> = emptyList(),
    val error: String? = null
)
