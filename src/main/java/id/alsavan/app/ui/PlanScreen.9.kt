package id.alsavan.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.EventRepeat
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import id.alsavan.app.R
import id.alsavan.app.data.HealthPlan
import id.alsavan.app.ui.theme.Stodi

// Lists each screening with its label and interval, followed by a link to monitoring.
@Composable
private fun Pillars(plan: HealthPlan, pantau: () -> Unit) {
    // Zero panel padding lets each row supply its own 14/12 dp inset, so the rows span the full
    // panel width.
    Panel(pad = 0.dp) {
        plan.pillars.check.forEach { c ->
            Row(Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically) {
                // The icon has no content description because the label beside it already names
                // the screening.
                Icon(Icons.Outlined.EventRepeat, null, tint = Stodi.primary, modifier = Modifier.size(18.dp))
                // The weighted label takes the remaining width, which pushes the interval text to
                // the row's right edge.
                Text(stringResource(screeningLabel(c.key)), Modifier.weight(1f),
                    color = Stodi.ink, style = MaterialTheme.typography.bodyMedium)
                Text(stringResource(intervalLabel(c.interval)), color = Stodi.primary,
                    style = MaterialTheme.typography.labelMedium)
            }
        }
        Quiet(stringResource(R.string.open_pantau), color = Stodi.primary,
            modifier = Modifier.padding(horizontal = 4.dp), onClick = pantau)
    }
}

/** Info-card content per category key: (title, array of body points). */
private fun infoText(key: String): Pair<Int, Int>? = when (key) {
    "meds_tips"       -> R.string.info_meds to R.array.info_meds
    "safety"          -> R.string.info_safety to R.array.info_safety
    "stress"          -> R.string.info_stress to R.array.info_stress
    "quit_steps"      -> R.string.info_quit to R.array.info_quit
    "chair_exercises" -> R.string.info_chair to R.array.info_chair
    "exercises"       -> R.string.info_exercises to R.array.info_exercises
    "ggl"             -> R.string.info_ggl to R.array.info_ggl
    "sleep"           -> R.string.info_sleep to R.array.info_sleep
    "swaps"           -> R.string.info_swaps to R.array.info_swaps
    "salt_tips"       -> R.string.info_salt to R.array.info_salt
    "isi_piringku"    -> R.string.info_plate to R.array.info_plate
    "progression"     -> R.string.info_progression to R.array.info_progression
    else -> null
}

@Composable
private fun InfoCard(key: String, minutes: List<Int> = emptyList()) {
    // An unmapped key returns before anything is emitted, so the card renders nothing at all.
    val (titleRes, arrayId) = infoText(key) ?: return
    Panel(pad = 18.dp) {
        Eyebrow(stringResource(titleRes))
        Spacer(Modifier.height(10.dp))
        // Each array entry becomes one bullet row; an empty array leaves only the title.
        stringArrayResource(arrayId).forEachIndexed { i, line ->
            val body = if (key.endsWith("_times")) {
                line.replace("%1\$s", pad2(minutes.getOrElse(i * 2) { 0 }))
                    .replace("%2\$s", pad2(minutes.getOrElse(i * 2 + 1) { 0 }))
            } else line
            Row(verticalAlignment = Alignment.Top) {
                Text("•  ", color = Stodi.primary, style = MaterialTheme.typography.bodyMedium)
                Text(body, color = Stodi.ink, style = MaterialTheme.typography.bodyMedium, lineHeight = 20.sp)
            }
        }
    }
}

/**
 * Left-pads to at least two digits: 5 becomes "05", while 12 and 123 stay unchanged.
 */
private fun pad2(n: Int) = n.toString().padStart(2, '0')
