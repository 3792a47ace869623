/*
 * Orders analyses by ascending `created_at` using its natural ordering.
 */
package id.alsavan.app.ui

import id.alsavan.app.data.Analysis
import kotlin.comparisons.compareValues

internal class CreatedAtComparator : Comparator<Analysis> {
    override fun compare(a: Analysis, b: Analysis): Int = compareValues(a.created_at, b.created_at)
}
