package id.alsavan.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.EmojiEvents
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import id.alsavan.app.ui.theme.Stodi

// The badge tile used on the plan screen: a rounded card holding a trophy icon
// inside a circle, with the badge label beneath it. The tile is lit in gold
// when earned and muted otherwise.

@Composable
private fun Badge(label: String, earned: Boolean, modifier: Modifier) {
    // Clip comes before background so the white fill follows the rounded corners, and padding
    // comes after so it insets the content inside the card.
    Column(
        modifier
            .clip(RoundedCornerShape(20.dp))
            .background(Color.White).padding(horizontal = 6.dp, vertical = 14.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            Modifier.size(42.dp).clip(CircleShape)
                .background(if (earned) Color(0xFFFFE7A8) else Stodi.stone),
            contentAlignment = Alignment.Center,
        ) {
            // The icon is decorative, so contentDescription is null and accessibility services
            // read the label Text below instead.
            Icon(
                Icons.Outlined.EmojiEvents, contentDescription = null, modifier = Modifier.size(22.dp),
                tint = if (earned) Color(0xFFB7791F) else Stodi.muted,
            )
        }
        // Long labels wrap to at most two lines; the tighter fixed line height and zero letter
        // spacing fit more text in a narrow tile.
        Text(label, color = if (earned) Stodi.ink else Stodi.muted, textAlign = TextAlign.Center,
            maxLines = 2,
            style = MaterialTheme.typography.labelSmall.copy(letterSpacing = 0.sp, lineHeight = 13.sp))
    }
}
