/*
 * Generic serializable wrapper for the { "data": … } body; decoding fails when data is absent.
 */
package id.alsavan.app.data

import kotlinx.serialization.Serializable

@Serializable
data class Envelope<T>(val data: T)
