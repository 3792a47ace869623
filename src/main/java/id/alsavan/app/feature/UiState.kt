/*
 * Immutable screen state that bundles session, profile draft, errors, paged history, messages,
 * measurements and plan into one value. Every field has a default, so UiState() gives the initial
 * state with ready and busy false, and the data class copy can change single fields.
 */
package id.alsavan.app.feature

import id.alsavan.app.data.Analysis
import id.alsavan.app.data.HealthPlan
import id.alsavan.app.data.Measurement
import id.alsavan.app.data.Message
import id.alsavan.app.data.User
import id.alsavan.app.domain.FailureKind
import id.alsavan.app.domain.ProfileDraft

/**
 * The active property prefers selected over latest. With selected null and latest set, it gives
 * latest, and with both null it gives null. historyPage starts at 1 and locale at "id".
 */
data class UiState(
    val ready: Boolean = false,
    val busy: Boolean = false,
    val onboarded: Boolean = false,
    val locale: String = "id",
    val user: User? = null,
    val draft: ProfileDraft = ProfileDraft(),
    val invalidFields: List<String> = emptyList(),
    val error: FailureKind? = null,
    val serverFields: Map<String, List<String>> = emptyMap(),
    val notice: Notice? = null,
    val history: List<Analysis> = emptyList(),
    val historyPage: Int = 1,
    val moreHistory: Boolean = false,
    val latest: Analysis? = null,
    val selected: Analysis? = null,
    val messages: List<Message> = emptyList(),
    val scenario: String? = null,
    val analysisToOpen: Long? = null,
    val reminders: Boolean = false,
    val offline: Boolean = false,
    val avatarVersion: Long = 0L,
    val measurements: List<Measurement> = emptyList(),
    val plan: HealthPlan? = null,
) {
    /** The selected analysis, or the latest one when none is selected. */
    val active: Analysis? get() = selected ?: latest
}
