/*
 * Lays out a screen heading in one row: a back arrow only when a back handler is passed, then a
 * column holding the title and, when given, a smaller subtitle beneath it.
 */
package id.alsavan.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import id.alsavan.app.ui.theme.Stodi

/** Screen title with an optional back button and subtitle. */
@Composable
fun ScreenHeader(title: String, onBack: (() -> Unit)? = null, subtitle: String? = null) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // A null onBack leaves out the button and its space, so the title starts at the row's
        // edge.
        if (onBack != null) {
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Outlined.ArrowBack, null, tint = Stodi.ink) }
        }
        // Weight 1 gives the text column all the width left after the button, so long titles wrap
        // inside the row rather than widening it.
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(title, style = MaterialTheme.typography.headlineMedium, color = Stodi.ink)
            // The subtitle sits 4 dp under the title; without one, only the title shows.
            if (subtitle != null) Text(subtitle, style = MaterialTheme.typography.bodyMedium, color = Stodi.body)
        }
    }
}
