/*
 * Pairs a token string with a User object, serializable through kotlinx.serialization.
 */
package id.alsavan.app.data

import kotlinx.serialization.Serializable

@Serializable
data class AuthResponse(
    val token: String,
    val user: User,
)
