/*
 * Serializable payload whose message and scenario_key are both optional, each null unless set.
 */
package id.alsavan.app.data

import kotlinx.serialization.Serializable

@Serializable
data class ChatRequest(
    val message: String? = null,
    val scenario_key: String? = null,
)
