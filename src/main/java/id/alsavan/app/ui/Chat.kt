/*
 * Serializable singleton with no properties, so every use encodes identically.
 */
package id.alsavan.app.ui

import kotlinx.serialization.Serializable

@Serializable
object Chat
