package id.alsavan.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowForward
import androidx.compose.material.icons.outlined.Language
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import id.alsavan.app.R
import id.alsavan.app.feature.AppViewModel
import id.alsavan.app.feature.UiState
import id.alsavan.app.ui.theme.Stodi

// Language step of the authentication flow: a scrollable column with the brand mark,
// the welcome text, and the language picker with its next button.
@Composable
private fun LanguageStep(
    state: UiState,
    model: AppViewModel,
    next: () -> Unit,
) {
    // Modifier order matters: the background is drawn before the system-bar insets so the canvas
    // colour fills behind the bars, and the padding comes after verticalScroll so it scrolls with
    // the content.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Stodi.canvas)
            .systemBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 24.dp, vertical = 20.dp),
        verticalArrangement = Arrangement.spacedBy(18.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Spacers add to the 18dp gap on each side, so an 8dp spacer leaves 18 + 8 + 18 = 44dp
        // between neighbours.
        Spacer(Modifier.height(24.dp))
        BrandMark(size = 64)
        Spacer(Modifier.height(8.dp))
        // The brand name is a fixed literal, so it reads the same in every locale.
        Eyebrow("StoDi Guard")
        Text(stringResource(R.string.welcome), color = Stodi.navy, style = MaterialTheme.typography.displaySmall)
        Text(
            stringResource(R.string.tagline),
            color = Stodi.body,
            style = MaterialTheme.typography.bodyLarge,
        )
        Spacer(Modifier.height(8.dp))
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The icon is decorative; the label beside it carries the meaning.
            Icon(Icons.Outlined.Language, null, Modifier.size(18.dp), tint = Stodi.primary)
            Text(stringResource(R.string.choose_language), color = Stodi.navy, style = MaterialTheme.typography.labelLarge)
        }
        // The picker and the next button are both disabled while the state is busy.
        LanguageChoices(state.locale, enabled = !state.busy, change = model::setLocale)
        Spacer(Modifier.height(12.dp))
        Primary(stringResource(R.string.next), enabled = !state.busy, icon = Icons.AutoMirrored.Outlined.ArrowForward, trailingIcon = true, onClick = next)
    }
}
