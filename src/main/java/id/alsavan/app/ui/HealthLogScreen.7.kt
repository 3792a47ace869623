package id.alsavan.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.unit.dp
import id.alsavan.app.R
import id.alsavan.app.data.Measurement
import id.alsavan.app.ui.theme.Stodi

// Body of the metric detail sheet: the metric header with its log button,
// the trend chart, and the list of recent readings.
@Composable
fun ColumnScope.detailSheetContent(
    readings: List<Measurement>,
    metric: Metric,
    sex: Int?,
    onLog: () -> Unit,
    height: Double?,
    onDelete: (Measurement) -> Unit,
    busy: Boolean,
) {
        // testTagsAsResourceId exposes test tags in this subtree as resource ids for UI
        // automation.
        Column(
            Modifier
                .fillMaxWidth()
                .semantics { testTagsAsResourceId = true }
                .padding(horizontal = 20.dp)
                .padding(bottom = 28.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The weighted title takes the remaining width, which keeps the log button at the
                // right edge.
                Text(
                    stringResource(metric.label),
                    color = Stodi.ink,
                    style = MaterialTheme.typography.headlineSmall,
                    modifier = Modifier.weight(1f),
                )
                // This is a plain clickable circle rather than an IconButton. Its accessible label
                // comes from the icon's description.
                Box(
                    Modifier
                        .size(40.dp)
                        .clip(CircleShape)
                        .background(Stodi.primary)
                        .clickable { onLog() },
                    contentAlignment = Alignment.Center,
                ) { Icon(Icons.Outlined.Add, stringResource(R.string.log_value), tint = Color.White) }
            }
            // Takes the first 12 readings and reverses them, so a newest-first list is charted
            // oldest to newest. The last argument is true only for blood pressure.
            TrendCard(
                readings.take(12).reversed(),
                target(metric.type, sex),
                metric.type == "blood_pressure",
            )
            Text(
                stringResource(R.string.log_history),
                color = Stodi.ink,
                style = MaterialTheme.typography.titleMedium,
            )
            Column(
                Modifier
                    .heightIn(max = 320.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Only the first 30 readings are listed. The enclosing column stops growing at
                // 320dp and scrolls past that, so a long history cannot push the sheet taller. An
                // empty list shows just the heading.
                readings.take(30).forEach { m ->
                    val cat = m.category(sex, height)
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(18.dp))
                            .background(Color.White)
                            .padding(start = 16.dp, end = 4.dp, top = 6.dp, bottom = 6.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Column(Modifier.weight(1f)) {
                            Text(
                                "${m.display()} ${m.unit(metric.unit)}",
                                color = Stodi.ink,
                                style = MaterialTheme.typography.titleSmall,
                            )
                            // The "from check" suffix is added only for readings with
                            // from_analysis set. Every line shows the date and the category label.
                            Text(
                                "${displayDate(m.measured_at)} · " +
                                    stringResource(categoryLabel(metric.type, cat)) +
                                    if (m.from_analysis) " · ${stringResource(R.string.from_check)}" else "",
                                color = Stodi.muted,
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                        // Delete is disabled while busy is true, so no second delete can be
                        // started from any row until it clears.
                        IconButton(onClick = { onDelete(m) }, enabled = !busy) {
                            Icon(Icons.Outlined.Delete, contentDescription = null)
                        }
                    }
                }
            }
        }
}
