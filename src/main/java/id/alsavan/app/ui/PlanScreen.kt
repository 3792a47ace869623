package id.alsavan.app.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.DirectionsWalk
import androidx.compose.material.icons.outlined.Bedtime
import androidx.compose.material.icons.outlined.Chair
import androidx.compose.material.icons.outlined.EventRepeat
import androidx.compose.material.icons.outlined.Flag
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
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource

import id.alsavan.app.R
import id.alsavan.app.data.PlanGoal
import id.alsavan.app.feature.AppViewModel
import id.alsavan.app.feature.UiState

import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive

/**
 * Task keys should match those in taskText. Any key not listed gets the generic EventRepeat icon.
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
 * Returns a pair of string ids, the task title first and its reason second. Unknown keys get the
 * recheck pair.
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
 * This has to be composable because stringResource only works during composition.
 */
@Composable
private fun goalText(goal: PlanGoal): String {
    // Reads a goal parameter as a JSON primitive, or null when it is absent.
    fun p(name: String): JsonPrimitive? = goal.params[name]?.jsonPrimitive
    // Missing or non-numeric parameters fall back to defaults: 2 kg, "140/90" and 150 minutes. For
    // example, kg 2.0 shows "2" and 2.5 shows "2.5".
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
 * Both glucose goals share one icon. Unknown goal keys show a flag.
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
 * The chat and pantau actions do nothing unless the caller supplies them.
 */
@Composable
fun PlanScreen(state: UiState, model: AppViewModel, check: () -> Unit, chat: () -> Unit = {}, pantau: () -> Unit = {}) {
    // rememberSaveable keeps the restart flag across configuration changes, where plain remember
    // would reset it to false.
    var restarting by rememberSaveable { mutableStateOf(false) }
    val plan = state.plan
    Page {
        // The restart flag is passed as a getter and a setter, so PlanContent always reads the
        // current value while this screen keeps ownership of the state.
        PlanContent(state, check, plan, { restarting }, { restarting = it }, model, chat, pantau)
    }
}
