/*
 * Draws an 8 dp rounded track with a bar of the same height filled from the start edge.
 */
package id.alsavan.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import id.alsavan.app.ui.theme.Stodi

/** Thin rounded bar filled to fraction (0..1). */
@Composable
fun ProgressLine(
    fraction: Float,
    modifier: Modifier = Modifier,
    barColor: Color = Stodi.primary,
    trackColor: Color = Stodi.stone,
) {
    // The outer clip rounds the track, and the inner clip rounds the ends of the bar.
    Box(modifier.fillMaxWidth().height(8.dp).clip(CircleShape).background(trackColor)) {
        // fraction is the share of the track width, so 0.25 fills a quarter. It is not clamped
        // here; the results screen clamps before calling.
        Box(Modifier.fillMaxWidth(fraction).fillMaxHeight().clip(CircleShape).background(barColor))
    }
}
