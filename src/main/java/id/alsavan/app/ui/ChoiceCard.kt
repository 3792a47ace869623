/*
 * Draws one option of a single-choice group as a rounded row. Its fill, border width and colour,
 * and icon and label tint all change with selected. The card keeps no selection of its own: the
 * caller passes selected and updates it in onClick, and selectable reports that state to
 * accessibility services.
 */
package id.alsavan.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import id.alsavan.app.ui.theme.Stodi

/** Selectable card of a single choice. */
@Composable
fun ChoiceCard(
    label: String,
    selected: Boolean,
    modifier: Modifier = Modifier,
    icon: ImageVector? = null,
    onClick: () -> Unit,
) {
    // The same shape is used for clipping and for the border, so the 2 dp selected border follows
    // the rounded corners.
    val shape = RoundedCornerShape(18.dp)
    // Clip comes before background so the fill is rounded, and padding comes last so the tappable
    // area includes the inner spacing.
    Row(
        modifier
            .clip(shape)
            .background(if (selected) Stodi.primarySoft else Stodi.surface)
            .border(if (selected) 2.dp else 1.dp, if (selected) Stodi.primary else Stodi.line, shape)
            .selectable(selected = selected, onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon and label share one colour: primary when selected, ink otherwise.
        val color = if (selected) Stodi.primary else Stodi.ink
        // The icon has no content description, so screen readers announce only the label.
        if (icon != null) Icon(icon, null, tint = color)
        Text(label, color = color, style = MaterialTheme.typography.titleSmall, textAlign = TextAlign.Center)
    }
}
