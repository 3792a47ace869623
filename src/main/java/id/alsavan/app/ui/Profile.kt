package id.alsavan.app.ui

import kotlinx.serialization.Serializable

// Type-safe navigation destination for the profile screen.
@Serializable object Profile
