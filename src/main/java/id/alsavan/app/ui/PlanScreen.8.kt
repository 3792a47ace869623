package id.alsavan.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Checklist
import androidx.compose.material.icons.rounded.NotificationsActive
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import id.alsavan.app.R
import id.alsavan.app.data.HealthPlan
import id.alsavan.app.ui.theme.Stodi

@Composable
private fun Pillars(plan: HealthPlan, pantau: () -> Unit) {
    // Holds an index into tabs, not a label. rememberSaveable keeps the chosen pill across
    // recreation such as rotation.
    val tab = rememberSaveable { mutableIntStateOf(0) }
    val tabs = listOf(
        R.string.pillar_eat, R.string.pillar_move,
        R.string.pillar_habit, R.string.pillar_check,
    )
    // Scrolls sideways so all four pills stay reachable on narrow screens instead of being
    // squeezed.
    Row(
        Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        tabs.forEachIndexed { i, label ->
            val selected = i == tab.intValue
            Text(
                stringResource(label),
                modifier = Modifier
                    .clip(CircleShape)
                    .background(
                        if (selected) Stodi.primary else Color.White,
                    )
                    .clickable { tab.intValue = i }
                    .padding(horizontal = 18.dp, vertical = 10.dp),
                style = MaterialTheme.typography.labelLarge,
                color = if (selected) Color.White else Stodi.ink,
            )
        }
    }

    // Branch numbers must match the order of tabs above. Index 3 and any other value fall through
    // to the checkpoint panel.
    when (tab.intValue) {
        0 -> {
            plan.pillars.eat.forEach { InfoCard(it) }
            MenuCard(plan.menu)
        }
        // Only the move cards get the plan's minute count.
        1 -> plan.pillars.move.forEach { InfoCard(it, plan.move_minutes) }
        2 -> plan.pillars.habit.forEach { InfoCard(it) }
        else -> Panel(spacing = 6.dp) {
            Text(
                stringResource(R.string.q7_title),
                style = MaterialTheme.typography.headlineSmall,
                color = Stodi.ink,
            )
            Text(
                stringResource(R.string.q7_sub),
                style = MaterialTheme.typography.bodyMedium,
                color = Stodi.inkSoft,
            )
            // With no checkpoints, only the title, subtitle and button show.
            plan.checkpoints.forEach { cp ->
                Row(
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // The icon is decorative, so it has a null description and the text carries
                    // the meaning.
                    Icon(
                        Icons.Rounded.Checklist,
                        null,
                        tint = Stodi.success,
                        modifier = Modifier.padding(top = 3.dp).size(20.dp),
                    )
                    Text(
                        cp,
                        style = MaterialTheme.typography.bodyMedium,
                        color = Stodi.ink,
                    )
                }
            }
            Button(onClick = pantau, modifier = Modifier.fillMaxWidth().height(54.dp)) {
                Icon(Icons.Rounded.NotificationsActive, null)
                Text(
                    stringResource(R.string.q7_cta),
                    modifier = Modifier.padding(start = 8.dp),
                )
            }
        }
    }
}
