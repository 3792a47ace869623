/*
 * Chat screen for the active analysis. On entry it asks the view model to open the chat. It then
 * shows the messages in MessageIdComparator order, scenario chips taken from the analysis's
 * priorities, and an input with a send button. Without an active analysis it shows an empty state
 * that leads to the risk check and stops there. Each assistant bubble can open a report form
 * beneath it, and the chosen reason key comes from reportReasons.
 */
package id.alsavan.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ChatBubbleOutline
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import id.alsavan.app.R
import id.alsavan.app.data.Message
import id.alsavan.app.feature.AppViewModel
import id.alsavan.app.feature.MessageIdComparator
import id.alsavan.app.feature.UiState
import id.alsavan.app.ui.theme.Stodi

/**
 * The first value of each pair is what submit sends as the reason; the resource only labels the
 * choice.
 */
private val reportReasons = listOf(
    "incorrect" to R.string.report_incorrect,
    "harmful" to R.string.report_harmful,
    "inappropriate" to R.string.report_inappropriate,
    "other" to R.string.report_other,
)

/** The assistant chat about the active analysis. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun ChatScreen(state: UiState, model: AppViewModel, check: () -> Unit, back: () -> Unit) {
    // Holds the latest state, so openChat reads current values even though the effect began with
    // an earlier composition.
    val current = rememberUpdatedState(state)
    // Opens with the scenario already chosen (from the results), read when the screen enters.
    LaunchedEffect(Unit) { openChat(model, current) }
    val analysis = state.active
    // A sorted copy, recomputed only when the messages list changes.
    val messages = remember(state.messages) { state.messages.sortedWith(MessageIdComparator()) }
    // Saveable, so a typed draft survives configuration changes; the report target below uses
    // plain remember and does not.
    var text by rememberSaveable { mutableStateOf("") }
    var reporting by remember { mutableStateOf<Long?>(null) }
    val scroll = rememberScrollState()
    // Scrolls to the end whenever the message count changes; a change in content alone does not
    // scroll.
    LaunchedEffect(messages.size) { scroll.animateScrollTo(scroll.maxValue) }
    Page(scroll = scroll) {
        ScreenHeader(
            title = stringResource(R.string.chat),
            subtitle = stringResource(R.string.chat_intro),
            onBack = back,
        )
        Notice(stringResource(R.string.ai_notice), tone = Tone.Info)
        if (analysis == null) {
            EmptyState(
                Icons.Outlined.ChatBubbleOutline,
                stringResource(R.string.chat), stringResource(R.string.first_check_text),
                stringResource(R.string.checkrisk), check,
            )
            // Leaves the page here, so neither the chips nor the input are shown without an
            // analysis.
            return@Page
        }
        if (analysis.priorities.isNotEmpty()) {
            Eyebrow(stringResource(R.string.topic))
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                analysis.priorities.forEach { scenario ->
                    val selected = state.scenario == scenario.key
                    // Tapping the selected chip clears the scenario and tapping another chip
                    // selects it, so at most one scenario is chosen.
                    FilterChip(
                        selected = selected,
                        onClick = { model.selectScenario(if (selected) null else scenario.key) },
                        label = { Text(scenarioName(scenario.key)) },
                        modifier = Modifier.testTag("scenario_${scenario.key}"),
                    )
                }
            }
        }
        if (messages.isEmpty()) {
            Panel {
                Text(stringResource(R.string.chat_hello), color = Stodi.ink, style = MaterialTheme.typography.titleSmall)
                Text(stringResource(R.string.chat_hello_text), color = Stodi.body, style = MaterialTheme.typography.bodySmall)
            }
        }
        messages.forEach { message ->
            Bubble(message) { reporting = message.id }
            // The report form opens under the message it is about.
            if (reporting == message.id) {
                // reporting holds a single id, so only one form is open at a time; submitting or
                // cancelling sets it back to null.
                ReportForm(
                    busy = state.busy,
                    dismiss = { reporting = null },
                    submit = { reason, note -> model.report(message.id, reason, note); reporting = null },
                )
            }
        }
        if (state.busy) Text(stringResource(R.string.typing), color = Stodi.muted, style = MaterialTheme.typography.bodySmall)
        // Input is capped at 2000 characters; longer text is cut to that length rather than
        // refused.
        Field(
            label = stringResource(R.string.message_hint),
            value = text,
            onValue = { text = it.take(2000) },
            modifier = Modifier.testTag("chat_input"),
        )
        // The draft is cleared as soon as send is called, whether or not the request later
        // succeeds.
        Primary(
            stringResource(R.string.send),
            // With a scenario chosen, an empty message asks about that scenario.
            enabled = !state.busy && (text.isNotBlank() || state.scenario != null),
            modifier = Modifier.testTag("chat_send"),
            onClick = { model.send(text); text = "" },
        )
    }
}

@Composable
private fun Bubble(message: Message, report: () -> Unit) {
    // Any role other than "user" is drawn as the assistant: left-aligned, on the surface colour,
    // with the report action.
    val mine = message.role == "user"
    Box(Modifier.fillMaxWidth(), contentAlignment = if (mine) Alignment.CenterEnd else Alignment.CenterStart) {
        Column(
            Modifier
                .widthIn(max = 320.dp)
                .background(if (mine) Stodi.primary else Stodi.surface, RoundedCornerShape(18.dp))
                .padding(14.dp)
                .testTag("message_${message.id}"),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            if (mine) {
                Text(message.content, color = Color.White, style = MaterialTheme.typography.bodyMedium)
            } else {
                AssistantText(message.content, Stodi.ink)
                // A message whose source is "fallback" gets an extra note under its text.
                if (message.source == "fallback") {
                    Text(stringResource(R.string.fallback), color = Stodi.muted, style = MaterialTheme.typography.bodySmall)
                }
                // A reported message shows a label instead of the report button, so it cannot be
                // reported again from here.
                if (message.reported) {
                    Text(stringResource(R.string.reported), color = Stodi.muted, style = MaterialTheme.typography.labelMedium)
                } else {
                    Quiet(stringResource(R.string.report), modifier = Modifier.testTag("report_${message.id}")) { report() }
                }
            }
        }
    }
}

@Composable
private fun ReportForm(busy: Boolean, dismiss: () -> Unit, submit: (String, String) -> Unit) {
    // Both values use plain remember, so they are lost when the form leaves composition.
    var reason by remember { mutableStateOf<String?>(null) }
    var note by remember { mutableStateOf("") }
    Panel {
        Text(stringResource(R.string.report_intro), color = Stodi.ink, style = MaterialTheme.typography.titleSmall)
        reportReasons.forEach { (key, label) ->
            ChoiceCard(stringResource(label), reason == key, Modifier.fillMaxWidth().testTag("reason_$key")) { reason = key }
        }
        // The note is capped at 500 characters.
        Field(
            label = stringResource(R.string.note),
            value = note,
            onValue = { note = it.take(500) },
            modifier = Modifier.testTag("report_note"),
        )
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
            Quiet(stringResource(R.string.cancel)) { dismiss() }
            // Send stays disabled until a reason is picked and no request is busy; the let inside
            // repeats the null check on the reason.
            Quiet(stringResource(R.string.send), enabled = reason != null && !busy, modifier = Modifier.testTag("report_send")) {
                reason?.let { submit(it, note) }
            }
        }
    }
}
