package id.alsavan.app.feature

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import id.alsavan.app.data.ServerError
import id.alsavan.app.data.StodiRepository
import id.alsavan.app.data.User
import id.alsavan.app.domain.FailureKind
import id.alsavan.app.domain.failureKind
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import retrofit2.HttpException

class AppViewModel : ViewModel() {

    private var draftSave: Job? = null
    private lateinit var repo: StodiRepository
    private lateinit var mutable: MutableStateFlow<UiState>

    private lateinit var state: StateFlow<UiState>
    fun getState(): StateFlow<UiState> = state

    private fun updateState(transform: UiState.() -> UiState) = mutable.update { it.transform() }

    /**
     * Wraps every user action in one place (loading state, cancellation passthrough,
     * and the uniform error → FailureKind mapping).
     */
    private fun action(block: suspend () -> Unit): Job =
        viewModelScope.launch {
            // Clears the previous action's errors and notice so they don't outlive it.
            updateState { copy(isLoading = true, failure = null, fieldErrors = emptyMap(), notice = null) }
            try {
                block()
                // Offline is cleared only after a successful block.
                updateState { copy(offline = false) }
            } catch (e: CancellationException) {
                // Rethrown so cancellation still propagates; without this, the generic Exception
                // catch below would swallow it.
                throw e
            } catch (e: HttpException) {
                handleHttpError(e)
            } catch (e: IOException) {
                updateState { copy(failure = FailureKind.OFFLINE, offline = true) }
            } catch (e: Exception) {
                // Any other error is reported as OTHER instead of crashing.
                updateState { copy(failure = FailureKind.OTHER) }
            } finally {
                // Runs on cancellation too, so isLoading never stays true.
                updateState { copy(isLoading = false, isDone = true) }
            }
        }

    private suspend fun handleHttpError(e: HttpException) {
        val kind = failureKind(e.code())
        val fields = parseFieldErrors(e)
        if (kind != FailureKind.UNAUTHORIZED) {
            updateState { copy(failure = kind, fieldErrors = fields) }
            return
        }
        // Session expired: stop any pending draft save, clear local data and start
        // over, keeping only onboarding and locale.
        draftSave?.cancelAndJoin()
        // The pending draft save is cancelled first so it can't write after local data is cleared.
        repo.clearLocal()
        updateState {
            // A fresh UiState drops the user and every other field except onboarded and locale.
            UiState(
                isDone = true,
                onboarded = this.onboarded,
                locale = this.locale,
                failure = kind,
                notice = Notice.SESSION_EXPIRED,
            )
        }
    }

    private fun parseFieldErrors(e: HttpException): Map<String, String> =
        runCatching {
            val codec = repo.codec()
            val body = e.response()?.errorBody()?.string().orEmpty()
            // An empty or unparsable error body yields an empty map.
            codec.decodeFromString(ServerError.serializer(), body).errors
        }.getOrDefault(emptyMap())

    fun acknowledge() {
        updateState { copy(failure = null, fieldErrors = emptyMap(), notice = null) }
    }

    fun setLocale(locale: String): Job =
        action {
            repo.session.setLocale(locale)
            // Set locally first, so a failed server update still keeps the local locale.
            updateState { copy(locale = locale) }
            // Signed-in users also get the locale saved on the server.
            if (state.value.user != null) {
                // Only "zh-CN" is rewritten, to "zh_CN", for the server; local state keeps the
                // hyphen.
                val updated = repo.api.update(mapOf("locale" to locale.replace("zh-CN", "zh_CN"))).data
                repo.writeCache("user", repo.codec().encodeToString(User.serializer(), updated))
                updateState { copy(user = updated) }
            }
        }

    /** Records first-run onboarding as seen. */
    fun finishOnboarding(): Job =
        action {
            repo.session.finishOnboarding()
            updateState { copy(onboarded = true) }
        }
}
