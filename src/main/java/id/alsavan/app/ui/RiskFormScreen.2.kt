package id.alsavan.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import id.alsavan.app.domain.ProfileDraft
import id.alsavan.app.feature.AppViewModel
import id.alsavan.app.ui.theme.Stodi

// Accepts both ',' and '.' as decimal separator; keeps only digits and dots.
private fun decimal(value: String): String =
    value.replace(',', '.').filter { it.isDigit() || it == '.' }.take(6)

/**
 * Drops every non-digit before truncating, so "12a34" becomes "123" with the default length.
 */
private fun digits(value: String, maxLength: Int = 3): String =
    value.filter(Char::isDigit).take(maxLength)

/**
 * True only when every measurement is blank and no glucose type is chosen.
 */
private fun ProfileDraft.hasNoMeasurements(): Boolean =
    systolic.isBlank() &&
        diastolic.isBlank() &&
        heartRate.isBlank() &&
        glucose.isBlank() &&
        glucoseType == null &&
        cholesterol.isBlank()

@Composable
private fun Label(text: String, invalid: Boolean) {
    Text(
        text = text,
        modifier = Modifier.padding(top = 4.dp),
        color = if (invalid) Stodi.riskHigh else Stodi.ink,
        style = MaterialTheme.typography.labelMedium,
    )
}

@Composable
private fun Question(
    key: String,
    draft: ProfileDraft,
    invalid: List<String>,
    model: AppViewModel,
) {
    // Adding the pair to the map replaces any earlier answer for this key.
    QuestionCard(
        key = key,
        answer = draft.answers[key],
        invalid = key in invalid,
        onAnswer = { model.updateDraft(draft.copy(answers = draft.answers + (key to it))) },
    )
}

@Composable
private fun QuestionCard(key: String, answer: Boolean?, invalid: Boolean, onAnswer: (Boolean) -> Unit) {
    Panel(color = if (invalid) Stodi.brandSoft else Stodi.surface, padding = 18.dp) {
        // getValue throws if QUESTION_COPY has no entry for the key, so every question key needs
        // copy text.
        Text(
            text = QUESTION_COPY.getValue(key),
            modifier = Modifier.padding(bottom = 8.dp),
            fontWeight = FontWeight.SemiBold,
        )
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            // A null answer leaves both chips unselected. Tapping a selected chip sends the same
            // value again, so an answer can't be cleared back to null.
            FilterChip(
                selected = answer == true,
                onClick = { onAnswer(true) },
                label = { Text("Ya") },
                colors = FilterChipDefaults.filterChipColors(selectedContainerColor = Stodi.accent, selectedLabelColor = Color.White),
            )
            FilterChip(
                selected = answer == false,
                onClick = { onAnswer(false) },
                label = { Text("Tidak") },
                colors = FilterChipDefaults.filterChipColors(selectedContainerColor = Stodi.accent, selectedLabelColor = Color.White),
            )
        }
    }
}
