/*
 * Draws a circular progress gauge: a full ring in the track colour, then a coloured arc over it
 * for the fraction, with the caller's content centred on top of both.
 */
package id.alsavan.app.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import id.alsavan.app.ui.theme.Stodi

/** Ring filled clockwise to fraction (0..1) with content in its centre. */
@Composable
fun RiskRing(
    fraction: Float,
    color: Color,
    size: Dp = 120.dp,
    strokeWidth: Dp = 10.dp,
    trackColor: Color = Stodi.stone,
    content: @Composable BoxScope.() -> Unit = {},
) {
    Box(Modifier.size(size), contentAlignment = Alignment.Center) {
        // Insetting the canvas by half the stroke width keeps the stroke, which is centred on the
        // arc's path, from being cut off at the box edge.
        Canvas(Modifier.fillMaxSize().padding(strokeWidth / 2)) {
            val stroke = Stroke(strokeWidth.toPx(), cap = StrokeCap.Round)
            drawArc(trackColor, 0f, 360f, false, style = stroke)
            // Starting at -90 degrees puts the arc's start at the top, and the sweep is 360 times
            // the fraction clockwise; a fraction of 0.25 sweeps 90 degrees and ends at the right
            // side.
            drawArc(color, -90f, 360f * fraction, false, style = stroke)
        }
        // Composed after the canvas, so the content sits above the rings.
        content()
    }
}
