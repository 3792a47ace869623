package id.alsavan.app.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.unit.sp
import id.alsavan.app.feature.AppViewModel
import id.alsavan.app.feature.UiState
import java.time.LocalDate
import java.time.ZoneId

@Composable
fun HealthLogScreen(state: UiState, model: AppViewModel, check: () -> Unit) {
    // A null type means no sheet is shown.
    var logging by remember { mutableStateOf<String?>(null) }
    var detail by remember { mutableStateOf<String?>(null) }
    // The user's own sex wins; otherwise fall back to the latest analysed profile.
    val sex = state.user?.sex ?: state.latest?.profile?.sex
    val height = state.latest?.profile?.height_cm
    // Keyed on Unit, so this refreshes once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { model.refreshHealth() }
    Page { HealthLogContent(state, check, sex, height, { logging = it }, { detail = it }) }
    logging?.let { type -> LogSheet(type, state.busy, { logging = null }, { model.logMeasurement(it); logging = null }) }
    // detail is only set from a metric's own type, so first always finds a match. Choosing to log
    // from here closes this sheet and opens the log sheet for the same type.
    detail?.let { type -> DetailSheet(metrics.first { it.type == type }, state.measurements.filter { it.type == type }, sex, height, state.busy, { detail = null }, { detail = null; logging = type }, model::deleteMeasurement) }
}
@Composable
private fun HealthLogContent(state: UiState, check: () -> Unit, sex: Int?, heightCm: Double?, log: (String) -> Unit, show: (String) -> Unit) {
    val zone = ZoneId.systemDefault()
    val today = LocalDate.now()
    val monthStart = today.withDayOfMonth(1)
    val monthEnd = today.withDayOfMonth(today.lengthOfMonth())
    AppHeader(state, "Tracker Kesehatan", "Log Kesehatan", check, ActivePage.Health)
    Text("Catat manual tiap hari dari perangkatmu. Jangkauan normal mengikuti jenis kelamin serta tinggi badanmu.", color = slate700, fontSize = 15.sp)
    metrics.forEach { metric ->
        val entries = state.measurements.filter { it.type == metric.type }
        MetricCard(metric, entries.newest()?.let { healthNumber(it.value) + metric.unit } ?: "-", normalRange(metric.type, sex, heightCm), "${entries.count { it.value.inRange(metric.type, sex, heightCm) }}/${entries.size} normal", entries.sparkline(), { log(metric.type) }) { show(metric.type) }
    }
    // The bounds are inclusive: readings on the first and last day of the current month both
    // count. Timestamps are converted with the same system zone that LocalDate.now() uses.
    VitalSummaryCard("Ringkasan Tanda Vital Bulanan", "${monthStart.format(AppFormatters.monthDay)} - ${monthEnd.format(AppFormatters.monthDay)}", state.measurements.filter { !it.recorded_at.localDate(zone).isBefore(monthStart) && !it.recorded_at.localDate(zone).isAfter(monthEnd) }, sex, heightCm)
}
