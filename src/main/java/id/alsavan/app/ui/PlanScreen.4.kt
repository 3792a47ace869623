package id.alsavan.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ChatBubbleOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import id.alsavan.app.R
import id.alsavan.app.data.HealthPlan
import id.alsavan.app.feature.AppViewModel
import id.alsavan.app.feature.UiState
import id.alsavan.app.ui.theme.Stodi
import java.time.LocalDate

@Composable
private fun ColumnScope.PlanBody(state: UiState, plan: HealthPlan, model: AppViewModel, check: () -> Unit, chat: () -> Unit, pantau: () -> Unit, restart: () -> Unit) {
    // Progress is derived again only when the plan changes.
    val progress = remember(plan) { Progress(plan) }
    // The date is read again on each recomposition, so done-state lookups and toggles follow the
    // current day.
    val today = LocalDate.now()

    val doneToday = progress.doneCount(today)
    // The non-empty test stops an empty daily list from counting as all done, since 0 would equal
    // its size of 0.
    val all = plan.daily.isNotEmpty() && doneToday == plan.daily.size
    ScreenHeader(
        stringResource(R.string.program_title), null,
        when {
            // An empty daily list shows the start message, even though nothing can be done.
            plan.daily.isEmpty() || doneToday == 0 -> stringResource(R.string.plan_cheer_start)
            all -> stringResource(R.string.plan_cheer_done)
            else -> stringResource(R.string.plan_cheer_going)
        },
    )
    ProgressCard(plan, progress, doneToday)
    // The recheck card appears during the plan's last week and stays after the program is
    // finished. It receives finished so it can tell the two cases apart.
    if (progress.finished || progress.week == plan.weeks) RecheckCard(progress.finished, check)

    // Horizontally scrolling strip of plan goals.
    SectionTitle(stringResource(R.string.plan_goals))
    Row(
        modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top,
    ) {
        plan.goals.forEach { g ->
            Column(
                modifier = Modifier.width(168.dp).clip(RoundedCornerShape(24.dp)).background(Color.White).padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Box(
                    Modifier.size(38.dp).clip(CircleShape).background(Stodi.primarySoft),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(goalIcon(g.key), null, Modifier.size(20.dp), Stodi.primary)
                }
                Text(goalText(g), Modifier.heightIn(min = 60.dp), color = Stodi.ink, style = MaterialTheme.typography.titleSmall)
            }
        }
    }

    Box(Modifier.testTag("plan_checklist")) { SectionTitle(stringResource(R.string.plan_today)) }
    plan.daily.forEach { task ->
        val minutesToday = progress.minutesToday()
        val done = progress.isDone(today, task.key)
        // The toggle lambda is kept per model, task and date, so it keeps the same identity across
        // recompositions and is rebuilt when the day changes.
        TaskRow(task, minutesToday, done, remember(model, task, today) { { model.planToggle(task, today, it) } })
    }

    // Weekly tasks scheduled for the current program week.
    val week = plan.weekly.filter { progress.week in it.weeks }
    if (week.isNotEmpty()) {
        SectionTitle(stringResource(R.string.plan_this_week))
        week.forEach { task ->
            val wDone = progress.doneThisWeek(task.key)
            TaskRow(
                task,
                0,
                wDone,
                remember(task, check, model, today) {
                    {
                        // Ticking a research-type weekly task on runs check() and does not record
                        // it through planToggle. Unticking it, or any other type, goes through
                        // planToggle.
                        if (it && task.type == TaskType.RISET) check() else model.planToggle(task, today, it)
                    }
                },
            )
        }
    }

    StageCard(plan, progress)

    SectionTitle(stringResource(R.string.plan_pillars))
    Pillars(plan, pantau)

    SectionTitle(stringResource(R.string.plan_badges))
    // Equal weights split the row width evenly among the four badges.
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
        Badge(stringResource(R.string.badge_first), progress.firstStep, Modifier.weight(1f))
        Badge(stringResource(R.string.badge_streak), progress.streak7, Modifier.weight(1f))
        Badge(stringResource(R.string.badge_week), progress.fullWeek, Modifier.weight(1f))
        Badge(stringResource(R.string.badge_move), progress.active150, Modifier.weight(1f))
    }
    // The button is disabled while busy. The lambda is re-created when state changes, so it always
    // sends the current state.
    Secondary(stringResource(R.string.plan_ask), enabled = !state.busy, icon = Icons.Outlined.ChatBubbleOutline, onClick = remember(model, plan, state, chat) { { model.askAboutPlan(plan, state, chat) } })
    Quiet(stringResource(R.string.plan_restart), tint = Stodi.muted, modifier = Modifier.align(Alignment.CenterHorizontally), click = restart)
    Text(
        stringResource(R.string.plan_reminder_note, plan.reminder),
        Modifier.fillMaxWidth(),
        color = Stodi.muted,
        style = MaterialTheme.typography.bodySmall,
        textAlign = TextAlign.Center,
    )
}
