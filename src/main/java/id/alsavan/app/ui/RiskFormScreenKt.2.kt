package id.alsavan.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import id.alsavan.app.R
import id.alsavan.app.domain.ProfileDraft
import id.alsavan.app.ui.theme.Stodi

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
    // Top alignment keeps the two fields lined up at their top edges when one grows taller than
    // the other.
    Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
        // Equal weights split the row width in half after the 12 dp gap, so both fields stay the
        // same width whatever their labels.
        Box(Modifier.weight(1f)) {
            // Weight and waist use the decimal keyboard so fractional values such as 72.5 can be
            // typed. The test tags are how tests find each field, so they must stay stable.
            Field(
                draft.weight,
                { updateWeight(update, draft, it) },
                stringResource(R.string.weight),
                Modifier.testTag("quick_weight"),
                KeyboardType.Decimal,
                suffix = "kg"
            )
        }
        Box(Modifier.weight(1f)) {
            Field(
                draft.waist,
                { updateWaist(update, draft, it) },
                stringResource(R.string.field_waist),
                Modifier.testTag("quick_waist"),
                KeyboardType.Decimal,
                suffix = "cm"
            )
        }
    }
    Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
        Box(Modifier.weight(1f)) {
            // Blood pressure uses the plain number keyboard rather than the decimal one, for whole
            // mmHg readings.
            Field(
                draft.systolic,
                { updateSystolic(update, draft, it) },
                stringResource(R.string.systolic),
                Modifier.testTag("quick_systolic"),
                KeyboardType.Number,
                suffix = "mmHg"
            )
        }
        Box(Modifier.weight(1f)) {
            Field(
                draft.diastolic,
                { updateDiastolic(update, draft, it) },
                stringResource(R.string.diastolic),
                Modifier.testTag("quick_diastolic"),
                KeyboardType.Number,
                suffix = "mmHg"
            )
        }
    }

}
