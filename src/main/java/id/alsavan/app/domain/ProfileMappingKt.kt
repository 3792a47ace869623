@file:JvmName("ProfileMappingKt")

package id.alsavan.app.domain

/** Maps an HTTP status code to a FailureKind. */
fun failureKind(code: Int): FailureKind = when (code) {
    // Any status not listed, such as 500 or 403, falls through to OTHER.
    401 -> FailureKind.UNAUTHORIZED
    422 -> FailureKind.VALIDATION
    429 -> FailureKind.RATE_LIMIT
    503 -> FailureKind.UNAVAILABLE
    else -> FailureKind.OTHER
}

/** At least 8 characters with at least one letter and one digit. */
fun validPassword(password: String): Boolean =
    password.length >= 8 && password.any { it.isLetter() } && password.any { it.isDigit() }
