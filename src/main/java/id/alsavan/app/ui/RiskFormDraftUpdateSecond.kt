package id.alsavan.app.ui

import id.alsavan.app.domain.ProfileDraft
import id.alsavan.app.feature.AppViewModel

/**
 * Identical to RiskFormDraftUpdateFirst: passes the draft to updateDraft.
 */
internal class RiskFormDraftUpdateSecond(private val model: AppViewModel) : Function1<ProfileDraft, Unit> {
    override fun invoke(it: ProfileDraft) {
        model.updateDraft(it)
    }
}
