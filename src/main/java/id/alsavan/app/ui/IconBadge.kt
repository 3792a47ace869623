/*
 * Draws an icon centred on a filled circle; the defaults give a primary icon on the soft primary
 * background at 40 dp.
 */
package id.alsavan.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import id.alsavan.app.ui.theme.Stodi

/** Icon on a tinted circle. */
@Composable
fun IconBadge(icon: ImageVector, tint: Color = Stodi.primary, bg: Color = Stodi.primarySoft, size: Dp = 40.dp) {
    // Size is set before clipping, so the circle is exactly size across and the background is
    // drawn inside it.
    Box(Modifier.size(size).clip(CircleShape).background(bg), contentAlignment = Alignment.Center) {
        // The icon is half the badge, so 40 dp gives 20 dp. It has no content description, so
        // screen readers skip it.
        Icon(icon, null, tint = tint, modifier = Modifier.size(size / 2))
    }
}
