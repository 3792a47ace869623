/*
 * Serializable paging counters; missing keys decode as page 1 of 1 with zero total.
 */
package id.alsavan.app.data

import kotlinx.serialization.Serializable

@Serializable
data class PageMeta(
    val current_page: Int = 1,
    val last_page: Int = 1,
    val total: Int = 0,
)
