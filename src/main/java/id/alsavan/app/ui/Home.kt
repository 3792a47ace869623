/*
 * Serializable, argument-free Home object used as a type-safe navigation route.
 */
package id.alsavan.app.ui

import kotlinx.serialization.Serializable

@Serializable internal object Home
