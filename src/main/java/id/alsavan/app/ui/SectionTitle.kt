/*
 * Shows a section heading in the titleLarge style and ink colour, with 8 dp of space above it to
 * set it apart from the content before it.
 */
package id.alsavan.app.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import id.alsavan.app.ui.theme.Stodi

@Composable
fun SectionTitle(text: String) {
    Text(text, style = MaterialTheme.typography.titleLarge, color = Stodi.ink, modifier = Modifier.padding(top = 8.dp))
}
