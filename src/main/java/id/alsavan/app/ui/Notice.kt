/*
 * Renders a full-width rounded banner whose colour and icon come from one Tone value. The default
 * tone is computed from error, so callers either pass error = true or choose a tone, and an
 * explicit tone overrides error. The icon, the optional label and the 10% tinted background take
 * the tone colour, while the message stays ink.
 */
package id.alsavan.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.ErrorOutline
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.WarningAmber
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import id.alsavan.app.ui.theme.Stodi

/** Tinted message banner; error = true reads as Danger. */
@Composable
fun Notice(
    text: String,
    error: Boolean = false,
    tone: Tone = if (error) Tone.Danger else Tone.Info,
    label: String? = null,
    modifier: Modifier = Modifier,
) {
    // Every Tone value has a branch and there is no else. Adding a Tone value makes this when fail
    // to compile until the new value gets a colour and an icon.
    val (color, icon) = when (tone) {
        Tone.Info -> Stodi.primary to Icons.Outlined.Info
        Tone.Warning -> Stodi.riskModerate to Icons.Outlined.WarningAmber
        Tone.Danger -> Stodi.riskHigh to Icons.Outlined.ErrorOutline
        Tone.Success -> Stodi.riskLow to Icons.Outlined.CheckCircle
    }
    // Clip comes before background so the tint is rounded, and padding is applied inside the
    // tinted area.
    Row(
        modifier.fillMaxWidth().clip(RoundedCornerShape(18.dp)).background(color.copy(alpha = .10f)).padding(14.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // The Row keeps its default top alignment, so the icon lines up with the first line of
        // text rather than the middle.
        Icon(icon, null, tint = color, modifier = Modifier.size(20.dp))
        // weight(1f) gives the text the remaining width, so long messages wrap beside the icon.
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            // The optional label above the message takes the tone colour.
            if (label != null) Text(label, style = MaterialTheme.typography.labelMedium, color = color)
            Text(text, style = MaterialTheme.typography.bodySmall, color = Stodi.ink)
        }
    }
}
