package id.alsavan.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowForward
import androidx.compose.material.icons.outlined.EventRepeat
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import id.alsavan.app.R
import id.alsavan.app.data.MeasurementRequest
import id.alsavan.app.feature.AppViewModel
import id.alsavan.app.feature.UiState
import java.time.LocalDate
import id.alsavan.app.ui.theme.Stodi

@Composable
private fun ColumnScope.healthLogPage(
    state: UiState,
    check: () -> Unit,
    sex: Int?,
    height: Double?,
    logging: MutableState<String?>,
    detail: MutableState<String?>,
) {
    ScreenHeader(
        title = stringResource(R.string.pantau_title),
        subtitle = stringResource(R.string.pantau_subtitle),
    )
    // Next risk update teaser
    BlueCard {
        // With no latest result, the card invites a first check instead of an update.
        Text(
            stringResource(if (state.latest == null) R.string.first_risk else R.string.update_risk),
            color = Color.White,
            style = MaterialTheme.typography.titleLarge,
        )
        Text(
            state.latest?.let { stringResource(R.string.update_risk_text, it.created_at.displayDate()) }
                ?: stringResource(R.string.first_check_text),
            color = Color.White.copy(alpha = 0.85f),
            style = MaterialTheme.typography.bodySmall,
        )
        Primary(
            text = stringResource(if (state.latest == null) R.string.checkrisk else R.string.update_risk_button),
            onClick = check,
            modifier = Modifier.testTag("pantau_update_risk"),
            icon = Icons.AutoMirrored.Outlined.ArrowForward,
            containerColor = Color.White.copy(alpha = 0.18f),
            filled = true,
        )
    }

    SectionTitle(stringResource(R.string.my_numbers))
    // With an odd number of metrics the last row holds one card, and weight(1f) stretches it to
    // the full width.
    metrics.chunked(2).forEach { pair ->
        Row(
            // Match the two cards' heights.
            modifier = Modifier.height(IntrinsicSize.Max),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            pair.forEach { metric ->
                val readings = state.measurements.filter { it.type == metric.type }
                MetricCard(
                    metric = metric,
                    readings = readings,
                    sex = sex,
                    height = height,
                    modifier = Modifier.weight(1f).fillMaxHeight(),
                    onLog = { logging.value = metric.type },
                    onOpen = { detail.value = metric.type },
                )
            }
        }
    }

    // The schedule section is hidden when there is no latest result or its screening list is
    // empty.
    val screeningItems = state.latest?.clinical?.screening.orEmpty()
    if (screeningItems.isNotEmpty()) {
        SectionTitle(stringResource(R.string.schedule_title))
        Panel(padding = 6.dp) {
            screeningItems.forEach { item ->
                // Measurement type that records this screening, if any
                val typeKey = when (item.key) {
                    "blood_pressure" -> "blood_pressure"
                    "blood_glucose" -> "glucose"
                    "cholesterol" -> "cholesterol"
                    "weight_waist" -> "weight"
                    "pulse_rhythm" -> "heart_rate"
                    else -> null
                }
                // Uses the first entry of this type in the order of state.measurements, so the due
                // date follows that list's order; types with no mapping or no reading give null.
                val lastDone = typeKey?.let { tk -> state.measurements.firstOrNull { it.type == tk } }?.let { it.date() }
                val next = lastDone?.let { nextDue(it, item.interval) }
                // A screening counts as due when it has never been recorded or its next date is
                // today or earlier.
                val due = next == null || !next.isAfter(LocalDate.now())
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 12.dp, horizontal = 14.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    Icon(
                        Icons.Outlined.EventRepeat,
                        contentDescription = null,
                        tint = Stodi.primary,
                        modifier = Modifier.size(18.dp),
                    )
                    Column(Modifier.weight(1f)) {
                        Text(stringResource(screeningLabel(item.key)), color = Stodi.ink, style = MaterialTheme.typography.bodyMedium)
                        Text(stringResource(intervalLabel(item.interval)), color = Stodi.muted, style = MaterialTheme.typography.bodySmall)
                    }
                    // next is non-null whenever due is false, because a null next always makes due
                    // true.
                    Text(
                        if (due) stringResource(R.string.due_now) else stringResource(R.string.next_on, next!!.toString().displayDate()),
                        style = MaterialTheme.typography.labelMedium,
                        color = if (due) Stodi.brand else Stodi.primary,
                        modifier = Modifier
                            .clip(CircleShape)
                            .background(if (due) Stodi.brand.copy(alpha = 0.1f) else Stodi.primary.copy(alpha = 0.1f))
                            .padding(horizontal = 10.dp, vertical = 5.dp),
                    )
                }
            }
        }
    }
    Notice(stringResource(R.string.pantau_note), tone = Tone.Info)
}

private fun logRequest(vm: AppViewModel, logging: MutableState<String?>, request: MeasurementRequest) {
    // The logging view stays open until the view model runs this callback.
    vm.logMeasurement(request) { logging.value = null }
}

// Leaves the detail view and starts logging the given metric type.
private fun logFromDetail(type: String, detail: MutableState<String?>, logging: MutableState<String?>) {
    detail.value = null
    logging.value = type
}

/**
 * Unknown interval strings fall back to one month. Month steps clamp to the month's last day, so
 * the 31st plus one month lands on the 28th, 29th or 30th.
 */
private fun nextDue(last: LocalDate, interval: String): LocalDate = when (interval) {
    "monthly" -> last.plusMonths(1)
    "every_3_months" -> last.plusMonths(3)
    "yearly" -> last.plusYears(1)
    "every_3_years" -> last.plusYears(3)
    "every_5_years" -> last.plusYears(5)
    else -> last.plusMonths(1)
}
