/*
 * Wraps screen content in a full-size scrolling column on the canvas colour, with fixed side and
 * top padding and 16 dp gaps between children.
 */
package id.alsavan.app.ui

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import id.alsavan.app.ui.theme.Stodi

/** A scrolling screen column. */
@Composable
fun Page(
    scroll: ScrollState = rememberScrollState(),
    bottom: Dp = 32.dp,
    content: @Composable ColumnScope.() -> Unit,
) {
    // verticalScroll comes before padding, so the padding scrolls with the content and the bottom
    // inset (32 dp by default) is reached only at the end. The background sits outside the scroll
    // and fills the screen. A caller can pass its own ScrollState to read or restore the position.
    Column(
        Modifier
            .fillMaxSize()
            .background(Stodi.canvas)
            .verticalScroll(scroll)
            .padding(start = 20.dp, end = 20.dp, top = 16.dp, bottom = bottom),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        content = content,
    )
}
