/*
 * Provides the standard card container: a full-width rounded column with an optional border and
 * optional click handling.
 */
package id.alsavan.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import id.alsavan.app.ui.theme.Stodi

/** White rounded card with a hairline border; clickable when onClick is given. */
@Composable
fun Panel(
    modifier: Modifier = Modifier,
    color: Color = Stodi.surface,
    border: Boolean = true,
    padding: Dp = 20.dp,
    spacing: Dp = 12.dp,
    onClick: (() -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    // One 24 dp shape is shared by the clip and the border.
    val shape = RoundedCornerShape(24.dp)
    // Clip comes first, so the background fills the rounded shape. The optional border follows the
    // same outline, and clickable comes before padding, so the ripple is clipped and covers the
    // padded area. Each then() adds its modifier only when wanted, so a Panel without onClick has
    // no click semantics.
    Column(
        modifier
            .fillMaxWidth()
            .clip(shape)
            .background(color)
            .then(if (border) Modifier.border(1.dp, Stodi.line, shape) else Modifier)
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(padding),
        verticalArrangement = Arrangement.spacedBy(spacing),
        content = content,
    )
}
