package id.alsavan.app.feature

/**
 * One-off notices held in UiState.notice, which is null when none.
 */
enum class Notice { EMAIL_REQUESTED, SAVED, SESSION_EXPIRED }
