/*
 * Holds one tab's route of any type, integer label, and unselected and selected icons.
 */
package id.alsavan.app.ui

import androidx.compose.ui.graphics.vector.ImageVector

data class Tab(val route: Any, val label: Int, val icon: ImageVector, val selectedIcon: ImageVector)
