package id.alsavan.app.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import id.alsavan.app.R
import id.alsavan.app.ui.theme.Stodi

@Composable
private fun OnboardStep(index: Int, busy: Boolean, onNext: () -> Unit, onBack: () -> Unit, onSkip: () -> Unit) {
    // index must be within 0..pages.lastIndex, or this lookup throws.
    val page = pages[index]
    Column(Modifier.fillMaxSize().background(Stodi.canvas), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // weight(1f) gives the image whatever height the text column below leaves.
        Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.TopStart) {
            Image(
                painter = painterResource(page.image),
                contentDescription = null,
                modifier = Modifier.fillMaxSize().clip(RoundedCornerShape(bottomStart = 40.dp, bottomEnd = 40.dp)),
                contentScale = ContentScale.Crop,
            )
            // Drawn after the image so it sits on top; the dark fade keeps the white counter and
            // skip label readable on light photos.
            Box(Modifier.fillMaxWidth().height(140.dp).background(Brush.verticalGradient(listOf(Stodi.ink.copy(alpha = 0.45f), Color.Transparent))))
            // statusBarsPadding keeps the counter below the status bar, since the image runs up
            // behind it.
            Row(Modifier.statusBarsPadding().padding(20.dp).fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                // For index 1 of 4 pages this shows "02 / 04".
                Text("0${index + 1} / 0${pages.size}", color = Color.White, style = MaterialTheme.typography.labelSmall)
                Spacer(Modifier.weight(1f))
                // No skip on the last page, where the main button already finishes.
                if (index < pages.lastIndex) {
                    Text(
                        stringResource(R.string.skip),
                        Modifier.clip(CircleShape)
                            .background(Color.White.copy(alpha = .18f))
                            .clickable(onClick = onSkip)
                            .padding(horizontal = 14.dp, vertical = 8.dp),
                        color = Color.White,
                        style = MaterialTheme.typography.labelMedium,
                    )
                }
            }
        }
        // navigationBarsPadding keeps the buttons clear of the system navigation bar.
        Column(Modifier.fillMaxWidth().navigationBarsPadding().padding(horizontal = 24.dp, vertical = 24.dp), verticalArrangement = Arrangement.spacedBy(14.dp), horizontalAlignment = Alignment.Start) {
            SegmentedProgress(index, pages.size)
            Spacer(Modifier.height(4.dp))
            Text(stringResource(page.title), color = Stodi.navy, style = MaterialTheme.typography.headlineLarge)
            Text(stringResource(page.text), color = Stodi.body, style = MaterialTheme.typography.bodyLarge)
            Spacer(Modifier.height(8.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
                Secondary(stringResource(R.string.back), modifier = Modifier.weight(.42f), onClick = onBack)
                // The same onNext serves as finish on the last page; it is disabled while busy so
                // it cannot fire twice.
                Primary(stringResource(if (index == pages.lastIndex) R.string.finish else R.string.next), !busy, Modifier.weight(.58f), onClick = onNext)
            }
        }
    }
}

@Composable
fun BrandMark(size: Int) {
    // Corner radius is 28% of size, e.g. size 40 gives 11.2dp. The border reuses that shape so the
    // outline follows the clip.
    Image(
        painter = painterResource(R.drawable.brand_mark),
        contentDescription = stringResource(R.string.app_name),
        modifier = Modifier
            .size(size.dp)
            .clip(RoundedCornerShape((size * .28f).dp))
            .border(1.dp, Stodi.line, RoundedCornerShape((size * .28f).dp)),
    )
}
