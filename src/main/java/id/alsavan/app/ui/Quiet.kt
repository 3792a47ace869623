/*
 * Renders a borderless text button in the large label style, primary unless color overrides it.
 */
package id.alsavan.app.ui

import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import id.alsavan.app.ui.theme.Stodi

/** Text-only action. */
@Composable
fun Quiet(
    text: String,
    enabled: Boolean = true,
    modifier: Modifier = Modifier,
    color: Color = Stodi.primary,
    onClick: () -> Unit,
) {
    // Only the content colour is set; the disabled colour comes from the Material defaults.
    TextButton(onClick = onClick, enabled = enabled, modifier = modifier, colors = ButtonDefaults.textButtonColors(contentColor = color)) {
        Text(text, style = MaterialTheme.typography.labelLarge)
    }
}
