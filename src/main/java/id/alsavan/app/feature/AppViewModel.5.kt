package id.alsavan.app.feature

import android.app.Application
import androidx.lifecycle.ViewModel
import id.alsavan.app.data.Analysis
import id.alsavan.app.data.Message
import id.alsavan.app.data.StodiRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString

class AppViewModel(app: Application) : ViewModel() {
    private val repo = StodiRepository.create(app)

    /**
     * With no stored override, the theme starts dark.
     */
    private val mutable = MutableStateFlow(UiState(dark = repo.darkOverride ?: true))
    val state: StateFlow<UiState> = mutable

    // Shows the cached analysis first, then refreshes it from the API and caches the result.
    fun selectAnalysis(id: Long) = action {
        mutable.update {
            // An undecodable cache entry becomes null, so the fetch below still runs.
            val cached = repo.readCache("analysis_$id")?.let { json ->
                runCatching { repo.codec().decodeFromString(Analysis.serializer().nullable, json) }.getOrNull()
            }
            // Clearing the chat here stops the previous analysis's messages from showing with the
            // new one.
            it.copy(active = cached, chatMessages = emptyList(), chatPrefill = null)
        }
        val fresh = repo.api.analysis(id).data
        // The cache is written only after the fetch returns, so a failed request keeps the earlier
        // entry.
        repo.writeCache("analysis_$id", repo.codec().encodeToString(Analysis.serializer(), fresh))
        mutable.update { it.copy(active = fresh) }
    }

    fun openChat(scenario: String? = null) {
        mutable.update { it.copy(chatPrefill = scenario, chatMessages = emptyList()) }
        // Without an active analysis, only the prefill is set and the messages are cleared. No
        // chat is loaded.
        val analysis = state.value.active ?: return
        // Shows the cached chat first, then refreshes it from the API and caches the result.
        action {
            mutable.update {
                val cached = repo.readCache("chat_${analysis.id}")?.let { json ->
                    runCatching { repo.codec().decodeFromString<List<Message>>(json) }.getOrNull()
                } ?: emptyList()
                it.copy(chatMessages = cached)
            }
            val fresh = repo.api.chat(analysis.id).data
            repo.writeCache("chat_${analysis.id}", repo.codec().encodeToString<List<Message>>(fresh))
            mutable.update { it.copy(chatMessages = fresh) }
        }
    }
}
