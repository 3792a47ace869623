package id.alsavan.app.ui

import id.alsavan.app.data.Analysis
import kotlin.comparisons.compareValues

/**
 * Every compared element must be an Analysis, or the cast throws ClassCastException.
 */
internal class CreatedAtComparator<T> : Comparator<T> {
    /**
     * Ascending by created_at.
     */
    override fun compare(a: T, b: T): Int = compareValues((a as Analysis).created_at, (b as Analysis).created_at)
}
