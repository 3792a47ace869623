/*
 * Builds the app's Material 3 theme from one variable font and the Stodi palette. The Jakarta
 * family maps six weights to the same font resource, each pinned by a weight variation setting,
 * and sans turns compact numbers into every typography style on top of it. StodiTheme hands the
 * private colour scheme, shapes and typography to MaterialTheme in one call. riskColor and
 * riskSoftColor are standalone helpers that turn a risk level string into a colour and work
 * without the theme being applied.
 */
package id.alsavan.app.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.Typography
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontVariation
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp

import id.alsavan.app.R

// ---- type ------------------------------------------------------------------

val Jakarta = FontFamily(
    Font(R.font.plus_jakarta_sans, FontWeight.Light, variationSettings = FontVariation.Settings(FontVariation.weight(300))),
    Font(R.font.plus_jakarta_sans, FontWeight.Normal, variationSettings = FontVariation.Settings(FontVariation.weight(400))),
    Font(R.font.plus_jakarta_sans, FontWeight.Medium, variationSettings = FontVariation.Settings(FontVariation.weight(500))),
    Font(R.font.plus_jakarta_sans, FontWeight.SemiBold, variationSettings = FontVariation.Settings(FontVariation.weight(600))),
    Font(R.font.plus_jakarta_sans, FontWeight.Bold, variationSettings = FontVariation.Settings(FontVariation.weight(700))),
    Font(R.font.plus_jakarta_sans, FontWeight.ExtraBold, variationSettings = FontVariation.Settings(FontVariation.weight(800))),
)

/** Display font is the same family as the body font. */
val Display: FontFamily = Jakarta

// Negative letter spacing tightens the large headings.
private val StodiTypography = Typography(
    displayLarge = sans(52, 56, 700, -0.03),
    displaySmall = sans(36, 42, 600, -0.03),
    headlineLarge = sans(32, 38, 500, -0.03),
    headlineMedium = sans(26, 32, 600, -0.02),
    headlineSmall = sans(21, 27, 600, -0.02),
    titleLarge = sans(18, 24, 600, -0.01),
    titleMedium = sans(16, 22, 600, 0.0),
    titleSmall = sans(15, 21, 600, 0.0),
    bodyLarge = sans(16, 25, 400, 0.0),
    bodyMedium = sans(15, 23, 400, 0.0),
    bodySmall = sans(13, 19, 400, 0.0),
    labelLarge = sans(16, 20, 600, 0.0),
    labelMedium = sans(13, 18, 600, 0.0),
    labelSmall = sans(11, 14, 600, 0.06),
)

/**
 * Radii rise 10, 14, 20, 26, 32 dp from extraSmall to extraLarge; Material components pick a slot
 * by their own defaults, so changing one slot changes every component that uses it.
 */
private val StodiShapes = Shapes(
    extraSmall = RoundedCornerShape(10.dp),
    small = RoundedCornerShape(14.dp),
    medium = RoundedCornerShape(20.dp),
    large = RoundedCornerShape(26.dp),
    extraLarge = RoundedCornerShape(32.dp),
)

/**
 * Size and line become sp, while tracking becomes em, so it scales with font size: -0.03 at 52 sp
 * gives about -1.56 sp. The weight becomes FontWeight(weight), and every weight used here, 400 to
 * 700, matches one of the Jakarta entries exactly. StodiTypography calls this while it is being
 * initialised, so Jakarta must stay declared above StodiTypography, because top-level properties
 * initialise in textual order.
 */
private fun sans(size: Int, line: Int, weight: Int, tracking: Double) = TextStyle(
    fontFamily = Jakarta,
    fontSize = size.sp,
    lineHeight = line.sp,
    letterSpacing = tracking.em,
    fontWeight = FontWeight(weight),
)

// ---- color -----------------------------------------------------------------

private val StodiColors = lightColorScheme(
    primary = Stodi.primary,
    onPrimary = Color.White,
    primaryContainer = Stodi.primarySoft,
    onPrimaryContainer = Stodi.primaryDeep,
    secondary = Stodi.ink,
    onSecondary = Color.White,
    secondaryContainer = Stodi.primarySoft,
    onSecondaryContainer = Stodi.primaryDeep,
    tertiary = Stodi.brand,
    background = Stodi.canvas,
    onBackground = Stodi.ink,
    surface = Stodi.surface,
    onSurface = Stodi.ink,
    surfaceVariant = Stodi.stone,
    onSurfaceVariant = Stodi.body,
    error = Stodi.riskHigh,
    onError = Color.White,
    errorContainer = Stodi.brandSoft,
    onErrorContainer = Stodi.riskHigh,
    outline = Stodi.line,
    outlineVariant = Stodi.line,
    surfaceContainer = Color.White,
    surfaceContainerHigh = Color.White,
    surfaceContainerHighest = Stodi.stone,
    surfaceContainerLow = Color.White,
    surfaceContainerLowest = Color.White,
)

/**
 * Matches exact lowercase strings only. Null, other casing or unknown levels all fall back to
 * muted, so a typo silently shows grey.
 */
fun riskColor(level: String?): Color = when (level) {
    "low" -> Stodi.riskLow
    "moderate" -> Stodi.riskModerate
    "medium_high" -> Stodi.riskMediumHigh
    "high" -> Stodi.riskHigh
    else -> Stodi.muted
}

/**
 * The risk colour at 12% alpha, meant as a light fill behind the full colour. Unknown levels give
 * a tinted muted.
 */
fun riskSoftColor(level: String?): Color = riskColor(level).copy(alpha = 0.12f)

/**
 * Only the light scheme is passed, so the colours stay the same whatever the system dark mode
 * setting is.
 */
@Composable
fun StodiTheme(content: @Composable () -> Unit) {
    // Composables inside content read these values through MaterialTheme.colorScheme, shapes and
    // typography, so the whole subtree shares them.
    MaterialTheme(colorScheme = StodiColors, shapes = StodiShapes, typography = StodiTypography, content = content)
}
