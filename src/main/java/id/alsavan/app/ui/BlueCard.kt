/*
 * Full-width column clipped to 28dp rounded corners and filled with a three-stop linear gradient
 * of the theme's light, main and deep primary colours. Its children are padded by 20dp and spaced
 * 12dp apart. The caller's modifier is applied before these, so any outer padding the caller adds
 * sits outside the clipped card.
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
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.unit.dp
import id.alsavan.app.ui.theme.Stodi

/** Blue gradient card for the headline of a screen; its content draws in white. */
@Composable
fun BlueCard(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    Column(
        modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(28.dp))
            .background(Brush.linearGradient(listOf(Stodi.primaryLight, Stodi.primary, Stodi.primaryDeep)))
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        content = content,
    )
}
