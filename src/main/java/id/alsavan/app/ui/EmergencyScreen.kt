/*
 * Shows a fixed list of stroke warning signs and a call button for the emergency number. The signs
 * come from the file-level icon and string pairs and are drawn in list order as a tinted badge
 * beside text. The button sends the number to the system dialler with an ACTION_DIAL intent, which
 * opens the dialler with the number filled in rather than placing the call.
 */
package id.alsavan.app.ui

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AccessibilityNew
import androidx.compose.material.icons.outlined.Call
import androidx.compose.material.icons.outlined.Face
import androidx.compose.material.icons.outlined.PanTool
import androidx.compose.material.icons.outlined.RecordVoiceOver
import androidx.compose.material.icons.outlined.Timer
import androidx.compose.material.icons.outlined.Visibility
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import id.alsavan.app.R
import id.alsavan.app.ui.theme.Stodi

/** Indonesia's medical emergency number. */
private const val EMERGENCY_NUMBER = "119"

// Stroke warning signs, in BE-FAST order.
private val signs = listOf(
    Icons.Outlined.AccessibilityNew to R.string.fast_balance,
    Icons.Outlined.Visibility to R.string.fast_eyes,
    Icons.Outlined.Face to R.string.fast_face,
    Icons.Outlined.PanTool to R.string.fast_arm,
    Icons.Outlined.RecordVoiceOver to R.string.fast_speech,
    Icons.Outlined.Timer to R.string.fast_time,
)

/** The stroke warning signs and a button that opens the dialler with the emergency number. */
@Composable
fun EmergencyScreen(back: () -> Unit) {
    // The context is read during composition because the click lambda runs outside composition and
    // cannot read LocalContext there.
    val context = LocalContext.current
    Page {
        ScreenHeader(
            title = stringResource(R.string.emergency),
            subtitle = stringResource(R.string.emergency_intro),
            onBack = back,
        )
        // The danger tone gives this notice the high-risk colour and the error icon.
        Notice(stringResource(R.string.emergency_golden), tone = Tone.Danger)
        Panel {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // Each pair is split into its icon and string resource id. The resource is
                // resolved during composition, so the text follows the current language.
                signs.forEach { (icon, text) ->
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                        // A 10% alpha of the high-risk colour gives the badge a faint wash behind
                        // the full-strength icon.
                        IconBadge(icon, tint = Stodi.riskHigh, bg = Stodi.riskHigh.copy(alpha = .10f), size = 40.dp)
                        Text(stringResource(text), color = Stodi.ink, style = MaterialTheme.typography.bodyMedium)
                    }
                }
            }
        }
        // The label fills the number into the dial string, so the shown number and the dialled
        // number come from the same constant.
        Primary(
            stringResource(R.string.dial, EMERGENCY_NUMBER),
            icon = Icons.Outlined.Call,
            modifier = Modifier.testTag("emergency_dial"),
            onClick = { context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$EMERGENCY_NUMBER"))) },
        )
        // The closing note uses the muted colour and the small body style, below the call button.
        Text(stringResource(R.string.emergency_note), color = Stodi.muted, style = MaterialTheme.typography.bodySmall)
    }
}
