/*
 * Serializable request with a required reason; note decodes as null when omitted.
 */
package id.alsavan.app.data

import kotlinx.serialization.Serializable

@Serializable data class ReportRequest(
  val reason: String, val note: String? = null
)
