/*
 * Builds the first-run flow and the sign-in screen in Compose. OnboardingScreen keeps one saveable
 * page index: index 0 shows the language step, and each later index shows the matching entry of
 * pages, ending with a call to model.finishOnboarding. AuthScreen holds each form value in its own
 * MutableState holder and hands those holders to the private helpers submitAuth and submitReset,
 * which read the holders and write the invalid or dialog flags straight back into them. Model
 * calls happen only from click handlers, and state.busy from the model disables several of them.
 * LanguageChoices and LegalLinks report choices through a callback or through openLegal, and keep
 * no state of their own.
 */
package id.alsavan.app.ui

import android.content.Context
import android.util.Patterns
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.windowInsetsTopHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowForward
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material.icons.outlined.Language
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import id.alsavan.app.R
import id.alsavan.app.domain.validPassword
import id.alsavan.app.feature.AppViewModel
import id.alsavan.app.feature.UiState
import id.alsavan.app.ui.theme.Stodi

/**
 * The order of this list is the order of the onboarding pages. Its size drives the page counter,
 * the progress bar and the point where onNext finishes instead of advancing.
 */
private val pages = listOf(
    OnboardPage(R.drawable.photo_assessment, R.string.onboard_1, R.string.onboard_text_1),
    OnboardPage(R.drawable.photo_movement, R.string.onboard_2, R.string.onboard_text_2),
    OnboardPage(R.drawable.photo_family, R.string.onboard_3, R.string.onboard_text_3)
)

/**
 * Works as a radio group with no state of its own. A row is active only when selected equals its
 * tag exactly, so a value that matches no tag highlights no row. Tapping any row, the active one
 * included, calls change with that row's tag. When enabled is false, rows keep their styling but
 * ignore taps.
 */
@Composable
fun LanguageChoices(
    selected: String,
    enabled: Boolean = true,
    change: (String) -> Unit
) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // Each triple holds the locale tag sent to change, the label string resource and the short
        // text shown in the round badge.
        listOf(
            Triple("id", R.string.lang_id, "ID"),
            Triple("en", R.string.lang_en, "EN"),
            Triple("zh-CN", R.string.lang_zh, "中文")
        ).forEach { (tag, label, short) ->
            val active = selected == tag
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(18.dp))
                    .background(if (active) Stodi.primary else Stodi.surface)
                    .border(1.dp, if (active) Stodi.primary else Stodi.line, RoundedCornerShape(18.dp))
                    .clickable(enabled = enabled, role = Role.RadioButton) { change(tag) }
                    .padding(horizontal = 18.dp, vertical = 16.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(14.dp)
            ) {
                // The badge uses a translucent white fill on the active row so it stays visible
                // against the primary background.
                Box(
                    modifier = Modifier.size(40.dp).clip(CircleShape)
                        .background(if (active) Color.White.copy(alpha = 0.20f) else Stodi.stone),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = short,
                        style = MaterialTheme.typography.labelMedium,
                        color = if (active) Color.White else Stodi.navy
                    )
                }
                // Weight 1f lets the label take the leftover width, which pushes the check icon to
                // the end of the row.
                Text(
                    text = stringResource(label),
                    style = MaterialTheme.typography.titleMedium,
                    color = if (active) Color.White else Stodi.navy,
                    modifier = Modifier.weight(1f)
                )
                // Only the active row shows the check icon.
                if (active) {
                    Icon(
                        imageVector = Icons.Outlined.Check,
                        contentDescription = null,
                        tint = Stodi.primaryMist
                    )
                }
            }
        }
    }
}

/**
 * First-run flow: a language step, then the onboarding pages.
 */
@Composable
fun OnboardingScreen(state: UiState, model: AppViewModel) {
    // rememberSaveable keeps the step across configuration changes. Values run from 0, the
    // language step, to pages.size, the last onboarding page.
    var page by rememberSaveable { mutableIntStateOf(0) }
    // Handlers use current, the value this content was built for, rather than page. With three
    // pages, current 3 is the last page, so onNext calls finishOnboarding there; on pages 1 and 2
    // it advances by one. onBack from page 1 returns to the language step.
    AnimatedContent(
        targetState = page,
        transitionSpec = { fadeIn() togetherWith fadeOut() },
        label = "onboarding",
    ) { current ->
        if (current == 0) {
            // Page 0 is the language step; the pages after it map to the onboarding pages.
            LanguageStep(state = state, model = model, next = { page = 1 })
        } else {
            // The step index is shifted down by one because index 0 of the flow belongs to the
            // language step.
            OnboardStep(
                index = current - 1,
                busy = state.busy,
                onNext = {
                    if (current == pages.size) model.finishOnboarding() else page = current + 1
                },
                onBack = { page = current - 1 },
                onSkip = { model.finishOnboarding() },
            )
        }
    }
}

// Language step of the authentication flow: a scrollable column with the brand mark,
// the welcome text, and the language picker with its next button.
@Composable
private fun LanguageStep(
    state: UiState,
    model: AppViewModel,
    next: () -> Unit,
) {
    // Vertical scrolling keeps the picker and the next button reachable on short screens. System
    // bar padding keeps the content clear of both bars.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Stodi.canvas)
            .systemBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 24.dp, vertical = 20.dp),
        verticalArrangement = Arrangement.spacedBy(18.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Spacer(Modifier.height(24.dp))
        BrandMark(size = 64)
        Spacer(Modifier.height(8.dp))
        Eyebrow("StoDi Guard")
        Text(stringResource(R.string.welcome), color = Stodi.navy, style = MaterialTheme.typography.displaySmall)
        Text(
            stringResource(R.string.tagline),
            color = Stodi.body,
            style = MaterialTheme.typography.bodyLarge,
        )
        Spacer(Modifier.height(8.dp))
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Icon(Icons.Outlined.Language, null, Modifier.size(18.dp), tint = Stodi.primary)
            Text(stringResource(R.string.choose_language), color = Stodi.navy, style = MaterialTheme.typography.labelLarge)
        }
        // The highlighted row comes from state.locale, so a tap shows as selected only after
        // setLocale has updated the model's state. Rows are disabled while the model is busy.
        LanguageChoices(state.locale, enabled = !state.busy, change = model::setLocale)
        Spacer(Modifier.height(12.dp))
        // Next only moves the local page to 1. The chosen locale has already been handed to the
        // model by each tap.
        Primary(stringResource(R.string.next), enabled = !state.busy, icon = Icons.AutoMirrored.Outlined.ArrowForward, trailingIcon = true, onClick = next)
    }
}

/**
 * index must lie within pages; any other value makes pages[index] throw.
 */
@Composable
private fun OnboardStep(index: Int, busy: Boolean, onNext: () -> Unit, onBack: () -> Unit, onSkip: () -> Unit) {
    val page = pages[index]
    Column(Modifier.fillMaxSize().background(Stodi.canvas), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // Weight 1f gives the photo whatever height the text and button column below leaves free.
        Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.TopStart) {
            Image(
                painter = painterResource(page.image),
                contentDescription = null,
                modifier = Modifier.fillMaxSize().clip(RoundedCornerShape(bottomStart = 40.dp, bottomEnd = 40.dp)),
                contentScale = ContentScale.Crop,
            )
            // A dark band fades out over 140dp behind the counter and skip pill so the white text
            // stays readable on bright photos.
            Box(Modifier.fillMaxWidth().height(140.dp).background(Brush.verticalGradient(listOf(Stodi.ink.copy(alpha = 0.45f), Color.Transparent))))
            Row(Modifier.statusBarsPadding().padding(20.dp).fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                // The leading zeros are literal text rather than formatting, so index 0 of three
                // pages reads 01 / 03.
                Text("0${index + 1} / 0${pages.size}", color = Color.White, style = MaterialTheme.typography.labelSmall)
                Spacer(Modifier.weight(1f))
                // Skip is hidden on the last page, where the primary button already finishes
                // onboarding.
                if (index < pages.lastIndex) {
                    Text(
                        stringResource(R.string.skip),
                        Modifier.clip(CircleShape)
                            .background(Color.White.copy(alpha = .18f))
                            .clickable(onClick = onSkip)
                            .padding(horizontal = 14.dp, vertical = 8.dp),
                        color = Color.White,
                        style = MaterialTheme.typography.labelMedium,
                    )
                }
            }
        }
        Column(Modifier.fillMaxWidth().navigationBarsPadding().padding(horizontal = 24.dp, vertical = 24.dp), verticalArrangement = Arrangement.spacedBy(14.dp), horizontalAlignment = Alignment.Start) {
            // The bar receives the zero-based page index and the total number of pages.
            SegmentedProgress(index, pages.size)
            Spacer(Modifier.height(4.dp))
            Text(stringResource(page.title), color = Stodi.navy, style = MaterialTheme.typography.headlineLarge)
            Text(stringResource(page.text), color = Stodi.body, style = MaterialTheme.typography.bodyLarge)
            Spacer(Modifier.height(8.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
                // Back is never disabled, even while busy. On the first onboarding page it leads
                // back to the language step.
                Secondary(stringResource(R.string.back), modifier = Modifier.weight(.42f), onClick = onBack)
                // Only this button is disabled while busy. Its label changes to finish on the last
                // page, which is where onNext calls finishOnboarding.
                Primary(stringResource(if (index == pages.lastIndex) R.string.finish else R.string.next), !busy, Modifier.weight(.58f), onClick = onNext)
            }
        }
    }
}

/**
 * The corner radius is 28 percent of size, so size 64 gives a radius of about 17.9dp. The border
 * uses the same shape, so the outline follows the clipped corners.
 */
@Composable
fun BrandMark(size: Int) {
    Image(
        painter = painterResource(R.drawable.brand_mark),
        contentDescription = stringResource(R.string.app_name),
        modifier = Modifier
            .size(size.dp)
            .clip(RoundedCornerShape((size * .28f).dp))
            .border(1.dp, Stodi.line, RoundedCornerShape((size * .28f).dp)),
    )
}

/**
 * Login and register share one form, and the register flag adds name, confirmation and consent.
 * Values are kept as MutableState holders so the same objects can be passed to the submit and
 * dialog helpers. Register mode, email, name and consent use rememberSaveable and survive
 * recreation. The password, confirmation, error flag and dialog flag use remember and reset on
 * recreation.
 */
@Composable
fun AuthScreen(state: UiState, model: AppViewModel) {
    val context = LocalContext.current
    val registerState = rememberSaveable { mutableStateOf(false) }
    var register by registerState
    val emailState = rememberSaveable { mutableStateOf("") }
    var email by emailState
    val nameState = rememberSaveable { mutableStateOf("") }
    var name by nameState
    val passwordState = remember { mutableStateOf("") }
    var password by passwordState
    val confirmationState = remember { mutableStateOf("") }
    var confirmation by confirmationState
    val consentState = rememberSaveable { mutableStateOf(false) }
    var consent by consentState
    val invalidState = remember { mutableStateOf(false) }
    var invalid by invalidState
    val forgotState = remember { mutableStateOf(false) }
    var forgot by forgotState
    // The scroll position is read at the end of the screen to decide whether to draw the status
    // bar backdrop.
    val scroll = rememberScrollState()
    val density = LocalDensity.current

    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // IME padding shrinks the scrolling area when the keyboard opens, so the lower fields can
        // scroll above it.
        Column(
            Modifier.fillMaxSize().background(Stodi.canvas).verticalScroll(scroll).imePadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Box(Modifier.fillMaxWidth().height(300.dp)) {
                Image(
                    painter = painterResource(R.drawable.photo_hero),
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                )
                // The gradient darkens the top, where the logo sits, and the bottom, where the
                // intro text sits, and leaves the middle clear from 45 percent of the height.
                Box(
                    Modifier.fillMaxSize().background(
                        Brush.verticalGradient(
                            0f to Stodi.ink.copy(alpha = .35f),
                            .45f to Color.Transparent,
                            1f to Stodi.ink.copy(alpha = .75f),
                        )
                    )
                )
                Row(
                    Modifier.statusBarsPadding().padding(20.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    Image(painterResource(R.drawable.brand_mark), null, Modifier.size(36.dp).clip(RoundedCornerShape(10.dp)))
                    Text(stringResource(R.string.app_name), color = Color.White, style = MaterialTheme.typography.titleMedium)
                }
                // The 52dp bottom padding keeps the intro text above the form card, which overlaps
                // the hero by 28dp.
                Text(
                    stringResource(R.string.auth_intro),
                    Modifier.align(Alignment.BottomStart).padding(start = 24.dp, end = 24.dp, bottom = 52.dp),
                    color = Color.White,
                    style = MaterialTheme.typography.headlineSmall,
                )
            }

            // The negative offset pulls the card 28dp up over the hero. An offset does not change
            // measured size, so the column keeps that 28dp as unused space at its bottom.
            Column(
                Modifier.offset(y = (-28).dp).fillMaxWidth().clip(RoundedCornerShape(topStart = 32.dp, topEnd = 32.dp)).background(Stodi.canvas).padding(horizontal = 24.dp, vertical = 28.dp).navigationBarsPadding(),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Eyebrow(stringResource(if (register) R.string.register else R.string.login))
                Text(
                    stringResource(if (register) R.string.register_title else R.string.login_title),
                    color = Stodi.navy,
                    style = MaterialTheme.typography.headlineLarge,
                )

                // The name field exists only in register mode, and input is cut to 100 characters.
                if (register) {
                    Field(
                        name,
                        { name = it.take(100) },
                        stringResource(R.string.field_name),
                        Modifier.testTag("auth_name"),
                    )
                }

                // Email input is cut to 254 characters; the password fields have no length limit.
                Field(
                    email,
                    { email = it.take(254) },
                    stringResource(R.string.field_email),
                    Modifier.testTag("auth_email"),
                    KeyboardType.Email,
                )

                // The password rule hint appears only when registering, since submitAuth applies
                // validPassword only in that mode.
                Field(
                    password,
                    { password = it },
                    stringResource(R.string.field_password),
                    Modifier.testTag("auth_password"),
                    password = true,
                    helper = if (register) stringResource(R.string.password_help) else null,
                )

                if (register) {
                    Field(
                        confirmation,
                        { confirmation = it },
                        stringResource(R.string.confirmation),
                        Modifier.testTag("auth_confirmation"),
                        password = true,
                    )

                    Row(
                        Modifier.fillMaxWidth().clip(RoundedCornerShape(18.dp)).background(Stodi.stone).padding(12.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // The consent value is checked by submitAuth, and this checkbox only
                        // exists in register mode.
                        Checkbox(
                            consent,
                            { consent = it },
                            Modifier.testTag("auth_consent"),
                            colors = CheckboxDefaults.colors(checkedColor = Stodi.ink, uncheckedColor = Stodi.muted),
                        )
                        Column(
                            Modifier.weight(1f).padding(top = 12.dp, end = 4.dp),
                            verticalArrangement = Arrangement.spacedBy(6.dp),
                        ) {
                            Text(stringResource(R.string.consent), color = Stodi.body, style = MaterialTheme.typography.bodySmall)
                            LegalLinks(state.locale, compact = true)
                        }
                    }
                }

                // The notice follows the invalid flag, which submitAuth recomputes on every press
                // and the mode switch clears.
                if (invalid) {
                    Notice(stringResource(R.string.auth_invalid), error = true)
                }

                // No enabled flag is passed, so pressing during a request depends on how Primary
                // treats loading.
                Primary(
                    stringResource(if (register) R.string.register else R.string.login),
                    loading = state.busy,
                    modifier = Modifier.testTag("auth_submit"),
                ) {
                    // submitAuth checks the form first. Invalid input shows the error notice,
                    // which stays until the next submit or a mode switch.
                    submitAuth(model, emailState, passwordState, registerState, nameState, confirmationState, consentState, invalidState)
                }

                // The reset link appears only in login mode and opens the dialog below.
                if (!register) {
                    Quiet(stringResource(R.string.forgot), modifier = Modifier.align(Alignment.CenterHorizontally)) { forgot = true }
                }

                HorizontalDivider(color = Stodi.line)

                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        stringResource(if (register) R.string.have_account else R.string.no_account),
                        color = Stodi.body,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    // Switching modes is disabled while busy. It clears the error flag and both
                    // password fields, but keeps email, name and consent.
                    Quiet(
                        stringResource(if (register) R.string.login else R.string.register),
                        modifier = Modifier.testTag("auth_switch"),
                        enabled = !state.busy,
                        color = Stodi.navy,
                        onClick = {
                            register = !register
                            invalid = false
                            password = ""
                            confirmation = ""
                        },
                    )
                }

                // The privacy link appears only in login mode; register mode shows the full legal
                // links inside the consent row.
                if (!register) {
                    Quiet(
                        stringResource(R.string.privacy),
                        modifier = Modifier.align(Alignment.CenterHorizontally),
                        color = Stodi.muted,
                        onClick = {
                            openPrivacy(context, state)
                        },
                    )
                }
            }
        }

        // Opaque backdrop behind the status bar once the hero has scrolled away
        if (scroll.value > with(density) { 260.dp.toPx() }) {
            // scroll.value is in pixels, so the 260dp threshold is converted with the current
            // density. The hero is 300dp tall, so the backdrop appears 40dp before the hero has
            // fully scrolled away. The box height equals the status bar inset.
            Box(Modifier.fillMaxWidth().windowInsetsTopHeight(WindowInsets.statusBars).background(Stodi.canvas))
        }
    }

    // The dialog exists only while forgot is true. Dismissing it, cancelling it or sending the
    // reset each set the flag back to false.
    if (forgot) {
        AlertDialog(
            onDismissRequest = { forgot = false },
            confirmButton = {
                // submitReset closes the dialog as soon as the request is made.
                Box(Modifier.testTag("forgot_send")) { resetButton(model, emailState, forgotState) }
            },
            dismissButton = { cancelButton(forgotState) },
            title = {
                Text(stringResource(R.string.forgot), style = MaterialTheme.typography.titleLarge, color = Stodi.navy)
            },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    // This field edits the same email holder as the main form, so an address typed
                    // here also appears in the login field. The 254 character cap is not applied
                    // here.
                    emailField(emailState)
                }
            },
            shape = RoundedCornerShape(28.dp),
            containerColor = Stodi.canvas,
        )
    }
}

private fun submitAuth(
    model: AppViewModel,
    email: MutableState<String>,
    password: MutableState<String>,
    register: MutableState<Boolean>,
    name: MutableState<String>,
    confirmation: MutableState<String>,
    consent: MutableState<Boolean>,
    invalid: MutableState<Boolean>,
) {
    // The flag is rewritten on every press, so a valid submit also clears a notice left from an
    // earlier attempt.
    invalid.value = (
        !Patterns.EMAIL_ADDRESS.matcher(email.value.trim()).matches() ||
            password.value.isEmpty() ||
            (
                register.value &&
                    (
                        name.value.isBlank() ||
                            !validPassword(password.value) ||
                            confirmation.value != password.value ||
                            !consent.value
                        )
                )
    )
    // The email is checked after trimming but sent untrimmed. In login mode takeIf turns name and
    // confirmation into null, so they are sent only when registering.
    if (!invalid.value) {
        model.authenticate(
            email = email.value,
            password = password.value,
            name = name.value.takeIf { register.value },
            confirmation = confirmation.value.takeIf { register.value },
        )
    }
}

/**
 * The dialog closes right after the request is handed to the model, whatever its outcome. The
 * email is sent exactly as typed, untrimmed.
 */
private fun submitReset(
    model: AppViewModel,
    email: MutableState<String>,
    forgot: MutableState<Boolean>,
) {
    model.forgot(email.value)
    forgot.value = false
}

/**
 * Opens the legal page under the privacy key for the user's current locale.
 */
private fun openPrivacy(context: Context, state: UiState) {
    openLegal(context, state.locale, "privacy")
}

/**
 * remember(email) keeps a single change handler for as long as the same holder is passed in.
 */
@Composable
private fun emailField(email: MutableState<String>) {
    Field(
        value = email.value,
        onValue = remember(email) {
            { value: String ->
                email.value = value
            }
        },
        label = stringResource(R.string.field_email),
        keyboard = KeyboardType.Email,
    )
}

/**
 * Send is enabled only when the trimmed email matches the platform pattern, so an empty field
 * cannot send a reset. The click lambda is rebuilt only when model or the email holder changes.
 */
@Composable
private fun resetButton(
    model: AppViewModel,
    email: MutableState<String>,
    forgot: MutableState<Boolean>,
) {
    Quiet(
        text = stringResource(R.string.send_reset),
        enabled = Patterns.EMAIL_ADDRESS.matcher(email.value.trim()).matches(),
        color = Stodi.navy,
        onClick = remember(model, email) {
            {
                submitReset(model, email, forgot)
            }
        },
    )
}

/**
 * Cancel does the same as dismissing the dialog and only clears the flag.
 */
@Composable
private fun cancelButton(forgot: MutableState<Boolean>) {
    Quiet(
        text = stringResource(R.string.cancel),
        color = Stodi.muted,
        onClick = remember {
            {
                forgot.value = false
            }
        },
    )
}

/**
 * Each key in links is passed with the locale to openLegal. Compact mode shows the links as small
 * wrapped labels; otherwise each one becomes a full settings row.
 */
@Composable
fun LegalLinks(locale: String, compact: Boolean = false) {
    val context = LocalContext.current
    val links = listOf("privacy" to R.string.privacy, "terms" to R.string.terms, "disclaimer" to R.string.disclaimer)
    if (compact) {
        // FlowRow moves labels to a new line when the row runs out of width, which keeps them
        // readable in the narrow consent column.
        @OptIn(ExperimentalLayoutApi::class)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(14.dp)) {
            LegalLinkItems(links, context, locale)
        }
    } else {
        // Each click handler is remembered by context, locale and key, so a locale change builds a
        // new handler that opens the page in the new language.
        Column {
            links.forEach { (key, label) ->
                SettingsRow(
                    stringResource(label),
                    onClick = remember(context, locale, key) { { openLegal(context, locale, key) } },
                )
            }
        }
    }
}

// Flow row content of the legal links: each link is a clickable label that opens its legal page.
@Composable
private fun FlowRowScope.LegalLinkItems(links: List<Pair<String, Int>>, context: Context, locale: String) {
    // Each pair is a key and a string resource id, laid out in list order; an empty list draws
    // nothing. Clipping before clickable keeps the ripple inside the rounded corners, and padding
    // after clickable enlarges the tappable area.
    links.forEach { (key, labelRes) ->
        Text(
            text = stringResource(labelRes),
            style = MaterialTheme.typography.labelMedium,
            color = Stodi.primary,
            modifier = Modifier
                .clip(RoundedCornerShape(6.dp))
                .clickable { openLegal(context, locale, key) }
                .padding(vertical = 4.dp),
        )
    }
}
