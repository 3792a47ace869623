package id.alsavan.app.ui

import androidx.compose.runtime.State

import id.alsavan.app.feature.AppViewModel
import id.alsavan.app.feature.UiState

// Membuka obrolan untuk skenario yang sedang aktif di state UI.
internal suspend fun openChat(
    model: AppViewModel,
    state: State<UiState>,
) {
    // Reads state.value when called, so it uses the scenario active at that moment.
    model.openChat(state.value.scenario)
}
