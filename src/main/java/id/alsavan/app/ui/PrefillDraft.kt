/*
 * Suspending pass-through that returns whatever the view model's prefillDraft returns.
 */
package id.alsavan.app.ui

import id.alsavan.app.feature.AppViewModel

internal suspend fun prefillDraft(model: AppViewModel) = model.prefillDraft()
