/*
 * Shows the user's health log: a risk-update teaser, one card per tracked metric with its latest
 * reading, category chip and short trend, and a screening schedule taken from the latest analysis.
 * Two nullable string states in HealthLogScreen hold the metric type of the open sheet: a non-null
 * `logging` shows the entry sheet and a non-null `detail` shows the history sheet, and setting
 * either one back to null closes it. Each reading is turned into a category key by `category`,
 * then into a string resource by `categoryLabel` and a colour by `categoryColor`. The entry sheet
 * rebuilds a MeasurementRequest on every recomposition and only while the input passes its range
 * checks, and that request is what enables saving. Readings are used in list order, and the first
 * reading of a type is taken to be the latest.
 */
package id.alsavan.app.ui

import android.text.format.DateUtils
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowForward
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.Bloodtype
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.EventRepeat
import androidx.compose.material.icons.outlined.Favorite
import androidx.compose.material.icons.outlined.MonitorHeart
import androidx.compose.material.icons.outlined.MonitorWeight
import androidx.compose.material.icons.outlined.Straighten
import androidx.compose.material.icons.outlined.WaterDrop
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import id.alsavan.app.R
import id.alsavan.app.data.Measurement
import id.alsavan.app.data.MeasurementRequest
import id.alsavan.app.domain.ProfileMapping
import id.alsavan.app.feature.AppViewModel
import id.alsavan.app.feature.UiState
import id.alsavan.app.ui.theme.Stodi
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.util.Locale

/**
 * Tracked metrics as type key, label resource, icon and default unit. The type keys must match
 * `Measurement.type` and the `when` branches below. List order sets card order, and cards are laid
 * out two per row, so these six entries make three rows.
 */
private val metrics = listOf(
    Metric("blood_pressure", R.string.vital_bp, Icons.Outlined.MonitorHeart, "mmHg"),
    Metric("glucose", R.string.vital_glucose, Icons.Outlined.WaterDrop, "mg/dL"),
    Metric("weight", R.string.weight, Icons.Outlined.MonitorWeight, "kg"),
    Metric("cholesterol", R.string.vital_chol, Icons.Outlined.Bloodtype, "mg/dL"),
    Metric("heart_rate", R.string.vital_heart, Icons.Outlined.Favorite, "bpm"),
    Metric("waist", R.string.field_waist, Icons.Outlined.Straighten, "cm"),
)

// Parses the stored ISO-8601 timestamp; null when it is malformed.
private fun Measurement.instant(): Instant? = runCatching { Instant.parse(measured_at) }.getOrNull()

/**
 * Calendar day of the reading in the device's default zone. Null when the timestamp does not
 * parse, which makes a screening item count as due.
 */
private fun Measurement.date(): LocalDate? = instant()?.atZone(ZoneId.systemDefault())?.toLocalDate()

/**
 * Text for the reading's number. HbA1c keeps one decimal. Other glucose readings and heart rate
 * are cut to whole numbers, so 98.7 shows as "98". A missing value shows the placeholder instead
 * of failing.
 */
private fun Measurement.display(): String = when (type) {
    "blood_pressure" -> "$systolic/$diastolic"
    "glucose" -> if (glucose_type == "hba1c") String.format(Locale.getDefault(), "%.1f", value ?: 0.0)
    else value?.toInt()?.toString() ?: "\u2013"
    "heart_rate" -> value?.toInt()?.toString() ?: "\u2013"
    else -> value?.let {
        // `it % 1.0 == 0.0` detects whole numbers, so 72.0 shows as "72" and 72.5 as "72.5". The
        // decimal separator follows the default locale.
        if (it % 1.0 == 0.0) it.toInt().toString() else String.format(Locale.getDefault(), "%.1f", it)
    } ?: "\u2013"
}

// HbA1c is stored as a glucose reading but shown in percent.
private fun Measurement.unit(default: String): String =
    if (type == "glucose" && glucose_type == "hba1c") "%" else default

/**
 * Category key for one reading, or null when the data it needs is missing. Weight is rated through
 * BMI, so it gives null without a profile height. A glucose reading with no stored kind is rated
 * as "random".
 */
private fun Measurement.category(sex: Int?, heightCm: Double?): String? = when (type) {
    "blood_pressure" -> systolic?.let { s -> diastolic?.let { d -> bpCategory(s, d) } }
    "glucose" -> value?.let { glucoseCategory(it, glucose_type ?: "random") }
    "weight" -> value?.let { v -> heightCm?.let { h -> ProfileMapping.bmi(h, v)?.let { bmiCategory(it) } } }
    "cholesterol" -> value?.let {
        // Cut-offs are lower-inclusive for the next band: 199.9 is desirable, 200 is borderline
        // and 240 is high.
        when {
            it < 200.0 -> "desirable"
            it < 240.0 -> "borderline"
            else -> "high"
        }
    }
    "heart_rate" -> if (irregular == true) "irregular" else value?.let {
        when {
            it < 50.0 -> "low"
            it <= 100.0 -> "normal"
            else -> "high"
        }
    }
    // Waist limit is 90 cm for sex code 1, 80 cm otherwise.
    "waist" -> value?.let { if (it > (if (sex == 1) 90 else 80)) "high" else "normal" }
    else -> null
}

/**
 * The level is the higher of the two grades, where each grade counts how many cut-offs the value
 * reaches. For example, 135/92 gives systolic 2 (120, 130) and diastolic 3 (80, 85, 90), so level
 * 3 is "grade_1". The highest possible level is 5, which stays within the six labels.
 */
fun bpCategory(s: Int, d: Int): String {
    // Number of thresholds the reading reaches.
    fun grade(v: Int, cuts: List<Int>) = cuts.count { v >= it }
    val level = maxOf(
        grade(s, listOf(120, 130, 140, 160, 180)),
        grade(d, listOf(80, 85, 90, 100, 110)),
    )
    return listOf("optimal", "normal", "high_normal", "grade_1", "grade_2", "grade_3")[level]
}

/**
 * Branch order matters. HbA1c is checked before the `< 70` rule, so a 5.4% reading is not marked
 * "low". Any other kind below 70 is "low" whatever the kind. Kinds not named here, including
 * "random", fall to the last branch, so random 150 gives "needs_fasting_test" while fasting 110
 * gives "prediabetes".
 */
fun glucoseCategory(v: Double, kind: String): String = when {
    kind == "hba1c" -> when {
        v < 5.7 -> "normal"
        v < 6.5 -> "prediabetes"
        else -> "diabetes_range"
    }
    v < 70.0 -> "low"
    kind == "fasting" -> when {
        v < 100.0 -> "normal"
        v < 126.0 -> "prediabetes"
        else -> "diabetes_range"
    }
    kind == "after_meal_2h" -> when {
        v < 140.0 -> "normal"
        v < 200.0 -> "prediabetes"
        else -> "diabetes_range"
    }
    else -> when {
        v < 140.0 -> "normal"
        v < 200.0 -> "needs_fasting_test"
        else -> "diabetes_range"
    }
}

/**
 * Maps a category key to a string resource for the metric type. A null category is passed on to
 * the per-type label functions. For waist, anything but "high", including null, gets the OK label,
 * and unknown types get `no_score`.
 */
private fun categoryLabel(type: String, category: String?): Int = when (type) {
    "blood_pressure" -> bpCategoryLabel(category)
    "glucose" -> glucoseCategoryLabel(category)
    "weight" -> bmiCategoryLabel(category)
    "cholesterol" -> cholesterolCategoryLabel(category)
    "heart_rate" -> if (category == "irregular") R.string.hr_irregular else heartRateCategoryLabel(category)
    "waist" -> if (category == "high") R.string.waist_status_high else R.string.waist_status_ok
    else -> R.string.no_score
}

/**
 * "irregular" is not handled by `statusColor`, so it gets its own colour here.
 */
private fun categoryColor(category: String?): Color =
    if (category == "irregular") Stodi.riskMediumHigh else statusColor(category)

/**
 * Guideline value drawn as a dashed line on the detail chart. For blood pressure it sits on the
 * systolic scale, because systolic is the plotted series. Glucose and weight have no line.
 */
private fun target(type: String, sex: Int?): Double? = when (type) {
    "blood_pressure" -> 140.0
    "cholesterol" -> 200.0
    "heart_rate" -> 100.0
    "waist" -> if (sex == 1) 90.0 else 80.0
    else -> null
}

/**
 * Relative time of the reading, rounded to whole days, against the clock at recomposition. It is
 * empty when the timestamp cannot be parsed.
 */
@Composable
private fun relative(m: Measurement): String {
    val instant = m.instant() ?: return ""
    return DateUtils.getRelativeTimeSpanString(
        instant.toEpochMilli(), System.currentTimeMillis(), DateUtils.DAY_IN_MILLIS
    ).toString()
}

/**
 * Root of the screen. It reads all data from `state`, sends changes through `model`, and calls
 * `check` to start a risk check.
 */
@Composable
fun HealthLogScreen(state: UiState, model: AppViewModel, check: () -> Unit) {
    // Metric type of the open entry sheet, or null when it is closed.
    val logging = remember { mutableStateOf<String?>(null) }
    // Metric type of the open detail sheet, or null when it is closed.
    val detail = remember { mutableStateOf<String?>(null) }
    // The user's own sex wins; otherwise fall back to the latest analysed profile.
    val sex = state.user?.sex ?: state.latest?.profile?.sex
    // Height comes only from the analysed profile, so weight categories stay empty until an
    // analysis exists.
    val height = state.latest?.profile?.height_cm
    // Keyed on Unit, so the refresh runs once each time the screen enters composition, not on
    // every recomposition.
    LaunchedEffect(Unit) { model.refreshHealth() }
    // The page gets the two sheet states so its cards can open a sheet by writing a metric type.
    Page { healthLogPage(state, check, sex, height, logging, detail) }
    // Dismissing clears the state. Saving leaves the sheet open until `logMeasurement` invokes its
    // completion callback.
    logging.value?.let { type -> LogSheet(type, state.busy, { logging.value = null }, { logRequest(model, logging, it) }) }
    // `first` needs the type to be in `metrics`, which holds because only metric cards and the
    // detail sheet write this state. The detail sheet gets that type's readings in their original
    // order.
    detail.value?.let { type -> DetailSheet(metrics.first { it.type == type }, state.measurements.filter { it.type == type }, sex, height, state.busy, { detail.value = null }, { logFromDetail(type, detail, logging) }, { model.deleteMeasurement(it.id) }) }
}

// The metric detail in a bottom sheet over the log.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun DetailSheet(
    metric: Metric,
    readings: List<Measurement>,
    sex: Int?,
    height: Double?,
    busy: Boolean,
    onDismiss: () -> Unit,
    onLog: () -> Unit,
    onDelete: (Measurement) -> Unit,
) {
    // Same sheet shape and colour as the entry sheet, so switching between the two looks
    // continuous.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        shape = RoundedCornerShape(topStart = 32.dp, topEnd = 32.dp),
        containerColor = Stodi.canvas
    ) {
        detailSheetContent(readings, metric, sex, onLog, height, onDelete, busy)
    }
}

/**
 * Body of the scrolling page: header, risk teaser, metric cards, screening schedule and a closing
 * notice, placed in this order within the caller's column.
 */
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
        // Wording changes with whether any analysis exists yet: a first check or an update.
        Text(
            stringResource(if (state.latest == null) R.string.first_risk else R.string.update_risk),
            color = Color.White,
            style = MaterialTheme.typography.titleLarge,
        )
        // With an analysis, the text quotes its creation date. Without one, it falls back to a
        // first-check prompt.
        Text(
            state.latest?.let { stringResource(R.string.update_risk_text, displayDate(it.created_at)) }
                ?: stringResource(R.string.first_check_text),
            color = Color.White.copy(alpha = 0.85f),
            style = MaterialTheme.typography.bodySmall,
        )
        // Starts a risk check through the `check` callback given to the screen.
        Primary(
            label = stringResource(if (state.latest == null) R.string.checkrisk else R.string.update_risk_button),
            onClick = check,
            modifier = Modifier.testTag("pantau_update_risk"),
            icon = Icons.AutoMirrored.Outlined.ArrowForward,
            containerColor = Color.White.copy(alpha = 0.18f),
        )
    }

    SectionTitle(stringResource(R.string.my_numbers))
    // Pairs the metrics into rows of two. A lone last card would take the full row width, because
    // each card has weight 1.
    metrics.chunked(2).forEach { pair ->
        Row(
            // Match the two cards' heights.
            modifier = Modifier.height(IntrinsicSize.Max),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Each card filters the shared list for its own type and keeps the list order, which
            // the card treats as newest first.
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

    // The schedule section is left out entirely when the latest analysis has no screening items.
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
                // Date of the latest reading that records this screening. "weight_waist" looks
                // only at weight readings. Keys with no matching type give null.
                val lastDone = typeKey?.let { tk -> state.measurements.firstOrNull { it.type == tk } }?.date()
                // Next due day from the last reading plus the item's interval.
                val next = lastDone?.let { nextDue(it, item.interval) }
                // Due when there is no usable last date, or when the next date is today or
                // earlier. A three-monthly item measured three months ago today is therefore due.
                val due = next == null || !next.isAfter(LocalDate.now())
                // One row per screening item: icon, label with interval, and a due or next-date
                // chip.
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
                    // Takes the remaining width so the chip stays at the right edge.
                    Column(Modifier.weight(1f)) {
                        Text(stringResource(screeningLabel(item.key)), color = Stodi.ink, style = MaterialTheme.typography.bodyMedium)
                        Text(stringResource(intervalLabel(item.interval)), color = Stodi.muted, style = MaterialTheme.typography.bodySmall)
                    }
                    // `next!!` only runs when `due` is false, and that happens only when `next` is
                    // non-null. `LocalDate.toString()` gives the ISO form that `displayDate` is
                    // passed.
                    Text(
                        if (due) stringResource(R.string.due_now) else stringResource(R.string.next_on, displayDate(next!!.toString())),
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
    // Information notice shown as the last item on the page.
    Notice(stringResource(R.string.pantau_note), tone = Tone.Info)
}

/**
 * Saves through the view model. The entry sheet closes only when the view model runs the
 * completion lambda, so it stays open while that has not happened.
 */
private fun logRequest(vm: AppViewModel, logging: MutableState<String?>, request: MeasurementRequest) {
    vm.logMeasurement(request) { logging.value = null }
}

// Leaves the detail view and starts logging the given metric type.
private fun logFromDetail(type: String, detail: MutableState<String?>, logging: MutableState<String?>) {
    // The detail sheet is cleared before the entry sheet is opened. Both writes land before the
    // next recomposition, so only the entry sheet is shown.
    detail.value = null
    logging.value = type
}

/**
 * Adds the interval to the last date. Unknown interval keys fall back to one month. `plusMonths`
 * clamps to the month's last valid day, so the 31st plus one month can land on the 30th or
 * earlier.
 */
private fun nextDue(last: LocalDate, interval: String): LocalDate = when (interval) {
    "monthly" -> last.plusMonths(1)
    "every_3_months" -> last.plusMonths(3)
    "yearly" -> last.plusYears(1)
    "every_3_years" -> last.plusYears(3)
    "every_5_years" -> last.plusYears(5)
    else -> last.plusMonths(1)
}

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
    // Latest reading, taken as the first in the list.
    val latest = readings.firstOrNull()
    // May be null even with a reading, for example weight without a height, and then the chip
    // shows the type's label for null.
    val category = latest?.category(sex, height)
    // Tapping a card with no readings opens the entry sheet, and tapping one with readings opens
    // the detail sheet.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(26.dp))
            .background(Color.White)
            .clickable(onClick = if (latest == null) onLog else onOpen)
            .padding(16.dp)
            .testTag("metric_${metric.type}"),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // Icon on the left and a separate add button on the right, which always opens the entry
        // sheet.
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(
                Modifier.size(34.dp).clip(CircleShape).background(Stodi.primarySoft),
                contentAlignment = Alignment.Center,
            ) { Icon(metric.icon, null, Modifier.size(18.dp), tint = Stodi.primary) }
            Spacer(Modifier.weight(1f))
            // The add button has its own click handler, so pressing it logs a value instead of
            // opening the detail sheet.
            Box(
                Modifier
                    .size(32.dp).clip(CircleShape).background(Stodi.primary)
                    .clickable(onClick = onLog).testTag("log_${metric.type}"),
                contentAlignment = Alignment.Center,
            ) { Icon(Icons.Outlined.Add, stringResource(R.string.log_value), Modifier.size(18.dp), tint = Color.White) }
        }
        Text(stringResource(metric.label), style = MaterialTheme.typography.labelMedium, color = Stodi.body, maxLines = 1)
        // Empty state that prompts the user to log a first value.
        if (latest == null) {
            Text(stringResource(R.string.no_data), style = MaterialTheme.typography.titleMedium, color = Stodi.muted)
            Text(stringResource(R.string.tap_to_log), style = MaterialTheme.typography.bodySmall, color = Stodi.muted)
        } else {
            // Value and unit are bottom-aligned so the small unit sits on the baseline of the
            // large number.
            Row(verticalAlignment = Alignment.Bottom, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(latest.display(), style = MaterialTheme.typography.headlineSmall.copy(fontWeight = FontWeight.Bold), color = Stodi.ink, maxLines = 1)
                Text(
                    latest.unit(metric.unit),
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
            // A trend needs two or more readings. The newest seven are taken and reversed, so time
            // runs left to right and the newest point is on the right.
            if (readings.size > 1) {
                MiniTrend(readings.take(7).reversed(), Modifier.fillMaxWidth().height(28.dp))
            }
            // Relative age of the latest reading.
            Text(relative(latest), style = MaterialTheme.typography.labelSmall.copy(letterSpacing = 0.sp), color = Stodi.muted)
        }
    }
}

/**
 * Y value for charts: systolic for blood pressure, otherwise the stored value. Null drops the
 * reading from the chart.
 */
private fun plotValue(measurement: Measurement): Double? =
    if (measurement.type == "blood_pressure") measurement.systolic?.toDouble() else measurement.value

/**
 * Small line chart without axes, scaled to the range of its own values.
 */
@Composable
private fun MiniTrend(readings: List<Measurement>, modifier: Modifier) {
    // Readings without a plottable value are dropped, so the point count can be lower than the
    // reading count.
    val values = readings.mapNotNull { plotValue(it) }
    Canvas(modifier = modifier) {
        // Nothing is drawn when no readings have a value.
        if (values.isEmpty()) return@Canvas
        val min = values.min()
        val max = values.max()
        // When all values are equal the span falls back to 1.0, and every point sits on the bottom
        // margin. With 120, 130 and 140, the min is 120, the span is 20, and 130 plots halfway up.
        val span = (max - min).takeIf { it > 0.0 } ?: 1.0

        // Maps a reading to canvas coordinates, leaving a 4 dp margin at top and bottom.
        fun point(index: Int, value: Double): Offset {
            // Points spread evenly from edge to edge. A single point is centred, which avoids
            // dividing by zero.
            val x = if (values.size == 1) size.width / 2f else size.width * index / (values.size - 1)
            // Vertical space is the height minus 8 dp. The bottom margin is 4 dp, so the min lies
            // 4 dp above the bottom and the max 4 dp below the top.
            val y = size.height - 4.dp.toPx() - ((size.height - 8.dp.toPx()) * ((value - min) / span).toFloat())
            return Offset(x, y)
        }

        // Line through all points in order, starting with a move and continuing with line
        // segments.
        val path = Path()
        values.forEachIndexed { index, value ->
            val offset = point(index, value)
            if (index == 0) path.moveTo(offset.x, offset.y) else path.lineTo(offset.x, offset.y)
        }
        drawPath(path, Stodi.primaryMist, style = Stroke(width = 2.dp.toPx(), cap = StrokeCap.Round))
        // The last point, which is the newest reading, is marked with a dot.
        drawCircle(Stodi.primary, 3.5.dp.toPx(), point(values.lastIndex, values.last()))
    }
}

/**
 * Entry sheet for one metric type. Its field states are remembered here, so they reset every time
 * the sheet leaves composition and comes back. Glucose starts at kind index 0.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun LogSheet(
    type: String,
    busy: Boolean,
    onDismiss: () -> Unit,
    save: (MeasurementRequest) -> Unit
) {
    val metric = metrics.first { it.type == type }
    val firstState = remember { mutableStateOf("") }
    val secondState = remember { mutableStateOf("") }
    val glucoseTypeState = remember { mutableStateOf<Int?>(0) }
    val irregularState = remember { mutableStateOf(false) }
    val first by firstState
    val second by secondState
    val glucoseType by glucoseTypeState
    val irregular by irregularState

    // Keeps up to three digits.
    fun digits(t: String): String = t.filter { it.isDigit() }.take(3)

    // Accepts a comma as decimal separator and keeps up to six digits or dots.
    fun decimal(t: String): String = t.replace(',', '.').filter { it.isDigit() || it == '.' }.take(6)

    // Rebuilt from the current field text on every recomposition. Null means the input is
    // incomplete or out of range, and that keeps the save button disabled.
    val request: MeasurementRequest? = when (type) {
        "blood_pressure" -> {
            val systolic = first.toIntOrNull()
            val diastolic = second.toIntOrNull()
            // Both values must parse and fall in range, and systolic must be above diastolic. For
            // example, 120/80 passes, while 80/90 is rejected.
            if (systolic == null || diastolic == null || systolic !in 70..260 || diastolic !in 40..160 || systolic <= diastolic) {
                null
            } else {
                MeasurementRequest(type, systolic = systolic, diastolic = diastolic)
            }
        }
        "glucose" -> {
            val value = first.toDoubleOrNull()
            // The dropdown index is mapped to a kind string. An index outside the list gives null,
            // and then no request is built.
            val mapped = glucoseType?.let { ProfileMapping.glucoseTypes.getOrNull(it) }
            // The allowed range depends on the kind: 3 to 20 for HbA1c and 20 to 700 for the
            // others.
            val ok = value != null && mapped != null && if (mapped == "hba1c") value in 3.0..20.0 else value in 20.0..700.0
            if (ok) MeasurementRequest(type, value = value, glucose_type = mapped) else null
        }
        "cholesterol" -> first.toDoubleOrNull()?.takeIf { it in 70.0..600.0 }?.let { MeasurementRequest(type, value = it) }
        "heart_rate" -> first.toIntOrNull()?.takeIf { it in 30..220 }?.let { MeasurementRequest(type, value = it.toDouble(), irregular = irregular) }
        "weight" -> first.toDoubleOrNull()?.takeIf { it in 20.0..350.0 }?.let { MeasurementRequest(type, value = it) }
        else -> first.toDoubleOrNull()?.takeIf { it in 40.0..200.0 }?.let { MeasurementRequest(type, value = it) }
    }

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        shape = RoundedCornerShape(topStart = 32.dp, topEnd = 32.dp),
        containerColor = Stodi.canvas
    ) {
        // The states and the local filter functions are passed down, so the content writes into
        // this sheet's state and `request` follows every edit.
        LogSheetContent(type, metric, request, busy, save, firstState, secondState, glucoseTypeState, irregularState, ::digits, ::decimal)
    }
}

// Content of the log sheet: the header, the input fields for the chosen measurement type and the
// save button. The field state and the input filters belong to the enclosing sheet.
@OptIn(ExperimentalComposeUiApi::class)
@Composable
private fun ColumnScope.LogSheetContent(
    type: String,
    metric: Metric,
    request: MeasurementRequest?,
    busy: Boolean,
    save: (MeasurementRequest) -> Unit,
    firstState: MutableState<String>,
    secondState: MutableState<String>,
    glucoseTypeState: MutableState<Int?>,
    irregularState: MutableState<Boolean>,
    digits: (String) -> String,
    decimal: (String) -> String,
) {
    // Writes through these delegates go into the sheet's states and trigger a new `request` on the
    // next recomposition.
    var first by firstState
    var second by secondState
    var glucoseType by glucoseTypeState
    var irregular by irregularState

    // `imePadding` keeps the fields above the keyboard. `testTagsAsResourceId` exposes the test
    // tags as resource ids for UI automation.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .semantics { testTagsAsResourceId = true }
            .padding(horizontal = 20.dp)
            .padding(bottom = 28.dp)
            .imePadding(),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Box(
                Modifier.size(44.dp).clip(CircleShape).background(Stodi.primarySoft),
                contentAlignment = Alignment.Center,
            ) { Icon(metric.icon, null, Modifier.size(22.dp), tint = Stodi.primary) }
            Column {
                Text(
                    stringResource(R.string.log_title, stringResource(metric.label)),
                    style = MaterialTheme.typography.titleLarge,
                    color = Stodi.ink,
                )
                Text(
                    stringResource(R.string.log_hint),
                    style = MaterialTheme.typography.bodySmall,
                    color = Stodi.muted,
                )
            }
        }

        // Input layout per type. Blood pressure has two fields. Heart rate adds an irregular-pulse
        // switch, glucose adds a kind dropdown, and the other types have a single decimal field.
        when (type) {
            "blood_pressure" -> Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                Box(Modifier.weight(1f)) {
                    // The digits filter caps input at three characters, so 999 is the largest
                    // value that can be typed before range checks.
                    Field(first, { first = digits(it) }, stringResource(R.string.systolic), Modifier.testTag("log_first"), KeyboardType.Number, suffix = "mmHg")
                }
                Box(Modifier.weight(1f)) {
                    Field(second, { second = digits(it) }, stringResource(R.string.diastolic), Modifier.testTag("log_second"), KeyboardType.Number, suffix = "mmHg")
                }
            }

            "heart_rate" -> {
                Field(
                    value = first,
                    onValue = { first = digits(it) },
                    label = stringResource(R.string.field_heart_rate),
                    modifier = Modifier.testTag("log_first"),
                    keyboard = KeyboardType.Number,
                    suffix = "bpm",
                    helper = stringResource(R.string.heart_rate_help),
                )
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                    Text(
                        stringResource(R.string.field_irregular_pulse),
                        modifier = Modifier.weight(1f),
                        color = Stodi.ink,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    Switch(
                        checked = irregular,
                        onCheckedChange = { irregular = it },
                        colors = SwitchDefaults.colors(checkedTrackColor = Stodi.primary),
                    )
                }
            }

            "glucose" -> {
                // Gives and receives the selected position as an index into the glucose type
                // array.
                Dropdown(
                    stringResource(R.string.field_glucose_type),
                    stringArrayResource(R.array.glucose_type).toList(),
                    glucoseType,
                ) { glucoseType = it }
                // The suffix switches on the selected index 3, while validation and the stored
                // unit go by the mapped kind string.
                Field(
                    first,
                    { first = decimal(it) },
                    stringResource(R.string.field_glucose_value),
                    Modifier.testTag("log_first"),
                    KeyboardType.Decimal,
                    suffix = if (glucoseType == 3) "%" else "mg/dL",
                )
            }

            else -> Field(
                first,
                { first = decimal(it) },
                stringResource(metric.label),
                Modifier.testTag("log_first"),
                KeyboardType.Decimal,
                suffix = metric.unit,
            )
        }

        // Enabled only while a valid request exists and nothing is in progress. The click checks
        // `request` again before saving.
        Primary(
            stringResource(R.string.save),
            enabled = request != null && !busy,
            modifier = Modifier.testTag("log_save"),
            loading = busy,
        ) { request?.let(save) }
    }
}

// Body of the metric detail sheet: the metric header with its log button,
// the trend chart, and the list of recent readings.
@Composable
private fun ColumnScope.detailSheetContent(
    readings: List<Measurement>,
    metric: Metric,
    sex: Int?,
    onLog: () -> Unit,
    height: Double?,
    onDelete: (Measurement) -> Unit,
    busy: Boolean,
) {
        // Column for the detail sheet, with the same padding and test-tag exposure as the entry
        // sheet.
        Column(
            Modifier
                .fillMaxWidth()
                .semantics { testTagsAsResourceId = true }
                .padding(horizontal = 20.dp)
                .padding(bottom = 28.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    stringResource(metric.label),
                    color = Stodi.ink,
                    style = MaterialTheme.typography.headlineSmall,
                    modifier = Modifier.weight(1f),
                )
                // Opens the entry sheet through `onLog`, which closes this sheet first.
                Box(
                    Modifier
                        .size(40.dp)
                        .clip(CircleShape)
                        .background(Stodi.primary)
                        .clickable { onLog() },
                    contentAlignment = Alignment.Center,
                ) { Icon(Icons.Outlined.Add, stringResource(R.string.log_value), tint = Color.White) }
            }
            // The chart gets the newest twelve readings, oldest first. The target depends on sex
            // only for waist, and the flag adds the diastolic series for blood pressure.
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
            // History is capped at 320 dp and scrolls inside the sheet. Only the newest thirty
            // readings are listed.
            Column(
                Modifier
                    .heightIn(max = 320.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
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
                            // Date and category label, plus a marker for readings that came from
                            // an analysis.
                            Text(
                                "${displayDate(m.measured_at)} · " +
                                    stringResource(categoryLabel(metric.type, cat)) +
                                    if (m.from_analysis) " · ${stringResource(R.string.from_check)}" else "",
                                color = Stodi.muted,
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                        // Delete is disabled while a request is in progress, which blocks repeated
                        // taps. Each row deletes its own reading through `onDelete`.
                        IconButton(onClick = { onDelete(m) }, enabled = !busy) {
                            Icon(Icons.Outlined.Delete, contentDescription = null)
                        }
                    }
                }
            }
        }
}

/**
 * Larger chart with an optional dashed guideline. For blood pressure it draws systolic and
 * diastolic as two separate lines.
 */
@Composable
private fun TrendCard(
    readings: List<Measurement>,
    target: Double?,
    bloodPressure: Boolean,
) {
    // Main series: systolic for blood pressure, otherwise the value.
    val top = readings.mapNotNull { plotValue(it) }
    // Second series: diastolic, used only for blood pressure.
    val bottom = if (bloodPressure) readings.mapNotNull { it.diastolic?.toDouble() } else emptyList()
    // The target is included in the range, so the dashed line always falls inside the chart.
    val all = top + bottom + listOfNotNull(target)
    SoftCard(padding = 16.dp) {
        // Shows the no-data text when the main series is empty.
        if (top.isEmpty()) {
            Text(stringResource(R.string.no_data), color = Stodi.muted, style = MaterialTheme.typography.bodyMedium)
        } else {
            // The range is widened by 5% on each side. Values 100 and 140 give 95 to 147 and a
            // span of 52. All-zero values leave a span of 0, which falls back to 1.0.
            val min = all.min() * 0.95
            val max = all.max() * 1.05
            val span = (max - min).takeIf { it > 0 } ?: 1.0

            Canvas(Modifier.fillMaxWidth().height(150.dp)) {
                // Maps a value onto the canvas height, with min at the bottom edge.
                fun y(v: Double) = size.height - size.height * ((v - min) / span).toFloat()
                // Spreads points evenly across the width; a single point is centered.
                fun x(i: Int, n: Int) = if (n == 1) size.width / 2f else size.width * i / (n - 1)

                // Dashed horizontal line at the guideline value.
                if (target != null) {
                    drawLine(
                        Stodi.brand.copy(alpha = 0.6f), Offset(0f, y(target)), Offset(size.width, y(target)),
                        strokeWidth = 1.5.dp.toPx(),
                        pathEffect = PathEffect.dashPathEffect(floatArrayOf(12f, 10f), 0f),
                    )
                }
                // Main series in the primary colour, second series in the lighter colour. Empty
                // series are skipped.
                listOf(top to Stodi.primary, bottom to Stodi.primaryMist).forEach { (series, color) ->
                    if (series.isNotEmpty()) {
                        val p = Path()
                        series.forEachIndexed { i, v -> if (i == 0) p.moveTo(x(i, series.size), y(v)) else p.lineTo(x(i, series.size), y(v)) }
                        drawPath(p, color, style = Stroke(width = 2.5.dp.toPx(), cap = StrokeCap.Round))
                        series.forEachIndexed { i, v -> drawCircle(color, 4.dp.toPx(), Offset(x(i, series.size), y(v))) }
                    }
                }
            }
            // Legend for the dashed line, with the target cut to an integer, so 140.0 shows as
            // "140".
            if (target != null) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Box(Modifier.size(16.dp, 2.dp).background(Stodi.brand))
                    Text(stringResource(R.string.guideline_limit, target.toInt().toString()), color = Stodi.muted, style = MaterialTheme.typography.bodySmall)
                }
            }
        }
    }
}
