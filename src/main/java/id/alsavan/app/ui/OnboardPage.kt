package id.alsavan.app.ui

// One onboarding slide: image, title and text resources.
internal data class OnboardPage(val image: Int, val title: Int, val text: Int)
