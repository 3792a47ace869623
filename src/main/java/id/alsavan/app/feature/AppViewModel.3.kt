package id.alsavan.app.feature

import androidx.lifecycle.ViewModel
import id.alsavan.app.data.StodiRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.serialization.encodeToString

class AppViewModel(
    private val repo: StodiRepository,
    private val mutable: MutableStateFlow<UiState>,
    private val state: StateFlow<UiState>,
) : ViewModel() {

    fun authenticate(email: String, password: String, name: String? = null, confirmation: String? = null) = action {
        val user = repo.authenticate(email, password, name, confirmation)
        mutable.update { it.copy(user = user, draft = repo.draft()) }
        hydrate()
    }

    fun forgot(email: String) = action {
        repo.requireSuccess(repo.api.forgot(mapOf("email" to email.trim().lowercase())))
        mutable.update { it.copy(notice = Notice.EMAIL_REQUESTED) }
    }

    fun verify() = action {
        repo.requireSuccess(repo.api.verify())
        mutable.update { it.copy(notice = Notice.EMAIL_REQUESTED) }
    }

    fun refresh() = action {
        val user = repo.me()
        mutable.update { it.copy(user = user) }
        hydrate()
    }

    // Loads health, the first history page and the newest analysis, caching each result.
    private suspend fun hydrate() {
        loadHealth()
        val response = repo.api.history()
        repo.writeCache("history", repo.codec().encodeToString(response.data))
        // Page 1 is loaded here, so more pages exist only when last_page exceeds 1: last_page 3
        // gives hasMore true, last_page 1 gives false.
        mutable.update { it.copy(items = response.data, currentPage = 1, hasMore = response.meta.last_page > 1) }
        // An empty history skips the analysis request, so the previous analysis stays in state.
        response.data.firstOrNull()?.id?.let { id ->
            val latest = repo.api.analysis(id).data
            repo.writeCache("latest", repo.codec().encodeToString(latest))
            // The same analysis is cached twice, under "latest" and under its own id key.
            repo.writeCache("analysis_${latest.id}", repo.codec().encodeToString(latest))
            mutable.update { it.copy(analysis = latest) }
        }
    }

}
