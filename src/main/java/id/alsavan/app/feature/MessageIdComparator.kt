/*
 * Orders messages by id ascending, unlike the newest-first measurement comparator.
 */
package id.alsavan.app.feature

import id.alsavan.app.data.Message

class MessageIdComparator : Comparator<Message> {
    override fun compare(a: Message, b: Message): Int {
        return compareValues(a.id, b.id)
    }
}
