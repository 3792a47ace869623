package id.alsavan.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import id.alsavan.app.R
import id.alsavan.app.domain.ProfileDraft

@Composable
private fun ColumnScope.MeasurementsHeartRate(
    draft: ProfileDraft,
    update: (ProfileDraft) -> Unit,
    invalid: List<String>,
) {
    Field(draft.heartRate, { update(draft.copy(heartRate = digits(it))) },
        stringResource(R.string.field_heart_rate), Modifier.testTag("risk_heart_rate"),
        KeyboardType.Number, errorField = "heart_rate" in invalid,
        suffix = "bpm", help = stringResource(R.string.heart_rate_help))

    val pulse = draft.heartRate
    // The irregular-pulse question appears only once a heart rate has been entered. Clearing the
    // rate hides it but leaves draft.irregular as it was.
    if (!pulse.isBlank()) {
        Label(stringResource(R.string.field_irregular_pulse), false)
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            // Yes is listed before No. Equal weights give the two cards the same width.
            listOf(true, false).forEach { value ->
                ChoiceCard(
                    text = if (value) stringResource(R.string.yes) else stringResource(R.string.no),
                    selected = draft.irregular == value,
                    modifier = Modifier.weight(1f),
                    onClick = { update(draft.copy(irregular = value)) },
                )
            }
        }
    }
}

/**
 * Unlike the sibling sections, invalid comes before update here, so positional callers must follow
 * this order.
 */
@Composable
private fun ColumnScope.MeasurementsGlucose(
    draft: ProfileDraft,
    invalid: List<String>,
    update: (ProfileDraft) -> Unit,
) {
    // Changing the type only relabels the unit; an already entered glucose value is kept as typed
    // and not converted.
    Dropdown(stringResource(R.string.field_glucose_type),
        stringArrayResource(R.array.glucose_type).toList(), draft.glucoseType,
        Modifier.testTag("risk_glucose_type"),
        error = "glucose_type" in invalid,
        onSelect = { update(draft.copy(glucoseType = it)) })
    // Glucose type 3 is entered as a percentage.
    Field(draft.glucose, { update(draft.copy(glucose = decimal(it))) },
        stringResource(R.string.field_glucose_value), Modifier.testTag("risk_glucose"),
        KeyboardType.Decimal, errorField = "glucose_value" in invalid,
        suffix = if (draft.glucoseType == 3) "%" else "mg/dL")
}

@Composable
private fun ColumnScope.MeasurementsCholesterol(
    draft: ProfileDraft,
    update: (ProfileDraft) -> Unit,
    invalid: List<String>,
) {
    // The error key is "total_cholesterol", not the test tag's "cholesterol", so it must match the
    // name reported in invalid.
    Field(draft.cholesterol, { update(draft.copy(cholesterol = decimal(it))) },
        stringResource(R.string.field_cholesterol), Modifier.testTag("risk_cholesterol"),
        KeyboardType.Decimal, errorField = "total_cholesterol" in invalid,
        suffix = "mg/dL")
}

@Composable
private fun BmiCard(bmi: Double?) {
    InkPanel {
        BmiCardContent(bmi)
    }
}
