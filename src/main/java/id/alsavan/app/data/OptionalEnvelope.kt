/*
 * Generic serializable wrapper whose data field decodes to null when the input omits it.
 */
package id.alsavan.app.data

import kotlinx.serialization.Serializable

@Serializable
data class OptionalEnvelope<T>(val data: T? = null)
