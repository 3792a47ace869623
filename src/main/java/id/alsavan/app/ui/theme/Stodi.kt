package id.alsavan.app.ui.theme

import androidx.compose.ui.graphics.Color

/** App colour palette. */
object Stodi {
    // surfaces
    val Canvas = Color(0xFFF3F7FC)          // background
    val Stone = Color(0xFFE8F0FA)           // surfaceVariant
    val Line = Color(0xFFDCE6F3)            // outline
    val Surface = Color.White

    // ink
    val Ink = Color(0xFF0E1F36)
    val InkSoft = Color(0xFF243A57)
    /**
     * Alias of Ink, so changing Ink changes Navy too.
     */
    val Navy = Ink
    val Body = Color(0xFF4A5668)
    val Muted = Color(0xFF8995A7)

    // primary
    val Primary = Color(0xFF0160AD)
    val PrimaryDeep = Color(0xFF013571)     // pressed / dark
    val PrimarySoft = Color(0xFFE3EFFB)     // container
    val PrimaryMist = Color(0xFF9CC6EE)
    val PrimaryLight = Color(0xFF1E88D6)

    // brand
    val Brand = Color(0xFFE4011E)
    val BrandDeep = Color(0xFFC60013)
    val BrandSoft = Color(0xFFFDE6E9)
    val BrandMist = Color(0xFFF59AA5)

    // risk levels
    val RiskLow = Color(0xFF2F9E70)
    val RiskModerate = Color(0xFFDB951C)
    val RiskMediumHigh = Color(0xFFEC6A3A)
    /**
     * Same value as BrandDeep, but a separate val, so changing one leaves the other unchanged.
     */
    val RiskHigh = Color(0xFFC60013)
}
