/*
 * Fills an empty screen area with a centred 64 dp badge, a heading, an explanation and, when an
 * action label is supplied, a main button.
 */
package id.alsavan.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import id.alsavan.app.ui.theme.Stodi

/** Centred icon, title and text with an optional action. */
@Composable
fun EmptyState(icon: ImageVector, title: String, text: String, action: String? = null, onAction: () -> Unit = {}) {
    // fillMaxWidth lets the centre alignment use the full width, and the vertical padding
    // separates the block from its neighbours.
    Column(
        Modifier.fillMaxWidth().padding(vertical = 24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // IconBadge sizes the icon at half the circle, so this is a 32 dp icon.
        IconBadge(icon, size = 64.dp)
        Text(title, style = MaterialTheme.typography.titleLarge, color = Stodi.ink, textAlign = TextAlign.Center)
        Text(text, style = MaterialTheme.typography.bodyMedium, color = Stodi.body, textAlign = TextAlign.Center)
        // Only action decides whether the button appears; onAction on its own shows nothing.
        if (action != null) Primary(action, onClick = onAction)
    }
}
