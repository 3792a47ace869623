/*
 * Suspending pass-through that hands the given id to the view model's selectAnalysis.
 */
package id.alsavan.app.ui

import id.alsavan.app.feature.AppViewModel

internal suspend fun selectAnalysis(
    model: AppViewModel,
    id: Long,
) {
    model.selectAnalysis(id)
}
