/*
 * Serializable data class wrapping one Long id, compared and copied by value.
 */
package id.alsavan.app.ui

import kotlinx.serialization.Serializable

@Serializable data class Results(val id: Long)
