/*
 * Wraps a single-line outlined text field in the app's rounded shape and adds optional extras.
 * These are a muted unit suffix, a supporting line, an optional mark in the label, and password
 * masking. The caller holds the text, receives each edit through onValue and passes the new value
 * back.
 */
package id.alsavan.app.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import id.alsavan.app.ui.theme.Stodi

/** One-line text field with optional unit suffix, helper line and "optional" mark. */
@Composable
fun Field(
    value: String,
    onValue: (String) -> Unit,
    label: String,
    modifier: Modifier = Modifier,
    keyboard: KeyboardType = KeyboardType.Text,
    password: Boolean = false,
    invalid: Boolean = false,
    suffix: String? = null,
    helper: String? = null,
    optional: String? = null,
) {
    // Each extra slot gets null when its string is null, so it is left out. With optional set,
    // "Waist" becomes "Waist (optional)". A password field masks the text and always uses the
    // password keyboard, whatever keyboard says.
    OutlinedTextField(
        value = value,
        onValueChange = onValue,
        modifier = modifier.fillMaxWidth(),
        label = { Text(if (optional != null) "$label ($optional)" else label) },
        suffix = suffix?.let { { Text(it, color = Stodi.muted) } },
        supportingText = helper?.let { { Text(it) } },
        isError = invalid,
        singleLine = true,
        visualTransformation = if (password) PasswordVisualTransformation() else VisualTransformation.None,
        keyboardOptions = KeyboardOptions(keyboardType = if (password) KeyboardType.Password else keyboard),
        shape = RoundedCornerShape(16.dp),
    )
}
