package id.alsavan.app.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import id.alsavan.app.R
import id.alsavan.app.data.Measurement
import id.alsavan.app.ui.theme.Stodi

@Composable
private fun TrendCard(
    readings: List<Measurement>,
    target: Double?,
    bloodPressure: Boolean,
) {
    val top = readings.mapNotNull { it.plotValue() }
    // Each series drops its nulls on its own and is spread over its own length, so diastolic
    // points may not line up under systolic ones.
    val bottom = if (bloodPressure) readings.mapNotNull { it.diastolic?.toDouble() } else emptyList()
    // The target joins the value range so its dashed line always falls inside the canvas. Both
    // series share one scale.
    val all = top + bottom + listOfNotNull(target)
    SoftCard(padding = 16.dp) {
        // With no plotted values, "no data" shows even if a target or diastolic values exist.
        if (top.isEmpty()) {
            Text(stringResource(R.string.no_data), color = Stodi.muted, style = MaterialTheme.typography.bodyMedium)
        } else {
            // Pads the range by 5% on each side. Values 100..140 give min 95, max 147, span 52.
            val min = all.min() * 0.95
            val max = all.max() * 1.05
            // A span that is not positive, such as when every value is zero, falls back to 1 so
            // y() never divides by zero.
            val span = (max - min).takeIf { it > 0 } ?: 1.0

            Canvas(Modifier.fillMaxWidth().height(150.dp)) {
                // Maps a value onto the canvas height, with min at the bottom edge.
                fun y(v: Double) = size.height - size.height * ((v - min) / span).toFloat()
                // Spreads points evenly across the width; a single point is centered.
                fun x(i: Int, n: Int) = if (n == 1) size.width / 2f else size.width * i / (n - 1)

                if (target != null) {
                    drawLine(
                        Stodi.brand.copy(alpha = 0.6f), Offset(0f, y(target)), Offset(size.width, y(target)),
                        strokeWidth = 1.5.dp.toPx(),
                        pathEffect = PathEffect.dashPathEffect(floatArrayOf(12f, 10f), 0f),
                    )
                }
                listOf(top to Stodi.primary, bottom to Stodi.primaryMist).forEach { (series, color) ->
                    if (series.isNotEmpty()) {
                        val p = Path()
                        series.forEachIndexed { i, v -> if (i == 0) p.moveTo(x(i, series.size), y(v)) else p.lineTo(x(i, series.size), y(v)) }
                        drawPath(p, color, style = Stroke(width = 2.5.dp.toPx(), cap = StrokeCap.Round))
                        series.forEachIndexed { i, v -> drawCircle(color, 4.dp.toPx(), Offset(x(i, series.size), y(v))) }
                    }
                }
            }
            if (target != null) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Box(Modifier.size(16.dp, 2.dp).background(Stodi.brand))
                    // The label truncates the target, so 129.9 reads as 129.
                    Text(stringResource(R.string.guideline_limit, target.toInt().toString()), color = Stodi.muted, style = MaterialTheme.typography.bodySmall)
                }
            }
        }
    }
}
