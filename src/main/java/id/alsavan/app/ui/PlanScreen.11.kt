package id.alsavan.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import id.alsavan.app.R
import id.alsavan.app.ui.theme.Stodi

// Menu card of the plan screen: a panel titled by the budget,
// listing each meal with its menu item in a row.
@Composable
private fun MenuCard(budget: String) {
    val meals = stringArrayResource(R.array.meal_names)
    // Only the exact string "medium" selects the medium menu. Any other value, including different
    // casing, falls back to the low menu.
    val menu = if (budget == "medium") {
        stringArrayResource(R.array.menu_medium)
    } else {
        stringArrayResource(R.array.menu_low)
    }
    Panel(padding = 18.dp) {
        // Uses the same test as the menu choice, so the title always matches the items listed.
        val title = if (budget == "medium") {
            stringResource(R.string.menu_medium_title)
        } else {
            stringResource(R.string.menu_low_title)
        }
        Text(title, style = MaterialTheme.typography.titleMedium, color = Stodi.Ink)
        // Rows follow the menu array, so meal names pair with items by index. A missing meal name
        // shows a blank label, and extra meal names are never shown.
        menu.forEachIndexed { index, item ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(16.dp))
                    .background(Stodi.Canvas)
                    .padding(12.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
            ) {
                Text(
                    meals.getOrElse(index) { "" },
                    style = MaterialTheme.typography.labelMedium,
                    color = Stodi.Primary,
                    modifier = Modifier.width(76.dp),
                )
                // Takes all width left after the fixed 76dp label, so long items wrap instead of
                // pushing the label.
                Text(
                    item,
                    style = MaterialTheme.typography.bodyMedium,
                    color = Stodi.Ink,
                    modifier = Modifier.weight(1f),
                )
            }
        }
    }
}
