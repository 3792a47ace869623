package id.alsavan.app.feature

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import id.alsavan.app.data.StodiRepository
import id.alsavan.app.domain.ProfileDraft
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.encodeToString

class AppViewModel(
    private val repo: StodiRepository,
) : ViewModel() {
    private val mutable = MutableStateFlow(UiState())
    val state: StateFlow<UiState> = mutable.asStateFlow()
    private var draftSave: Job? = null

    fun moreHistory() = action {
        val page = repo.api.history(state.value.historyPage + 1)
        // distinctBy keeps the first occurrence, so an entry already loaded wins over a duplicate
        // from the new page.
        val merged = (state.value.history + page.data).distinctBy { it.id }
        repo.writeCache("history", repo.codec().encodeToString(merged))
        mutable.update {
            it.copy(
                history = merged,
                historyPage = page.meta.current_page,
                historyNext = page.meta.current_page < page.meta.last_page
            )
        }
    }

    fun updateDraft(value: ProfileDraft) {
        mutable.update { it.copy(draft = value, error = emptyList()) }
        draftSave?.cancel()
        // Debounce draft persistence while the user is typing.
        draftSave = viewModelScope.launch { delay(250); repo.saveDraft(value) }
    }

    fun nextStep(): Boolean {
        val draft = state.value.draft
        // Before step 5 only the current step's fields are checked; from step 5 on no single step
        // is passed.
        val mismatch = if (draft.step < 5) draft.step else null
        val errors = draft.invalidFields(mismatch)
        mutable.update { it.copy(error = errors) }
        if (errors.isNotEmpty()) return false
        updateDraft(
            draft.copy(
                step = if (draft.quick) {
                    // Quick mode jumps straight to the last step.
                    5
                } else {
                    (draft.step + 1).coerceAtMost(5)
                },
            )
        )
        return true
    }

    fun editStep(step: Int) = updateDraft(state.value.draft.copy(step = step.coerceIn(0, 5)))

    fun analyze() {
        val draft = state.value.draft
        val errors = draft.invalidFields()
        if (errors.isNotEmpty()) {
            // Send the user back to the first of steps 0–4 with errors; if none has errors, the
            // step stays unchanged.
            val firstInvalidStep = (0 until 5).firstOrNull { draft.invalidFields(it).isNotEmpty() }
            firstInvalidStep?.let { updateDraft(draft.copy(step = it)) }
            mutable.update { it.copy(error = errors) }
            return
        }
        action {
            // Wait for any pending debounced save to finish or cancel, so it cannot write the
            // draft back after it is removed below.
            draftSave?.cancelAndJoin()
            repo.saveDraft(draft)
            val created = repo.api.analyze(draft.toRequest())
            repo.writeCache("latest", repo.codec().encodeToString(created.data))
            repo.writeCache("analysis_${created.data.id}", repo.codec().encodeToString(created.data))
            repo.dao.remove("draft")
            // The new analysis goes first, so distinctBy keeps it over an older entry with the
            // same id.
            val history = (listOf(created.data) + state.value.history).distinctBy { it.id }
            repo.writeCache(
                "history",
                repo.codec().encodeToString(history)
            )
            mutable.update {
                it.copy(
                    latest = created.data,
                    active = created.data,
                    draft = ProfileDraft(),
                    history = history,
                    chat = emptyList(),
                    justAnalysed = created.data.id,
                )
            }
            // A failed health refresh does not undo the completed analysis.
            runCatching { loadHealth() }
        }
    }

    fun consumedAnalysis() = mutable.update { it.copy(justAnalysed = null) }

}
