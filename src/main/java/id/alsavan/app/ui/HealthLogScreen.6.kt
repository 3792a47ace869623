package id.alsavan.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import id.alsavan.app.R
import id.alsavan.app.data.MeasurementRequest
import id.alsavan.app.ui.theme.Stodi

// Content of the log sheet: the header, the input fields for the chosen measurement type and the
// save button. The field state and the input filters belong to the enclosing sheet.
@OptIn(ExperimentalComposeUiApi::class)
@Composable
private fun ColumnScope.LogSheetContent(
    type: String,
    metric: Metric,
    request: MeasurementRequest?,
    busy: Boolean,
    save: (MeasurementRequest) -> Unit,
    firstState: MutableState<String>,
    secondState: MutableState<String>,
    glucoseTypeState: MutableState<Int?>,
    irregularState: MutableState<Boolean>,
    digits: (String) -> String,
    decimal: (String) -> String,
) {
    // These delegates read and write the sheet's MutableState, so edits land in state the sheet
    // owns and builds the request from, not in local copies.
    var first by firstState
    var second by secondState
    var glucoseType by glucoseTypeState
    var irregular by irregularState

    // imePadding comes after the fixed padding so the save button stays above the keyboard.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .semantics { testTagsAsResourceId = true }
            .padding(horizontal = 20.dp)
            .padding(bottom = 28.dp)
            .imePadding(),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Box(
                Modifier.size(44.dp).clip(CircleShape).background(Stodi.primarySoft),
                contentAlignment = Alignment.Center,
            ) { Icon(metric.icon, null, Modifier.size(22.dp), tint = Stodi.primary) }
            Column {
                Text(
                    stringResource(R.string.log_title, stringResource(metric.label)),
                    style = MaterialTheme.typography.titleLarge,
                    color = Stodi.ink,
                )
                Text(
                    stringResource(R.string.log_hint),
                    style = MaterialTheme.typography.bodySmall,
                    color = Stodi.muted,
                )
            }
        }

        // Any type not listed here gets a single decimal field labelled and unitised from the
        // metric, so a new metric needs no branch unless it needs more than one value.
        when (type) {
            "blood_pressure" -> Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                Box(Modifier.weight(1f)) {
                    // The filter runs on every change, so the field only ever holds what the
                    // filter returns. The tags "log_first" and "log_second" are reused across
                    // types, so tests can find the same id for any metric.
                    Field(first, { first = digits(it) }, stringResource(R.string.systolic), Modifier.testTag("log_first"), KeyboardType.Number, unit = "mmHg")
                }
                Box(Modifier.weight(1f)) {
                    Field(second, { second = digits(it) }, stringResource(R.string.diastolic), Modifier.testTag("log_second"), KeyboardType.Number, unit = "mmHg")
                }
            }

            "heart_rate" -> {
                Field(
                    value = first,
                    onValue = { first = digits(it) },
                    label = stringResource(R.string.field_heart_rate),
                    modifier = Modifier.testTag("log_first"),
                    keyboard = KeyboardType.Number,
                    unit = "bpm",
                    helper = stringResource(R.string.heart_rate_help),
                )
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                    Text(
                        stringResource(R.string.field_irregular_pulse),
                        modifier = Modifier.weight(1f),
                        color = Stodi.ink,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    Switch(
                        checked = irregular,
                        onCheckedChange = { irregular = it },
                        colors = SwitchDefaults.colors(checkedTrackColor = Stodi.primary),
                    )
                }
            }

            "glucose" -> {
                Dropdown(
                    stringResource(R.string.field_glucose_type),
                    stringArrayResource(R.array.glucose_type).toList(),
                    glucoseType,
                ) { glucoseType = it }
                Field(
                    first,
                    { first = decimal(it) },
                    stringResource(R.string.field_glucose_value),
                    Modifier.testTag("log_first"),
                    KeyboardType.Decimal,
                    unit = if (glucoseType == 3) "%" else "mg/dL",
                )
            }

            else -> Field(
                first,
                { first = decimal(it) },
                stringResource(metric.label),
                Modifier.testTag("log_first"),
                KeyboardType.Decimal,
                unit = metric.unit,
            )
        }

        // The button is enabled only when a request exists and no save is running. The click still
        // unwraps the nullable request, so a click while it is null does nothing.
        Primary(
            stringResource(R.string.save),
            enabled = request != null && !busy,
            modifier = Modifier.testTag("log_save"),
            busy = busy,
        ) { request?.let(save) }
    }
}
