/*
 * Lists past analyses from the shared UI state, newest first, as tappable cards showing the date
 * and each outcome's risk. The screen only reads state. A tap passes the analysis id to open, the
 * empty state starts a check, and more pages are requested from the view model. The list is sorted
 * again whenever state.history changes.
 */
package id.alsavan.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.History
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
import id.alsavan.app.feature.AppViewModel
import id.alsavan.app.feature.UiState
import id.alsavan.app.ui.theme.Stodi

/** Past analyses, newest first, each opening its results; more pages on request. */
@Composable
fun HistoryScreen(
    state: UiState,
    model: AppViewModel,
    open: (Long) -> Unit,
    check: () -> Unit,
    back: () -> Unit,
) {
    // The sorted copy is remembered per history list, so it is rebuilt only when state.history
    // changes, not on every recomposition.
    val items = remember(state.history) { state.history.sortedWith(CreatedAtComparator().reversed()) }
    Page {
        // The subtitle count comes from the sorted list, which has the same size as state.history.
        ScreenHeader(
            title = stringResource(R.string.history),
            subtitle = stringResource(R.string.assessments_count, items.size),
            onBack = back,
        )
        // With no history only the empty state is drawn; its button calls check, and return@Page
        // skips the rest of the column.
        if (items.isEmpty()) {
            EmptyState(
                Icons.Outlined.History,
                stringResource(R.string.history), stringResource(R.string.history_empty),
                stringResource(R.string.checkrisk), check,
            )
            return@Page
        }
        // The section caption appears only when there is at least one analysis.
        Eyebrow(stringResource(R.string.history_eyebrow))
        items.forEach { analysis ->
            Panel(modifier = Modifier.testTag("history_${analysis.id}"), onClick = { open(analysis.id) }) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    Column(Modifier.weight(1f)) {
                        // The date passes through displayDate, so an unparseable created_at
                        // appears as raw text.
                        Text(displayDate(analysis.created_at), color = Stodi.ink, style = MaterialTheme.typography.titleSmall)
                        // Each outcome gets one line: a stroke outcome at 0.123 reads as the
                        // stroke label, then " · 12.3%".
                        analysis.results.forEach { outcome ->
                            Text(
                                outcomeName(outcome.outcome) + " · " + outcomeRisk(outcome),
                                color = Stodi.body,
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                    }
                    // This is plain text; the surrounding Panel handles the tap.
                    Text(stringResource(R.string.view_result), color = Stodi.primary, style = MaterialTheme.typography.labelMedium)
                }
            }
        }
        // The button shows only while the state reports more pages, and it is disabled while any
        // request is busy.
        if (state.moreHistory) {
            Secondary(
                stringResource(R.string.load_more),
                enabled = !state.busy,
                modifier = Modifier.testTag("history_more"),
                onClick = { model.moreHistory() },
            )
        }
    }
}
