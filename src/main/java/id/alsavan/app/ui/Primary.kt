/*
 * Draws the full-width 54 dp main button, with white content on containerColor; ButtonContent
 * draws the label, icons and spinner.
 */
package id.alsavan.app.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import id.alsavan.app.ui.theme.Stodi

/** Filled main action; shows a spinner and is disabled while loading. */
@Composable
fun Primary(
    label: String,
    enabled: Boolean = true,
    modifier: Modifier = Modifier,
    loading: Boolean = false,
    icon: ImageVector? = null,
    trailingIcon: Boolean = false,
    containerColor: Color = Stodi.primary,
    onClick: () -> Unit,
) {
    // loading disables the button just as enabled = false does, so taps during a request are
    // ignored. The content colour is fixed to white, so containerColor is the only colour a caller
    // can change.
    Button(
        onClick = onClick,
        enabled = enabled && !loading,
        modifier = modifier.fillMaxWidth().height(54.dp),
        shape = RoundedCornerShape(18.dp),
        colors = ButtonDefaults.buttonColors(containerColor = containerColor, contentColor = Color.White),
    ) { ButtonContent(label, icon, trailingIcon, loading, Color.White) }
}
