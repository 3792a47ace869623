package id.alsavan.app.ui

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowForward
import androidx.compose.material.icons.outlined.Bloodtype
import androidx.compose.material.icons.outlined.LocalBar
import androidx.compose.material.icons.outlined.LocalHospital
import androidx.compose.material.icons.outlined.Medication
import androidx.compose.material.icons.outlined.MonitorHeart
import androidx.compose.material.icons.outlined.Payments
import androidx.compose.material.icons.outlined.Psychology
import androidx.compose.material.icons.outlined.Science
import androidx.compose.material.icons.outlined.Spa
import androidx.compose.material.icons.outlined.WaterDrop
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import id.alsavan.app.R
import id.alsavan.app.domain.ProfileDraft
import id.alsavan.app.feature.AppViewModel
import id.alsavan.app.feature.UiState
import id.alsavan.app.ui.theme.Stodi

private val questionIcons = mapOf(
    "vegetables_daily" to Icons.Outlined.Spa,
    "heavy_alcohol" to Icons.Outlined.LocalBar,
    "high_bp" to Icons.Outlined.MonitorHeart,
    "bp_medication" to Icons.Outlined.Medication,
    "high_chol" to Icons.Outlined.Bloodtype,
    "high_glucose_history" to Icons.Outlined.Science,
    "stroke" to Icons.Outlined.Psychology,
    "diabetes" to Icons.Outlined.WaterDrop,
    "has_healthcare" to Icons.Outlined.LocalHospital,
    "cost_barrier" to Icons.Outlined.Payments,
)

private val stepTitles = listOf(
    R.string.step_self,
    R.string.step_body,
    R.string.step_habits,
    R.string.step_conditions,
    R.string.step_measure,
)

@Composable
fun RiskFormScreen(
    state: UiState,
    model: AppViewModel,
    back: () -> Unit = {},
) {
    // Steps 0 until steps are form pages. A step equal to steps is the review page, so draft.step
    // ranges over 0..steps.
    val draft = state.draft
    val invalid = state.invalidFields
    val steps = 5
    val scroll = rememberScrollState()
    // Jump back to the top whenever the step changes
    LaunchedEffect(draft.step) { scroll.scrollTo(0) }
    fun saveDraft(value: ProfileDraft) = model.updateDraft(value)

    Page(scroll = scroll) {
        // stepTitles is only indexed here, below steps. The review page takes its title from a
        // separate branch, so stepTitles needs exactly steps entries.
        if (draft.step < steps) {
            ScreenHeader(
                title = stringResource(stepTitles[draft.step]),
                subtitle = if (draft.quick) stringResource(R.string.quick_editing) else stringResource(R.string.step, draft.step + 1, steps),
                onBack = if (draft.quick) { { saveDraft(draft.copy(step = steps)) } } else if (draft.step > 0) { { saveDraft(draft.copy(step = draft.step - 1)) } } else back
            )
            // Quick mode edits a single page from review, so step progress would mislead and is
            // hidden.
            if (!draft.quick) SegmentedProgress(draft.step, steps)
        } else {
            ScreenHeader(
                title = stringResource(if (draft.quick) R.string.quick_title else R.string.review),
                subtitle = stringResource(R.string.checkrisk),
                onBack = if (draft.quick) back else { { saveDraft(draft.copy(step = steps - 1)) } }
            )
        }

        AnimatedContent(
            targetState = draft.step,
            label = "risk-step",
            transitionSpec = { fadeIn() togetherWith fadeOut() }
        ) { step ->
            when (step) {
                // Only the step index selects the content here. Any value not matched below,
                // including the review step, falls to the measurement panel.
                0 -> Panel {
                    OptionsQuestion(
                        stringResource(R.string.sex),
                        listOf(1 to "L", 2 to "P"),
                        draft.sex,
                        required = true,
                        invalid = "sex" in invalid,
                    ) { saveDraft(draft.copy(sex = it)) }
                    // Age reports three distinct invalid keys. The helper shows the message for
                    // whichever is present, and the null entry supplies the default text when none
                    // is.
                    Field(
                        stringResource(R.string.age),
                        draft.age,
                        { saveDraft(draft.copy(age = it)) },
                        required = true,
                        error = invalid.hasAny("age", "age_below_range", "age_above_range"),
                        helper = invalid.explain(
                            null to stringResource(R.string.age_helper),
                            "age" to stringResource(R.string.required),
                            "age_below_range" to stringResource(R.string.age_below_range),
                            "age_above_range" to stringResource(R.string.age_above_range),
                        ),
                        keyboardType = KeyboardType.Number,
                    )
                }

                1 -> Panel {
                    Field(stringResource(R.string.weight), draft.weight, { saveDraft(draft.copy(weight = it)) }, unit = "kg", required = true, error = "weight" in invalid, placeholder = labels.weight.hint, keyboardType = KeyboardType.Decimal)
                    Field(stringResource(R.string.height), draft.height, { saveDraft(draft.copy(height = it)) }, unit = "cm", required = true, error = "height" in invalid, placeholder = labels.height.hint, keyboardType = KeyboardType.Decimal)
                    Notice(stringResource(R.string.measure_required), false, Tone.Info)
                }

                2 -> Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
                    // labels.questions is split by position. The first two are answered on this
                    // page and the rest on page 3, so reordering the list moves questions between
                    // pages.
                    labels.questions.take(2).forEach { question ->
                        OptionsQuestion(
                            label = question.label,
                            options = question.options.mapIndexed { index, option -> index + 1 to option },
                            value = draft.behaviorAnswers[question.id],
                            invalid = question.id in invalid,
                            icon = questionIcons[question.id],
                        ) { saveDraft(draft.copy(behaviorAnswers = draft.behaviorAnswers.toMutableMap().apply { put(question.id, it) })) }
                    }
                }

                3 -> Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    // Questions from index 2 onward are stored in binaryAnswers, separate from the
                    // two in behaviorAnswers.
                    labels.questions.drop(2).forEach { question ->
                        QuestionRow(question.label, question.options, draft.binaryAnswers[question.id], question.id in invalid, questionIcons[question.id]) {
                            saveDraft(draft.copy(binaryAnswers = draft.binaryAnswers.toMutableMap().apply { put(question.id, it) }))
                        }
                    }
                }

                else -> Panel {
                    // These four measurement fields are optional, unlike sex, age, weight and
                    // height, which are marked required.
                    Text(stringResource(R.string.measure_required), style = AppTypography.cardTitle, color = Stodi.text)
                    Text(stringResource(R.string.measure_required_desc), color = Stodi.muted, lineHeight = 22.sp)
                    Field(stringResource(R.string.sbp), draft.systolicBp, { saveDraft(draft.copy(systolicBp = it)) }, unit = "mmHg", error = "sbp" in invalid, placeholder = labels.systolic.hint, helper = labels.systolic.loincCode, keyboardType = KeyboardType.Number)
                    Field(stringResource(R.string.dbp), draft.diastolicBp, { saveDraft(draft.copy(diastolicBp = it)) }, unit = "mmHg", error = "dbp" in invalid, placeholder = labels.diastolic.hint, helper = labels.diastolic.loincCode, keyboardType = KeyboardType.Number)
                    Field(stringResource(R.string.chol), draft.cholesterolMgDl, { saveDraft(draft.copy(cholesterolMgDl = it)) }, unit = "mg/dL", error = "chol" in invalid, placeholder = labels.cholesterol.hint, helper = labels.cholesterol.loincCode, keyboardType = KeyboardType.Decimal)
                    Field(stringResource(R.string.glucose), draft.glucoseMgDl, { saveDraft(draft.copy(glucoseMgDl = it)) }, unit = "mg/dL", error = "glucose" in invalid, placeholder = labels.glucose.hint, helper = labels.glucose.loincCode, keyboardType = KeyboardType.Decimal)
                    CheckRow(stringResource(R.string.skip_optional), stringResource(R.string.skip_optional_desc), draft.skipLabs) { saveDraft(draft.copy(skipLabs = it)) }
                    Notice(stringResource(R.string.pdp_note), false, Tone.Warning)
                    Notice(stringResource(R.string.fhir_note), false, Tone.Info)
                }
            }
        }

        // One shared notice covers every invalid key. Each field marks itself separately.
        if (invalid.isNotEmpty()) Notice(stringResource(R.string.required), tone = Tone.Danger)
        if (!draft.quick) Text(stringResource(R.string.draft_saved), color = Stodi.muted, style = MaterialTheme.typography.bodySmall)
        Primary(
            label = stringResource(
                when {
                    // Order matters: busy overrides every other label, and review outranks quick
                    // mode, so quick edits on review still read as analyze.
                    state.busy -> R.string.analyzing
                    draft.step == steps -> R.string.analyze
                    draft.quick -> R.string.save
                    // On the last input page, with nothing measured, the button offers to skip
                    // rather than continue.
                    draft.step == steps - 1 && draft.hasNoMeasurements() -> R.string.skip_measure
                    else -> R.string.next
                }
            ),
            loading = state.busy,
            modifier = Modifier.testTag("risk_next"),
            icon = Icons.AutoMirrored.Outlined.ArrowForward,
            trailingIcon = true,
            onClick = {
                if (draft.step == steps) model.analyze() else model.nextStep()
            },
        )
    }
}

/**
 * Whitespace-only input counts as blank, so "  " in every field still reads as no measurements.
 */
private fun ProfileDraft.hasNoMeasurements() = systolicBp.isBlank() &&
    diastolicBp.isBlank() &&
    cholesterolMgDl.isBlank() &&
    glucoseMgDl.isBlank()
