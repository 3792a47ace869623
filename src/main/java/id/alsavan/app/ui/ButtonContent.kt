/*
 * Lays out the inside of a button. While loading, a spinner replaces any icon. Otherwise the icon
 * goes before or after the text, as trailingIcon says.
 */
package id.alsavan.app.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

@Composable
internal fun ButtonContent(text: String, icon: ImageVector?, trailingIcon: Boolean, loading: Boolean, color: Color) {
    // While loading, an 18dp spinner in the given colour takes the leading place, whether the icon
    // would lead or trail.
    if (loading) {
        CircularProgressIndicator(Modifier.size(18.dp), color = color, strokeWidth = 2.dp)
        Spacer(Modifier.width(10.dp))
    } else if (icon != null && !trailingIcon) {
        Icon(icon, null, Modifier.size(18.dp))
        Spacer(Modifier.width(8.dp))
    }
    Text(text, style = MaterialTheme.typography.labelLarge)
    // The trailing icon is skipped while loading. For example, loading with a trailing icon shows
    // the spinner and then the text.
    if (!loading && icon != null && trailingIcon) {
        Spacer(Modifier.width(8.dp))
        Icon(icon, null, Modifier.size(18.dp))
    }
}
