/*
 * Serializable outcome record whose getters derive the shown scenarios and risk from stored
 * fields, recomputing on every access.
 */
package id.alsavan.app.data

import kotlinx.serialization.Serializable

@Serializable
data class Outcome(
    val outcome: String,
    val baseline_risk: Double? = null,
    val risk_level: String? = null,
    val already_has_condition: Boolean = false,
    val scenarios: List<Scenario> = emptyList(),
) {
    /**
     * Keeps only scenarios whose status is exactly "ok", case-sensitive; any other status is
     * dropped.
     */
    val visibleScenarios: List<Scenario>
        get() = scenarios.filter { it.status == "ok" }

    /** Penyakit yg pasien *sudah derita* tidak memunculkan nilai risiko. */
    val displayRisk: Double?
        get() = if (already_has_condition) null else baseline_risk
}
