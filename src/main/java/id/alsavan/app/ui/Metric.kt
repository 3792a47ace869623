package id.alsavan.app.ui

import androidx.compose.ui.graphics.vector.ImageVector

// One assessment input: type key, label resource, icon and unit.
internal data class Metric(
    val type: String,
    val label: Int,
    val icon: ImageVector,
    val unit: String,
)
