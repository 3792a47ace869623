package id.alsavan.app.feature

import id.alsavan.app.data.Measurement

/** Orders measurements by measured_at, newest first. */
class MeasuredAtDescendingComparator : Comparator<Measurement> {
    /**
     * Passing b before a reverses the order, so the newest comes first. compareValues ranks null
     * lowest, so a null measured_at sorts last.
     */
    override fun compare(a: Measurement, b: Measurement) = compareValues(b.measured_at, a.measured_at)
}
