package id.alsavan.app.ui

import id.alsavan.app.domain.ProfileDraft
import id.alsavan.app.feature.AppViewModel

/**
 * Callback object passing an edited ProfileDraft to the model's updateDraft.
 */
internal class RiskFormDraftUpdateFirst(private val model: AppViewModel) : Function1<ProfileDraft, Unit> {
    override fun invoke(it: ProfileDraft) {
        model.updateDraft(it)
    }
}
