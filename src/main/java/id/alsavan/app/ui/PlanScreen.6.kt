package id.alsavan.app.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.HelpOutline
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import id.alsavan.app.R
import id.alsavan.app.data.PlanTask
import id.alsavan.app.ui.theme.Stodi

// One plan task: its icon and title, a button that reveals why the task
// matters, and a check circle that toggles the task when the row is clicked.
@Composable
private fun TaskRow(
    task: PlanTask,
    minutes: Int,
    done: Boolean,
    toggle: (Boolean) -> Unit,
) {
    // The open state is saved per task key, so it survives recreation and resets if this row is
    // reused for a different task.
    var why by rememberSaveable(task.key) { mutableStateOf(false) }

    // The check circle fills and pops with a spring once the task is done.
    val fill by animateColorAsState(
        if (done) Stodi.riskLow else Color.Transparent, label = "task-fill"
    )
    // A damping ratio of 0.4 makes the spring overshoot past 1 before settling, which gives the
    // bounce when a task is ticked.
    val pop by animateFloatAsState(
        if (done) 1f else 0.85f,
        animationSpec = spring(dampingRatio = 0.4f, stiffness = 500f),
        label = "task-pop"
    )

    // The first string is the title and the second is the explanation shown under the row.
    val text = taskText(task.key)
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(24.dp))
            .background(if (done) Stodi.riskLow.copy(alpha = 0.08f) else Color.White)
            .testTag("task_${task.key}")
    ) {
        // The row keeps no done state of its own; it hands the caller the opposite of the current
        // value and waits for a new done.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(role = Role.Checkbox) { toggle(!done) }
                .padding(start = 16.dp, end = 6.dp, top = 12.dp, bottom = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .clip(CircleShape)
                    .background(if (done) Stodi.riskLow.copy(alpha = 0.15f) else Stodi.primarySoft),
                contentAlignment = Alignment.Center
            ) {
                // This icon is decorative; the title text labels the checkbox row.
                Icon(
                    imageVector = taskIcon(task.key), contentDescription = null,
                    tint = if (done) Stodi.riskLow else Stodi.primary,
                    modifier = Modifier.size(20.dp)
                )
            }
            // Only the timed tasks put the minutes into their title.
            Text(
                if (task.key == "walk" || task.key == "chair_exercise") stringResource(text.first, minutes)
                else stringResource(text.first),
                color = if (done) Stodi.muted else Stodi.ink,
                style = MaterialTheme.typography.titleSmall.copy(
                    textDecoration = if (done) TextDecoration.LineThrough else null
                ),
                modifier = Modifier.weight(1f)
            )
            // This button handles its own click, so tapping it opens or closes the explanation
            // without toggling the task.
            IconButton(onClick = { why = !why }) {
                Icon(
                    Icons.AutoMirrored.Outlined.HelpOutline,
                    contentDescription = stringResource(R.string.a11y_why),
                    tint = Stodi.muted
                )
            }
            // Scale comes before clip, background and border, so the whole circle grows and
            // shrinks together.
            Box(
                modifier = Modifier
                    .size(30.dp)
                    .scale(pop)
                    .clip(CircleShape)
                    .background(fill)
                    .border(2.dp, if (done) Stodi.riskLow else Stodi.line, CircleShape),
                contentAlignment = Alignment.Center
            ) {
                if (done) {
                    Icon(
                        Icons.Outlined.Check, contentDescription = null,
                        tint = Color.White,
                        modifier = Modifier.size(18.dp)
                    )
                }
            }
        }
        // The explanation sits outside the clickable row, so tapping its text never toggles the
        // task.
        AnimatedVisibility(
            visible = why,
            enter = expandVertically() + fadeIn(),
            exit = shrinkVertically() + fadeOut()
        ) {
            // 68.dp is the row's 16 start padding plus the 40 icon box plus 12 spacing, which
            // lines the explanation up under the title.
            Text(
                stringResource(text.second),
                style = MaterialTheme.typography.bodySmall.copy(lineHeight = 20.sp),
                color = Stodi.body,
                modifier = Modifier.padding(start = 68.dp, end = 18.dp, bottom = 14.dp)
            )
        }
    }
}
