package id.alsavan.app.data

import kotlinx.serialization.Serializable

/**
 * Every field but id has a default, so missing keys still decode; priorities has no backing field
 * and is never serialized.
 */
@Serializable
data class Analysis(
    val id: Long,
    val created_at: String = "",
    val bmi: Double? = null,
    val comorbidity_risk: Double? = null,
    val stroke_risk: Double? = null,
    val diabetes_risk: Double? = null,
    val top_scenario: String? = null,
    val profile: HealthProfile? = null,
    val results: List<Outcome> = emptyList(),
    val clinical: Clinical? = null,
    val auto_flags: List<String> = emptyList(),
) {
    /** Visible scenarios of the comorbidity outcome, or an empty list if there is none. */
    val priorities: List<Scenario>
        get() = results.firstOrNull { it.outcome == "Stroke_Diabetes_Comorbidity" }
            ?.visibleScenarios ?: emptyList()
}
