/*
 * Shows one stored analysis in detail. For a given id it runs selectAnalysis with the model, then
 * draws only when state.active carries that same id, so an analysis with another id is not shown.
 * The page is built from private helpers: outcome cards with a risk ring, clinical sections,
 * scenario cards that can open the chat about one scenario, and a canvas diagram linking profile
 * risk factors to outcomes. Small when-tables turn server keys into string resources, falling back
 * to a neutral label or to the key itself.
 */
package id.alsavan.app.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import id.alsavan.app.R
import id.alsavan.app.data.Analysis
import id.alsavan.app.data.Clinical
import id.alsavan.app.data.Outcome
import id.alsavan.app.data.Scenario
import id.alsavan.app.feature.AppViewModel
import id.alsavan.app.feature.UiState
import id.alsavan.app.ui.theme.Stodi
import id.alsavan.app.ui.theme.riskColor

/** One analysis: risks, clinical values, WHO CVD, FINDRISC, alerts, screening, scenarios and the risk path. */
@Composable
fun ResultsScreen(
    state: UiState,
    model: AppViewModel,
    id: Long,
    back: () -> Unit,
    check: () -> Unit,
    chat: () -> Unit,
) {
    // Keyed on id, so the effect runs when the screen first shows this id and again only if the id
    // changes, not on every recomposition.
    LaunchedEffect(id) { selectAnalysis(model, id) }
    // This stays null until the state holds the requested analysis, and the page then shows
    // loading or no-data text.
    val analysis = state.active?.takeIf { it.id == id }
    Page {
        ScreenHeader(
            title = stringResource(R.string.result),
            subtitle = analysis?.let { displayDate(it.created_at) } ?: stringResource(R.string.result_eyebrow),
            onBack = back,
        )
        if (analysis == null) {
            // busy decides between the loading text and the no-data text, and return@Page leaves
            // the rest of the column empty.
            Text(stringResource(if (state.busy) R.string.loading else R.string.no_data), color = Stodi.muted)
            return@Page
        }
        // One card per outcome, in the order the analysis lists them.
        analysis.results.forEach { OutcomeCard(it) }
        // The clinical sections appear only when the analysis has a clinical block.
        analysis.clinical?.let { ClinicalValues(analysis, it) }
        // The priorities section, with its notice about relative values, appears only when there
        // is at least one scenario.
        if (analysis.priorities.isNotEmpty()) {
            SectionTitle(stringResource(R.string.priorities))
            Notice(stringResource(R.string.relative_notice), tone = Tone.Info)
            analysis.priorities.forEach { scenario ->
                ScenarioCard(scenario) {
                    // The chat opens about this scenario; its entry reads the scenario from the state.
                    model.selectScenario(scenario.key)
                    // chat() is called after selectScenario, so the state already names this
                    // scenario when the chat opens.
                    chat()
                }
            }
        }
        // The diagram needs the profile answers; riskPath would return no nodes without them, and
        // the section is skipped anyway.
        if (analysis.profile != null) {
            SectionTitle(stringResource(R.string.risk_path))
            // riskPath is composable because it resolves string resources, so it runs inside the
            // Panel's content.
            Panel { RiskPath(riskPath(analysis)) }
            Text(stringResource(R.string.risk_path_legend), color = Stodi.muted, style = MaterialTheme.typography.bodySmall)
        }
        // The two buttons both call check and differ only in label and test tag.
        Primary(stringResource(R.string.check_again), modifier = Modifier.testTag("results_check_again"), onClick = check)
        Secondary(stringResource(R.string.edit_answers), modifier = Modifier.testTag("results_edit"), onClick = check)
    }
}

/**
 * Shows one outcome: a ring filled to the display risk with the formatted risk in its centre, the
 * outcome name, and a level line. A missing displayRisk draws an empty ring, and values are
 * clamped to 0..1, so 1.3 fills the ring completely.
 */
@Composable
private fun OutcomeCard(outcome: Outcome) {
    // risk_level chooses the ring colour and the level text colour through riskColor.
    val color = riskColor(outcome.risk_level)
    Panel {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            RiskRing(
                fraction = (outcome.displayRisk ?: 0.0).toFloat().coerceIn(0f, 1f),
                color = color,
                size = 72.dp,
                strokeWidth = 7.dp,
                trackColor = Stodi.stone,
            ) {
                Text(outcomeRisk(outcome), color = Stodi.ink, style = MaterialTheme.typography.labelMedium)
            }
            Column(Modifier.weight(1f)) {
                Text(outcomeName(outcome.outcome), color = Stodi.ink, style = MaterialTheme.typography.titleMedium)
                // A diagnosed condition takes precedence over the level. An unknown or missing
                // level shows the generic risk text, and the diagnosed line is muted instead of
                // risk-coloured.
                Text(
                    when {
                        outcome.already_has_condition -> stringResource(R.string.diagnosed)
                        else -> riskLevelLabel(outcome.risk_level)?.let { stringResource(it) } ?: stringResource(R.string.risk_short)
                    },
                    color = if (outcome.already_has_condition) Stodi.muted else color,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}

/**
 * Lays out the clinical sections in a fixed order, skipping each one whose data is null or empty.
 * The order is measured values, WHO CVD band, FINDRISC score, alerts, screening intervals,
 * guidelines, and finally the profile answers the server set automatically.
 */
@Composable
private fun ClinicalValues(analysis: Analysis, clinical: Clinical) {
    SectionTitle(stringResource(R.string.my_numbers))
    Panel {
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // BMI from the clinical block is preferred. With the fallback to the analysis-level
            // bmi, the category passed to the label and colour helpers is null.
            val bmi = clinical.bmi?.value ?: analysis.bmi
            if (bmi != null) {
                // "%.1f".format uses the default locale, so the decimal separator follows the
                // device; percent, by contrast, uses Locale.ROOT.
                ValueRow(stringResource(R.string.bmi), "%.1f".format(bmi), stringResource(bmiCategoryLabel(clinical.bmi?.category)), statusColor(clinical.bmi?.category))
            }
            // toInt truncates, so a waist of 92.7 shows as "92 cm".
            clinical.waist?.let {
                ValueRow(
                    stringResource(R.string.field_waist), "${it.value.toInt()} cm",
                    stringResource(if (it.central_obesity) R.string.waist_high else R.string.waist_ok),
                    if (it.central_obesity) Stodi.riskMediumHigh else Stodi.riskLow,
                )
            }
            // Blood pressure is shown as systolic over diastolic, for example "128/84 mmHg".
            clinical.blood_pressure?.let {
                ValueRow(stringResource(R.string.field_blood_pressure), "${it.systolic}/${it.diastolic} mmHg", stringResource(bpCategoryLabel(it.category)), statusColor(it.category))
            }
            // Glucose shows only when a value exists; type "hba1c" uses a percent unit, and every
            // other type uses mg/dL.
            clinical.glucose?.let { g ->
                g.value?.let {
                    val unit = if (g.type == "hba1c") "%" else "mg/dL"
                    ValueRow(stringResource(R.string.field_glucose_value), "${"%.1f".format(it)} $unit", stringResource(glucoseCategoryLabel(g.category)), statusColor(g.category))
                }
            }
            // Cholesterol shows only when a value exists and is truncated to whole mg/dL.
            clinical.cholesterol?.let { c ->
                c.value?.let {
                    ValueRow(stringResource(R.string.field_cholesterol), "${it.toInt()} mg/dL", stringResource(cholesterolCategoryLabel(c.category)), statusColor(c.category))
                }
            }
            // An irregular rhythm adds " · " and the irregular label after the rate category, in
            // the same colour.
            clinical.heart_rate?.let {
                ValueRow(
                    stringResource(R.string.field_heart_rate), "${it.value} bpm",
                    stringResource(heartRateCategoryLabel(it.category)) + if (it.irregular) " · " + stringResource(R.string.hr_irregular) else "",
                    statusColor(it.category),
                )
            }
        }
    }
    // When who.available is false, the band is replaced by the reason text from whoReasonLabel.
    clinical.who_cvd?.let { who ->
        SectionTitle(stringResource(R.string.who_title))
        Panel {
            Text(stringResource(R.string.who_subtitle), color = Stodi.muted, style = MaterialTheme.typography.bodySmall)
            if (who.available) {
                Text(whoBandLabel(who.category), color = whoBandColor(who.category), style = MaterialTheme.typography.headlineSmall)
                Text(stringResource(R.string.who_detail), color = Stodi.body, style = MaterialTheme.typography.bodySmall)
            } else {
                Text(stringResource(whoReasonLabel(who.reason)), color = Stodi.body, style = MaterialTheme.typography.bodyMedium)
            }
        }
    }
    clinical.findrisc?.let { f ->
        // FINDRISC's lowest band shares the "low" key that statusColor colours riskHigh for low glucose and heart rate.
        val color = if (f.category == "low") Stodi.riskLow else statusColor(f.category)
        SectionTitle(stringResource(R.string.findrisc_title))
        Panel {
            // The score is shown over its maximum, for example "12/26", in the category colour.
            Text("${f.score}/${f.max_score}", color = color, style = MaterialTheme.typography.headlineSmall)
            Text(stringResource(findriscCategoryLabel(f.category)), color = color, style = MaterialTheme.typography.titleSmall)
            Text(stringResource(R.string.findrisc_detail, f.score, f.max_score), color = Stodi.body, style = MaterialTheme.typography.bodySmall)
        }
        // An incomplete questionnaire still shows its score and adds an info notice below the
        // panel.
        if (!f.complete) Notice(stringResource(R.string.findrisc_incomplete), tone = Tone.Info)
    }
    if (clinical.alerts.isNotEmpty()) {
        SectionTitle(stringResource(R.string.alerts_title))
        clinical.alerts.forEach { alert ->
            val (title, text) = alertText(alert.key)
            Panel {
                Text(stringResource(severityLabel(alert.severity)), color = severityColor(alert.severity), style = MaterialTheme.typography.labelMedium)
                Text(stringResource(title), color = Stodi.ink, style = MaterialTheme.typography.titleSmall)
                Text(stringResource(text), color = Stodi.body, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
    // Each screening row puts the label in the remaining width and the interval at the end.
    if (clinical.screening.isNotEmpty()) {
        SectionTitle(stringResource(R.string.schedule_title))
        Panel {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                clinical.screening.forEach {
                    Row(Modifier.fillMaxWidth()) {
                        Text(stringResource(screeningLabel(it.key)), color = Stodi.ink, modifier = Modifier.weight(1f))
                        Text(stringResource(intervalLabel(it.interval)), color = Stodi.muted, style = MaterialTheme.typography.bodySmall)
                    }
                }
            }
        }
    }
    if (clinical.guidelines.isNotEmpty()) {
        SectionTitle(stringResource(R.string.guideline_title))
        Panel {
            Text(stringResource(R.string.guidelines_used), color = Stodi.muted, style = MaterialTheme.typography.bodySmall)
            // Guideline names are shown as received, one bullet line each, without translation.
            clinical.guidelines.forEach { Text("• $it", color = Stodi.body, style = MaterialTheme.typography.bodySmall) }
        }
    }
    if (analysis.auto_flags.isNotEmpty()) {
        // Known flag keys become their field labels and unknown keys stay as the raw key, all
        // joined with ", " on the line after the note. For example, high_bp and xyz give the
        // high-BP label, then ", xyz".
        Notice(
            stringResource(R.string.auto_flags_note) + "\n" + analysis.auto_flags.map { flagLabel(it)?.let { res -> stringResource(res) } ?: it }.joinToString(", "),
            tone = Tone.Info,
        )
    }
}

/**
 * Puts the muted label above the value on the left and the coloured category on the right.
 */
@Composable
private fun ValueRow(label: String, value: String, category: String, color: Color) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(label, color = Stodi.muted, style = MaterialTheme.typography.bodySmall)
            Text(value, color = Stodi.ink, style = MaterialTheme.typography.titleSmall)
        }
        Text(category, color = color, style = MaterialTheme.typography.labelMedium)
    }
}

/**
 * Shows one scenario: its name and mode, two bars for baseline and scenario risk when both exist,
 * the relative priority, and a button that calls ask.
 */
@Composable
private fun ScenarioCard(scenario: Scenario, ask: () -> Unit) {
    Panel {
        Text(scenarioName(scenario.key), color = Stodi.ink, style = MaterialTheme.typography.titleSmall)
        Text(stringResource(modeLabel(scenario.mode)), color = Stodi.muted, style = MaterialTheme.typography.bodySmall)
        val baseline = scenario.baseline_risk
        val after = scenario.scenario_risk
        // Both risks must be present. The bars clamp to 0..1, but the text uses the raw values, so
        // 0.25 and 0.18 read "25.0% → 18.0%".
        if (baseline != null && after != null) {
            ProgressLine(fraction = baseline.toFloat().coerceIn(0f, 1f), barColor = Stodi.riskMediumHigh, trackColor = Stodi.stone)
            ProgressLine(fraction = after.toFloat().coerceIn(0f, 1f), barColor = Stodi.riskLow, trackColor = Stodi.stone)
            Text("${percent(baseline)} → ${percent(after)} · ${stringResource(R.string.bars_legend)}", color = Stodi.body, style = MaterialTheme.typography.bodySmall)
        }
        // priority_score_pct is already a percentage and is rounded to a whole number, so 37.6
        // reads "38%".
        Text(stringResource(R.string.relative_short, "%.0f%%".format(scenario.priority_score_pct)), color = Stodi.primary, style = MaterialTheme.typography.labelMedium)
        // The test tag carries the scenario key, so each ask button can be found on its own.
        Quiet(stringResource(R.string.ask_scenario), modifier = Modifier.testTag("ask_${scenario.key}")) { ask() }
    }
}

/** Risk factors from the profile on the left, outcomes on the right; risky ones in the risk colour. */
@Composable
private fun riskPath(analysis: Analysis): List<PathNode> {
    // Without a profile the diagram gets no nodes.
    val profile = analysis.profile ?: return emptyList()
    // Each factor is a key, a label and a risky flag. Activity is risky when the person is not
    // physically active; the other three are risky when their flag is true.
    val factors = listOf(
        Triple("activity", R.string.node_activity, !profile.physically_active),
        Triple("bp", R.string.node_bp, profile.high_bp),
        Triple("chol", R.string.node_chol, profile.high_chol),
        Triple("smoking", R.string.node_smoking, profile.smoker),
    )
    val outcomes = analysis.results
    // Factors sit at 18% of the width and outcomes at 82%, and each group is spread over the
    // height by (i + 0.5) / count. Four factors land at 0.125, 0.375, 0.625 and 0.875, and two
    // outcomes at 0.25 and 0.75.
    return factors.mapIndexed { i, (key, label, risky) ->
        PathNode(key, stringResource(label), 0.18f, (i + 0.5f) / factors.size, outcome = false, risky = risky)
    } + outcomes.mapIndexed { i, o ->
        val label = if ("comorbidity" in o.outcome.lowercase()) stringResource(R.string.combined_short) else outcomeName(o.outcome)
        // An outcome is risky when it is already diagnosed or its level is high or medium_high;
        // moderate and low are not risky. The comorbidity outcome uses the short combined label.
        PathNode(o.outcome, label, 0.82f, (i + 0.5f) / outcomes.size, outcome = true, risky = o.already_has_condition || o.risk_level == "high" || o.risk_level == "medium_high")
    }
}

/**
 * Draws the diagram on a 220 dp canvas. A line runs from every factor to every outcome, and then
 * each node is drawn as a circle with its label centred below. Lines are drawn first, so the
 * circles cover their ends.
 */
@Composable
private fun RiskPath(nodes: List<PathNode>) {
    // The text measurer is remembered, so its layout cache survives redraws.
    val measurer = rememberTextMeasurer()
    val style = TextStyle(fontSize = 11.sp, color = Stodi.ink)
    Canvas(Modifier.fillMaxWidth().height(220.dp).testTag("risk_path")) {
        // x scales across the full width, while y scales over the height minus 24 dp and then
        // shifts down 4 dp. On a 220 dp canvas a node at y = 0.875 lands at 0.875 × 196 + 4 =
        // 175.5 dp, which leaves room for its label.
        fun at(node: PathNode) = Offset(node.x * size.width, node.y * (size.height - 24.dp.toPx()) + 4.dp.toPx())
        val radius = 9.dp.toPx()
        // Every factor links to every outcome, so four factors and three outcomes give twelve
        // lines. Only the factor's risky flag sets a line's colour and width.
        nodes.filter { !it.outcome }.forEach { from ->
            nodes.filter { it.outcome }.forEach { to ->
                drawLine(
                    if (from.risky) Stodi.riskHigh.copy(alpha = .55f) else Stodi.line,
                    at(from), at(to), strokeWidth = if (from.risky) 3.dp.toPx() else 1.5.dp.toPx(),
                )
            }
        }
        nodes.forEach { node ->
            val center = at(node)
            // Risky nodes, factors and outcomes alike, get the high-risk colour; all others get
            // the low-risk colour.
            drawCircle(if (node.risky) Stodi.riskHigh else Stodi.riskLow, radius, center)
            // Each label is measured on every draw and placed centred under its node, 2 dp below
            // the circle.
            val layout = measurer.measure(node.label, style)
            drawText(layout, topLeft = Offset(center.x - layout.size.width / 2f, center.y + radius + 2.dp.toPx()))
        }
    }
}

/**
 * Returns null for an unknown or missing level, and OutcomeCard then shows the generic risk text.
 */
private fun riskLevelLabel(level: String?): Int? = when (level) {
    "low" -> R.string.risk_low
    "moderate" -> R.string.risk_moderate
    "medium_high" -> R.string.risk_medium_high
    "high" -> R.string.risk_high
    else -> null
}

/**
 * Any mode other than the three known ones reads as uncertain.
 */
private fun modeLabel(mode: String): Int = when (mode) {
    "reduce" -> R.string.reduce
    "maintain" -> R.string.maintain
    "worsen" -> R.string.worsen
    else -> R.string.uncertain
}

/** Scenario key → its label; an unknown key shows itself. */
@Composable
internal fun scenarioName(key: String): String = scenarioLabel(key)?.let { stringResource(it) } ?: key

/**
 * Known scenario keys map to their labels; any other key returns null, and scenarioName then shows
 * the raw key.
 */
private fun scenarioLabel(key: String): Int? = when (key) {
    "become_active" -> R.string.scenario_become_active
    "better_general_health" -> R.string.scenario_better_general_health
    "bmi_below_30" -> R.string.scenario_bmi_below_30
    "fewer_mental_health_days" -> R.string.scenario_fewer_mental_health_days
    "fewer_physical_health_days" -> R.string.scenario_fewer_physical_health_days
    "has_healthcare" -> R.string.scenario_has_healthcare
    "no_cost_barrier" -> R.string.scenario_no_cost_barrier
    "no_diff_walk" -> R.string.scenario_no_diff_walk
    "no_high_bp" -> R.string.scenario_no_high_bp
    "no_high_chol" -> R.string.scenario_no_high_chol
    "stop_heavy_alcohol" -> R.string.scenario_stop_heavy_alcohol
    "stop_smoking" -> R.string.scenario_stop_smoking
    else -> null
}

/** Auto flags name profile answers the server set from the measurements. */
private fun flagLabel(key: String): Int? = when (key) {
    "high_bp" -> R.string.field_high_bp
    "high_chol" -> R.string.field_high_chol
    "diabetes" -> R.string.field_diabetes
    "stroke" -> R.string.field_stroke
    "smoker" -> R.string.field_smoker
    "physically_active" -> R.string.field_physically_active
    "heavy_alcohol" -> R.string.field_heavy_alcohol
    "high_glucose_history" -> R.string.field_high_glucose_history
    "bp_medication" -> R.string.field_bp_medication
    else -> null
}
