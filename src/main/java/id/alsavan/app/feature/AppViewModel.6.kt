package id.alsavan.app.feature

import androidx.lifecycle.ViewModel
import id.alsavan.app.data.ChatRequest
import id.alsavan.app.data.ReportRequest
import id.alsavan.app.data.StodiRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.serialization.encodeToString

class AppViewModel(private val repo: StodiRepository) : ViewModel() {
    private val mutable = MutableStateFlow(UiState())
    val state: StateFlow<UiState> = mutable

    fun send(message: String?) {
        // Nothing is sent without an active chat, whose id also keys the "chat_<id>" cache.
        val id = state.value.active?.id ?: return
        action {
            // A blank or whitespace-only message goes out as null.
            val messages = repo.api.send(
                id,
                ChatRequest(message?.trim()?.takeIf { it.isNotEmpty() }, state.value.scenario),
            ).data
            /** Gabungkan pesan baru dengan yang sudah ada, tanpa duplikat, lalu urutkan. */
            val all = (state.value.messages + messages).distinctBy { it.id }.sortedBy { it.id }
            // distinctBy keeps the first copy, so a message already in state wins over a server
            // one with the same id.
            repo.writeCache("chat_$id", repo.codec().encodeToString(all))
            mutable.update { it.copy(messages = all) }
        }
    }

    fun selectScenario(key: String?) {
        mutable.update { it.copy(scenario = key) }
    }

    fun report(messageId: Long, reason: String, note: String): Job = action {
        // A blank note is sent as null.
        val message = repo.api.report(messageId, ReportRequest(reason, note.ifBlank { null })).data
        /** Ganti pesan yang dilaporkan dengan versi dari server. */
        val messages = state.value.messages.map { if (it.id == message.id) message else it }
        // Without an active chat the cache is skipped, but state still gets the replaced message.
        state.value.active?.id?.let { id ->
            repo.writeCache("chat_$id", repo.codec().encodeToString(messages))
        }
        mutable.update { it.copy(notice = Notice.SAVED, messages = messages) }
    }

    private suspend fun loadHealth() {
        // Both fetches finish before any cache write, so a failing call leaves stored data
        // unchanged.
        val measurements = repo.api.measurements().data
        val plan = repo.api.plan().data
        repo.writeCache("measurements", repo.codec().encodeToString(measurements))
        /** Rencana yang tidak ada lagi di server juga dihapus dari simpanan lokal. */
        if (plan != null) {
            repo.writeCache("plan", repo.codec().encodeToString(plan))
        } else {
            repo.dao.remove("plan")
        }
        mutable.update { it.copy(health = measurements, plan = plan) }
    }

    fun refreshHealth(): Job = action { loadHealth() }
}
