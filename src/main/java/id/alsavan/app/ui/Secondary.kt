/*
 * Renders a full-width outlined button, 54 dp high with 18 dp corners and a 1 dp line-coloured
 * border, whose label and optional icon are laid out by the shared ButtonContent helper.
 */
package id.alsavan.app.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import id.alsavan.app.ui.theme.Stodi

/** Outlined second action. */
@Composable
fun Secondary(
    text: String,
    enabled: Boolean = true,
    modifier: Modifier = Modifier,
    icon: ImageVector? = null,
    onClick: () -> Unit,
) {
    // The caller's modifier comes first and fillMaxWidth and height are added after it, so every
    // instance stretches across its parent at 54 dp; ButtonContent gets ink to match the content
    // colour set here.
    OutlinedButton(
        onClick = onClick,
        enabled = enabled,
        modifier = modifier.fillMaxWidth().height(54.dp),
        shape = RoundedCornerShape(18.dp),
        border = BorderStroke(1.dp, Stodi.line),
        colors = ButtonDefaults.outlinedButtonColors(containerColor = Stodi.surface, contentColor = Stodi.ink),
    ) { ButtonContent(text, icon, false, false, Stodi.ink) }
}
