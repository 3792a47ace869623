/*
 * Callable object that forwards a locale string to the view model's setLocale.
 */
package id.alsavan.app.ui

import id.alsavan.app.feature.AppViewModel

internal class ProfileSetLocale(private val viewModel: AppViewModel) : Function1<String, Unit> {
    override fun invoke(locale: String) {
        viewModel.setLocale(locale)
    }
}
