package id.alsavan.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import id.alsavan.app.R
import id.alsavan.app.ui.theme.Stodi
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import kotlin.ranges.coerceIn

@Composable
private fun BmiCard(bmi: Double?) {
    InkPanel {
            Eyebrow(stringResource(R.string.bmi_yours), color = Color.White.copy(0.85f))
        // With no BMI there is no number or scale, only the hint.
        if (bmi == null) {
            Text(
                stringResource(R.string.bmi_hint),
                style = MaterialTheme.typography.bodyMedium,
                color = Color.White.copy(0.85f),
            )
        } else {
            Row(
                verticalAlignment = Alignment.Bottom,
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Text(number(bmi), style = MaterialTheme.typography.displaySmall, color = Color.White)
                Text(
                    stringResource(bmiCategoryLabel(bmiCategory(bmi))),
                    style = MaterialTheme.typography.titleSmall,
                    color = Color.White.copy(0.85f),
                    modifier = Modifier.padding(bottom = 6.dp),
                )
            }
            // Skala BMI: bar + indikator lingkaran
            Box(Modifier.fillMaxWidth().height(28.dp)) {
                // bar segmen kiri-ke-kanan
                Row(
                    Modifier
                        .fillMaxWidth()
                        .height(8.dp)
                        .clip(CircleShape)
                        .align(Alignment.Center),
                ) {
                    // The weights 3.5, 6.5, 2 and 8 sum to 20, the same span as the 15–35 scale.
                    // So each weight unit is one BMI point, and the segment edges sit at 18.5, 25
                    // and 27, matching the dot's mapping.
                    Box(
                        Modifier
                            .weight(3.5f)
                            .fillMaxHeight()
                            .background(Color.White.copy(0.3f)),
                    )
                    Box(
                        Modifier
                            .weight(6.5f)
                            .fillMaxHeight()
                            .background(Color.White.copy(0.85f)),
                    )
                    Box(Modifier.weight(2f).fillMaxHeight().background(Color(0xFFFFD08A)))
                    Box(Modifier.weight(8f).fillMaxHeight().background(Color(0xFFFF9C7A)))
                }
                // indikator: posisi dari BMI (15 – 35 → 0..1), dijepit ke 0..1
                val frac = ((bmi - 15.0) / 20.0).toFloat().coerceIn(0f, 1f)
                // Only here is the real width known in dp. The dot's offset has to scale with it.
                BoxWithConstraints(Modifier.fillMaxSize()) {
                    // Subtracting the dot's 18dp keeps it inside the bar. At frac 1 its right edge
                    // meets the end. At BMI 25, frac is 0.5, so the dot starts halfway along the
                    // width minus 18dp.
                    val pos = (maxWidth - 18.dp) * frac
                    Box(
                        Modifier
                            .offset(x = pos)
                            .size(18.dp)
                            .clip(CircleShape)
                            .background(Stodi.ink)
                            .align(Alignment.CenterStart),
                    )
                }
            }
        }
    }
}
