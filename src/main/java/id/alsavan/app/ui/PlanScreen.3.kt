package id.alsavan.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import id.alsavan.app.ui.theme.Stodi

// Draws a question title and a row of selectable choice cards, one per option.
@Composable
private fun <T> SetupQuestion(
    key: String,
    question: String,
    options: List<Pair<T, Int>>,
    selected: T,
    select: (T) -> Unit,
) {
    Panel(padding = 18.dp) {
        Text(question, style = MaterialTheme.typography.titleSmall, color = Stodi.Ink)
        // Cards share the row width equally through weight(1f).
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            options.forEach { (value, labelRes) ->
                val label = stringResource(labelRes)
                // Tags embed key and the value's toString, so both must differ for tags to stay
                // unique. Highlighting uses equality, so a selected value matching no option
                // highlights no card.
                ChoiceCard(label, selected == value, Modifier.weight(1f).testTag("plan_${key}_$value")) { select(value) }
            }
        }
    }
}
