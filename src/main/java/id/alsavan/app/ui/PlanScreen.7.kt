package id.alsavan.app.ui

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowForward
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import id.alsavan.app.R
import id.alsavan.app.data.HealthPlan
import id.alsavan.app.ui.theme.Stodi

@Composable
fun StageCard(plan: HealthPlan, progress: Progress) {
    // week counts from 1, so week 1 reads index 0. A week outside the list (0, or past the plan's
    // end) falls back to 150 minutes.
    val target = plan.move_minutes.getOrNull(progress.week - 1) ?: 150
    val moved = progress.movedMinutes()
    SoftCard(contentPadding = 20.dp) {
        Text(
            stringResource(R.string.plan_week, progress.week, plan.weeks).uppercase(),
            style = MaterialTheme.typography.labelSmall, color = Stodi.primary,
        )
        Text(stringResource(stageTitle(progress.week)),
            style = MaterialTheme.typography.titleLarge, color = Stodi.ink)
        Text(stringResource(stageText(progress.week)),
            style = MaterialTheme.typography.bodyMedium, color = Stodi.body)
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(stringResource(R.string.plan_minutes_week),
                style = MaterialTheme.typography.labelMedium, color = Stodi.body,
                modifier = Modifier.weight(1f))
            Text("$moved / $target", style = MaterialTheme.typography.titleSmall, color = Stodi.ink)
        }
        // The bar is clamped while the label is not. For example, 90 of 150 fills 0.6, but 200 of
        // 150 shows "200 / 150" with a full bar.
        ProgressLine(
            fraction = (moved / target.toFloat()).coerceIn(0f, 1f),
            barColor = Stodi.riskLow, trackColor = Stodi.stone,
        )
    }
}

@Composable
fun RecheckCard(finished: Boolean, check: () -> Unit) {
    // Only the title depends on finished. The body text and the button are the same in both
    // states.
    Panel(bg = Stodi.primarySoft, border = false, contentPadding = 18.dp) {
        Text(
            stringResource(if (finished) R.string.plan_done_title else R.string.plan_last_week_title),
            style = MaterialTheme.typography.titleMedium, color = Stodi.ink,
        )
        Text(stringResource(R.string.plan_done_text),
            style = MaterialTheme.typography.bodySmall, color = Stodi.body)
        Primary(
            label = stringResource(R.string.update_risk_button),
            icon = Icons.AutoMirrored.Outlined.ArrowForward,
            iconEnd = true,
            onClick = check,
        )
    }
}

@Composable
private fun TaskRow(
    task: Task,
    done: Boolean,
    toggle: (Boolean) -> Unit,
) {
    // Each row keeps its own caption flag across recompositions, and it starts hidden.
    var why by remember { mutableStateOf(false) }
    val fill by animateColorAsState(
        if (done) Stodi.riskLow else Color.Transparent, label = "taskFill",
    )
    // The done mark swells to 1.15x. graphicsLayer scales only the drawing, so the row's layout
    // and the 48dp tap pad do not move.
    val pop by animateFloatAsState(if (done) 1.15f else 1f, label = "taskPop")
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier.padding(12.dp),
    ) {
        Box(
            modifier = Modifier
                // Safe zone: an 48dp tap pad around the 30dp mark.
                .size(48.dp)
                .clickable { toggle(!done) },
            contentAlignment = Alignment.Center,
        ) {
            // graphicsLayer comes before clip and background, so the circle and its fill scale
            // together.
            Box(
                Modifier
                    .size(30.dp)
                    .graphicsLayer { scaleX = pop; scaleY = pop }
                    .clip(CircleShape)
                    .background(fill)
                    .then(if (done) Modifier else Modifier.border(2.dp, Stodi.hairline, CircleShape)),
                contentAlignment = Alignment.Center,
            ) {
                if (done) Icon(Icons.Filled.Check, null, tint = Stodi.surface,
                    modifier = Modifier.size(17.dp))
            }
        }
        Spacer(Modifier.width(10.dp))
        // Tapping the text shows or hides the caption.
        Column(Modifier.weight(1f).clickable { why = !why }) {
            Text(taskTitle(task), color = Stodi.ink, style = MaterialTheme.typography.bodyMedium)
            if (why) {
                // A task without a caption shows nothing extra, even when toggled open.
                taskCaption(task)?.let {
                    Text(it, color = Stodi.body, style = MaterialTheme.typography.bodySmall)
                }
            }
        }
    }
}
