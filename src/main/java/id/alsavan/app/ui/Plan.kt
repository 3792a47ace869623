package id.alsavan.app.ui

import kotlinx.serialization.Serializable

// Type-safe navigation destination.
@Serializable object Plan
