/*
 * One page of Analysis items with its PageMeta; either field defaults when absent.
 */
package id.alsavan.app.data

import kotlinx.serialization.Serializable

@Serializable
data class AnalysisPage(val data: List<Analysis> = emptyList(), val meta: PageMeta = PageMeta())
