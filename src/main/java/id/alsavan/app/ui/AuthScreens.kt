package id.alsavan.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import id.alsavan.app.R
import id.alsavan.app.ui.theme.Stodi

private val pages = listOf(
    OnboardPage(R.drawable.photo_assessment, R.string.onboard_1, R.string.onboard_text_1),
    OnboardPage(R.drawable.photo_movement, R.string.onboard_2, R.string.onboard_text_2),
    OnboardPage(R.drawable.photo_family, R.string.onboard_3, R.string.onboard_text_3)
)

/**
 * Shows the three app languages as radio-style rows. Tapping any row passes its tag to change,
 * even if it is already selected. When enabled is false, taps do nothing but the current highlight
 * still shows.
 */
@Composable
fun LanguageChoices(
    selected: String,
    enabled: Boolean = true,
    change: (String) -> Unit
) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // The short badge text is fixed and not translated. Only the full label comes from string
        // resources.
        listOf(
            Triple("id", R.string.lang_id, "ID"),
            Triple("en", R.string.lang_en, "EN"),
            Triple("zh-CN", R.string.lang_zh, "中文")
        ).forEach { (tag, label, short) ->
            val active = selected == tag
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(18.dp))
                    .background(if (active) Stodi.primary else Stodi.surface)
                    .border(1.dp, if (active) Stodi.primary else Stodi.line, RoundedCornerShape(18.dp))
                    .clickable(enabled = enabled, role = Role.RadioButton) { change(tag) }
                    .padding(horizontal = 18.dp, vertical = 16.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(14.dp)
            ) {
                Box(
                    modifier = Modifier.size(40.dp).clip(CircleShape)
                        .background(if (active) Color.White.copy(alpha = 0.20f) else Stodi.stone),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = short,
                        style = MaterialTheme.typography.labelMedium,
                        color = if (active) Color.White else Stodi.navy
                    )
                }
                Text(
                    text = stringResource(label),
                    style = MaterialTheme.typography.titleMedium,
                    color = if (active) Color.White else Stodi.navy,
                    modifier = Modifier.weight(1f)
                )
                if (active) {
                    Icon(
                        imageVector = Icons.Outlined.Check,
                        contentDescription = null,
                        tint = Stodi.primaryMist
                    )
                }
            }
        }
    }
}
