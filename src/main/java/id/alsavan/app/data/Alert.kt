/*
 * Holds one alert as a serializable pair of key and severity strings.
 */
package id.alsavan.app.data

import kotlinx.serialization.Serializable

@Serializable
data class Alert(val key: String, val severity: String)
