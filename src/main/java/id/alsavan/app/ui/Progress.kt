package id.alsavan.app.ui

import id.alsavan.app.data.HealthPlan
import id.alsavan.app.data.PlanTask
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import kotlin.math.ceil
import kotlin.math.max

/**
 * Progress derived as pure functions of days, from the plan's check-ins.
 */
internal class Progress(private val plan: HealthPlan, private val today: LocalDate = LocalDate.now()) {
    /**
     * An unparseable started_on falls back to today, so progress starts at day 0.
     */
    val start: LocalDate = try { LocalDate.parse(plan.started_on) } catch (e: Throwable) { today }
    val dayIndex: Int = ChronoUnit.DAYS.between(start, today).toInt().coerceAtLeast(0)
    val finished: Boolean = dayIndex >= plan.weeks * 7
    /**
     * Week is 1-based, e.g. dayIndex 10 gives week 2; clamped so finished plans stay on the last
     * week.
     */
    val week: Int = (dayIndex / 7 + 1).coerceIn(1, plan.weeks)
    val weekStart: LocalDate = start.plusDays((week - 1L) * 7L)

    private val done: Set<Pair<String, String>> =
        plan.checkins.map { it.day to it.task }.toSet()

    val firstStep: Boolean = done.isNotEmpty()

    /**
     * Check-in days match only in LocalDate's ISO text form, yyyy-MM-dd.
     */
    fun isDone(day: LocalDate, task: String) = (day.toString() to task) in done

    fun doneCount(day: LocalDate) = plan.daily.count { isDone(day, it.key) }

    /** A day is good when at least 60% of the daily tasks were done. */
    fun goodDay(day: LocalDate) =
        plan.daily.isNotEmpty() && doneCount(day) >= ceil(plan.daily.size * 0.6).toInt()

    fun doneThisWeek(task: String) = (0..6).any { isDone(weekStart.plusDays(it.toLong()), task) }

    val streak: Int get() {
        // An unfinished today doesn't break the streak; counting then starts from yesterday.
        var d = if (goodDay(today)) today else today.minusDays(1)
        var n = 0
        while (!d.isBefore(start) && goodDay(d)) { n++; d = d.minusDays(1) }
        return n
    }

    private fun moveTask(): PlanTask? = plan.daily.firstOrNull { it.pillar == "move" && it.minutes.isNotEmpty() }
    /**
     * Weeks beyond the minutes list, or no Move task, give 0.
     */
    fun minutesToday(week: Int = this.week): Int = moveTask()?.minutes?.getOrElse(week - 1) { 0 } ?: 0

    /** Active minutes actually done in a given week = days with Move done × that week's minutes. */
    fun movedMinutes(weekNumber: Int = this.week): Int {
        val t = moveTask() ?: return 0
        val ws = start.plusDays((weekNumber - 1L) * 7L)
        val days = (0..6).count { isDone(ws.plusDays(it.toLong()), t.key) }
        return days * (t.minutes.getOrElse(weekNumber - 1) { 0 })
    }

    // ── Badges ──
    /** Any week in which the Move habit reached at least 150 minutes. */
    val active150: Boolean get() = (1..week).any { movedMinutes(it) >= 150 }
    /** At least 7 consecutive good days anywhere since you started. */
    val streak7: Boolean get() {
        var best = 0; var run = 0
        var d = start
        // Scans every day from start through today inclusive, keeping the longest run.
        while (!d.isAfter(today)) { if (goodDay(d)) { run++; best = max(best, run) } else run = 0; d = d.plusDays(1) }
        return best >= 7
    }
    /** Any week with at least 5 of 7 good days. */
    val fullWeek: Boolean get() = (1..week).any { w -> (0..6).count { goodDay(start.plusDays((w - 1L) * 7L + it)) } >= 5 }
}
