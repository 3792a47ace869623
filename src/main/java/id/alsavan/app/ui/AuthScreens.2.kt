package id.alsavan.app.ui

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import id.alsavan.app.feature.AppViewModel
import id.alsavan.app.feature.UiState

/**
 * First-run flow: a language step, then the onboarding pages.
 */
@Composable
fun OnboardingScreen(state: UiState, model: AppViewModel) {
    // Saveable, so the current step survives rotation and process recreation.
    var page by rememberSaveable { mutableIntStateOf(0) }
    AnimatedContent(
        targetState = page,
        transitionSpec = { fadeIn() togetherWith fadeOut() },
        label = "onboarding",
    ) { current ->
        if (current == 0) {
            // Page 0 is the language step; the pages after it map to the onboarding pages.
            LanguageStep(state = state, model = model, next = { page = 1 })
        } else {
            // Page n shows onboarding index n - 1, so with three pages, page 3 shows index 2 and
            // Next finishes onboarding instead of advancing. Back from page 1 returns to the
            // language step.
            OnboardStep(
                index = current - 1,
                busy = state.busy,
                onNext = {
                    if (current == pages.size) model.finishOnboarding() else page = current + 1
                },
                onBack = { page = current - 1 },
                onSkip = { model.finishOnboarding() },
            )
        }
    }
}
