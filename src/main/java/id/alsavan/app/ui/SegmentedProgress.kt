/*
 * Draws a row of equal-width rounded bars, one per step, filling those at or before the current
 * step with the primary colour and the rest with the line colour.
 */
package id.alsavan.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import id.alsavan.app.ui.theme.Stodi

/** One bar per step; bars up to current are filled. */
@Composable
fun SegmentedProgress(current: Int, total: Int) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        // Indices start at 0, so current is zero-based: current 1 with total 4 fills the first two
        // bars, and total 0 draws nothing.
        repeat(total) { i ->
            Box(Modifier.weight(1f).height(5.dp).clip(CircleShape).background(if (i <= current) Stodi.primary else Stodi.line))
        }
    }
}
