package id.alsavan.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import id.alsavan.app.R
import id.alsavan.app.ui.theme.Stodi

// Draws a title, then for progression a row of minute figures per week, then a bulleted list of items.
@Composable
fun InfoCard(title: Int, key: String, minutes: List<Int>, items: Int) {
    Panel {
        Text(
            stringResource(title),
            style = MaterialTheme.typography.titleMedium,
            color = Stodi.ink
        )
        // Only the "progression" key shows the minute row; for any other key the minutes are
        // ignored. An empty list also skips the row, so no blank strip is drawn.
        if (key == "progression" && minutes.isNotEmpty()) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Each week gets an equal share of the width, so more weeks mean narrower cells.
                // Labels count from 1: minutes [10, 15, 20] show weeks 1–3 with 10, 15 and 20.
                minutes.forEachIndexed { index, value ->
                    Column(
                        modifier = Modifier
                            .weight(1f)
                            .clip(RoundedCornerShape(16.dp))
                            .background(Stodi.canvas)
                            .padding(vertical = 10.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(
                            stringResource(R.string.week_short, index + 1),
                            style = MaterialTheme.typography.labelSmall.copy(letterSpacing = 0.sp),
                            color = Stodi.muted
                        )
                        Text(
                            value.toString(),
                            style = MaterialTheme.typography.titleMedium.copy(
                                fontWeight = FontWeight.Bold
                            ),
                            color = Stodi.primary
                        )
                        Text(
                            stringResource(R.string.minutes_short),
                            style = MaterialTheme.typography.labelSmall.copy(letterSpacing = 0.sp),
                            color = Stodi.muted
                        )
                    }
                }
            }
        }
        // Each string in the array resource becomes one bullet; an empty array draws none.
        stringArrayResource(items).forEach { bullet ->
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top
            ) {
                // The row aligns to the top, so the 8dp top padding lowers the dot beside the
                // first text line rather than the top edge.
                Box(
                    Modifier
                        .padding(top = 8.dp)
                        .size(6.dp)
                        .clip(CircleShape)
                        .background(Stodi.primary)
                )
                // The weight gives the text the width left after the dot, so long bullets wrap
                // instead of overflowing.
                Text(
                    bullet,
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.bodyMedium.copy(lineHeight = 22.sp),
                    color = Stodi.body
                )
            }
        }
    }
}
