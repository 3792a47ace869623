package id.alsavan.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import id.alsavan.app.R
import id.alsavan.app.domain.ProfileDraft

// Blood pressure section: a label over the systolic and diastolic fields side by side.
@Composable
private fun ColumnScope.measurementsContent(
    invalid: List<String>,
    draft: ProfileDraft,
    set: (ProfileDraft) -> Unit,
) {
    // The label turns invalid when either reading is flagged, so one bad value marks the pair.
    // These keys must match those in invalid.
    Label(stringResource(R.string.field_blood_pressure), "systolic_bp" in invalid || "diastolic_bp" in invalid)
    // Equal weights give each field half the row.
    Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Bottom) {
        Box(Modifier.weight(1f)) {
            // Edits go through digits, then into a copy handed to set; draft itself is not changed
            // here.
            Field(draft.systolic, { set(draft.copy(systolic = digits(it))) }, stringResource(R.string.systolic), Modifier.testTag("risk_systolic"), KeyboardType.Number, invalid = invalid.contains("systolic_bp"), unit = "mmHg")
        }
        Box(Modifier.weight(1f)) {
            Field(draft.diastolic, { set(draft.copy(diastolic = digits(it))) }, stringResource(R.string.diastolic), Modifier.testTag("risk_diastolic"), KeyboardType.Number, invalid = invalid.contains("diastolic_bp"), unit = "mmHg")
        }
    }
}
