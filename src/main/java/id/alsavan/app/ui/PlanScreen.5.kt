package id.alsavan.app.ui

import androidx.compose.runtime.Composable
import id.alsavan.app.data.HealthPlan

// Progress card of the plan screen; the total is kept at least 1 so an empty daily list still renders.
@Composable
private fun ProgressCard(plan: HealthPlan, progress: Progress, doneToday: Int) {
    // An empty daily list gives a total of 1; five daily items give 5.
    val total = plan.daily.size.coerceAtLeast(1)
    BlueCard {
        progressCardContent(doneToday, total, progress, plan, this)
    }
}
