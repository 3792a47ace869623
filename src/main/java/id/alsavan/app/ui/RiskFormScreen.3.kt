package id.alsavan.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.MonitorHeart
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import id.alsavan.app.R
import id.alsavan.app.domain.ProfileDraft
import id.alsavan.app.ui.theme.Stodi

// --- question card ---

@Composable
private fun ColumnScope.questionCardContent(
    key: String,
    invalid: Boolean,
    answer: Boolean?,
    onAnswer: (Boolean) -> Unit,
) {
    Row(horizontalArrangement = Arrangement.spacedBy(14.dp), verticalAlignment = Alignment.CenterVertically) {
        // Keys missing from questionIcons fall back to the heart-monitor icon rather than failing.
        PulseBadge(questionIcons[key] ?: Icons.Outlined.MonitorHeart, Stodi.primary, size = 42.dp)
        // An invalid question only turns its label red.
        Text(
            stringResource(fieldLabel(key)),
            style = MaterialTheme.typography.titleSmall,
            color = if (invalid) Stodi.riskHigh else Stodi.ink,
            modifier = Modifier.weight(1f),
        )
    }
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
        // Yes comes before No, so it sits on the left. A null answer selects neither card. Test
        // tags come out as "risk_<key>_true" and "risk_<key>_false".
        for (v in listOf(true, false)) {
            // Remembering the click lambda keyed on onAnswer and v keeps the same instance across
            // recompositions. It is rebuilt only when the callback changes.
            ChoiceCard(
                label = stringResource(if (v) R.string.yes else R.string.no),
                selected = answer == v,
                onClick = remember(onAnswer, v) { { onAnswer(v) } },
                modifier = Modifier.weight(1f).testTag("risk_${key}_$v"),
            )
        }
    }
}

// --- measurements ---

@Composable
private fun Measurements(draft: ProfileDraft, invalid: List<String>, update: (ProfileDraft) -> Unit) {
    Notice(stringResource(R.string.measure_help), tone = Tone.Info, label = stringResource(R.string.optional))
    Panel(padding = 18.dp) {
        measurementsLambda0(invalid, draft, update)
    }
    Panel(padding = 18.dp) {
        measurementsLambda1(draft, update, invalid)
    }
    Panel(padding = 18.dp) {
        measurementsLambda2(draft, invalid, update)
    }
    Panel(padding = 18.dp) {
        measurementsLambda3(draft, update, invalid)
    }
}
