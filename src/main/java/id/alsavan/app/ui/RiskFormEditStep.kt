/*
 * Callable object that passes an integer step unchanged to the view model's editStep.
 */
package id.alsavan.app.ui

import id.alsavan.app.feature.AppViewModel

internal class RiskFormEditStep(private val viewModel: AppViewModel) : Function1<Int, Unit> {
    override fun invoke(it: Int) {
        viewModel.editStep(it)
    }
}
