package id.alsavan.app.ui

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.ErrorOutline
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.WarningAmber
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import id.alsavan.app.BuildConfig
import id.alsavan.app.ui.theme.Stodi
import java.io.File
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle

// Shared pieces the screens are built from.

// ---- layout ----------------------------------------------------------------

/** A scrolling screen column. */
@Composable
fun Page(
    scroll: ScrollState = rememberScrollState(),
    bottom: Dp = 32.dp,
    content: @Composable ColumnScope.() -> Unit,
) {
    Column(
        Modifier
            .fillMaxSize()
            .background(Stodi.canvas)
            .verticalScroll(scroll)
            .padding(start = 20.dp, end = 20.dp, top = 16.dp, bottom = bottom),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        content = content,
    )
}

/** Screen title with an optional back button and subtitle. */
@Composable
fun ScreenHeader(title: String, onBack: (() -> Unit)? = null, subtitle: String? = null) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        if (onBack != null) {
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Outlined.ArrowBack, null, tint = Stodi.ink) }
        }
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(title, style = MaterialTheme.typography.headlineMedium, color = Stodi.ink)
            if (subtitle != null) Text(subtitle, style = MaterialTheme.typography.bodyMedium, color = Stodi.body)
        }
    }
}

/** White rounded card with a hairline border; clickable when onClick is given. */
@Composable
fun Panel(
    modifier: Modifier = Modifier,
    color: Color = Stodi.surface,
    border: Boolean = true,
    padding: Dp = 20.dp,
    spacing: Dp = 12.dp,
    onClick: (() -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    val shape = RoundedCornerShape(24.dp)
    Column(
        modifier
            .fillMaxWidth()
            .clip(shape)
            .background(color)
            .then(if (border) Modifier.border(1.dp, Stodi.line, shape) else Modifier)
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(padding),
        verticalArrangement = Arrangement.spacedBy(spacing),
        content = content,
    )
}

/** Borderless white card. */
@Composable
fun SoftCard(modifier: Modifier = Modifier, padding: Dp = 20.dp, content: @Composable ColumnScope.() -> Unit) {
    Column(
        modifier.fillMaxWidth().clip(RoundedCornerShape(24.dp)).background(Stodi.surface).padding(padding),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        content = content,
    )
}

/** Blue gradient card for the headline of a screen; its content draws in white. */
@Composable
fun BlueCard(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    Column(
        modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(28.dp))
            .background(Brush.linearGradient(listOf(Stodi.primaryLight, Stodi.primary, Stodi.primaryDeep)))
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        content = content,
    )
}

@Composable
fun SectionTitle(text: String) {
    Text(text, style = MaterialTheme.typography.titleLarge, color = Stodi.ink, modifier = Modifier.padding(top = 8.dp))
}

/** Small upper-case label above a title. */
@Composable
fun Eyebrow(text: String, color: Color = Stodi.primary) {
    Text(text.uppercase(), style = MaterialTheme.typography.labelSmall, color = color)
}

// ---- buttons ---------------------------------------------------------------

@Composable
private fun ButtonContent(text: String, icon: ImageVector?, trailingIcon: Boolean, loading: Boolean, color: Color) {
    if (loading) {
        CircularProgressIndicator(Modifier.size(18.dp), color = color, strokeWidth = 2.dp)
        Spacer(Modifier.width(10.dp))
    } else if (icon != null && !trailingIcon) {
        Icon(icon, null, Modifier.size(18.dp))
        Spacer(Modifier.width(8.dp))
    }
    Text(text, style = MaterialTheme.typography.labelLarge)
    if (!loading && icon != null && trailingIcon) {
        Spacer(Modifier.width(8.dp))
        Icon(icon, null, Modifier.size(18.dp))
    }
}

/** Filled main action; shows a spinner and is disabled while loading. */
@Composable
fun Primary(
    label: String,
    enabled: Boolean = true,
    modifier: Modifier = Modifier,
    loading: Boolean = false,
    icon: ImageVector? = null,
    trailingIcon: Boolean = false,
    containerColor: Color = Stodi.primary,
    onClick: () -> Unit,
) {
    Button(
        onClick = onClick,
        enabled = enabled && !loading,
        modifier = modifier.fillMaxWidth().height(54.dp),
        shape = RoundedCornerShape(18.dp),
        colors = ButtonDefaults.buttonColors(containerColor = containerColor, contentColor = Color.White),
    ) { ButtonContent(label, icon, trailingIcon, loading, Color.White) }
}

/** Outlined second action. */
@Composable
fun Secondary(
    text: String,
    enabled: Boolean = true,
    modifier: Modifier = Modifier,
    icon: ImageVector? = null,
    onClick: () -> Unit,
) {
    OutlinedButton(
        onClick = onClick,
        enabled = enabled,
        modifier = modifier.fillMaxWidth().height(54.dp),
        shape = RoundedCornerShape(18.dp),
        border = BorderStroke(1.dp, Stodi.line),
        colors = ButtonDefaults.outlinedButtonColors(containerColor = Stodi.surface, contentColor = Stodi.ink),
    ) { ButtonContent(text, icon, false, false, Stodi.ink) }
}

/** Text-only action. */
@Composable
fun Quiet(
    text: String,
    enabled: Boolean = true,
    modifier: Modifier = Modifier,
    color: Color = Stodi.primary,
    onClick: () -> Unit,
) {
    TextButton(onClick = onClick, enabled = enabled, modifier = modifier, colors = ButtonDefaults.textButtonColors(contentColor = color)) {
        Text(text, style = MaterialTheme.typography.labelLarge)
    }
}

/** Round icon button on a tinted circle. */
@Composable
fun RoundIconButton(
    icon: ImageVector,
    contentDescription: String?,
    onClick: () -> Unit,
    tint: Color = Stodi.ink,
    container: Color = Stodi.surface,
) {
    IconButton(
        onClick = onClick,
        colors = IconButtonDefaults.iconButtonColors(containerColor = container, contentColor = tint),
    ) { Icon(icon, contentDescription) }
}

// ---- inputs ----------------------------------------------------------------

/** One-line text field with optional unit suffix, helper line and "optional" mark. */
@Composable
fun Field(
    value: String,
    onValue: (String) -> Unit,
    label: String,
    modifier: Modifier = Modifier,
    keyboard: KeyboardType = KeyboardType.Text,
    password: Boolean = false,
    invalid: Boolean = false,
    suffix: String? = null,
    helper: String? = null,
    optional: String? = null,
) {
    OutlinedTextField(
        value = value,
        onValueChange = onValue,
        modifier = modifier.fillMaxWidth(),
        label = { Text(if (optional != null) "$label ($optional)" else label) },
        suffix = suffix?.let { { Text(it, color = Stodi.muted) } },
        supportingText = helper?.let { { Text(it) } },
        isError = invalid,
        singleLine = true,
        visualTransformation = if (password) PasswordVisualTransformation() else VisualTransformation.None,
        keyboardOptions = KeyboardOptions(keyboardType = if (password) KeyboardType.Password else keyboard),
        shape = RoundedCornerShape(16.dp),
    )
}

/** Read-only field that opens a menu of options; selected is the option index. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun Dropdown(
    label: String,
    options: List<String>,
    selected: Int?,
    modifier: Modifier = Modifier,
    invalid: Boolean = false,
    onSelect: (Int) -> Unit,
) {
    var open by remember { mutableStateOf(false) }
    ExposedDropdownMenuBox(expanded = open, onExpandedChange = { open = it }) {
        OutlinedTextField(
            value = selected?.let { options.getOrNull(it) }.orEmpty(),
            onValueChange = {},
            readOnly = true,
            label = { Text(label) },
            isError = invalid,
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(open) },
            shape = RoundedCornerShape(16.dp),
            modifier = modifier.menuAnchor(MenuAnchorType.PrimaryNotEditable).fillMaxWidth(),
        )
        ExposedDropdownMenu(expanded = open, onDismissRequest = { open = false }) {
            options.forEachIndexed { i, option ->
                DropdownMenuItem(text = { Text(option) }, onClick = { open = false; onSelect(i) })
            }
        }
    }
}

/** Selectable card of a single choice. */
@Composable
fun ChoiceCard(
    label: String,
    selected: Boolean,
    modifier: Modifier = Modifier,
    icon: ImageVector? = null,
    onClick: () -> Unit,
) {
    val shape = RoundedCornerShape(18.dp)
    Row(
        modifier
            .clip(shape)
            .background(if (selected) Stodi.primarySoft else Stodi.surface)
            .border(if (selected) 2.dp else 1.dp, if (selected) Stodi.primary else Stodi.line, shape)
            .selectable(selected = selected, onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        val color = if (selected) Stodi.primary else Stodi.ink
        if (icon != null) Icon(icon, null, tint = color)
        Text(label, color = color, style = MaterialTheme.typography.titleSmall, textAlign = TextAlign.Center)
    }
}

// ---- feedback --------------------------------------------------------------

/** Tinted message banner; error = true reads as Danger. */
@Composable
fun Notice(
    text: String,
    error: Boolean = false,
    tone: Tone = if (error) Tone.Danger else Tone.Info,
    label: String? = null,
    modifier: Modifier = Modifier,
) {
    val (color, icon) = when (tone) {
        Tone.Info -> Stodi.primary to Icons.Outlined.Info
        Tone.Warning -> Stodi.riskModerate to Icons.Outlined.WarningAmber
        Tone.Danger -> Stodi.riskHigh to Icons.Outlined.ErrorOutline
        Tone.Success -> Stodi.riskLow to Icons.Outlined.CheckCircle
    }
    Row(
        modifier.fillMaxWidth().clip(RoundedCornerShape(18.dp)).background(color.copy(alpha = .10f)).padding(14.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Icon(icon, null, tint = color, modifier = Modifier.size(20.dp))
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            if (label != null) Text(label, style = MaterialTheme.typography.labelMedium, color = color)
            Text(text, style = MaterialTheme.typography.bodySmall, color = Stodi.ink)
        }
    }
}

/** Centred icon, title and text with an optional action. */
@Composable
fun EmptyState(icon: ImageVector, title: String, text: String, action: String? = null, onAction: () -> Unit = {}) {
    Column(
        Modifier.fillMaxWidth().padding(vertical = 24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        IconBadge(icon, size = 64.dp)
        Text(title, style = MaterialTheme.typography.titleLarge, color = Stodi.ink, textAlign = TextAlign.Center)
        Text(text, style = MaterialTheme.typography.bodyMedium, color = Stodi.body, textAlign = TextAlign.Center)
        if (action != null) Primary(action, onClick = onAction)
    }
}

/** Icon on a tinted circle. */
@Composable
fun IconBadge(icon: ImageVector, tint: Color = Stodi.primary, bg: Color = Stodi.primarySoft, size: Dp = 40.dp) {
    Box(Modifier.size(size).clip(CircleShape).background(bg), contentAlignment = Alignment.Center) {
        Icon(icon, null, tint = tint, modifier = Modifier.size(size / 2))
    }
}

// ---- progress --------------------------------------------------------------

/** One bar per step; bars up to current are filled. */
@Composable
fun SegmentedProgress(current: Int, total: Int) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        repeat(total) { i ->
            Box(Modifier.weight(1f).height(5.dp).clip(CircleShape).background(if (i <= current) Stodi.primary else Stodi.line))
        }
    }
}

/** Thin rounded bar filled to fraction (0..1). */
@Composable
fun ProgressLine(
    fraction: Float,
    modifier: Modifier = Modifier,
    barColor: Color = Stodi.primary,
    trackColor: Color = Stodi.stone,
) {
    Box(modifier.fillMaxWidth().height(8.dp).clip(CircleShape).background(trackColor)) {
        Box(Modifier.fillMaxWidth(fraction).fillMaxHeight().clip(CircleShape).background(barColor))
    }
}

/** Ring filled clockwise to fraction (0..1) with content in its centre. */
@Composable
fun RiskRing(
    fraction: Float,
    color: Color,
    size: Dp = 120.dp,
    strokeWidth: Dp = 10.dp,
    trackColor: Color = Stodi.stone,
    content: @Composable BoxScope.() -> Unit = {},
) {
    Box(Modifier.size(size), contentAlignment = Alignment.Center) {
        Canvas(Modifier.fillMaxSize().padding(strokeWidth / 2)) {
            val stroke = Stroke(strokeWidth.toPx(), cap = StrokeCap.Round)
            drawArc(trackColor, 0f, 360f, false, style = stroke)
            drawArc(color, -90f, 360f * fraction, false, style = stroke)
        }
        content()
    }
}

// ---- people and dates ------------------------------------------------------

/** The saved photo when there is one (version 0 means none), otherwise the name's initials. */
@Composable
fun UserAvatar(
    name: String?,
    file: File?,
    version: Long,
    size: Dp = 48.dp,
    modifier: Modifier = Modifier,
    container: Color = Stodi.primarySoft,
    content: Color = Stodi.primary,
) {
    val photo = remember(file, version) {
        file?.takeIf { version != 0L && it.exists() }?.let { BitmapFactory.decodeFile(it.path)?.asImageBitmap() }
    }
    Box(modifier.size(size).clip(CircleShape).background(container), contentAlignment = Alignment.Center) {
        if (photo != null) {
            Image(photo, null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        } else {
            val initials = name.orEmpty().split(' ').filter { it.isNotBlank() }.take(2).joinToString("") { it.take(1).uppercase() }
            Text(initials, color = content, style = MaterialTheme.typography.titleLarge)
        }
    }
}

/** A date ("2024-05-01") or instant ("2024-05-01T08:00:00Z") as a medium date in the app language. */
@Composable
@ReadOnlyComposable
fun displayDate(value: String): String {
    val locale = LocalConfiguration.current.locales[0]
    val date = runCatching { Instant.parse(value).atZone(ZoneId.systemDefault()).toLocalDate() }
        .recoverCatching { LocalDate.parse(value.take(10)) }
        .getOrNull() ?: return value
    return date.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM).withLocale(locale))
}

/** Opens the privacy, terms or disclaimer page of the website in the given language in the browser. */
fun openLegal(context: Context, locale: String, key: String) {
    val uri = Uri.parse("${BuildConfig.WEB_BASE_URL}/$locale/$key")
    context.startActivity(Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}
