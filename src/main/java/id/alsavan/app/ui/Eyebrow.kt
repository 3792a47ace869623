/*
 * Renders a short caption in upper case in the small label style, primary unless color overrides
 * it.
 */
package id.alsavan.app.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import id.alsavan.app.ui.theme.Stodi

/** Small upper-case label above a title. */
@Composable
fun Eyebrow(text: String, color: Color = Stodi.primary) {
    // uppercase() uses the root locale, so the casing does not follow the app language.
    Text(text.uppercase(), style = MaterialTheme.typography.labelSmall, color = color)
}
