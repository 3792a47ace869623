package id.alsavan.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import id.alsavan.app.domain.ProfileDraft
import id.alsavan.app.ui.theme.Stodi

/**
 * Each helper changes one field on a copy and passes the whole draft to update.
 */
private fun reviewFirstDecimalEdit(
    update: (ProfileDraft) -> Unit,
    draft: ProfileDraft,
    text: String,
) = update(draft.copy(weight = decimal(text)))

private fun reviewSecondDecimalEdit(
    update: (ProfileDraft) -> Unit,
    draft: ProfileDraft,
    text: String,
) = update(draft.copy(height = decimal(text)))

private fun reviewFirstDigitsEdit(
    update: (ProfileDraft) -> Unit,
    draft: ProfileDraft,
    text: String,
) = update(draft.copy(waist = digits(text)))

private fun reviewSecondDigitsEdit(
    update: (ProfileDraft) -> Unit,
    draft: ProfileDraft,
    text: String,
) = update(draft.copy(hip = digits(text)))

@Composable
private fun ReviewSection(
    title: String,
    step: Int,
    edit: (Int) -> Unit,
    parts: List<String>,
) {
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
                // Blank parts are dropped before joining so empty fields leave no stray separator,
                // e.g. ["70 kg", "", "170 cm"] shows "70 kg · 170 cm".
                Text(
                    parts.filter { it.isNotBlank() }.joinToString(" · "),
                    style = MaterialTheme.typography.bodySmall,
                    color = Stodi.body,
                )
            }
            // The tag carries the step, so each section's button is distinct in tests.
            TextButton(onClick = { edit(step) }, modifier = Modifier.testTag("edit_step_$step")) {
                Text("Edit")
            }
        }
    }
}

/**
 * Branches run in order, so 25.0 is still "normal", 27.0 still "overweight", and anything above
 * 27.0 is "obese".
 */
fun bmiCategory(bmi: Double): String = when {
    bmi < 18.5 -> "underweight"
    bmi <= 25.0 -> "normal"
    bmi <= 27.0 -> "overweight"
    else -> "obese"
}
