/*
 * Serializable key with arbitrary JSON parameters; absent params decode as an empty map.
 */
package id.alsavan.app.data

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class PlanGoal(
    val key: String,
    val params: Map<String, JsonElement> = emptyMap()
)
