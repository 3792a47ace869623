package id.alsavan.app.ui.theme

import androidx.compose.ui.graphics.Color

/** App colour palette. */
object Stodi {
    // surfaces
    val canvas = Color(0xFFF3F7FC)          // background
    val stone = Color(0xFFE8F0FA)           // surfaceVariant
    val line = Color(0xFFDCE6F3)            // outline
    val surface = Color.White

    // ink
    val ink = Color(0xFF0E1F36)
    val inkSoft = Color(0xFF243A57)
    /**
     * Alias of ink, so changing ink changes navy too.
     */
    val navy = ink
    val body = Color(0xFF4A5668)
    val muted = Color(0xFF8995A7)

    // primary
    val primary = Color(0xFF0160AD)
    val primaryDeep = Color(0xFF013571)     // pressed / dark
    val primarySoft = Color(0xFFE3EFFB)     // container
    val primaryMist = Color(0xFF9CC6EE)
    val primaryLight = Color(0xFF1E88D6)

    // brand
    val brand = Color(0xFFE4011E)
    val brandDeep = Color(0xFFC60013)
    val brandSoft = Color(0xFFFDE6E9)
    val brandMist = Color(0xFFF59AA5)

    // risk levels
    val riskLow = Color(0xFF2F9E70)
    val riskModerate = Color(0xFFDB951C)
    val riskMediumHigh = Color(0xFFEC6A3A)
    /**
     * Same value as brandDeep, but a separate val, so changing one leaves the other unchanged.
     */
    val riskHigh = Color(0xFFC60013)
}
