package id.alsavan.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import id.alsavan.app.R
import id.alsavan.app.data.Measurement
import id.alsavan.app.ui.theme.Stodi

// Card showing a metric's latest reading, its category and short trend, with log and open actions.
@Composable
private fun MetricCard(
    metric: Metric,
    readings: List<Measurement>,
    sex: Int?,
    height: Double?,
    modifier: Modifier,
    onLog: () -> Unit,
    onOpen: () -> Unit,
) {
    // The first reading is treated as the latest, so readings must arrive newest first; an empty
    // list shows the no-data state.
    val latest = readings.firstOrNull()
    // Stays null when there is no reading; sex and height may be null and are passed through as
    // they are.
    val category = latest?.let { category(it, sex, height) }
    // A tap on the card logs a value when there is no reading yet and opens the metric otherwise;
    // clip comes before background and clickable so both the fill and the ripple keep the rounded
    // shape.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(26.dp))
            .background(Color.White)
            .clickable(onClick = if (latest == null) onLog else onOpen)
            .padding(16.dp)
            .testTag("metric_${metric.type}"),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(
                Modifier.size(34.dp).clip(CircleShape).background(Stodi.primarySoft),
                contentAlignment = Alignment.Center,
            ) { Icon(metric.icon, null, Modifier.size(18.dp), tint = Stodi.primary) }
            // The weighted spacer pushes the log button to the right edge.
            Spacer(Modifier.weight(1f))
            // This button has its own click handler, so tapping it always logs, even when a tap
            // elsewhere on the card would open the metric.
            Box(
                Modifier
                    .size(32.dp).clip(CircleShape).background(Stodi.primary)
                    .clickable(onClick = onLog).testTag("log_${metric.type}"),
                contentAlignment = Alignment.Center,
            ) { Icon(Icons.Outlined.Add, stringResource(R.string.log_value), Modifier.size(18.dp), tint = Color.White) }
        }
        Text(stringResource(metric.label), style = MaterialTheme.typography.labelMedium, color = Stodi.body, maxLines = 1)
        if (latest == null) {
            Text(stringResource(R.string.no_data), style = MaterialTheme.typography.titleMedium, color = Stodi.muted)
            Text(stringResource(R.string.tap_to_log), style = MaterialTheme.typography.bodySmall, color = Stodi.muted)
        } else {
            Row(verticalAlignment = Alignment.Bottom, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(display(latest), style = MaterialTheme.typography.headlineSmall.copy(fontWeight = FontWeight.Bold), color = Stodi.ink, maxLines = 1)
                Text(
                    unit(latest, metric.unit),
                    style = MaterialTheme.typography.labelSmall.copy(letterSpacing = 0.sp),
                    color = Stodi.muted,
                    modifier = Modifier.padding(bottom = 4.dp),
                )
            }
            // Category chip: colour carries the risk level; the single-line label shrinks to fit.
            BasicText(
                text = stringResource(categoryLabel(metric.type, category)),
                maxLines = 1,
                autoSize = TextAutoSize.StepBased(minFontSize = 9.sp, maxFontSize = MaterialTheme.typography.labelSmall.fontSize),
                style = MaterialTheme.typography.labelSmall.copy(color = categoryColor(category), letterSpacing = 0.sp),
                modifier = Modifier
                    .clip(CircleShape)
                    .background(categoryColor(category).copy(alpha = 0.10f))
                    .padding(horizontal = 8.dp, vertical = 3.dp),
            )
            // A trend needs at least two points, so a single reading shows no chart.
            if (readings.size > 1) {
                // Keeps the seven newest and flips them to oldest first, so the line ends on the
                // latest value: for readings r0 (newest) to r9, it passes r6, r5, …, r0.
                MiniTrend(readings.take(7).reversed(), Modifier.fillMaxWidth().height(28.dp))
            }
            Text(relative(latest), style = MaterialTheme.typography.labelSmall.copy(letterSpacing = 0.sp), color = Stodi.muted)
        }
    }
}
