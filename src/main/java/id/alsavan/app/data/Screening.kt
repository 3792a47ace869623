/*
 * Serializable pair of a screening key and its interval string.
 */
package id.alsavan.app.data

import kotlinx.serialization.Serializable

@Serializable
data class Screening(val key: String, val interval: String)
