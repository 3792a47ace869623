package id.alsavan.app.feature

import androidx.lifecycle.ViewModel
import id.alsavan.app.data.Analysis
import id.alsavan.app.data.HealthPlan
import id.alsavan.app.data.Measurement
import id.alsavan.app.data.StodiRepository
import id.alsavan.app.data.User
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.nullable
import javax.inject.Inject

class AppViewModel @Inject constructor(private val repo: StodiRepository) : ViewModel() {

    private var draftSave: Job? = null

    private val mutable = MutableStateFlow(UiState())

    val state: StateFlow<UiState> = mutable.asStateFlow()

    init {
        action {
            val (onboarded, token, reminders) = repo.session.restore()
            // Onboarding, locale and reminders are applied before the token check, so they reach
            // the UI even when signed out.
            mutable.update {
                it.copy(
                    onboarding = onboarded,
                    locale = repo.session.locale,
                    reminders = reminders,
                )
            }
            // Without a token, local data is wiped and reminders are forced off even if the
            // session had them on, and neither the cache nor the network is read.
            if (token == null) {
                repo.clearLocal()
                mutable.update { it.copy(reminders = false) }
                return@action
            }
            // Show cached data first; an unreadable cache entry counts as missing.
            mutable.update {
                val cachedUser = repo.readCache("user")?.runCatching<String?, User?> { let { s -> repo.codec().decodeFromString(User.serializer().nullable, s) } }?.getOrNull()
                val cachedDraft = repo.draft()
                // List entries fall back to an empty list while single values stay null, so
                // screens can iterate history and measurements without null checks.
                val cachedHistory = repo.readCache("history")?.runCatching { let { s -> repo.codec().decodeFromString(ListSerializer(Analysis.serializer()), s) } }?.getOrNull()
                    ?: emptyList()
                val cachedLatest = repo.readCache("latest")?.runCatching { let { s -> repo.codec().decodeFromString(Analysis.serializer().nullable, s) } }?.getOrNull()
                val cachedStamp = avatarStamp()
                val cachedMeas = repo.readCache("measurements")?.runCatching { let { s -> repo.codec().decodeFromString(ListSerializer(Measurement.serializer()), s) } }?.getOrNull()
                    ?: emptyList()
                val cachedPlan = repo.readCache("plan")?.runCatching { let { s -> repo.codec().decodeFromString(HealthPlan.serializer().nullable, s) } }?.getOrNull()
                it.copy(
                    me = cachedUser,
                    draft = cachedDraft, history = cachedHistory, latest = cachedLatest,
                    avatarStamp = cachedStamp, measurements = cachedMeas, plan = cachedPlan,
                )
            }
            // The fresh user replaces the cached one only after the cached state has been shown.
            val u = repo.me()
            mutable.update { it.copy(me = u) }
            hydrate()
        }
    }

}
