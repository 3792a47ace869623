package id.alsavan.app.data

import kotlinx.serialization.Serializable

// --- Error envelope ---
@Serializable
data class ServerError(val message: String? = null, val errors: Map<String, List<String>> = emptyMap())
