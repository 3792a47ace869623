/*
 * Lists four tones, in the order Info, Warning, Danger, Success, with no attached data.
 */
package id.alsavan.app.ui

enum class Tone { Info, Warning, Danger, Success }
