package id.alsavan.app.data

import kotlinx.serialization.Serializable

/** Plan arranged as four pillars. [check] holds screenings. */
@Serializable
data class PlanPillars(
    val eat: List<String> = emptyList(),
    val move: List<String> = emptyList(),
    val habit: List<String> = emptyList(),
    val check: List<Screening> = emptyList(),
)
