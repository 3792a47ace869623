/*
 * Failure categories; failureKind maps HTTP statuses to all except OFFLINE.
 */
package id.alsavan.app.domain

enum class FailureKind { UNAUTHORIZED, VALIDATION, RATE_LIMIT, UNAVAILABLE, OFFLINE, OTHER }
