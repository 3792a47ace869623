/*
 * Formats a server date or instant for the first locale of the current configuration, or returns
 * the input unchanged when it cannot be parsed.
 */
package id.alsavan.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.platform.LocalConfiguration
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle

/** A date ("2024-05-01") or instant ("2024-05-01T08:00:00Z") as a medium date in the app language. */
@Composable
@ReadOnlyComposable
fun displayDate(value: String): String {
    val locale = LocalConfiguration.current.locales[0]
    // An instant is converted to a local date in the system zone. Otherwise the first ten
    // characters are read, so "2024-05-01T08:00" becomes "2024-05-01".
    val date = runCatching { Instant.parse(value).atZone(ZoneId.systemDefault()).toLocalDate() }
        .recoverCatching { LocalDate.parse(value.take(10)) }
        .getOrNull() ?: return value
    return date.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM).withLocale(locale))
}
