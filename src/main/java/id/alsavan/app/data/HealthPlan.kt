package id.alsavan.app.data

import kotlinx.serialization.Serializable

/**
 * A health plan (four weeks by default) with its goals, daily and weekly
 * tasks, movement minutes, pillars, menu, reminder time and check-ins.
 */
@Serializable
data class HealthPlan(
    val id: Long,
    val started_on: String,
    val weeks: Int = 4,
    val focus: String? = null,
    val goals: List<PlanGoal> = emptyList(),
    val daily: List<PlanTask> = emptyList(),
    val weekly: List<PlanTask> = emptyList(),
    val move_minutes: List<Int> = emptyList(),
    val pillars: PlanPillars = PlanPillars(),
    val menu: String = "low",
    val reminder: String = "06:30",
    val checkins: List<PlanCheckin> = emptyList(),
)
