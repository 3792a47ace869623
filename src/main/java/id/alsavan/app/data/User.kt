package id.alsavan.app.data

import java.time.LocalDate
import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be absent from the JSON.
 */
@Serializable
data class User(
    val id: Long,
    val name: String,
    val email: String,
    val email_verified: Boolean = true,
    val locale: String = "id",
    val created_at: String = "",
    val phone: String? = null,
    val birth_date: String? = null,
    val sex: Int? = null,
    val city: String? = null,
) {
    // Age in whole years from birth_date; null when it is missing or cannot be parsed.
    val age: Int? get() {
        val bd = birth_date ?: return null
        return runCatching {
            // Only ISO yyyy-MM-dd parses. Years round down, so the day before a birthday still
            // gives the lower age; future dates give negative ages.
            java.time.Period.between(LocalDate.parse(bd), LocalDate.now()).years
        }.getOrNull()
    }
}
