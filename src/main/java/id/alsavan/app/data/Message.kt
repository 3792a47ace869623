/*
 * Serializable message record; its defaulted fields let decoding accept input that omits them,
 * giving null, false or an empty string.
 */
package id.alsavan.app.data

import kotlinx.serialization.Serializable

@Serializable
data class Message(
    val id: Long,
    val role: String,
    val content: String,
    val scenario_key: String? = null,
    val source: String? = null,
    val reported: Boolean = false,
    val created_at: String = "",
)
