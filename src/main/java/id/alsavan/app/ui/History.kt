package id.alsavan.app.ui

import kotlinx.serialization.Serializable

// Navigation routes (type-safe Compose Navigation).
@Serializable internal object History
