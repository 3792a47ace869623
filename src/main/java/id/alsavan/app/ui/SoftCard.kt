/*
 * Builds a card as a full-width Column clipped to 24 dp rounded corners, filled with the surface
 * colour and padded inside, with its children spaced 10 dp apart.
 */
package id.alsavan.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import id.alsavan.app.ui.theme.Stodi

/** Borderless white card. */
@Composable
fun SoftCard(modifier: Modifier = Modifier, padding: Dp = 20.dp, content: @Composable ColumnScope.() -> Unit) {
    // Clip comes before background so the fill takes the rounded shape, and padding comes last so
    // it insets the content rather than shrinking the fill.
    Column(
        modifier.fillMaxWidth().clip(RoundedCornerShape(24.dp)).background(Stodi.surface).padding(padding),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        content = content,
    )
}
