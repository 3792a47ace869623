/*
 * Renders the multi-step health-risk questionnaire and its review page in Jetpack Compose, driven
 * by a UiState and an AppViewModel. RiskFormScreen chooses the header, the back target and the
 * primary button label from draft.step, draft.quick and state.busy, then passes the step index to
 * RiskFormStep. RiskFormStep switches between personal data, body size with a BMI card, habits,
 * conditions, optional measurements and, in its else branch, the Review summary. Each edit copies
 * the ProfileDraft with one field cleaned by decimal or digits and sends the copy to the view
 * model, so these functions keep no copy of the draft themselves. Validation arrives as string
 * keys in invalidFields, and each field, label or question card checks its own key by name to mark
 * itself.
 */
package id.alsavan.app.ui

import androidx.annotation.StringRes
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowForward
import androidx.compose.material.icons.outlined.Bloodtype
import androidx.compose.material.icons.outlined.Female
import androidx.compose.material.icons.outlined.LocalBar
import androidx.compose.material.icons.outlined.LocalHospital
import androidx.compose.material.icons.outlined.Male
import androidx.compose.material.icons.outlined.Medication
import androidx.compose.material.icons.outlined.MonitorHeart
import androidx.compose.material.icons.outlined.Payments
import androidx.compose.material.icons.outlined.Psychology
import androidx.compose.material.icons.outlined.Science
import androidx.compose.material.icons.outlined.Spa
import androidx.compose.material.icons.outlined.WaterDrop
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import id.alsavan.app.R
import id.alsavan.app.domain.ProfileDraft
import id.alsavan.app.domain.ProfileMapping
import id.alsavan.app.feature.AppViewModel
import id.alsavan.app.feature.UiState
import id.alsavan.app.ui.theme.Stodi
import java.util.Locale

/**
 * Picks the icon for each yes/no question card by answer key; a key missing here falls back to the
 * MonitorHeart icon in questionCardContent.
 */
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

/**
 * Header title of each form step, indexed by draft.step; RiskFormScreen reads it only while step
 * is below ProfileMapping.STEPS, so every such index needs an entry here or the list lookup
 * throws.
 */
private val stepTitles = listOf(
    R.string.step_self,
    R.string.step_body,
    R.string.step_habits,
    R.string.step_conditions,
    R.string.step_measure,
)

/**
 * A step index equal to ProfileMapping.STEPS means the review page, any lower index a form step;
 * header, back action and button label are all derived again on each recomposition.
 */
@Composable
fun RiskFormScreen(
    state: UiState,
    model: AppViewModel,
    back: () -> Unit = {},
) {
    val draft = state.draft
    // Keys of fields that failed validation; child composables test membership by these string
    // names, not by draft property names.
    val invalid = state.invalidFields
    val steps = ProfileMapping.STEPS
    // The scroll state survives recompositions so the page keeps its position while typing; the
    // effect below resets it only when the step index changes.
    val scroll = rememberScrollState()
    // Jump back to the top whenever the step changes
    LaunchedEffect(draft.step) { scroll.scrollTo(0) }
    // All navigation here is a draft copy with a new step sent through updateDraft, not a separate
    // navigation call.
    fun saveDraft(value: ProfileDraft) = model.updateDraft(value)

    Page(scroll = scroll) {
        // Indices below STEPS are form steps; anything else, normally STEPS itself, is the review
        // page.
        if (draft.step < steps) {
            // Back in quick mode jumps straight to the review index, otherwise it goes one step
            // back, and on step 0 it leaves through the caller's back lambda; if STEPS were 5,
            // quick on step 2 goes to 5 and a normal run on step 2 goes to 1. The subtitle counts
            // from 1, so step 0 reads as step 1 of STEPS.
            ScreenHeader(
                title = stringResource(stepTitles[draft.step]),
                subtitle = if (draft.quick) stringResource(R.string.quick_editing) else stringResource(R.string.step, draft.step + 1, steps),
                onBack = if (draft.quick) { { saveDraft(draft.copy(step = steps)) } } else if (draft.step > 0) { { saveDraft(draft.copy(step = draft.step - 1)) } } else back
            )
            // Quick mode swaps the step counter for the quick-editing text and shows no progress
            // bar.
            if (!draft.quick) SegmentedProgress(draft.step, steps)
        } else {
            // From the review page a normal run goes back to the last form step (STEPS - 1), while
            // quick mode leaves the screen through back.
            ScreenHeader(
                title = stringResource(if (draft.quick) R.string.quick_title else R.string.review),
                subtitle = stringResource(R.string.checkrisk),
                onBack = if (draft.quick) back else { { saveDraft(draft.copy(step = steps - 1)) } }
            )
        }

        // The content lambda picks by its own step parameter rather than draft.step, so during the
        // fade the outgoing page still draws its own step while the incoming one draws the new
        // index; both read the current draft.
        AnimatedContent(
            targetState = draft.step,
            label = "risk-step",
            transitionSpec = { fadeIn() togetherWith fadeOut() }
        ) { step ->
            RiskFormStep(step, draft, invalid, model, state, RiskFormDraftUpdateFirst(model))
        }

        // One generic notice appears whenever any field is invalid; the fields themselves show
        // which ones.
        if (invalid.isNotEmpty()) Notice(stringResource(R.string.required), tone = Tone.Danger)
        if (!draft.quick) Text(stringResource(R.string.draft_saved), color = Stodi.muted, style = MaterialTheme.typography.bodySmall)
        // One button serves every page: on the review index it starts analyze, otherwise it asks
        // the model for the next step, including in quick mode where the label reads save.
        Primary(
            label = stringResource(
                when {
                    // Branch order matters: busy wins over every other label, and the review check
                    // comes before quick, so the review page in quick mode still reads analyze.
                    state.busy -> R.string.analyzing
                    draft.step == steps -> R.string.analyze
                    draft.quick -> R.string.save
                    // On the last form step with nothing measured the label offers skipping, yet
                    // the click still calls nextStep like a plain next.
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

// Accepts both ',' and '.' as decimal separator; keeps only digits and dots.
private fun decimal(value: String): String =
    value.replace(',', '.').filter { it.isDigit() || it == '.' }.take(6)

/**
 * Keeps only digits and cuts to maxLength, so "12a3b4" becomes "123" with the default of 3; used
 * for blood pressure and heart rate.
 */
private fun digits(value: String, maxLength: Int = 3): String =
    value.filter(Char::isDigit).take(maxLength)

/**
 * True only when all five measurement text fields are blank and no glucose type is chosen; the
 * irregular-pulse answer is not checked. It decides when the button offers to skip the measurement
 * step.
 */
private fun ProfileDraft.hasNoMeasurements(): Boolean =
    systolic.isBlank() &&
        diastolic.isBlank() &&
        heartRate.isBlank() &&
        glucose.isBlank() &&
        glucoseType == null &&
        cholesterol.isBlank()

/**
 * Caption over a group of inputs; when invalid it takes the riskHigh color, the same color
 * question titles use for errors.
 */
@Composable
private fun Label(text: String, invalid: Boolean) {
    Text(
        text = text,
        modifier = Modifier.padding(top = 4.dp),
        color = if (invalid) Stodi.riskHigh else Stodi.ink,
        style = MaterialTheme.typography.labelMedium,
    )
}

/**
 * Binds a yes/no card to one key of draft.answers; answering adds the pair to the map, replacing
 * any earlier answer for that key and keeping the others. It writes through model.updateDraft
 * directly, not through a step's update callback.
 */
@Composable
private fun Question(
    key: String,
    draft: ProfileDraft,
    invalid: List<String>,
    model: AppViewModel,
) {
    QuestionCard(
        key = key,
        answer = draft.answers[key],
        invalid = key in invalid,
        onAnswer = { model.updateDraft(draft.copy(answers = draft.answers + (key to it))) },
    )
}

@Composable
private fun QuestionCard(key: String, answer: Boolean?, invalid: Boolean, onAnswer: (Boolean) -> Unit) {
    // A question listed in invalid changes both its background (brandSoft instead of surface) and
    // its title color.
    Panel(color = if (invalid) Stodi.brandSoft else Stodi.surface, padding = 18.dp) {
        questionCardContent(key, invalid, answer, onAnswer)
    }
}

// --- question card ---

@Composable
private fun ColumnScope.questionCardContent(
    key: String,
    invalid: Boolean,
    answer: Boolean?,
    onAnswer: (Boolean) -> Unit,
) {
    Row(horizontalArrangement = Arrangement.spacedBy(14.dp), verticalAlignment = Alignment.CenterVertically) {
        IconBadge(questionIcons[key] ?: Icons.Outlined.MonitorHeart, tint = Stodi.primary, size = 42.dp)
        // The title takes the remaining width by weight, so long labels wrap beside the 42dp
        // badge.
        Text(
            stringResource(fieldLabel(key)),
            style = MaterialTheme.typography.titleSmall,
            color = if (invalid) Stodi.riskHigh else Stodi.ink,
            modifier = Modifier.weight(1f),
        )
    }
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
        // Yes is drawn before No; a null answer matches neither value, so an unanswered question
        // shows both cards unselected.
        for (v in listOf(true, false)) {
            // remember caches the click lambda per pair of onAnswer and v and rebuilds it when
            // either changes, so a card never calls an old handler. Test tags read like
            // risk_high_bp_true or risk_high_bp_false.
            ChoiceCard(
                label = stringResource(if (v) R.string.yes else R.string.no),
                selected = answer == v,
                onClick = remember(onAnswer, v) { { onAnswer(v) } },
                modifier = Modifier.weight(1f).testTag("risk_${key}_$v"),
            )
        }
    }
}

// Question key → the string resource of its label.
@StringRes
private fun fieldLabel(key: String): Int = when (key) {
    "vegetables_daily" -> R.string.field_vegetables_daily
    "heavy_alcohol" -> R.string.field_heavy_alcohol
    "high_bp" -> R.string.field_high_bp
    "bp_medication" -> R.string.field_bp_medication
    "high_chol" -> R.string.field_high_chol
    "high_glucose_history" -> R.string.field_high_glucose_history
    "stroke" -> R.string.field_stroke
    "diabetes" -> R.string.field_diabetes
    "has_healthcare" -> R.string.field_has_healthcare
    "cost_barrier" -> R.string.field_cost_barrier
    else -> R.string.no_data
}

// --- measurements ---

@Composable
private fun Measurements(draft: ProfileDraft, invalid: List<String>, update: (ProfileDraft) -> Unit) {
    // A notice labelled with the optional string heads four separate panels, which all read the
    // same draft and invalid list.
    Notice(stringResource(R.string.measure_help), tone = Tone.Info, label = stringResource(R.string.optional))
    Panel(padding = 18.dp) {
        MeasurementsBloodPressure(invalid, draft, update)
    }
    Panel(padding = 18.dp) {
        MeasurementsHeartRate(draft, update, invalid)
    }
    Panel(padding = 18.dp) {
        MeasurementsGlucose(draft, invalid, update)
    }
    Panel(padding = 18.dp) {
        MeasurementsCholesterol(draft, update, invalid)
    }
}

// Blood pressure section: a label over the systolic and diastolic fields side by side.
@Composable
private fun ColumnScope.MeasurementsBloodPressure(
    invalid: List<String>,
    draft: ProfileDraft,
    set: (ProfileDraft) -> Unit,
) {
    // The shared label takes the invalid color when either pressure failed; the keys systolic_bp
    // and diastolic_bp differ from the draft property names and must match what validation puts in
    // invalidFields.
    Label(stringResource(R.string.field_blood_pressure), "systolic_bp" in invalid || "diastolic_bp" in invalid)
    Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Bottom) {
        Box(Modifier.weight(1f)) {
            // Each pressure keeps up to three digits, so typing 1234 leaves 123; the two boxes
            // split the row equally by weight.
            Field(draft.systolic, { set(draft.copy(systolic = digits(it))) }, stringResource(R.string.systolic), Modifier.testTag("risk_systolic"), KeyboardType.Number, invalid = invalid.contains("systolic_bp"), suffix = "mmHg")
        }
        Box(Modifier.weight(1f)) {
            Field(draft.diastolic, { set(draft.copy(diastolic = digits(it))) }, stringResource(R.string.diastolic), Modifier.testTag("risk_diastolic"), KeyboardType.Number, invalid = invalid.contains("diastolic_bp"), suffix = "mmHg")
        }
    }
}

@Composable
private fun ColumnScope.MeasurementsHeartRate(
    draft: ProfileDraft,
    update: (ProfileDraft) -> Unit,
    invalid: List<String>,
) {
    // Heart rate keeps up to three digits, like the pressures.
    Field(draft.heartRate, { update(draft.copy(heartRate = digits(it))) },
        stringResource(R.string.field_heart_rate), Modifier.testTag("risk_heart_rate"),
        KeyboardType.Number, invalid = "heart_rate" in invalid,
        suffix = "bpm", helper = stringResource(R.string.heart_rate_help))

    // The irregular-pulse question appears only once a heart rate is typed; clearing the rate
    // hides it but leaves draft.irregular as it was.
    if (draft.heartRate.isNotBlank()) {
        Label(stringResource(R.string.field_irregular_pulse), false)
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            // A card is selected when draft.irregular equals its value, so null selects neither.
            listOf(true, false).forEach { value ->
                ChoiceCard(
                    label = if (value) stringResource(R.string.yes) else stringResource(R.string.no),
                    selected = draft.irregular == value,
                    modifier = Modifier.weight(1f),
                    onClick = { update(draft.copy(irregular = value)) },
                )
            }
        }
    }
}

@Composable
private fun ColumnScope.MeasurementsGlucose(
    draft: ProfileDraft,
    invalid: List<String>,
    update: (ProfileDraft) -> Unit,
) {
    // The selected index is stored in glucoseType as is, without the one-off shift used for
    // education and income.
    Dropdown(stringResource(R.string.field_glucose_type),
        stringArrayResource(R.array.glucose_type).toList(), draft.glucoseType,
        Modifier.testTag("risk_glucose_type"),
        invalid = "glucose_type" in invalid,
        onSelect = { update(draft.copy(glucoseType = it)) })
    // Glucose type 3 is entered as a percentage.
    Field(draft.glucose, { update(draft.copy(glucose = decimal(it))) },
        stringResource(R.string.field_glucose_value), Modifier.testTag("risk_glucose"),
        KeyboardType.Decimal, invalid = "glucose_value" in invalid,
        suffix = if (draft.glucoseType == 3) "%" else "mg/dL")
}

@Composable
private fun ColumnScope.MeasurementsCholesterol(
    draft: ProfileDraft,
    update: (ProfileDraft) -> Unit,
    invalid: List<String>,
) {
    // Cholesterol goes through decimal, so "190,5" becomes "190.5", and input is cut to six
    // characters after filtering.
    Field(draft.cholesterol, { update(draft.copy(cholesterol = decimal(it))) },
        stringResource(R.string.field_cholesterol), Modifier.testTag("risk_cholesterol"),
        KeyboardType.Decimal, invalid = "total_cholesterol" in invalid,
        suffix = "mg/dL")
}

@Composable
private fun BmiCard(bmi: Double?) {
    BlueCard {
            Eyebrow(stringResource(R.string.bmi_yours), color = Color.White.copy(0.85f))
        // While draft.bmi is null the card shows a hint in place of the value and the scale.
        if (bmi == null) {
            Text(
                stringResource(R.string.bmi_hint),
                style = MaterialTheme.typography.bodyMedium,
                color = Color.White.copy(0.85f),
            )
        } else {
            Row(
                verticalAlignment = Alignment.Bottom,
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // number keeps one decimal and uses the default locale's separator, so the shown
                // value may carry a comma.
                Text(number(bmi), style = MaterialTheme.typography.displaySmall, color = Color.White)
                Text(
                    stringResource(bmiCategoryLabel(bmiCategory(bmi))),
                    style = MaterialTheme.typography.titleSmall,
                    color = Color.White.copy(0.85f),
                    modifier = Modifier.padding(bottom = 6.dp),
                )
            }
            // Skala BMI: bar + indikator lingkaran
            Box(Modifier.fillMaxWidth().height(28.dp)) {
                // bar segmen kiri-ke-kanan
                Row(
                    Modifier
                        .fillMaxWidth()
                        .height(8.dp)
                        .clip(CircleShape)
                        .align(Alignment.Center),
                ) {
                    // The four segment weights sum to 20, the span of the 15–35 scale, so each
                    // segment covers its BMI range: 3.5 for 15–18.5, 6.5 for 18.5–25, 2 for 25–27
                    // and 8 for 27–35, the same cut points as bmiCategory.
                    Box(
                        Modifier
                            .weight(3.5f)
                            .fillMaxHeight()
                            .background(Color.White.copy(0.3f)),
                    )
                    Box(
                        Modifier
                            .weight(6.5f)
                            .fillMaxHeight()
                            .background(Color.White.copy(0.85f)),
                    )
                    Box(Modifier.weight(2f).fillMaxHeight().background(Color(0xFFFFD08A)))
                    Box(Modifier.weight(8f).fillMaxHeight().background(Color(0xFFFF9C7A)))
                }
                // indikator: posisi dari BMI (15 – 35 → 0..1), dijepit ke 0..1
                val frac = ((bmi - 15.0) / 20.0).toFloat().coerceIn(0f, 1f)
                // The dot's fraction maps BMI 15 to 0 and 35 to 1 and is clamped, so BMI 22 gives
                // (22 - 15) / 20 = 0.35, and anything below 15 or above 35 pins the dot to an end.
                BoxWithConstraints(Modifier.fillMaxSize()) {
                    // Subtracting the 18dp dot size keeps the dot inside the bar at fraction 1; on
                    // a 300dp wide card, BMI 22 puts its left edge at 282 × 0.35 ≈ 98.7dp.
                    val pos = (maxWidth - 18.dp) * frac
                    Box(
                        Modifier
                            .offset(x = pos)
                            .size(18.dp)
                            .clip(CircleShape)
                            .background(Stodi.ink)
                            .align(Alignment.CenterStart),
                    )
                }
            }
        }
    }
}

/**
 * Summarises the whole draft as five tappable sections, one per form step, each passing its step
 * index to edit; quick mode adds editable number fields above them.
 */
@Composable
private fun Review(state: UiState, update: (ProfileDraft) -> Unit, edit: (Int) -> Unit) {
    val draft = state.draft

    // Option labels are looked up by stored index; getOrElse gives an empty string for a null or
    // out-of-range index, and ReviewSection then drops that empty part.
    val sexes = stringArrayResource(R.array.sex)
    val educations = stringArrayResource(R.array.education)
    val incomes = stringArrayResource(R.array.income)
    val smokings = stringArrayResource(R.array.smoking)
    val activities = stringArrayResource(R.array.activity)
    val glucoseTypes = stringArrayResource(R.array.glucose_type)

    // In quick mode, weight, waist and blood pressure can be edited above the summary.
    if (draft.quick) {
        Notice(stringResource(R.string.quick_note), false, Tone.Info)
        Panel(padding = 18.dp) {
            ReviewPanel(draft, update)
        }
    }

    val keys = ProfileMapping.conditionKeys
    // Counts only condition answers set to true; habit questions are not in this tally and
    // unanswered keys are not counted.
    val yesCount = keys.count { draft.answers[it] == true }

    // Education and income are stored one-based, so they shift down by one, and null falls to 0 -
    // 1 = -1 and shows nothing; sex is zero-based and uses -1 directly.
    ReviewSection(
        stringResource(R.string.step_self), 0, edit,
        listOf(
            "${draft.age} ${stringResource(R.string.years)}",
            sexes.getOrElse(draft.sex ?: -1) { "" },
            educations.getOrElse((draft.education ?: 0) - 1) { "" },
            incomes.getOrElse((draft.income ?: 0) - 1) { "" },
        ),
    )
    // Waist is left out when blank and BMI when null, through listOfNotNull.
    ReviewSection(
        stringResource(R.string.step_body), 1, edit,
        listOfNotNull(
            "${draft.height} cm",
            "${draft.weight} kg",
            draft.waist?.takeIf { it.isNotBlank() }?.let { "$it cm" },
            draft.bmi?.let { "BMI ${number(it)}" },
        ),
    )
    ReviewSection(
        stringResource(R.string.step_habits), 2, edit,
        listOf(
            smokings.getOrElse(draft.smoking ?: -1) { "" },
            activities.getOrElse(draft.activity ?: -1) { "" },
        ),
    )
    // Zero yes answers shows all_no; otherwise the line fills answered_yes with the yes count and
    // keys.size, such as 2 of the total.
    ReviewSection(
        stringResource(R.string.step_conditions), 3, edit,
        listOf(
            if (yesCount == 0) stringResource(R.string.all_no)
            else stringResource(R.string.answered_yes, yesCount, keys.size)
        ),
    )

    // Each measurement is listed only when entered: pressure when systolic is non-blank, with
    // diastolic as typed, heart rate when non-blank, glucose whenever a type is chosen, and
    // cholesterol when non-blank. Glucose follows the same percent or mg/dL suffix rule as its
    // input field.
    val measures = listOfNotNull(
        draft.systolic?.takeIf { it.isNotBlank() }
            ?.let { "${stringResource(R.string.field_blood_pressure)} $it/${draft.diastolic}" },
        draft.heartRate?.takeIf { it.isNotBlank() }?.let { "$it bpm" },
        draft.glucoseType?.let { type ->
            "${glucoseTypes[type]} ${draft.glucose}${if (type == 3) "%" else " mg/dL"}"
        },
        draft.cholesterol?.takeIf { it.isNotBlank() }
            ?.let { "${stringResource(R.string.field_cholesterol)} $it mg/dL" },
    )
    // With nothing measured the section shows a dash instead of an empty line.
    ReviewSection(
        stringResource(R.string.step_measure), 4, edit,
        measures.ifEmpty { listOf("–") },
    )
    LegalLinks(state.locale, compact = true)
}

/**
 * The quick-mode helpers clean input the same way as the form steps, decimal for weight and waist
 * and digits for the pressures, so values typed on the review page follow the same rules.
 */
private fun editWeight(
    update: (ProfileDraft) -> Unit,
    draft: ProfileDraft,
    text: String,
) = update(draft.copy(weight = decimal(text)))

private fun editWaist(
    update: (ProfileDraft) -> Unit,
    draft: ProfileDraft,
    text: String,
) = update(draft.copy(waist = decimal(text)))

/**
 * Pressures keep up to three digits here too, as in the measurement step.
 */
private fun editSystolic(
    update: (ProfileDraft) -> Unit,
    draft: ProfileDraft,
    text: String,
) = update(draft.copy(systolic = digits(text)))

private fun editDiastolic(
    update: (ProfileDraft) -> Unit,
    draft: ProfileDraft,
    text: String,
) = update(draft.copy(diastolic = digits(text)))

@Composable
private fun ReviewSection(
    title: String,
    step: Int,
    edit: (Int) -> Unit,
    parts: List<String>,
) {
    // The whole panel and the Edit button both call edit(step), so a tap anywhere on a section
    // opens that step.
    Panel(onClick = { edit(step) }, padding = 16.dp) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                Text(title, style = MaterialTheme.typography.titleSmall, color = Stodi.ink)
                // Blank parts are dropped before joining with " · ", so the parts "A", "" and "B"
                // show as "A · B".
                Text(
                    parts.filter { it.isNotBlank() }.joinToString(" · "),
                    style = MaterialTheme.typography.bodySmall,
                    color = Stodi.body,
                )
            }
            // Test tags follow the step index, such as edit_step_3 for the conditions section.
            TextButton(onClick = { edit(step) }, modifier = Modifier.testTag("edit_step_$step")) {
                Text("Edit")
            }
        }
    }
}

// One decimal place, e.g. 22.4914 shows as "22.5".
private fun number(value: Double): String = String.format(Locale.getDefault(), "%.1f", value)

/**
 * Boundaries fall to the lower group: 18.4 is underweight, 18.5 and 25.0 are normal, 27.0 is
 * overweight and 27.1 is obese; unlike the other helpers here it is public.
 */
fun bmiCategory(bmi: Double): String = when {
    bmi < 18.5 -> "underweight"
    bmi <= 25.0 -> "normal"
    bmi <= 27.0 -> "overweight"
    else -> "obese"
}

// Content of one step of the risk form; [update] stores the edited draft.
@Composable
private fun RiskFormStep(
    step: Int,
    draft: ProfileDraft,
    invalid: List<String>,
    model: AppViewModel,
    state: UiState,
    update: (ProfileDraft) -> Unit,
) {
    // This column sets the spacing between every item of a step; each branch only emits items.
    Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
        when (step) {
            // ── Dasar ───────────────────────────────────────────────────────
            0 -> {
                // Age keeps up to three digits, the same rule as digits with its default length.
                Field(draft.age,
                    { update(draft.copy(age = it.filter(Char::isDigit).take(3))) },
                    stringResource(R.string.field_age_years),
                    invalid = "age_years" in invalid,
                    keyboard = KeyboardType.Number, suffix = stringResource(R.string.years),
                    modifier = Modifier.testTag("risk_age"))
                Label(stringResource(R.string.field_sex), "sex" in invalid)
                val sex = stringArrayResource(R.array.sex)
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    // Sex is stored as the array index, 0 for the first option and 1 for the
                    // second, so the sex array must hold at least two entries.
                    ChoiceCard(sex[0], draft.sex == 0,
                        Modifier.weight(1f).testTag("risk_sex_0"), Icons.Outlined.Female,
                        { update(draft.copy(sex = 0)) })
                    ChoiceCard(sex[1], draft.sex == 1,
                        Modifier.weight(1f).testTag("risk_sex_1"), Icons.Outlined.Male,
                        { update(draft.copy(sex = 1)) })
                }
                // Education is stored one-based: the dropdown gets the stored value minus one, and
                // a picked index i is saved as i + 1, so index 0 stores 1; null stays null and
                // selects nothing.
                Dropdown(stringResource(R.string.field_education_level),
                    stringArrayResource(R.array.education).toList(), draft.education?.minus(1),
                    invalid = "education_level" in invalid, modifier = Modifier.testTag("risk_education")) {
                    update(draft.copy(education = it + 1))
                }
                // Income uses the same one-based shift as education.
                Dropdown(stringResource(R.string.field_income_level),
                    stringArrayResource(R.array.income).toList(), draft.income?.minus(1),
                    invalid = "income_level" in invalid, modifier = Modifier.testTag("risk_income")) {
                    update(draft.copy(income = it + 1))
                }
            }

            // ── Ukuran tubuh ────────────────────────────────────────────────
            1 -> {
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                    Box(Modifier.weight(1f)) {
                        // Height and weight go through decimal: commas become dots, other
                        // characters are dropped, and six characters remain, so "172,55cm" becomes
                        // "172.55".
                        Field(draft.height,
                            { update(draft.copy(height = decimal(it))) },
                            stringResource(R.string.height),
                            Modifier.testTag("risk_height"),
                            invalid = "height_cm" in invalid, keyboard = KeyboardType.Decimal, suffix = "cm")
                    }
                    Box(Modifier.weight(1f)) {
                        Field(draft.weight,
                            { update(draft.copy(weight = decimal(it))) },
                            stringResource(R.string.weight),
                            Modifier.testTag("risk_weight"),
                            invalid = "weight_kg" in invalid, keyboard = KeyboardType.Decimal, suffix = "kg")
                    }
                }
                Field(draft.waist,
                    { update(draft.copy(waist = decimal(it))) },
                    stringResource(R.string.field_waist),
                    invalid = "waist_cm" in invalid, keyboard = KeyboardType.Decimal, suffix = "cm",
                    helper = stringResource(R.string.waist_help), modifier = Modifier.testTag("risk_waist"))
                // The BMI comes from draft.bmi and is not worked out here; null shows the hint.
                BmiCard(draft.bmi)
            }

            // ── Kebiasaan ───────────────────────────────────────────────────
            2 -> {
                Text(stringResource(R.string.habits_help), color = Stodi.body,
                    style = MaterialTheme.typography.bodyMedium)
                // Smoking and activity store the dropdown index as is, without the shift used for
                // education and income.
                Dropdown(stringResource(R.string.field_smoking_status),
                    stringArrayResource(R.array.smoking).toList(), draft.smoking,
                    invalid = "smoking_status" in invalid, modifier = Modifier.testTag("risk_smoking")) {
                    update(draft.copy(smoking = it))
                }
                Dropdown(stringResource(R.string.field_activity_level),
                    stringArrayResource(R.array.activity).toList(), draft.activity,
                    invalid = "activity_level" in invalid, modifier = Modifier.testTag("risk_activity")) {
                    update(draft.copy(activity = it))
                }
                // Habit questions appear in the order of ProfileMapping.habitKeys.
                ProfileMapping.habitKeys.forEach { Question(it, draft, invalid, model) }
            }

            // ── Riwayat kesehatan ───────────────────────────────────────────
            3 -> {
                Text(stringResource(R.string.conditions_help), color = Stodi.body,
                    style = MaterialTheme.typography.bodyMedium)
                // The first five condition questions come before the family diabetes dropdown and
                // the rest after it; with five or fewer keys drop(5) is empty and the dropdown
                // ends the step.
                ProfileMapping.conditionKeys.take(5).forEach { Question(it, draft, invalid, model) }
                Dropdown(stringResource(R.string.field_family_diabetes),
                    stringArrayResource(R.array.family_diabetes).toList(), draft.family,
                    invalid = "family_diabetes" in invalid, modifier = Modifier.testTag("risk_family")) {
                    update(draft.copy(family = it))
                }
                ProfileMapping.conditionKeys.drop(5).forEach { Question(it, draft, invalid, model) }
            }

            // ── Pengukuran ──────────────────────────────────────────────────
            4 -> Measurements(draft, invalid, update)

            // ── Tinjau ──────────────────────────────────────────────────────
            else -> Review(state, update,
                RiskFormEditStep(model))
        }
    }
}

// Review panel of the risk form: the quick-entry weight, waist and blood pressure fields.
@Composable
private fun ColumnScope.ReviewPanel(
    draft: ProfileDraft,
    update: (ProfileDraft) -> Unit
) {
    Text(
        stringResource(R.string.quick_numbers),
        color = Stodi.ink,
        style = MaterialTheme.typography.titleSmall
    )
    // Weight and waist share the first row and the two pressures the second, each taking half the
    // width by weight.
    Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
        Box(Modifier.weight(1f)) {
            Field(
                draft.weight,
                { editWeight(update, draft, it) },
                stringResource(R.string.weight),
                Modifier.testTag("quick_weight"),
                KeyboardType.Decimal,
                suffix = "kg"
            )
        }
        Box(Modifier.weight(1f)) {
            Field(
                draft.waist,
                { editWaist(update, draft, it) },
                stringResource(R.string.field_waist),
                Modifier.testTag("quick_waist"),
                KeyboardType.Decimal,
                suffix = "cm"
            )
        }
    }
    Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
        Box(Modifier.weight(1f)) {
            // Test tags here use the quick_ prefix, apart from the risk_ tags on the step forms.
            Field(
                draft.systolic,
                { editSystolic(update, draft, it) },
                stringResource(R.string.systolic),
                Modifier.testTag("quick_systolic"),
                KeyboardType.Number,
                suffix = "mmHg"
            )
        }
        Box(Modifier.weight(1f)) {
            Field(
                draft.diastolic,
                { editDiastolic(update, draft, it) },
                stringResource(R.string.diastolic),
                Modifier.testTag("quick_diastolic"),
                KeyboardType.Number,
                suffix = "mmHg"
            )
        }
    }

}
