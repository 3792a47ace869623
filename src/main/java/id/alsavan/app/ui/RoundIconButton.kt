/*
 * Wraps a Material 3 IconButton so the caller picks the circle's container colour and the icon
 * colour, defaulting to the theme's surface and ink.
 */
package id.alsavan.app.ui

import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import id.alsavan.app.ui.theme.Stodi

/** Round icon button on a tinted circle. */
@Composable
fun RoundIconButton(
    icon: ImageVector,
    contentDescription: String?,
    onClick: () -> Unit,
    tint: Color = Stodi.ink,
    container: Color = Stodi.surface,
) {
    // The Icon gets no tint of its own, so it takes the content colour that IconButton provides
    // from these colours.
    IconButton(
        onClick = onClick,
        colors = IconButtonDefaults.iconButtonColors(containerColor = container, contentColor = tint),
    ) { Icon(icon, contentDescription) }
}
