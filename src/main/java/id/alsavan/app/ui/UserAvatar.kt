/*
 * Shows a round avatar: the photo decoded from the given file when one can be loaded, otherwise up
 * to two initials from the name on a tinted circle. The decoded bitmap is remembered per file and
 * version, so passing a new version decodes the same path again and picks up a replaced photo.
 */
package id.alsavan.app.ui

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import id.alsavan.app.ui.theme.Stodi
import java.io.File

/** The saved photo when there is one (version 0 means none), otherwise the name's initials. */
@Composable
fun UserAvatar(
    name: String?,
    file: File?,
    version: Long,
    size: Dp = 48.dp,
    modifier: Modifier = Modifier,
    container: Color = Stodi.primarySoft,
    content: Color = Stodi.primary,
) {
    val photo = remember(file, version) {
        // Version 0, a null or missing file, or a file BitmapFactory cannot decode each leave
        // photo null, which falls back to initials.
        file?.takeIf { version != 0L && it.exists() }?.let { BitmapFactory.decodeFile(it.path)?.asImageBitmap() }
    }
    Box(modifier.size(size).clip(CircleShape).background(container), contentAlignment = Alignment.Center) {
        if (photo != null) {
            // Crop fills the whole circle without stretching, trimming whatever extends past it.
            Image(photo, null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        } else {
            // Splitting on spaces and dropping blank pieces makes extra spaces harmless; "a b c"
            // gives "AB", one word gives one letter, and a null or blank name gives an empty
            // label.
            val initials = name.orEmpty().split(' ').filter { it.isNotBlank() }.take(2).joinToString("") { it.take(1).uppercase() }
            Text(initials, color = content, style = MaterialTheme.typography.titleLarge)
        }
    }
}
