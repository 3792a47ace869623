package id.alsavan.app.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowForward
import androidx.compose.material.icons.outlined.Flag
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource

import id.alsavan.app.R
import id.alsavan.app.data.HealthPlan
import id.alsavan.app.data.PlanRequest
import id.alsavan.app.feature.AppViewModel
import id.alsavan.app.feature.UiState

// Plan screen content: picks between the empty state, the plan body and the setup form.
@Composable
fun ColumnScope.planScreenContent(
    state: UiState, check: () -> Unit, plan: HealthPlan?,
    restarting: MutableState<Boolean>, model: AppViewModel, chat: () -> Unit, pantau: () -> Unit,
) {
    // Without a completed risk check there is nothing to plan from, so neither the form nor a plan
    // is shown.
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
        // Cancel exists only when a plan is already present, returning to it; on a first setup
        // there is nothing to go back to, so no back action is shown.
        PlanSetup(
            busy = state.busy,
            cancel = if (plan != null) ({ restarting.value = false }) else null,
            start = { request -> model.createPlan(request); restarting.value = false },
        )
        return
    }

    // The last lambda sets restarting, which swaps this body for the setup form on the next
    // recomposition.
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
    // Null means not yet answered; there is no default, so the user must pick yes or no
    // explicitly.
    var knee by rememberSaveable { mutableStateOf<Boolean?>(null) }
    var meds by rememberSaveable { mutableStateOf<Boolean?>(null) }
    // Time and budget start with a value, so those two questions never block the start button.
    var budget by rememberSaveable { mutableStateOf("low") }

    ScreenHeader(
        stringResource(R.string.program_title),
        subtitle = stringResource(R.string.plan_setup_text), onBack = cancel,
    )
    BlueCard { WizardSession(stringResource(R.string.setup_session_name), current = 0, total = 3) }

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

    // Enabled only once both yes/no questions are answered and no request is running, so the
    // knee!! and meds!! in onClick cannot throw and a second tap cannot send a duplicate request.
    Primary(
        stringResource(R.string.plan_start),
        enabled = knee != null && meds != null && !busy,
        modifier = Modifier.testTag("plan_create"),
        loading = busy, icon = Icons.AutoMirrored.Outlined.ArrowForward,
        iconEnd = true,
        onClick = {
            start(
                PlanRequest(
                    preferredTime = time, kneeDiscomfortWithStaircase = knee!!,
                    medsOnIoDrug = meds!!, budgetLevel = budget,
                ),
            )
        },
    )
}
