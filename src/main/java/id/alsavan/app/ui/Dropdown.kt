/*
 * Shows a fixed list of strings as a read-only outlined field that expands into a menu. Only the
 * expanded flag is held here. The chosen value belongs to the caller, who receives the tapped
 * index through onSelect and passes it back as selected.
 */
package id.alsavan.app.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Read-only field that opens a menu of options; selected is the option index. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun Dropdown(
    label: String,
    options: List<String>,
    selected: Int?,
    modifier: Modifier = Modifier,
    invalid: Boolean = false,
    onSelect: (Int) -> Unit,
) {
    // Expanded state survives recomposition but resets when the composable leaves the composition.
    var open by remember { mutableStateOf(false) }
    ExposedDropdownMenuBox(expanded = open, onExpandedChange = { open = it }) {
        // A null or out-of-range index shows an empty field instead of failing; selected = 5 with
        // three options shows nothing.
        OutlinedTextField(
            value = selected?.let { options.getOrNull(it) }.orEmpty(),
            onValueChange = {},
            readOnly = true,
            label = { Text(label) },
            isError = invalid,
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(open) },
            shape = RoundedCornerShape(16.dp),
            modifier = modifier.menuAnchor(MenuAnchorType.PrimaryNotEditable).fillMaxWidth(),
        )
        // Dismissing and picking both close the menu, and a pick closes it before calling
        // onSelect.
        ExposedDropdownMenu(expanded = open, onDismissRequest = { open = false }) {
            // The index given to onSelect is the position in options, so reordering options
            // changes what a stored index means.
            options.forEachIndexed { i, option ->
                DropdownMenuItem(text = { Text(option) }, onClick = { open = false; onSelect(i) })
            }
        }
    }
}
