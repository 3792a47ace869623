package id.alsavan.app.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import id.alsavan.app.data.Measurement
import id.alsavan.app.data.MeasurementRequest
import id.alsavan.app.domain.ProfileMapping
import id.alsavan.app.ui.theme.Stodi

/**
 * Blood pressure is plotted by its systolic value alone. A missing value yields null, and the
 * reading is then left off the trend.
 */
private fun plotValue(measurement: Measurement): Double? =
    if (measurement.type == "blood_pressure") measurement.systolic?.toDouble() else measurement.value

@Composable
private fun MiniTrend(readings: List<Measurement>, modifier: Modifier) {
    val values = readings.mapNotNull { plotValue(it) }
    Canvas(modifier = modifier) {
        if (values.isEmpty()) return@Canvas
        val min = values.min()
        val max = values.max()
        // With all values equal the span would be zero, so 1.0 stands in and every point sits on
        // the bottom margin. For example, readings 120, 140 and 130 give a span of 20, so 130
        // lands halfway up the drawable height.
        val span = (max - min).takeIf { it > 0.0 } ?: 1.0

        // Maps a reading to canvas coordinates, leaving a 4 dp margin at top and bottom.
        fun point(index: Int, value: Double): Offset {
            // A single reading is centred, because spreading over size - 1 would divide by zero.
            val x = if (values.size == 1) size.width / 2f else size.width * index / (values.size - 1)
            val y = size.height - 4.dp.toPx() - ((size.height - 8.dp.toPx()) * ((value - min) / span).toFloat())
            return Offset(x, y)
        }

        val path = Path()
        values.forEachIndexed { index, value ->
            val offset = point(index, value)
            if (index == 0) path.moveTo(offset.x, offset.y) else path.lineTo(offset.x, offset.y)
        }
        drawPath(path, Stodi.primaryMist, style = Stroke(width = 2.dp.toPx(), cap = StrokeCap.Round))
        // The dot marks the last reading in list order.
        drawCircle(Stodi.primary, 3.5.dp.toPx(), point(values.lastIndex, values.last()))
    }
}

@Composable
private fun LogSheet(
    type: String,
    busy: Boolean,
    onDismiss: () -> Unit,
    save: (MeasurementRequest) -> Unit
) {
    // The type must match an entry in metrics, or first throws.
    val metric = metrics.first { it.type == type }
    var first by remember { mutableStateOf("") }
    var second by remember { mutableStateOf("") }
    // Starts at index 0 so the first glucose type is preselected.
    var glucoseType by remember { mutableStateOf<Int?>(0) }
    var irregular by remember { mutableStateOf(false) }

    // Keeps up to three digits.
    fun digits(t: String): String = t.filter { it.isDigit() }.take(3)

    // Accepts a comma as decimal separator and keeps up to six digits or dots.
    fun decimal(t: String): String = t.replace(',', '.').filter { it.isDigit() || it == '.' }.take(6)

    // This is recomputed on every recomposition from the current text. Text such as "1.2.3" fails
    // to parse, which yields null rather than an error.
    val request: MeasurementRequest? = when (type) {
        "blood_pressure" -> {
            val systolic = first.toIntOrNull()
            val diastolic = second.toIntOrNull()
            // Both pressures must parse and fall in range, and systolic must exceed diastolic, or
            // saving stays disabled.
            if (systolic == null || diastolic == null || systolic !in 70..260 || diastolic !in 40..160 || systolic <= diastolic) {
                null
            } else {
                MeasurementRequest(type, systolic = systolic, diastolic = diastolic)
            }
        }
        "glucose" -> {
            val value = first.toDoubleOrNull()
            val mapped = glucoseType?.let { ProfileMapping.glucoseTypes.getOrNull(it) }
            // HbA1c is checked against 3–20 and every other glucose type against 20–700. A null
            // selection or an unknown index gives no request.
            val ok = value != null && mapped != null && if (mapped == "hba1c") value in 3.0..20.0 else value in 20.0..700.0
            if (ok) MeasurementRequest(type, valueDouble = value, glucoseType = mapped) else null
        }
        "cholesterol" -> first.toDoubleOrNull()?.takeIf { it in 70.0..600.0 }?.let { MeasurementRequest(type, valueDouble = it) }
        "heart_rate" -> first.toIntOrNull()?.takeIf { it in 30..220 }?.let { MeasurementRequest(type, valueDouble = it.toDouble(), irregularRhythm = irregular) }
        "weight" -> first.toDoubleOrNull()?.takeIf { it in 20.0..350.0 }?.let { MeasurementRequest(type, valueDouble = it) }
        else -> first.toDoubleOrNull()?.takeIf { it in 40.0..200.0 }?.let { MeasurementRequest(type, valueDouble = it) }
    }

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        shape = RoundedCornerShape(topStart = 32.dp, topEnd = 32.dp),
        containerColor = Stodi.canvas
    ) {
        Column(
            Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            Text("Catat ${metric.title.lowercase()}", style = MaterialTheme.typography.titleLarge, color = Stodi.inkStrong)
            Text(metric.range, color = Stodi.inkFaint, style = MaterialTheme.typography.bodySmall)
            when (type) {
                "blood_pressure" -> Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    NumberField("Sistolik", first, Modifier.weight(1f)) { first = digits(it) }
                    NumberField("Diastolik", second, Modifier.weight(1f)) { second = digits(it) }
                }
                "glucose" -> {
                    NumberField("Nilai", first, decimal = true) { first = decimal(it) }
                    TypeSelector(ProfileMapping.glucoseTypes.map(ProfileMapping::glucoseTypeLabel), glucoseType) { glucoseType = it }
                }
                "cholesterol" -> NumberField("Total kolesterol", first, decimal = true) { first = decimal(it) }
                "heart_rate" -> {
                    NumberField("BPM", first) { first = digits(it) }
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Switch(checked = irregular, onCheckedChange = { irregular = it })
                        Spacer(Modifier.width(10.dp))
                        Text("Irama tidak beraturan", color = Stodi.inkStrong)
                    }
                }
                else -> NumberField("Berat", first, decimal = true) { first = decimal(it) }
            }
            // Saving needs a valid request and no save in progress.
            GradientButton("Simpan", request != null && !busy, Modifier.fillMaxWidth(), loading = busy) {
                request?.let(save)
            }
            Spacer(Modifier.height(18.dp))
        }
    }
}
