package id.alsavan.app.ui

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import id.alsavan.app.ui.theme.Stodi

// Flow row content of the legal links: each link is a clickable label that opens its legal page.
@Composable
private fun FlowRowScope.LegalLinkItems(links: List<Pair<String, Int>>, context: Context, locale: String) {
    // Each pair is an href and a string resource id, laid out in list order; an empty list draws
    // nothing. Clipping before clickable keeps the ripple inside the rounded corners, and padding
    // after clickable enlarges the tappable area.
    links.forEach { (href, labelRes) ->
        Text(
            text = stringResource(labelRes),
            style = MaterialTheme.typography.labelMedium,
            color = Stodi.primary,
            modifier = Modifier
                .clip(RoundedCornerShape(6.dp))
                .clickable { openLegal(context, locale, href) }
                .padding(vertical = 4.dp),
        )
    }
}
