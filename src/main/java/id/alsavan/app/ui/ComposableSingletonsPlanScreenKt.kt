/*
 * Provides two reusable composable lambdas for the plan screen. The first is a setup banner body:
 * a circular icon badge beside a title and a summary line. The second is a help icon with an
 * accessible label. Both read their text from string resources at composition time, so they follow
 * the current locale. The banner body is a ColumnScope extension, so it can only be invoked inside
 * a Column's content.
 */
package id.alsavan.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AutoAwesome
import androidx.compose.material.icons.outlined.HelpOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import id.alsavan.app.R
import id.alsavan.app.ui.theme.Stodi

/**
 * The banner places a single Row in the column. The 14.dp gap separates the badge from the text,
 * and vertical centering keeps the 52.dp badge lined up with the two-line text block.
 */
internal val planSetupCardContent: @Composable ColumnScope.() -> Unit = { Row(horizontalArrangement = Arrangement.spacedBy(space = 14.dp), verticalAlignment = Alignment.CenterVertically, modifier = Modifier) {
    // The clip to CircleShape comes before the background, so the rectangular fill at 18% white is
    // cut to a circle. The 26.dp icon inside leaves a (52 − 26) / 2 = 13.dp margin on each side.
    Box(contentAlignment = Alignment.Center, modifier = Modifier.size(52.dp).clip(shape = CircleShape).background(color = Color.White.copy(alpha = 0.18f), shape = RectangleShape)) {
        // A null contentDescription makes the icon decorative, so screen readers announce only the
        // two texts beside it.
        Icon(
          imageVector = Icons.Outlined.AutoAwesome,
          contentDescription = null,
          modifier = Modifier.size(26.dp),
          tint = Color.White
        )
      }

    // Weight 1f gives this column all the width left after the 52.dp badge and the 14.dp gap, so
    // long text wraps instead of widening the row.
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start, modifier = Modifier.weight(weight = 1.0f)) {
        Text(text = stringResource(id = R.string.plan_setup_title), color = Color.White, style = MaterialTheme.typography.titleLarge)
        Text(text = stringResource(id = R.string.plan_setup_points), color = Color.White.copy(alpha = 0.85f), style = MaterialTheme.typography.bodySmall)
      }
  } }

/**
 * Unlike the banner icon, this icon has a content description from R.string.why, so screen readers
 * announce it.
 */
internal val whyIcon: @Composable () -> Unit = { Icon(
    imageVector = Icons.Outlined.HelpOutline,
    contentDescription = stringResource(id = R.string.why),
    modifier = Modifier.size(20.dp),
    tint = Stodi.muted
  ) }
