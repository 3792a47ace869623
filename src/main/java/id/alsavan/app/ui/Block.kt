/*
 * Turns assistant text into typed blocks and draws them with Compose. blocks reads each trimmed
 * line once. A heading, bullet or numbered step closes any open paragraph and becomes its own
 * block. Other lines collect and are joined with spaces. AssistantText caches the parse for each
 * text value and draws every block as a Text, or as a Row with a fixed-width marker column.
 */
package id.alsavan.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

private sealed interface Block {
    data class Heading(val text: String) : Block

    data class Paragraph(val text: String) : Block

    data class Bullet(val text: String) : Block

    data class Step(
        val number: String,
        val text: String,
    ) : Block
}

/**
 * Digits, then '.' or ')', then whitespace: '2) Call' gives number 2 and text 'Call', while a bare
 * '2.' fails because trimming removed its trailing space.
 */
private val stepPrefix = Regex("""^(\d+)[.)]\s+(.*)$""")

/** Assistant text → blocks: `#` headings, `- `/`• ` bullets, `1. ` steps; other lines join into paragraphs. */
private fun blocks(text: String): List<Block> {
    val out = mutableListOf<Block>()
    val paragraph = mutableListOf<String>()
    // Emits buffered lines as one paragraph and empties the buffer, keeping blocks in source
    // order.
    fun flush() {
        if (paragraph.isNotEmpty()) out += Block.Paragraph(paragraph.joinToString(" "))
        paragraph.clear()
    }
    text.lines().map { it.trim() }.forEach { line ->
        val step = stepPrefix.find(line)
        when {
            // A blank line ends the paragraph, so "a\nb\n\nc" yields paragraphs "a b" and "c".
            line.isEmpty() -> flush()
            // All leading '#' are stripped, so '## Tips' becomes heading 'Tips'.
            line.startsWith("#") -> { flush(); out += Block.Heading(line.trimStart('#').trim()) }
            line.startsWith("- ") || line.startsWith("• ") -> { flush(); out += Block.Bullet(line.substring(2).trim()) }
            // Checked after bullets, so '- 1. x' stays a bullet.
            step != null -> { flush(); out += Block.Step(step.groupValues[1], step.groupValues[2]) }
            else -> paragraph += line
        }
    }
    // Keeps a trailing paragraph that no blank line closed.
    flush()
    return out
}

/** Lays out an assistant message as headings, paragraphs, bullets and numbered steps. */
@Composable
internal fun AssistantText(text: String, color: Color, modifier: Modifier = Modifier) {
    // Reparses only when the text value changes.
    val parsed = remember(text) { blocks(text) }
    Column(modifier, verticalArrangement = Arrangement.spacedBy(6.dp)) {
        parsed.forEach { block ->
            when (block) {
                is Block.Heading -> Text(block.text, color = color, style = MaterialTheme.typography.titleSmall)
                is Block.Paragraph -> Text(block.text, color = color, style = MaterialTheme.typography.bodyMedium)
                is Block.Bullet -> Row {
                    Text("•", color = color, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.width(18.dp))
                    Text(block.text, color = color, style = MaterialTheme.typography.bodyMedium)
                }
                is Block.Step -> Row {
                    // The suffix is always '.', so '3)' displays as '3.'.
                    Text("${block.number}.", color = color, style = MaterialTheme.typography.titleSmall, modifier = Modifier.width(24.dp))
                    Text(block.text, color = color, style = MaterialTheme.typography.bodyMedium)
                }
            }
        }
    }
}
