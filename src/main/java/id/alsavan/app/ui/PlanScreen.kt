/*
 * Renders the health-plan screen in three possible states. With no latest result it shows an empty
 * state. With no plan, or after the user asked to restart, it shows a four-question setup form
 * that builds a PlanRequest for the view model. Otherwise it shows the plan body. The body derives
 * a Progress from the plan once per plan and reads today's count, the week, the streak, good days
 * and badge flags from it for the progress card, checklists, stage card and badges. Task toggles,
 * plan creation and the chat shortcut go back through AppViewModel, and a saveable restart flag
 * owned by PlanScreen is flipped by both the form and the body.
 */
package id.alsavan.app.ui

import androidx.annotation.StringRes
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowForward
import androidx.compose.material.icons.automirrored.outlined.DirectionsWalk
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.outlined.AutoAwesome
import androidx.compose.material.icons.outlined.Bedtime
import androidx.compose.material.icons.outlined.Chair
import androidx.compose.material.icons.outlined.ChatBubbleOutline
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material.icons.outlined.EmojiEvents
import androidx.compose.material.icons.outlined.EventRepeat
import androidx.compose.material.icons.outlined.Flag
import androidx.compose.material.icons.outlined.HelpOutline
import androidx.compose.material.icons.outlined.LocalDrink
import androidx.compose.material.icons.outlined.Medication
import androidx.compose.material.icons.outlined.MonitorHeart
import androidx.compose.material.icons.outlined.MonitorWeight
import androidx.compose.material.icons.outlined.NoDrinks
import androidx.compose.material.icons.outlined.Restaurant
import androidx.compose.material.icons.outlined.SelfImprovement
import androidx.compose.material.icons.outlined.SmokeFree
import androidx.compose.material.icons.outlined.Spa
import androidx.compose.material.icons.outlined.WaterDrop
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import id.alsavan.app.R
import id.alsavan.app.data.HealthPlan
import id.alsavan.app.data.PlanGoal
import id.alsavan.app.data.PlanRequest
import id.alsavan.app.data.PlanTask
import id.alsavan.app.feature.AppViewModel
import id.alsavan.app.feature.UiState
import id.alsavan.app.ui.theme.Stodi
import java.time.LocalDate
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive

/**
 * Maps a task key to its icon. Any key not listed, including "recheck", falls to the repeat-event
 * icon, so an unknown key still draws something.
 */
private fun taskIcon(key: String): ImageVector = when (key) {
    "chair_exercise" -> Icons.Outlined.Chair
    "walk" -> Icons.AutoMirrored.Outlined.DirectionsWalk
    "smoke_less" -> Icons.Outlined.SmokeFree
    "no_sweet_drinks" -> Icons.Outlined.NoDrinks
    "salt_limit" -> Icons.Outlined.Restaurant
    "breathe" -> Icons.Outlined.SelfImprovement
    "water" -> Icons.Outlined.LocalDrink
    "weigh" -> Icons.Outlined.MonitorWeight
    "meds" -> Icons.Outlined.Medication
    "measure_bp" -> Icons.Outlined.MonitorHeart
    "glucose_test" -> Icons.Outlined.WaterDrop
    "sleep" -> Icons.Outlined.Bedtime
    "veg_half" -> Icons.Outlined.Spa
    else -> Icons.Outlined.EventRepeat
}

/**
 * Returns the (title, reason) string ids for a task key. Any key not listed, including "recheck",
 * gets the recheck pair, so every task row has readable text. The titles for "walk" and
 * "chair_exercise" take a minutes format argument, which the first TaskRow supplies.
 */
private fun taskText(key: String): Pair<Int, Int> = when (key) {
    "water" -> R.string.task_water to R.string.task_water_why
    "walk" -> R.string.task_walk to R.string.task_walk_why
    "sleep" -> R.string.task_sleep to R.string.task_sleep_why
    "meds" -> R.string.task_meds to R.string.task_meds_why
    "measure_bp" -> R.string.task_measure_bp to R.string.task_measure_bp_why
    "chair_exercise" -> R.string.task_chair to R.string.task_chair_why
    "weigh" -> R.string.task_weigh to R.string.task_weigh_why
    "salt_limit" -> R.string.task_salt to R.string.task_salt_why
    "veg_half" -> R.string.task_veg to R.string.task_veg_why
    "smoke_less" -> R.string.task_smoke to R.string.task_smoke_why
    "no_sweet_drinks" -> R.string.task_sweet to R.string.task_sweet_why
    "breathe" -> R.string.task_breathe to R.string.task_breathe_why
    "glucose_test" -> R.string.task_glucose to R.string.task_glucose_why
    else -> R.string.task_recheck to R.string.task_recheck_why
}

/**
 * Builds the localized sentence for one goal, filling format arguments from goal.params. A missing
 * param, or one of the wrong type, falls back to a default. For example, kg "1.5" shows as 1.5 and
 * kg "3.0" shows as 3, while no kg at all shows as 2. The accessor jsonPrimitive throws if a param
 * is present but is an object or array rather than a primitive.
 */
@Composable
private fun goalText(goal: PlanGoal): String {
    // Reads a goal parameter as a JSON primitive, or null when it is absent.
    fun p(name: String): JsonPrimitive? = goal.params[name]?.jsonPrimitive
    // intOrNull rejects a non-integer such as "150.5", so the active goal then falls back to 150.
    // Likewise, a missing target shows "140/90". Unknown goal keys use the generic keep-going
    // text.
    return when (goal.key) {
        "quit_smoking" -> stringResource(R.string.goal_smoking)
        // Whole kilograms are shown without a decimal part.
        "weight_loss" -> stringResource(R.string.goal_weight, (p("kg")?.doubleOrNull ?: 2.0).let { if (it % 1.0 == 0.0) it.toInt().toString() else it.toString() })
        "bp_control" -> stringResource(R.string.goal_bp, (p("target")?.contentOrNull ?: "140/90"))
        "glucose_control" -> stringResource(R.string.goal_glucose_control)
        "active_150" -> stringResource(R.string.goal_active, (p("minutes")?.intOrNull ?: 150))
        "glucose_check" -> stringResource(R.string.goal_glucose_check)
        else -> stringResource(R.string.goal_keep)
    }
}

/**
 * Both glucose goals share the drop icon, and any unknown goal key gets a flag.
 */
private fun goalIcon(key: String): ImageVector = when (key) {
    "quit_smoking" -> Icons.Outlined.SmokeFree
    "weight_loss" -> Icons.Outlined.MonitorWeight
    "bp_control" -> Icons.Outlined.MonitorHeart
    "glucose_control", "glucose_check" -> Icons.Outlined.WaterDrop
    "active_150" -> Icons.AutoMirrored.Outlined.DirectionsWalk
    else -> Icons.Outlined.Flag
}

/**
 * Entry composable of the plan screen. check, chat and pantau are navigation callbacks passed
 * through unchanged. The restart flag lives here in rememberSaveable, so a restart in progress
 * survives rotation and process recreation.
 */
@Composable
fun PlanScreen(state: UiState, model: AppViewModel, check: () -> Unit, chat: () -> Unit = {}, pantau: () -> Unit = {}) {
    // The flag starts false. The body's restart link sets it true, and it goes back to false on
    // cancel or once the form calls start.
    val restarting = rememberSaveable { mutableStateOf(false) }
    // The plan is read once per composition from state and passed down, so the content function
    // and the body see the same instance.
    val plan = state.plan
    Page {
        // The restart flag is passed as its state holder, so planScreenContent always reads the
        // current value while this screen keeps ownership of the state.
        planScreenContent(state, check, plan, restarting, model, chat, pantau)
    }
}

// Plan screen content: picks between the empty state, the plan body and the setup form.
@Composable
fun ColumnScope.planScreenContent(
    state: UiState, check: () -> Unit, plan: HealthPlan?,
    restarting: MutableState<Boolean>, model: AppViewModel, chat: () -> Unit, pantau: () -> Unit,
) {
    // Without a latest result the screen neither sets up nor shows a plan; the empty state's
    // action runs check instead.
    if (state.latest == null) {
        ScreenHeader(stringResource(R.string.program_title))
        EmptyState(
            Icons.Outlined.Flag,
            stringResource(R.string.program_title), stringResource(R.string.no_plan),
            stringResource(R.string.checkrisk), check,
        )
        return
    }

    // No plan yet, or a program was deliberately retired to cut a fresh one.
    if (plan == null || restarting.value) {
        // cancel is only offered when a plan already exists, so the first setup has no back action
        // (onBack receives null). After createPlan is called the flag is cleared, and the next
        // composition shows whatever state.plan then holds.
        PlanSetup(
            busy = state.busy,
            cancel = if (plan != null) ({ restarting.value = false }) else null,
            start = { request -> model.createPlan(request); restarting.value = false },
        )
        return
    }

    // The trailing lambda becomes PlanBody's restart callback, which is wired to the restart link
    // near the bottom of the body.
    PlanBody(
        state, plan, model, check, chat, pantau,
        { restarting.value = true },
    )
}

// Setup form: four questions that together build a PlanRequest.
@Composable
private fun ColumnScope.PlanSetup(
    busy: Boolean, cancel: (() -> Unit)?, start: (PlanRequest) -> Unit,
) {
    // Restored across rotation + process death: unsaved plan choices survive the OS.
    var time by rememberSaveable { mutableStateOf("morning") }
    // knee and meds start as null and have no default option, so the start button stays disabled
    // until both are answered. This is what guarantees the !! casts in onClick cannot fail.
    var knee by rememberSaveable { mutableStateOf<Boolean?>(null) }
    var meds by rememberSaveable { mutableStateOf<Boolean?>(null) }
    // time and budget have defaults ("morning" and "low"), so only the two yes/no questions gate
    // the button.
    var budget by rememberSaveable { mutableStateOf("low") }

    ScreenHeader(
        stringResource(R.string.program_title),
        subtitle = stringResource(R.string.plan_setup_text), onBack = cancel,
    )
    // The banner body comes from the planSetupCardContent lambda defined at the end of this file.
    BlueCard { planSetupCardContent() }

    // The key and each option value form the choice test tags. For example, this question yields
    // "plan_time_morning" and "plan_time_evening", and the yes/no questions yield tags such as
    // "plan_knee_true".
    SetupQuestion(
        key = "time",
        question = stringResource(R.string.q_time),
        options = listOf("morning" to R.string.time_morning, "evening" to R.string.time_evening),
        selected = time, select = { time = it },
    )
    SetupQuestion(
        key = "knee",
        question = stringResource(R.string.q_knee),
        options = listOf(true to R.string.yes, false to R.string.no),
        selected = knee, select = { knee = it },
    )
    SetupQuestion(
        key = "meds",
        question = stringResource(R.string.q_meds),
        options = listOf(true to R.string.yes, false to R.string.no),
        selected = meds, select = { meds = it },
    )
    SetupQuestion(
        key = "budget",
        question = stringResource(R.string.q_budget),
        options = listOf("low" to R.string.budget_low, "medium" to R.string.budget_medium),
        selected = budget, select = { budget = it },
    )

    // The button is disabled while busy and shows its loading state at the same time. Its click
    // hands a fully populated PlanRequest to start.
    Primary(
        stringResource(R.string.plan_start),
        enabled = knee != null && meds != null && !busy,
        modifier = Modifier.testTag("plan_create"),
        loading = busy, icon = Icons.AutoMirrored.Outlined.ArrowForward,
        trailingIcon = true,
        onClick = {
            start(
                PlanRequest(
                    time = time, knee = knee!!,
                    meds = meds!!, budget = budget,
                ),
            )
        },
    )
}

// Draws a question title and a row of selectable choice cards, one per option.
@Composable
private fun <T> SetupQuestion(
    key: String,
    question: String,
    options: List<Pair<T, Int>>,
    selected: T,
    select: (T) -> Unit,
) {
    // Generic over the option value type. The current choice is matched with ==, so a null
    // selected value (an unanswered Boolean? question) highlights no card.
    Panel(padding = 18.dp) {
        Text(question, style = MaterialTheme.typography.titleSmall, color = Stodi.ink)
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            options.forEach { (value, labelRes) ->
                val label = stringResource(labelRes)
                // weight(1f) splits the row width evenly, so two options each take half. The test
                // tag follows the pattern "plan_<key>_<value>".
                ChoiceCard(label, selected == value, Modifier.weight(1f).testTag("plan_${key}_$value")) { select(value) }
            }
        }
    }
}

/**
 * Lays out the active plan from top to bottom: header cheer, progress card, optional recheck card,
 * goals strip, today's checklist, this week's tasks, stage card, pillar tabs, badges, ask and
 * restart actions, and the reminder note.
 */
@Composable
private fun ColumnScope.PlanBody(state: UiState, plan: HealthPlan, model: AppViewModel, check: () -> Unit, chat: () -> Unit, pantau: () -> Unit, restart: () -> Unit) {
    // Progress is derived again only when the plan changes.
    val progress = remember(plan) { Progress(plan) }
    // today is read on every composition, so a date change only shows after the screen recomposes.
    val today = LocalDate.now()

    val doneToday = progress.doneCount(today)
    // allDone requires a non-empty daily list, so an empty plan is never reported as complete.
    val allDone = plan.daily.isNotEmpty() && doneToday == plan.daily.size
    ScreenHeader(
        stringResource(R.string.program_title), null,
        when {
            // With 3 daily tasks, 0 done gives the start cheer, 3 done gives the done cheer, and 1
            // or 2 done gives the going cheer. An empty list always gives the start cheer.
            plan.daily.isEmpty() || doneToday == 0 -> stringResource(R.string.plan_cheer_start)
            allDone -> stringResource(R.string.plan_cheer_done)
            else -> stringResource(R.string.plan_cheer_going)
        },
    )
    ProgressCard(plan, progress, doneToday)
    // The recheck card appears in the plan's last week or once progress reports the program
    // finished. The finished flag picks its title.
    if (progress.finished || progress.week == plan.weeks) RecheckCard(progress.finished, check)

    // Horizontally scrolling strip of plan goals.
    SectionTitle(stringResource(R.string.plan_goals))
    // Fixed 168dp cards in a horizontally scrolling row, so any number of goals fits without
    // squeezing.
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
                // The minimum height keeps goal cards with short text at a common size.
                Text(goalText(g), Modifier.heightIn(min = 60.dp), color = Stodi.ink, style = MaterialTheme.typography.titleSmall)
            }
        }
    }

    // The test tag sits on a box around the section title, marking where the daily checklist
    // begins.
    Box(Modifier.testTag("plan_checklist")) { SectionTitle(stringResource(R.string.plan_today)) }
    plan.daily.forEach { task ->
        val minutesToday = progress.minutesToday()
        val done = progress.isDone(today, task.key)
        // The toggle lambda is remembered per model, task and date, so rows keep the same callback
        // across recompositions and get a new one when the day changes. Toggles are recorded
        // against today.
        TaskRow(task, minutesToday, done, remember(model, task, today) { { model.toggleTask(task.key, today, it) } })
    }

    // Weekly tasks scheduled for the current program week.
    val weekTasks = plan.weekly.filter { progress.week in it.weeks }
    if (weekTasks.isNotEmpty()) {
        SectionTitle(stringResource(R.string.plan_this_week))
        weekTasks.forEach { task ->
            val done = progress.doneThisWeek(task.key)
            TaskRow(
                task,
                0,
                done,
                remember(task, check, model, today) {
                    {
                        // Ticking the recheck weekly task on runs check() and does not record
                        // it through toggleTask. Unticking it, or any other task, goes through
                        // toggleTask.
                        if (it && task.key == "recheck") check() else model.toggleTask(task.key, today, it)
                    }
                },
            )
        }
    }

    // Shows this week's stage text and movement minutes against the week's target.
    StageCard(plan, progress)

    SectionTitle(stringResource(R.string.plan_pillars))
    // Pillar tabs. The screening tab ends with a link that runs pantau.
    Pillars(plan, pantau)

    SectionTitle(stringResource(R.string.plan_badges))
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
        // Each badge takes a quarter of the row through weight(1f), and each one lights up from a
        // separate Progress flag.
        Badge(stringResource(R.string.badge_first), progress.firstStep, Modifier.weight(1f))
        Badge(stringResource(R.string.badge_streak), progress.streak7, Modifier.weight(1f))
        Badge(stringResource(R.string.badge_week), progress.fullWeek, Modifier.weight(1f))
        Badge(stringResource(R.string.badge_move), progress.active150, Modifier.weight(1f))
    }
    // Disabled while busy. The remembered click is rebuilt whenever state changes, so askAboutPlan
    // always gets the current state.
    Secondary(stringResource(R.string.plan_ask), enabled = !state.busy, icon = Icons.Outlined.ChatBubbleOutline, onClick = remember(model, plan, state, chat) { { model.askAboutPlan(plan, state, chat) } })
    // restart sets the flag in planScreenContent, which swaps this body for the setup form with a
    // back action.
    Quiet(stringResource(R.string.plan_restart), color = Stodi.muted, modifier = Modifier.align(Alignment.CenterHorizontally), onClick = restart)
    // plan.reminder is inserted into the note as its format argument.
    Text(
        stringResource(R.string.plan_reminder_note, plan.reminder),
        Modifier.fillMaxWidth(),
        color = Stodi.muted,
        style = MaterialTheme.typography.bodySmall,
        textAlign = TextAlign.Center,
    )
}

// Opens the chat about the active analysis with the plan's focus as its topic; the chat screen
// loads the messages on entry, as it does for a scenario chosen on the results.
private fun AppViewModel.askAboutPlan(plan: HealthPlan, state: UiState, chat: () -> Unit) {
    // With no active analysis this returns without selecting or navigating, so the button then
    // does nothing. The scenario is selected before chat() so the chat screen finds the plan's
    // focus already set when it opens.
    if (state.active == null) return
    selectScenario(plan.focus)
    chat()
}

// Progress card of the plan screen; the total is kept at least 1 so an empty daily list still renders.
@Composable
private fun ProgressCard(plan: HealthPlan, progress: Progress, doneToday: Int) {
    // For example, an empty daily list gives a total of 1, so the ring shows "0/1" and a fraction
    // of 0.
    val total = plan.daily.size.coerceAtLeast(1)
    ProgressCard(doneToday, total, progress, plan)
}

// The progress card: a ring with today's count, the week and stage labels, the streak badge and
// a row with the seven days of the week, marking the good days and today.
@Composable
private fun ProgressCard(
    doneToday: Int,
    total: Int,
    progress: Progress,
    plan: HealthPlan,
) {
    // Upper row: the ring with "done/total", then the week of the program, the stage title and the
    // streak pill. Lower row: seven day circles starting at progress.weekStart.
    BlueCard {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(18.dp)) {
            // The fraction stays within 0..1 only when total is above zero and doneToday does not
            // exceed it. A total of 0 gives NaN or Infinity.
            RiskRing(
                fraction = doneToday.toFloat() / total,
                color = Color.White,
                size = 92.dp,
                strokeWidth = 8.dp,
                trackColor = Color.White.copy(alpha = 0.22f),
            ) {
                Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
                    Text("$doneToday/$total", color = Color.White, style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Bold))
                    Text(stringResource(R.string.plan_today_short), color = Color.White.copy(alpha = 0.8f),
                        style = MaterialTheme.typography.labelSmall.copy(letterSpacing = 0.sp))
                }
            }
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text(stringResource(R.string.plan_week, progress.week, plan.weeks),
                    color = Color.White.copy(alpha = 0.8f), style = MaterialTheme.typography.bodySmall)
                // The stage title follows the current week; any week other than 1 to 3 shows the
                // fourth stage.
                Text(stringResource(stageTitle(progress.week)), color = Color.White, style = MaterialTheme.typography.titleLarge)
                // The streak count is passed into the string as a format argument, after the fire
                // emoji.
                Text("🔥 ${stringResource(R.string.plan_streak, progress.streak)}",
                    color = Stodi.primary,
                    modifier = Modifier
                        .clip(CircleShape)
                        .background(Color.White)
                        .padding(horizontal = 12.dp, vertical = 6.dp),
                    style = MaterialTheme.typography.labelMedium)
            }
        }

        // The label is taken by the date's ISO day of week, Monday = 1 through Sunday = 7, so the
        // array must hold seven entries starting with Monday. For example, a Wednesday date reads
        // index 2.
        val weekdays = stringArrayResource(R.array.weekday_short)
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
            // The seven dates start from progress.weekStart, whatever weekday that is, and each
            // label follows its own date's weekday.
            for (i in 0..6) {
                val date: LocalDate = progress.weekStart.plusDays(i.toLong())
                val good = progress.goodDay(date)
                // Today is read again here with LocalDate.now() rather than taken from PlanBody,
                // and the matching circle gets a 2dp white ring.
                val isToday = date == LocalDate.now()
                Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Box(
                        modifier = Modifier
                            .size(30.dp)
                            .clip(CircleShape)
                            .background(if (good) Color.White else Color.White.copy(alpha = 0.14f))
                            .then(if (isToday) Modifier.border(2.dp, Color.White, CircleShape) else Modifier),
                        contentAlignment = Alignment.Center,
                    ) {
                        // Good days get a solid white circle with a check, and other days a faint
                        // circle with no icon.
                        if (good) Icon(Icons.Outlined.Check, contentDescription = null, tint = Stodi.primary, modifier = Modifier.size(16.dp))
                    }
                    Text(weekdays[date.dayOfWeek.value - 1], color = Color.White.copy(alpha = 0.85f),
                        style = MaterialTheme.typography.labelSmall.copy(letterSpacing = 0.sp))
                }
            }
        }
    }
}

/**
 * Weeks 1 to 3 get their own title; any other value, including 0 or anything past 3, uses the
 * fourth stage.
 */
@StringRes
private fun stageTitle(week: Int): Int = when (week) {
    1 -> R.string.stage_1
    2 -> R.string.stage_2
    3 -> R.string.stage_3
    else -> R.string.stage_4
}

/**
 * Follows the same week rule as stageTitle, so a stage's title and text always belong together.
 */
@StringRes
private fun stageText(week: Int): Int = when (week) {
    1 -> R.string.stage_1_text
    2 -> R.string.stage_2_text
    3 -> R.string.stage_3_text
    else -> R.string.stage_4_text
}

// One plan task: its icon and title, a button that reveals why the task
// matters, and a check circle that toggles the task when the row is clicked.
@Composable
private fun TaskRow(
    task: PlanTask,
    minutes: Int,
    done: Boolean,
    toggle: (Boolean) -> Unit,
) {
    // Whether the reason is open is saved per task key, so it survives rotation and starts closed
    // for a different task.
    var why by rememberSaveable(task.key) { mutableStateOf(false) }

    // The check circle fills and pops with a spring once the task is done.
    val fill by animateColorAsState(
        if (done) Stodi.riskLow else Color.Transparent, label = "task-fill"
    )
    // The circle rests at 0.85 scale when not done. With damping 0.4 the spring overshoots past 1
    // before settling, which gives the pop.
    val pop by animateFloatAsState(
        if (done) 1f else 0.85f,
        animationSpec = spring(dampingRatio = 0.4f, stiffness = 500f),
        label = "task-pop"
    )

    // text.first is the title id and text.second the reason id, both from taskText.
    val text = taskText(task.key)
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(24.dp))
            .background(if (done) Stodi.riskLow.copy(alpha = 0.08f) else Color.White)
            .testTag("task_${task.key}")
    ) {
        // The whole row toggles, with a checkbox role for accessibility. It passes the opposite of
        // the current done value, and the row only changes once the caller recomposes it with a
        // new done.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(role = Role.Checkbox) { toggle(!done) }
                .padding(start = 16.dp, end = 6.dp, top = 12.dp, bottom = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .clip(CircleShape)
                    .background(if (done) Stodi.riskLow.copy(alpha = 0.15f) else Stodi.primarySoft),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = taskIcon(task.key), contentDescription = null,
                    tint = if (done) Stodi.riskLow else Stodi.primary,
                    modifier = Modifier.size(20.dp)
                )
            }
            // Only the timed tasks put the minutes into their title.
            Text(
                if (task.key == "walk" || task.key == "chair_exercise") stringResource(text.first, minutes)
                else stringResource(text.first),
                color = if (done) Stodi.muted else Stodi.ink,
                style = MaterialTheme.typography.titleSmall.copy(
                    textDecoration = if (done) TextDecoration.LineThrough else null
                ),
                modifier = Modifier.weight(1f)
            )
            // This button toggles only the reason; its click does not reach the row's toggle. The
            // content is the shared whyIcon lambda with its content description.
            IconButton(onClick = { why = !why }, content = whyIcon)
            // scale is applied before clip and background, so the fill, border and check all grow
            // and shrink together.
            Box(
                modifier = Modifier
                    .size(30.dp)
                    .scale(pop)
                    .clip(CircleShape)
                    .background(fill)
                    .border(2.dp, if (done) Stodi.riskLow else Stodi.line, CircleShape),
                contentAlignment = Alignment.Center
            ) {
                if (done) {
                    Icon(
                        Icons.Outlined.Check, contentDescription = null,
                        tint = Color.White,
                        modifier = Modifier.size(18.dp)
                    )
                }
            }
        }
        // The start inset of 68dp is the row's 16dp start padding plus the 40dp icon plus the 12dp
        // gap, so the reason lines up under the title.
        AnimatedVisibility(
            visible = why,
            enter = expandVertically() + fadeIn(),
            exit = shrinkVertically() + fadeOut()
        ) {
            Text(
                stringResource(text.second),
                style = MaterialTheme.typography.bodySmall.copy(lineHeight = 20.sp),
                color = Stodi.body,
                modifier = Modifier.padding(start = 68.dp, end = 18.dp, bottom = 14.dp)
            )
        }
    }
}

/**
 * Week 1 reads move_minutes[0]. If the list has no entry for the current week, the target falls
 * back to 150. Above target the bar is capped, so 180 moved against 150 gives 1.2, shown as full.
 */
@Composable
private fun StageCard(plan: HealthPlan, progress: Progress) {
    val target = plan.move_minutes.getOrNull(progress.week - 1) ?: 150
    // Movement minutes come from Progress and are shown against the target as "moved / target".
    val moved = progress.movedMinutes()
    SoftCard(padding = 20.dp) {
        Text(
            stringResource(R.string.plan_week, progress.week, plan.weeks).uppercase(),
            style = MaterialTheme.typography.labelSmall, color = Stodi.primary,
        )
        Text(stringResource(stageTitle(progress.week)),
            style = MaterialTheme.typography.titleLarge, color = Stodi.ink)
        Text(stringResource(stageText(progress.week)),
            style = MaterialTheme.typography.bodyMedium, color = Stodi.body)
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(stringResource(R.string.plan_minutes_week),
                style = MaterialTheme.typography.labelMedium, color = Stodi.body,
                modifier = Modifier.weight(1f))
            Text("$moved / $target", style = MaterialTheme.typography.titleSmall, color = Stodi.ink)
        }
        ProgressLine(
            fraction = (moved / target.toFloat()).coerceIn(0f, 1f),
            barColor = Stodi.riskLow, trackColor = Stodi.stone,
        )
    }
}

/**
 * Always shows the same body text and a button that runs check; only the title changes with
 * finished.
 */
@Composable
fun RecheckCard(finished: Boolean, check: () -> Unit) {
    Panel(color = Stodi.primarySoft, border = false, padding = 18.dp) {
        Text(
            stringResource(if (finished) R.string.plan_done_title else R.string.plan_last_week_title),
            style = MaterialTheme.typography.titleMedium, color = Stodi.ink,
        )
        Text(stringResource(R.string.plan_done_text),
            style = MaterialTheme.typography.bodySmall, color = Stodi.body)
        Primary(
            label = stringResource(R.string.update_risk_button),
            icon = Icons.AutoMirrored.Outlined.ArrowForward,
            trailingIcon = true,
            onClick = check,
        )
    }
}

/**
 * Compact overload with no minutes argument, so its title never has the minutes filled in. The
 * reason toggle uses plain remember, so it is lost on rotation. Calls that pass an Int for minutes
 * resolve to the first TaskRow.
 */
@Composable
private fun TaskRow(
    task: PlanTask,
    done: Boolean,
    toggle: (Boolean) -> Unit,
) {
    var why by remember { mutableStateOf(false) }
    val fill by animateColorAsState(
        if (done) Stodi.riskLow else Color.Transparent, label = "taskFill",
    )
    // Here the done mark grows to 1.15 with the default animation, instead of springing up from
    // 0.85.
    val pop by animateFloatAsState(if (done) 1.15f else 1f, label = "taskPop")
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier.padding(12.dp),
    ) {
        Box(
            modifier = Modifier
                // Safe zone: an 48dp tap pad around the 30dp mark.
                .size(48.dp)
                .clickable { toggle(!done) },
            contentAlignment = Alignment.Center,
        ) {
            // Scaling through graphicsLayer changes only drawing, so the 48dp tap area stays the
            // same size while the mark animates.
            Box(
                Modifier
                    .size(30.dp)
                    .graphicsLayer { scaleX = pop; scaleY = pop }
                    .clip(CircleShape)
                    .background(fill)
                    .then(if (done) Modifier else Modifier.border(2.dp, Stodi.line, CircleShape)),
                contentAlignment = Alignment.Center,
            ) {
                // The check is tinted with the surface colour so it stands out against the filled
                // circle.
                if (done) Icon(Icons.Filled.Check, null, tint = Stodi.surface,
                    modifier = Modifier.size(17.dp))
            }
        }
        // Separates the tap area from the text column.
        Spacer(Modifier.width(10.dp))
        // Tapping the text shows or hides the caption.
        Column(Modifier.weight(1f).clickable { why = !why }) {
            Text(stringResource(taskText(task.key).first), color = Stodi.ink, style = MaterialTheme.typography.bodyMedium)
            if (why) {
                // The caption is the task's reason.
                stringResource(taskText(task.key).second).let {
                    Text(it, color = Stodi.body, style = MaterialTheme.typography.bodySmall)
                }
            }
        }
    }
}

/**
 * Four pill tabs over one panel. The selected index is saved across rotation and is only changed
 * by tapping a pill.
 */
@Composable
private fun Pillars(plan: HealthPlan, pantau: () -> Unit) {
    val tab = rememberSaveable { mutableIntStateOf(0) }
    // The order here sets the tab indexes used by the when below: eat 0, move 1, habit 2, check 3.
    val tabs = listOf(
        R.string.pillar_eat, R.string.pillar_move,
        R.string.pillar_habit, R.string.pillar_check,
    )
    Row(
        Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Tapping a pill stores its index, and the selected pill is drawn filled with white text.
        tabs.forEachIndexed { i, label ->
            val selected = i == tab.intValue
            Text(
                stringResource(label),
                modifier = Modifier
                    .clip(CircleShape)
                    .background(
                        if (selected) Stodi.primary else Color.White,
                    )
                    .clickable { tab.intValue = i }
                    .padding(horizontal = 18.dp, vertical = 10.dp),
                style = MaterialTheme.typography.labelLarge,
                color = if (selected) Color.White else Stodi.ink,
            )
        }
    }

    // Branch numbers must match the order of tabs above. Index 3 and any other value fall through
    // to the screening panel.
    when (tab.intValue) {
        0 -> {
            // The eat tab shows one info card per key, then the menu card. plan.menu is passed as
            // MenuCard's budget.
            plan.pillars.eat.forEach { InfoCard(it) }
            MenuCard(plan.menu)
        }
        // Only the move tab passes move_minutes, and inside InfoCard only the progression card
        // draws them.
        1 -> plan.pillars.move.forEach { InfoCard(it, plan.move_minutes) }
        2 -> plan.pillars.habit.forEach { InfoCard(it) }
        // Lists each screening with its label and interval, followed by a link to monitoring.
        // Zero panel padding lets each row supply its own 14/12 dp inset, so the rows span the full
        // panel width.
        else -> Panel(padding = 0.dp) {
            // Each screening row shows a label looked up from its key and an interval label looked
            // up from its interval.
            plan.pillars.check.forEach { c ->
                Row(Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 12.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Outlined.EventRepeat, null, tint = Stodi.primary, modifier = Modifier.size(18.dp))
                    Text(stringResource(screeningLabel(c.key)), Modifier.weight(1f),
                        color = Stodi.ink, style = MaterialTheme.typography.bodyMedium)
                    Text(stringResource(intervalLabel(c.interval)), color = Stodi.primary,
                        style = MaterialTheme.typography.labelMedium)
                }
            }
            // The link runs pantau, the same callback PlanScreen received.
            Quiet(stringResource(R.string.open_pantau), color = Stodi.primary,
                modifier = Modifier.padding(horizontal = 4.dp), onClick = pantau)
        }
    }
}

/** Info-card content per category key: (title, array of body points). */
private fun infoText(key: String): Pair<Int, Int>? = when (key) {
    "meds_tips"       -> R.string.info_meds to R.array.info_meds
    "safety"          -> R.string.info_safety to R.array.info_safety
    "stress"          -> R.string.info_stress to R.array.info_stress
    "quit_steps"      -> R.string.info_quit to R.array.info_quit
    "chair_exercises" -> R.string.info_chair to R.array.info_chair
    "exercises"       -> R.string.info_exercises to R.array.info_exercises
    "ggl"             -> R.string.info_ggl to R.array.info_ggl
    "sleep"           -> R.string.info_sleep to R.array.info_sleep
    "swaps"           -> R.string.info_swaps to R.array.info_swaps
    "salt_tips"       -> R.string.info_salt to R.array.info_salt
    "isi_piringku"    -> R.string.info_plate to R.array.info_plate
    "progression"     -> R.string.info_progression to R.array.info_progression
    else -> null
}

@Composable
private fun InfoCard(key: String, minutes: List<Int> = emptyList()) {
    // A key with no infoText mapping returns before drawing, so unknown keys show nothing.
    val (titleRes, arrayId) = infoText(key) ?: return
    // The minutes only show on the progression card.
    InfoCard(titleRes, key, minutes, arrayId)
}

// Draws a title, then for progression a row of minute figures per week, then a bulleted list of items.
@Composable
fun InfoCard(titleRes: Int, key: String, minutes: List<Int>, itemsRes: Int) {
    // The minutes row appears only when key is "progression" and the list is non-empty. It draws
    // one equal-width tile per list entry, each numbered from 1.
    Panel {
        Text(
            stringResource(titleRes),
            style = MaterialTheme.typography.titleMedium,
            color = Stodi.ink
        )
        if (key == "progression" && minutes.isNotEmpty()) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // For example, minutes [60, 90, 120] give three tiles labelled for weeks 1, 2 and
                // 3, each showing its figure over the minutes label.
                minutes.forEachIndexed { index, value ->
                    Column(
                        modifier = Modifier
                            .weight(1f)
                            .clip(RoundedCornerShape(16.dp))
                            .background(Stodi.canvas)
                            .padding(vertical = 10.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(
                            stringResource(R.string.week_short, index + 1),
                            style = MaterialTheme.typography.labelSmall.copy(letterSpacing = 0.sp),
                            color = Stodi.muted
                        )
                        Text(
                            value.toString(),
                            style = MaterialTheme.typography.titleMedium.copy(
                                fontWeight = FontWeight.Bold
                            ),
                            color = Stodi.primary
                        )
                        Text(
                            stringResource(R.string.minutes_short),
                            style = MaterialTheme.typography.labelSmall.copy(letterSpacing = 0.sp),
                            color = Stodi.muted
                        )
                    }
                }
            }
        }
        // One bullet row is drawn per string in the array, in array order.
        stringArrayResource(itemsRes).forEach { bullet ->
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top
            ) {
                // With a 22sp line height at the default font scale, an 8dp top inset puts the 6dp
                // dot at (22 - 6) / 2 from the top, centring it on the first line.
                Box(
                    Modifier
                        .padding(top = 8.dp)
                        .size(6.dp)
                        .clip(CircleShape)
                        .background(Stodi.primary)
                )
                Text(
                    bullet,
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.bodyMedium.copy(lineHeight = 22.sp),
                    color = Stodi.body
                )
            }
        }
    }
}

// Menu card of the plan screen: a panel titled by the budget,
// listing each meal with its menu item in a row.
@Composable
private fun MenuCard(budget: String) {
    // "medium" selects the medium array and title; any other value, including "low", uses the low
    // ones.
    val meals = stringArrayResource(R.array.meal_names)
    val menu = if (budget == "medium") {
        stringArrayResource(R.array.menu_medium)
    } else {
        stringArrayResource(R.array.menu_low)
    }
    Panel(padding = 18.dp) {
        val title = if (budget == "medium") {
            stringResource(R.string.menu_medium_title)
        } else {
            stringResource(R.string.menu_low_title)
        }
        Text(title, style = MaterialTheme.typography.titleMedium, color = Stodi.ink)
        // Each menu entry is paired with the meal name at the same index.
        menu.forEachIndexed { index, item ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(16.dp))
                    .background(Stodi.canvas)
                    .padding(12.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // If the menu has more entries than meal names, the extra rows get an empty label
                // instead of failing.
                Text(
                    meals.getOrElse(index) { "" },
                    style = MaterialTheme.typography.labelMedium,
                    color = Stodi.primary,
                    modifier = Modifier.width(76.dp),
                )
                Text(
                    item,
                    style = MaterialTheme.typography.bodyMedium,
                    color = Stodi.ink,
                    modifier = Modifier.weight(1f),
                )
            }
        }
    }
}

// The badge tile used on the plan screen: a rounded card holding a trophy icon
// inside a circle, with the badge label beneath it. The tile is lit in gold
// when earned and muted otherwise.

@Composable
private fun Badge(label: String, earned: Boolean, modifier: Modifier) {
    // The caller's modifier comes first, so its weight applies before the clip, background and
    // padding.
    Column(
        modifier
            .clip(RoundedCornerShape(20.dp))
            .background(Color.White).padding(horizontal = 6.dp, vertical = 14.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Earned badges use the gold circle and icon tint; unearned ones use the stone and muted
        // colours.
        Box(
            Modifier.size(42.dp).clip(CircleShape)
                .background(if (earned) Color(0xFFFFE7A8) else Stodi.stone),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                Icons.Outlined.EmojiEvents, contentDescription = null, modifier = Modifier.size(22.dp),
                tint = if (earned) Color(0xFFB7791F) else Stodi.muted,
            )
        }
        // The label is capped at two lines with a tight line height, so badges in the row keep a
        // similar height.
        Text(label, color = if (earned) Stodi.ink else Stodi.muted, textAlign = TextAlign.Center,
            maxLines = 2,
            style = MaterialTheme.typography.labelSmall.copy(letterSpacing = 0.sp, lineHeight = 13.sp))
    }
}

/*
 * Provides two reusable composable lambdas for the plan screen. The first is a setup banner body:
 * a circular icon badge beside a title and a summary line. The second is a help icon with an
 * accessible label. Both read their text from string resources at composition time, so they follow
 * the current locale. The banner body is a ColumnScope extension, so it can only be invoked inside
 * a Column's content.
 */
/**
 * The banner places a single Row in the column. The 14.dp gap separates the badge from the text,
 * and vertical centering keeps the 52.dp badge lined up with the two-line text block.
 */
internal val planSetupCardContent: @Composable ColumnScope.() -> Unit = { Row(horizontalArrangement = Arrangement.spacedBy(space = 14.dp), verticalAlignment = Alignment.CenterVertically, modifier = Modifier) {
    // The clip to CircleShape comes before the background, so the rectangular fill at 18% white is
    // cut to a circle. The 26.dp icon inside leaves a (52 − 26) / 2 = 13.dp margin on each side.
    Box(contentAlignment = Alignment.Center, modifier = Modifier.size(52.dp).clip(shape = CircleShape).background(color = Color.White.copy(alpha = 0.18f), shape = RectangleShape)) {
        // A null contentDescription makes the icon decorative, so screen readers announce only the
        // two texts beside it.
        Icon(
          imageVector = Icons.Outlined.AutoAwesome,
          contentDescription = null,
          modifier = Modifier.size(26.dp),
          tint = Color.White
        )
      }

    // Weight 1f gives this column all the width left after the 52.dp badge and the 14.dp gap, so
    // long text wraps instead of widening the row.
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start, modifier = Modifier.weight(weight = 1.0f)) {
        // The title is full white, while the summary below uses 85% white as a secondary line.
        Text(text = stringResource(id = R.string.plan_setup_title), color = Color.White, style = MaterialTheme.typography.titleLarge)
        Text(text = stringResource(id = R.string.plan_setup_points), color = Color.White.copy(alpha = 0.85f), style = MaterialTheme.typography.bodySmall)
      }
  } }

/**
 * Unlike the banner icon, this icon has a content description from R.string.why, so screen readers
 * announce it.
 */
internal val whyIcon: @Composable () -> Unit = { Icon(
    imageVector = Icons.Outlined.HelpOutline,
    contentDescription = stringResource(id = R.string.why),
    modifier = Modifier.size(20.dp),
    tint = Stodi.muted
  ) }
