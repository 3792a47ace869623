package id.alsavan.app.ui

import kotlinx.serialization.Serializable

// Route: emergency screen.
@Serializable internal object Emergency
