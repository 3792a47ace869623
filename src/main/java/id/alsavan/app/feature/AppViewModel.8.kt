package id.alsavan.app.feature

import android.net.Uri
import androidx.lifecycle.ViewModel
import id.alsavan.app.data.StodiRepository
import id.alsavan.app.data.User
import id.alsavan.app.domain.ProfileDraft
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import java.io.File

class AppViewModel(private val repo: StodiRepository) : ViewModel() {

    private val mutable = MutableStateFlow(UiState())
    val state: StateFlow<UiState> = mutable
    private var draftSave: Job? = null

    fun updateProfile(fields: Map<String, String?>, done: () -> Unit = {}) = action {
        val user = repo.api.update(fields).data
        repo.writeCache("user", repo.codec().encodeToString(User.serializer(), user))
        mutable.update { it.copy(user = user, notice = Notice.SAVED) }
        done()
    }

    fun setAvatar(uri: Uri) = action {
        repo.saveAvatar(uri)
        mutable.update { it.copy(avatarVersion = avatarStamp()) }
    }

    fun removeAvatar() = action {
        repo.removeAvatar()
        mutable.update { it.copy(avatarVersion = 0L) }
    }

    fun avatarFile(): File = repo.avatarFile()

    /**
     * The file's modification time serves as the avatar version, so each saved file gives a new
     * value. A missing file gives 0, the same as removeAvatar.
     */
    private fun avatarStamp(): Long =
        repo.avatarFile().takeIf { it.exists() }?.lastModified() ?: 0L

    fun prefillDraft() {
        val draft = state.value.draft
        val blank = draft.age.isBlank() && draft.answers.isEmpty() && draft.height.isBlank()
        if (!blank) {
            // A draft that already has data is never overwritten by prefill. A quick draft only
            // moves forward to step 5 and never back.
            if (draft.quick && draft.step < 5) updateDraft(draft.copy(step = 5))
            return
        }
        val prefilled = ProfileDraft.prefilled(
            state.value.latest?.profile,
            state.value.measurements,
            state.value.user
        )
        // Skips the update when prefill adds nothing to the blank draft.
        if (prefilled != draft) updateDraft(prefilled)
    }

    fun logout() = action {
        // The local session is cleared even when the server call fails.
        try {
            repo.api.logout()
        } catch (error: Throwable) {
            clearSession()
            throw error
        }
        clearSession()
    }

    fun deleteAccount(password: String) = action {
        repo.requireSuccess(repo.api.delete(mapOf("password" to password)))
        clearSession()
    }

    // Resets the UI state, keeping only the onboarding flag and the locale.
    private suspend fun clearSession() {
        // Waits until the draft job has fully stopped before local data is cleared, so that job
        // cannot run after the clear.
        draftSave?.cancelAndJoin()
        repo.clearLocal()
        mutable.update { UiState(true, onboarded = it.onboarded, locale = it.locale) }
    }
}
