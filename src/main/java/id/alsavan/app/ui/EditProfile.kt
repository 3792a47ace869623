package id.alsavan.app.ui

import kotlinx.serialization.Serializable

// Route: profile editing screen.
@Serializable internal object EditProfile
