/*
 * Serializable heart-rate reading with a category label; irregular falls back to false when absent
 * on decoding.
 */
package id.alsavan.app.data

import kotlinx.serialization.Serializable

@Serializable
data class HeartRate(val value: Int, val category: String, val irregular: Boolean = false)
