package id.alsavan.app.ui

import androidx.annotation.StringRes
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import id.alsavan.app.R
import id.alsavan.app.data.HealthPlan
import id.alsavan.app.ui.theme.Stodi

import java.time.LocalDate

// The progress card: a ring with today's count, the week and stage labels, the streak badge and
// a row with the seven days of the week, marking the good days and today.
@Composable
private fun ProgressCard(
    doneToday: Int,
    total: Int,
    progress: Progress,
    plan: HealthPlan,
) {
    BlueCard {
        val done = doneToday
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(18.dp)) {
            // The fraction stays within 0..1 only when total is above zero and done does not
            // exceed it. A total of 0 gives NaN or Infinity.
            RiskRing(
                fraction = done.toFloat() / total,
                color = Color.White,
                size = 92.dp,
                strokeWidth = 8.dp,
                trackColor = Color.White.copy(alpha = 0.22f),
            ) {
                Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
                    Text("$done/$total", color = Color.White, style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Bold))
                    Text(stringResource(R.string.plan_today_short), color = Color.White.copy(alpha = 0.8f),
                        style = MaterialTheme.typography.labelSmall.copy(letterSpacing = 0.sp))
                }
            }
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // The format string takes two arguments: the current week, then the plan length.
                Text(stringResource(R.string.plan_week, progress.week, plan.weeks),
                    color = Color.White.copy(alpha = 0.8f), style = MaterialTheme.typography.bodySmall)
                Text(stringResource(stageTitle(progress.week)), color = Color.White, style = MaterialTheme.typography.titleLarge)
                Text("🔥 ${stringResource(R.string.plan_streak, progress.streak)}",
                    color = Stodi.primary,
                    modifier = Modifier
                        .clip(CircleShape)
                        .background(Color.White)
                        .padding(horizontal = 12.dp, vertical = 6.dp),
                    style = MaterialTheme.typography.labelMedium)
            }
        }

        val weekdays = stringArrayResource(R.array.weekday_short)
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
            for (i in 0..6) {
                // Always shows seven consecutive days from weekStart, whichever weekday that is.
                val date: LocalDate = progress.weekStart.plusDays(i.toLong())
                val good = progress.goodDay(date)
                // LocalDate.now() reads the system default time zone, so the today marker moves
                // only when this card recomposes.
                val isToday = date == LocalDate.now()
                Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Box(
                        modifier = Modifier
                            .size(30.dp)
                            .clip(CircleShape)
                            .background(if (good) Color.White else Color.White.copy(alpha = 0.14f))
                            .then(if (isToday) Modifier.border(2.dp, Color.White, CircleShape) else Modifier),
                        contentAlignment = Alignment.Center,
                    ) {
                        // The check is decorative: a null description leaves it out of
                        // accessibility output.
                        if (good) Icon(Icons.Outlined.Check, contentDescription = null, tint = Stodi.primary, modifier = Modifier.size(16.dp))
                    }
                    // dayOfWeek.value runs from 1 for Monday to 7 for Sunday, so weekday_short
                    // must hold seven labels starting with Monday. The label follows the date
                    // itself, not its position in the row.
                    Text(weekdays[date.dayOfWeek.value - 1], color = Color.White.copy(alpha = 0.85f),
                        style = MaterialTheme.typography.labelSmall.copy(letterSpacing = 0.sp))
                }
            }
        }
    }
}

/**
 * Only weeks 1 to 3 get their own title. Any other value, including 0, negatives or weeks past 3,
 * maps to stage 4.
 */
@StringRes
private fun stageTitle(week: Int): Int = when (week) {
    1 -> R.string.stage_1
    2 -> R.string.stage_2
    3 -> R.string.stage_3
    else -> R.string.stage_4
}

/**
 * Same mapping as stageTitle, so a week's title and text always belong to the same stage.
 */
@StringRes
private fun stageText(week: Int): Int = when (week) {
    1 -> R.string.stage_1_text
    2 -> R.string.stage_2_text
    3 -> R.string.stage_3_text
    else -> R.string.stage_4_text
}
