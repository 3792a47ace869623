/*
 * Serializable auth request body whose property names are the JSON keys; email, password and
 * device_name are required, and the other four default to null.
 */
package id.alsavan.app.data

import kotlinx.serialization.Serializable

@Serializable
data class AuthRequest(val email: String, val password: String, val device_name: String, val name: String? = null, val password_confirmation: String? = null, val locale: String? = null, val consent: Boolean? = null)
