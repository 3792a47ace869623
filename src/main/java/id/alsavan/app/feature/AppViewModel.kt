/*
 * Holds the app's whole screen state in one StateFlow of UiState and changes it only through
 * copies. Most public operations run inside action, which launches in viewModelScope, sets busy,
 * turns failures into FailureKind values and clears busy at the end. Each data path works the same
 * way: call the API through repo, encode the result with repo.codec(), write it to the cache under
 * a string key, then copy it into state. At startup, init restores the session, shows cached
 * entries, then loads fresh data through me and hydrate. Draft edits are saved after a short delay
 * by the draftSave job, which is cancelled and joined before local data is cleared.
 */
package id.alsavan.app.feature

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import id.alsavan.app.data.Analysis
import id.alsavan.app.data.ChatRequest
import id.alsavan.app.data.CheckinRequest
import id.alsavan.app.data.HealthPlan
import id.alsavan.app.data.Measurement
import id.alsavan.app.data.MeasurementRequest
import id.alsavan.app.data.Message
import id.alsavan.app.data.PlanCheckin
import id.alsavan.app.data.PlanRequest
import id.alsavan.app.data.ReportRequest
import id.alsavan.app.data.ServerError
import id.alsavan.app.data.StodiRepository
import id.alsavan.app.data.User
import id.alsavan.app.domain.FailureKind
import id.alsavan.app.domain.ProfileDraft
import id.alsavan.app.domain.ProfileMapping
import id.alsavan.app.domain.failureKind
import java.io.File
import java.io.IOException
import java.time.LocalDate
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import retrofit2.HttpException
import javax.inject.Inject

@HiltViewModel
class AppViewModel @Inject constructor(private val repo: StodiRepository) : ViewModel() {

    /**
     * Pending delayed draft save. It is replaced on every updateDraft and cancelled and joined
     * before a submit or a local wipe, so a late save cannot write the draft back after it was
     * removed.
     */
    private var draftSave: Job? = null

    private val mutable = MutableStateFlow(UiState())

    val state: StateFlow<UiState> = mutable.asStateFlow()

    /**
     * Runs through action, so startup shows busy, and ready becomes true when it ends, even after
     * the early return below.
     */
    init {
        action {
            val (onboarded, token, reminders) = repo.session.restore()
            mutable.update {
                it.copy(
                    onboarded = onboarded,
                    locale = repo.session.locale,
                    reminders = reminders,
                )
            }
            // With no stored token, local data is wiped and reminders are forced off, whatever
            // value restore reported.
            if (token == null) {
                repo.clearLocal()
                mutable.update { it.copy(reminders = false) }
                return@action
            }
            // Show cached data first; an unreadable cache entry counts as missing.
            mutable.update {
                // Nullable serializers also accept a stored JSON null, which becomes a null user,
                // latest or plan.
                val cachedUser = repo.readCache("user")?.runCatching { repo.codec().decodeFromString(User.serializer().nullable, this) }?.getOrNull()
                val cachedDraft = repo.draft()
                val cachedHistory = repo.readCache("history")?.runCatching { repo.codec().decodeFromString(ListSerializer(Analysis.serializer()), this) }?.getOrNull()
                    ?: emptyList()
                val cachedLatest = repo.readCache("latest")?.runCatching { repo.codec().decodeFromString(Analysis.serializer().nullable, this) }?.getOrNull()
                // The avatar file's modification time acts as a version number; 0 means no file.
                val cachedStamp = avatarStamp()
                val cachedMeas = repo.readCache("measurements")?.runCatching { repo.codec().decodeFromString(ListSerializer(Measurement.serializer()), this) }?.getOrNull()
                    ?: emptyList()
                val cachedPlan = repo.readCache("plan")?.runCatching { repo.codec().decodeFromString(HealthPlan.serializer().nullable, this) }?.getOrNull()
                it.copy(
                    user = cachedUser,
                    draft = cachedDraft, history = cachedHistory, latest = cachedLatest,
                    avatarVersion = cachedStamp, measurements = cachedMeas, plan = cachedPlan,
                )
            }
            // The network user replaces the cached one. If this call throws, action records the
            // error and the cached state stays on screen.
            val u = repo.me()
            mutable.update { it.copy(user = u) }
            hydrate()
        }
    }

    private fun updateState(transform: UiState.() -> UiState) = mutable.update { it.transform() }

    /**
     * Wraps every user action in one place (loading state, cancellation passthrough,
     * and the uniform error → FailureKind mapping).
     */
    private fun action(block: suspend () -> Unit): Job =
        viewModelScope.launch {
            // Clearing error, serverFields and notice at the start means each action shows only
            // its own outcome.
            updateState { copy(busy = true, error = null, serverFields = emptyMap(), notice = null) }
            try {
                block()
                // offline is reset only after the block finishes without throwing.
                updateState { copy(offline = false) }
            } catch (e: CancellationException) {
                throw e
            } catch (e: HttpException) {
                handleHttpError(e)
            } catch (e: IOException) {
                // Network-level failures from the API or the cache set both the OFFLINE error and
                // the offline flag.
                updateState { copy(error = FailureKind.OFFLINE, offline = true) }
            } catch (e: Exception) {
                // Any other error is reported as OTHER instead of crashing.
                updateState { copy(error = FailureKind.OTHER) }
            } finally {
                // Runs on cancellation too, so busy never stays true.
                updateState { copy(busy = false, ready = true) }
            }
        }

    private suspend fun handleHttpError(e: HttpException) {
        val kind = failureKind(e.code())
        // Field errors are parsed for every HTTP failure, but only the non-401 branch keeps them.
        val fields = parseFieldErrors(e)
        if (kind != FailureKind.UNAUTHORIZED) {
            updateState { copy(error = kind, serverFields = fields) }
            return
        }
        // Session expired: stop any pending draft save, clear local data and start
        // over, keeping only onboarding and locale.
        draftSave?.cancelAndJoin()
        repo.clearLocal()
        updateState {
            // Builds a new UiState instead of copying, so user, history, plan and every other
            // field go back to their defaults.
            UiState(
                ready = true,
                onboarded = this.onboarded,
                locale = this.locale,
                error = kind,
                notice = Notice.SESSION_EXPIRED,
            )
        }
    }

    /**
     * Reads the error body and decodes it as ServerError. A missing body, or one that does not
     * decode, gives an empty map through getOrDefault.
     */
    private fun parseFieldErrors(e: HttpException): Map<String, List<String>> =
        runCatching {
            val codec = repo.codec()
            val body = e.response()?.errorBody()?.string().orEmpty()
            codec.decodeFromString(ServerError.serializer(), body).errors
        }.getOrDefault(emptyMap())

    /**
     * Clears only what the UI shows as a message; busy and offline are left unchanged.
     */
    fun acknowledge() {
        updateState { copy(error = null, serverFields = emptyMap(), notice = null) }
    }

    fun setLocale(locale: String): Job =
        action {
            // The locale is stored locally first, so it changes even if the server update below
            // fails.
            repo.session.setLocale(locale)
            updateState { copy(locale = locale) }
            // Signed-in users also get the locale saved on the server.
            if (state.value.user != null) {
                // The server gets the underscore form: "zh-CN" is sent as "zh_CN", and other tags
                // such as "en" are sent unchanged.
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

    fun authenticate(email: String, password: String, name: String? = null, confirmation: String? = null) = action {
        // After sign-in the draft is read again from the repository, then the same hydrate as
        // startup runs.
        val user = repo.authenticate(email, password, name, confirmation)
        mutable.update { it.copy(user = user, draft = repo.draft()) }
        hydrate()
    }

    fun forgot(email: String) = action {
        repo.requireSuccess(repo.api.forgot(mapOf("email" to email.trim().lowercase())))
        mutable.update { it.copy(notice = Notice.EMAIL_REQUESTED) }
    }

    fun verify() = action {
        // Like forgot, the notice is shown only when requireSuccess returns without throwing.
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
        // Runs inside the caller's action, so a failure at any step stops the rest. For example,
        // if history fails, latest is not fetched.
        loadHealth()
        val response = repo.api.history()
        repo.writeCache("history", repo.codec().encodeToString(response.data))
        // Page 1 is loaded here, so more pages exist only when last_page exceeds 1: last_page 3
        // gives moreHistory true, last_page 1 gives false.
        mutable.update { it.copy(history = response.data, historyPage = 1, moreHistory = response.meta.last_page > 1) }
        // Only the first history entry is fetched in full. An empty page leaves latest unchanged.
        response.data.firstOrNull()?.id?.let { id ->
            val latest = repo.api.analysis(id).data
            repo.writeCache("latest", repo.codec().encodeToString(latest))
            // Cached under its own id as well, so selectAnalysis can show it before the network
            // answers.
            repo.writeCache("analysis_${latest.id}", repo.codec().encodeToString(latest))
            mutable.update { it.copy(latest = latest) }
        }
    }

    fun moreHistory() = action {
        // Asks for the page after historyPage. For example, with historyPage 1, page 2 is
        // requested.
        val page = repo.api.history(state.value.historyPage + 1)
        // distinctBy keeps the first occurrence, so an entry already loaded wins over a copy of it
        // that shifted onto the new page.
        val merged = (state.value.history + page.data).distinctBy { it.id }
        repo.writeCache("history", repo.codec().encodeToString(merged))
        mutable.update {
            it.copy(
                history = merged,
                historyPage = page.meta.current_page,
                moreHistory = page.meta.current_page < page.meta.last_page
            )
        }
    }

    fun updateDraft(value: ProfileDraft) {
        // Editing clears the validation markers from the last nextStep or analyze.
        mutable.update { it.copy(draft = value, invalidFields = emptyList()) }
        // Cancelling the previous job means that, for edits 100 ms apart, only the last value is
        // saved, 250 ms after it.
        draftSave?.cancel()
        // Debounce draft persistence while the user is typing.
        draftSave = viewModelScope.launch { delay(250); repo.saveDraft(value) }
    }

    fun nextStep(): Boolean {
        val draft = state.value.draft
        // Before the final step, only the current step's fields are checked. At STEPS or beyond,
        // null is passed to invalidFields.
        val atStep = if (draft.step < ProfileMapping.STEPS) draft.step else null
        val errors = draft.invalidFields(atStep)
        mutable.update { it.copy(invalidFields = errors) }
        // On failure the step does not move, and the caller gets false.
        if (errors.isNotEmpty()) return false
        updateDraft(
            draft.copy(
                step = if (draft.quick) {
                    // Quick drafts jump straight to the final step. Others move one step, so step
                    // STEPS-1 becomes STEPS and STEPS stays STEPS.
                    ProfileMapping.STEPS
                } else {
                    (draft.step + 1).coerceAtMost(ProfileMapping.STEPS)
                },
            )
        )
        return true
    }

    /**
     * Out-of-range steps are clamped: -1 becomes 0, and anything above STEPS becomes STEPS.
     */
    fun editStep(step: Int) = updateDraft(state.value.draft.copy(step = step.coerceIn(0, ProfileMapping.STEPS)))

    fun analyze() {
        val draft = state.value.draft
        val errors = draft.invalidFields()
        if (errors.isNotEmpty()) {
            // Jumps to the first step whose own check fails. If none does, the step stays and only
            // invalidFields is set.
            val firstInvalidStep = (0 until ProfileMapping.STEPS).firstOrNull { draft.invalidFields(it).isNotEmpty() }
            firstInvalidStep?.let { updateDraft(draft.copy(step = it)) }
            mutable.update { it.copy(invalidFields = errors) }
            return
        }
        action {
            // The pending delayed save is stopped and the current draft is saved at once, so the
            // stored draft matches what is submitted even if the request fails.
            draftSave?.cancelAndJoin()
            repo.saveDraft(draft)
            val created = repo.api.analyze(draft.toRequest())
            repo.writeCache("latest", repo.codec().encodeToString(created.data))
            repo.writeCache("analysis_${created.data.id}", repo.codec().encodeToString(created.data))
            // The stored draft is removed only after the analysis was created.
            repo.dao.remove("draft")
            // The new analysis goes first, and any older entry with the same id is dropped.
            val history = (listOf(created.data) + state.value.history).distinctBy { it.id }
            repo.writeCache(
                "history",
                repo.codec().encodeToString(history)
            )
            mutable.update {
                it.copy(
                    latest = created.data,
                    selected = created.data,
                    draft = ProfileDraft(),
                    history = history,
                    messages = emptyList(),
                    analysisToOpen = created.data.id,
                )
            }
            // A health reload failure here does not turn a successful analysis into an error.
            runCatching { loadHealth() }
        }
    }

    fun consumedAnalysis() = mutable.update { it.copy(analysisToOpen = null) }

    // Shows the cached analysis first, then refreshes it from the API and caches the result.
    fun selectAnalysis(id: Long) = action {
        // Chat and scenario belong to the previous analysis, so they are cleared. With no cached
        // entry, selected stays null until the API answers.
        mutable.update {
            val cached = repo.readCache("analysis_$id")?.let { json ->
                runCatching { repo.codec().decodeFromString(Analysis.serializer().nullable, json) }.getOrNull()
            }
            it.copy(selected = cached, messages = emptyList(), scenario = null)
        }
        val fresh = repo.api.analysis(id).data
        repo.writeCache("analysis_$id", repo.codec().encodeToString(Analysis.serializer(), fresh))
        mutable.update { it.copy(selected = fresh) }
    }

    fun openChat(scenario: String? = null) {
        // Scenario and messages are reset at once, before the chat loads or even when there is no
        // active analysis.
        mutable.update { it.copy(scenario = scenario, messages = emptyList()) }
        val analysis = state.value.active ?: return
        // Shows the cached chat first, then refreshes it from the API and caches the result.
        action {
            mutable.update {
                val cached = repo.readCache("chat_${analysis.id}")?.let { json ->
                    runCatching { repo.codec().decodeFromString<List<Message>>(json) }.getOrNull()
                } ?: emptyList()
                it.copy(messages = cached)
            }
            val fresh = repo.api.chat(analysis.id).data
            repo.writeCache("chat_${analysis.id}", repo.codec().encodeToString<List<Message>>(fresh))
            mutable.update { it.copy(messages = fresh) }
        }
    }

    fun send(message: String?) {
        // Sends nothing when there is no active analysis. A blank or whitespace-only message
        // becomes null, so only the scenario is sent.
        val id = state.value.active?.id ?: return
        action {
            val messages = repo.api.send(
                id,
                ChatRequest(message?.trim()?.takeIf { it.isNotEmpty() }, state.value.scenario),
            ).data
            /** Gabungkan pesan baru dengan yang sudah ada, tanpa duplikat, lalu urutkan. */
            val all = (state.value.messages + messages).distinctBy { it.id }.sortedBy { it.id }
            // Cached under the id taken before launch, not whatever is active when the reply
            // arrives.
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
        state.value.active?.id?.let { id ->
            repo.writeCache("chat_$id", repo.codec().encodeToString(messages))
        }
        mutable.update { it.copy(notice = Notice.SAVED, messages = messages) }
    }

    private suspend fun loadHealth() {
        // Both requests finish before any cache write, so if the plan request fails, the
        // measurements are not cached either.
        val measurements = repo.api.measurements().data
        val plan = repo.api.plan().data
        repo.writeCache("measurements", repo.codec().encodeToString(measurements))
        /** Rencana yang tidak ada lagi di server juga dihapus dari simpanan lokal. */
        if (plan != null) {
            repo.writeCache("plan", repo.codec().encodeToString(plan))
        } else {
            repo.dao.remove("plan")
        }
        mutable.update { it.copy(measurements = measurements, plan = plan) }
    }

    fun refreshHealth(): Job = action { loadHealth() }

    // ---- Measurements ----

    fun logMeasurement(request: MeasurementRequest, done: () -> Unit) = action {
        val created: Measurement = repo.api.logMeasurement(request).data
        // The new entry is added, then the list is ordered by descending id. done runs only after
        // the save succeeds.
        val updated = (listOf(created) + state.value.measurements).sortedByDescending { it.id }
        repo.writeCache("measurements", repo.codec().encodeToString(updated))
        mutable.update { it.copy(measurements = updated, notice = Notice.SAVED) }
        done()
    }

    fun deleteMeasurement(id: Long) = action {
        val response = repo.api.deleteMeasurement(id)
        // The local list and the cache change only after requireSuccess returns without throwing.
        repo.requireSuccess(response)
        val updated = state.value.measurements.filterNot { it.id == id }
        repo.writeCache("measurements", repo.codec().encodeToString(updated))
        mutable.update { it.copy(measurements = updated) }
    }

    // ---- Plan ----

    fun createPlan(request: PlanRequest) = action {
        // The returned plan replaces the cached and shown plan completely.
        val plan = repo.api.createPlan(request).data
        repo.writeCache("plan", repo.codec().encodeToString(plan))
        mutable.update { it.copy(plan = plan) }
    }

    /**
     * Runs outside action, so it shows no busy state, and its failure path only sets the error.
     * Without a plan it does nothing.
     */
    fun toggleTask(task: String, day: LocalDate, done: Boolean) {
        val plan = state.value.plan ?: return
        // LocalDate.toString gives ISO yyyy-MM-dd, for example 2024-01-05 gives "2024-01-05".
        val dateKey = day.toString()
        val optimistic = if (done) {
            (plan.checkins + PlanCheckin(dateKey, task)).distinct()
        } else {
            plan.checkins.filterNot { it.day == dateKey && it.task == task }
        }
        // Update the plan immediately; reconcile with whatever the server returns.
        mutable.update { it.copy(plan = plan.copy(checkins = optimistic)) }
        viewModelScope.launch {
            try {
                val confirmed = repo.api.checkin(CheckinRequest(dateKey, task, done)).data
                repo.writeCache("plan", repo.codec().encodeToString(confirmed))
                mutable.update { it.copy(plan = confirmed) }
            } catch (ce: CancellationException) {
                throw ce
            } catch (_: Exception) {
                // Any failure restores the plan captured before the toggle, discarding the
                // optimistic change.
                mutable.update { it.copy(plan = plan, error = FailureKind.OFFLINE) }
            }
        }
    }

    // ---- Settings ----

    fun reminders(value: Boolean) = action {
        // Stored in the session first, then shown in state.
        repo.session.reminders(value)
        mutable.update { it.copy(reminders = value) }
    }

    /**
     * Trims the name, then goes through updateProfile, which shows the SAVED notice.
     */
    fun updateName(name: String) = updateProfile(mapOf("name" to name.trim()))

    fun updateProfile(fields: Map<String, String>, done: () -> Unit = {}) = action {
        val user = repo.api.update(fields).data
        repo.writeCache("user", repo.codec().encodeToString(User.serializer(), user))
        mutable.update { it.copy(user = user, notice = Notice.SAVED) }
        // done runs only after the update succeeds and is cached.
        done()
    }

    fun setAvatar(uri: Uri) = action {
        repo.saveAvatar(uri)
        // A new modification time changes avatarVersion, so the UI sees a different value after
        // the same file is replaced.
        mutable.update { it.copy(avatarVersion = avatarStamp()) }
    }

    fun removeAvatar() = action {
        repo.removeAvatar()
        // 0 matches the value avatarStamp returns when no file exists.
        mutable.update { it.copy(avatarVersion = 0L) }
    }

    fun avatarFile(): File = repo.avatarFile()

    private fun avatarStamp(): Long =
        repo.avatarFile().takeIf { it.exists() }?.lastModified() ?: 0L

    fun prefillDraft() {
        val draft = state.value.draft
        // A draft counts as blank only when age and height are blank and there are no answers.
        val blank = draft.age.isBlank() && draft.answers.isEmpty() && draft.height.isBlank()
        if (!blank) {
            // A non-blank quick draft is only moved to the final step and is never prefilled.
            if (draft.quick && draft.step < ProfileMapping.STEPS) updateDraft(draft.copy(step = ProfileMapping.STEPS))
            return
        }
        val prefilled = ProfileDraft.prefilled(
            state.value.latest?.profile,
            state.value.measurements,
            state.value.user
        )
        // updateDraft, and with it a delayed save, runs only when prefilling changed something.
        if (prefilled != draft) updateDraft(prefilled)
    }

    fun logout() = action {
        // The local session is cleared even when the server call fails.
        try {
            repo.api.logout()
        } catch (error: Throwable) {
            clearSession()
            // Rethrowing lets action report the failure after the local session is already gone.
            throw error
        }
        clearSession()
    }

    fun deleteAccount(password: String) = action {
        // The session is cleared only if the server confirms the deletion.
        repo.requireSuccess(repo.api.delete(mapOf("password" to password)))
        clearSession()
    }

    // Resets the UI state, keeping only the onboarding flag and the locale.
    private suspend fun clearSession() {
        // Waits for any pending draft save to stop before the local wipe, so it cannot write after
        // clearLocal.
        draftSave?.cancelAndJoin()
        repo.clearLocal()
        mutable.update { UiState(true, onboarded = it.onboarded, locale = it.locale) }
    }
}
