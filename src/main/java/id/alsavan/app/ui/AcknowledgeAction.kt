/*
 * Forwards a no-argument function call to the view model's acknowledge method.
 */
package id.alsavan.app.ui

import id.alsavan.app.feature.AppViewModel

internal class AcknowledgeAction(private val viewModel: AppViewModel) : () -> Unit {
    override fun invoke() = viewModel.acknowledge()
}
