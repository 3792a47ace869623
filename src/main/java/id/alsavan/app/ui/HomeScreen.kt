/*
 * Builds the home screen from the shared UI state. It also holds the helpers that turn outcomes
 * into display text for the history and results screens. The screen reads the user and the latest
 * analysis, then shows a verification prompt, a card inviting a first check or summarising the
 * latest risks, three navigation rows and a daily tip. Navigation leaves through the callback
 * parameters, and the only view-model call is the verification resend.
 */
package id.alsavan.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowForward
import androidx.compose.material.icons.outlined.ChatBubbleOutline
import androidx.compose.material.icons.outlined.Emergency
import androidx.compose.material.icons.outlined.MonitorHeart
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import id.alsavan.app.R
import id.alsavan.app.data.Outcome
import id.alsavan.app.feature.AppViewModel
import id.alsavan.app.feature.UiState
import id.alsavan.app.ui.theme.Stodi
import java.time.LocalTime

/** Greeting, the latest result or a first-check invitation, tips and the ways into the app. */
@Composable
fun HomeScreen(
    state: UiState,
    model: AppViewModel,
    check: () -> Unit,
    results: (Long) -> Unit,
    chat: () -> Unit,
    emergency: () -> Unit,
) {
    // The user and the latest analysis are copied into locals so the null checks below smart-cast
    // for the rest of this composition.
    val user = state.user
    val latest = state.latest
    Page {
        // Only the part of the name before the first space is used, and a name without a space is
        // used whole. With no user the greeting gets an empty string. The hour is read at
        // composition, so the subtitle changes only on recomposition.
        ScreenHeader(
            title = stringResource(R.string.greeting, user?.name?.substringBefore(' ').orEmpty()),
            subtitle = stringResource(dayGreeting(LocalTime.now().hour)),
        )
        // The banner shows only for a loaded user whose email is unverified, and the resend button
        // is disabled while any request is busy.
        if (user != null && !user.email_verified) {
            Notice(stringResource(R.string.verify_banner), tone = Tone.Warning)
            Quiet(stringResource(R.string.resend), enabled = !state.busy, modifier = Modifier.testTag("verify_resend")) { model.verify() }
        }
        BlueCard {
            // A null latest means no analysis exists yet, so the card invites a first check
            // instead.
            if (latest == null) {
                Text(stringResource(R.string.first_check), color = Color.White, style = MaterialTheme.typography.titleLarge)
                Text(stringResource(R.string.first_check_text), color = Color.White.copy(alpha = .85f), style = MaterialTheme.typography.bodySmall)
                Primary(stringResource(R.string.checkrisk), modifier = Modifier.testTag("home_check"), containerColor = Color.White.copy(alpha = .18f), onClick = check)
            } else {
                Eyebrow(stringResource(R.string.last_assessment), color = Color.White.copy(alpha = .85f))
                // displayDate returns created_at unchanged when it cannot be parsed.
                Text(stringResource(R.string.last_check, displayDate(latest.created_at)), color = Color.White, style = MaterialTheme.typography.titleMedium)
                // One row per outcome: the name takes the remaining width and the risk sits at the
                // end.
                latest.results.forEach { outcome ->
                    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        Text(outcomeName(outcome.outcome), color = Color.White, modifier = Modifier.weight(1f))
                        Text(outcomeRisk(outcome), color = Color.White, style = MaterialTheme.typography.titleSmall)
                    }
                }
                // The click passes the id of the latest analysis read in this composition.
                Primary(stringResource(R.string.view_last_result), modifier = Modifier.testTag("home_result"), containerColor = Color.White.copy(alpha = .18f), onClick = { results(latest.id) })
            }
        }
        SectionTitle(stringResource(R.string.home_title))
        // Only the emergency row overrides the tint, using the high-risk colour; the check row has
        // no subtitle.
        Way(Icons.Outlined.MonitorHeart, stringResource(R.string.checkrisk), null, "home_way_check", check)
        Way(Icons.Outlined.ChatBubbleOutline, stringResource(R.string.chat), stringResource(R.string.chat_intro), "home_way_chat", chat)
        Way(Icons.Outlined.Emergency, stringResource(R.string.emergency), stringResource(R.string.emergency_hint), "home_way_emergency", emergency, Stodi.riskHigh)
        // An empty tip array skips the panel, which also avoids a modulo by zero below.
        val tips = stringArrayResource(R.array.health_tips)
        if (tips.isNotEmpty()) {
            // Day 45 of the year with 10 tips shows tips[5], and the index wraps once the day
            // number passes the tip count.
            Panel {
                // One tip a day, in order through the year.
                Text(tips[java.time.LocalDate.now().dayOfYear % tips.size], color = Stodi.body, style = MaterialTheme.typography.bodyMedium)
            }
        }
    }
}

/**
 * One navigation row: a badge on a 10% wash of tint, a title with an optional muted subtitle, and
 * a trailing arrow. The whole Panel is clickable and carries the test tag.
 */
@Composable
private fun Way(icon: ImageVector, title: String, text: String?, tag: String, onClick: () -> Unit, tint: Color = Stodi.primary) {
    Panel(modifier = Modifier.testTag(tag), onClick = onClick) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(14.dp)) {
            IconBadge(icon, tint = tint, bg = tint.copy(alpha = .10f), size = 40.dp)
            // weight(1f) lets the text column take the remaining width, which keeps the arrow at
            // the end.
            Column(Modifier.weight(1f)) {
                Text(title, color = Stodi.ink, style = MaterialTheme.typography.titleSmall)
                if (text != null) Text(text, color = Stodi.muted, style = MaterialTheme.typography.bodySmall)
            }
            // The auto-mirrored arrow flips in right-to-left layouts.
            Icon(Icons.AutoMirrored.Outlined.ArrowForward, null, tint = Stodi.muted)
        }
    }
}

/**
 * Maps hours 0–23 to greetings: 4–10 morning, 11–14 afternoon, 15–18 evening, and 19–23 and 0–3
 * night. For example, hour 2 gives good_night.
 */
private fun dayGreeting(hour: Int): Int = when (hour) {
    in 4..10 -> R.string.good_morning
    in 11..14 -> R.string.good_afternoon
    in 15..18 -> R.string.good_evening
    else -> R.string.good_night
}

/** A risk given as a fraction (0–1), as a percentage with one decimal. */
internal fun percent(fraction: Double): String = String.format(java.util.Locale.ROOT, "%.1f%%", fraction * 100)

/** An outcome's risk as a percentage, or the short "diagnosed" text when the person already has it. */
@Composable
internal fun outcomeRisk(outcome: Outcome): String =
    if (outcome.already_has_condition) stringResource(R.string.diagnosed_short) else outcome.displayRisk?.let { percent(it) } ?: "–"

/** Outcome name from the server → its label; an unknown outcome shows its own name. */
@Composable
internal fun outcomeName(outcome: String): String {
    // Lowercasing makes the matches below case-insensitive, so "STROKE" is matched like "stroke".
    val key = outcome.lowercase()
    // Order matters here. comorbidity is tested first, so a name that also contains "diabetes" or
    // "stroke" gets the combined label. A name with both "diabetes" and "stroke" but no
    // "comorbidity" is labelled diabetes.
    return when {
        "comorbidity" in key -> stringResource(R.string.stroke_diabetes)
        "diabetes" in key -> stringResource(R.string.diabetes)
        "stroke" in key -> stringResource(R.string.stroke)
        else -> outcome
    }
}
