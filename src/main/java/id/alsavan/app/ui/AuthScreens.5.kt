package id.alsavan.app.ui

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsTopHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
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
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import id.alsavan.app.R
import id.alsavan.app.feature.AppViewModel
import id.alsavan.app.feature.UiState
import id.alsavan.app.ui.theme.Stodi

@Composable
fun AuthScreen(state: UiState, model: AppViewModel) {
    val context = LocalContext.current
    var register by rememberSaveable { mutableStateOf(false) }
    var email by rememberSaveable { mutableStateOf("") }
    var name by rememberSaveable { mutableStateOf("") }
    // The password and confirmation use plain remember, not rememberSaveable, so they are never
    // written to saved instance state and come back empty after the activity is recreated. The
    // other fields survive recreation.
    var password by remember { mutableStateOf("") }
    var confirmation by remember { mutableStateOf("") }
    var consent by rememberSaveable { mutableStateOf(false) }
    var invalid by remember { mutableStateOf(false) }
    var forgot by remember { mutableStateOf(false) }
    val scroll = rememberScrollState()
    val density = LocalDensity.current

    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // imePadding comes after verticalScroll, so the space the keyboard takes shrinks the
        // scroll viewport and lower fields can still be scrolled into view.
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
                // The scrim is 35% ink at the top behind the brand row, clear at 45%, and 75% ink
                // at the bottom behind the white intro text.
                Box(
                    Modifier.fillMaxSize().background(
                        Brush.verticalGradient(
                            0f to Stodi.ink.copy(alpha = .35f),
                            .45f to Color.Transparent,
                            1f to Stodi.ink.copy(alpha = .75f),
                        )
                    )
                )
                // The hero draws under the status bar, so statusBarsPadding keeps the brand row
                // clear of it.
                Row(
                    Modifier.statusBarsPadding().padding(20.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    Image(painterResource(R.drawable.brand_mark), null, Modifier.size(36.dp).clip(RoundedCornerShape(10.dp)))
                    Text(stringResource(R.string.app_name), color = Color.White, style = MaterialTheme.typography.titleMedium)
                }
                Text(
                    stringResource(R.string.auth_intro),
                    Modifier.align(Alignment.BottomStart).padding(start = 24.dp, end = 24.dp, bottom = 52.dp),
                    color = Color.White,
                    style = MaterialTheme.typography.headlineSmall,
                )
            }

            // The -28dp offset pulls this sheet up over the bottom of the 300dp hero. The intro
            // text's 52dp bottom padding leaves 52 - 28 = 24dp between that text and the sheet's
            // rounded top.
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

                if (register) {
                    Field(
                        name,
                        { name = it.take(100) },
                        stringResource(R.string.field_name),
                        Modifier.testTag("auth_name"),
                    )
                }

                Field(
                    email,
                    { email = it.take(254) },
                    stringResource(R.string.field_email),
                    Modifier.testTag("auth_email"),
                    KeyboardType.Email,
                )

                Field(
                    password,
                    { password = it },
                    stringResource(R.string.field_password),
                    Modifier.testTag("auth_password"),
                    password = true,
                    supporting = if (register) stringResource(R.string.password_help) else null,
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
                        // The consent value is passed to model.register, and this checkbox only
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

                if (invalid) {
                    Notice(stringResource(R.string.auth_invalid), error = true)
                }

                Primary(
                    stringResource(if (register) R.string.register else R.string.login),
                    loading = state.busy,
                    modifier = Modifier.testTag("auth_submit"),
                ) {
                    // Both calls return a Boolean that is negated here. A false result shows the
                    // error notice, which stays until the next submit or a mode switch. Only the
                    // email is trimmed; the name and passwords go to the model exactly as typed.
                    invalid = !(if (register) model.register(email.trim(), password, name, confirmation, consent) else model.login(email.trim(), password))
                }

                if (!register) {
                    // The forgot-password entry is shown only in login mode.
                    Quiet(stringResource(R.string.forgot), modifier = Modifier.align(Alignment.CenterHorizontally)) { forgot = true }
                }

                HorizontalDivider(color = Stodi.line)

                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        stringResource(if (register) R.string.have_account else R.string.no_account),
                        color = Stodi.body,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    // Switching modes is blocked while a request is in flight. A switch also
                    // clears both password fields and the error flag, so no stale secret or error
                    // carries over to the other mode.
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

                if (!register) {
                    Quiet(
                        stringResource(R.string.privacy),
                        modifier = Modifier.align(Alignment.CenterHorizontally),
                        color = Stodi.muted,
                        onClick = {
                            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(if (state.locale == "id") PRIVACY_ID else PRIVACY_EN)))
                        },
                    )
                }
            }
        }

        // Opaque backdrop behind the status bar once the hero has scrolled away
        if (scroll.value > with(density) { 260.dp.toPx() }) {
            // This bar is drawn after the Column, so it sits above the scrolled content. The 260dp
            // threshold is 40dp short of the 300dp hero, so the bar appears before the hero has
            // fully left the screen.
            Box(Modifier.fillMaxWidth().windowInsetsTopHeight(WindowInsets.statusBars).background(Stodi.canvas))
        }
    }

    // The dialog edits the same email state as the login form, so a change made here also shows in
    // the form field.
    if (forgot) {
        AlertDialog(
            onDismissRequest = { forgot = false },
            confirmButton = {
                Quiet(stringResource(R.string.done), modifier = Modifier.testTag("forgot_send")) {
                    model.forgotPassword(email)
                    // The dialog closes as soon as the request is made, whatever forgotPassword
                    // does with it.
                    forgot = false
                }
            },
            dismissButton = { Quiet(stringResource(R.string.cancel)) { forgot = false } },
            title = {
                Text(stringResource(R.string.forgot_password_title), style = MaterialTheme.typography.titleLarge, color = Stodi.navy)
            },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    Text(stringResource(R.string.forgot_password_detail), style = MaterialTheme.typography.bodyMedium, color = Stodi.body)
                    Field(
                        email,
                        { email = it.take(254) },
                        stringResource(R.string.field_email),
                        Modifier,
                        KeyboardType.Email,
                    )
                }
            },
            shape = RoundedCornerShape(28.dp),
            containerColor = Stodi.canvas,
        )
    }
}
