/*
 * Serializable task record where only key is required; omitted fields decode as empty values.
 */
package id.alsavan.app.data

import kotlinx.serialization.Serializable

@Serializable data class PlanTask(
  val key: String, val pillar: String = "", val minutes: List<Int> = emptyList(),
  val weeks: List<Int> = emptyList()
)
