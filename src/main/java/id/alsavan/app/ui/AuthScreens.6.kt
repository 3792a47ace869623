package id.alsavan.app.ui

import android.content.Context
import android.util.Patterns
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import id.alsavan.app.R
import id.alsavan.app.domain.validPassword
import id.alsavan.app.feature.AppViewModel
import id.alsavan.app.feature.UiState
import id.alsavan.app.ui.theme.Stodi

// This file holds part of the AuthScreens top-level declarations: the accessors for the
// auth form state, the submit and field helpers, and the legal links block.
// Members declared in other parts of this file, used here:
//   fun legalLinkItems(links: List<Pair<String, Int>>, context: Context, locale: String, scope: FlowRowScope)

private fun MutableState<Boolean>.readRegister(): Boolean = this.value

private fun MutableState<Boolean>.writeRegister(value: Boolean) { this.value = value }

private fun MutableState<String>.readEmail(): String = this.value

private fun MutableState<String>.writeEmail(value: String) { this.value = value }

private fun MutableState<String>.readName(): String = this.value

private fun MutableState<String>.writeName(value: String) { this.value = value }

private fun MutableState<String>.readPassword(): String = this.value

private fun MutableState<String>.writePassword(value: String) { this.value = value }

private fun MutableState<String>.readConfirmation(): String = this.value

private fun MutableState<String>.writeConfirmation(value: String) { this.value = value }

private fun MutableState<Boolean>.readConsent(): Boolean = this.value

private fun MutableState<Boolean>.writeConsent(value: Boolean) { this.value = value }

private fun MutableState<Boolean>.readInvalid(): Boolean = this.value

private fun MutableState<Boolean>.writeInvalid(value: Boolean) { this.value = value }

private fun MutableState<Boolean>.readForgot(): Boolean = this.value

private fun MutableState<Boolean>.writeForgot(value: Boolean) { this.value = value }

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
    // Sign-in only needs a well-formed email and a non-empty password. Registration also needs a
    // non-blank name, a password that passes validPassword, a matching confirmation and consent.
    // The email is trimmed only for this check.
    invalid.writeInvalid(
        !Patterns.EMAIL_ADDRESS.matcher(email.readEmail().trim()).matches() ||
            password.readPassword().isEmpty() ||
            (
                register.readRegister() &&
                    (
                        name.readName().isBlank() ||
                            !validPassword(password.readPassword()) ||
                            confirmation.readConfirmation() != password.readPassword() ||
                            !consent.readConsent()
                        )
                ),
    )
    if (!invalid.readInvalid()) {
        // Name and confirmation are sent as null when not registering, so a sign-in never carries
        // the register fields even if they still hold text.
        model.authenticate(
            email = email.readEmail(),
            password = password.readPassword(),
            name = name.readName().takeIf { register.readRegister() },
            confirmation = confirmation.readConfirmation().takeIf { register.readRegister() },
        )
    }
}

private fun submitReset(
    model: AppViewModel,
    email: MutableState<String>,
    forgot: MutableState<Boolean>,
) {
    // The untrimmed email is sent, and the reset form closes as soon as the request is issued,
    // without waiting for its result.
    model.forgot(email.readEmail())
    forgot.writeForgot(false)
}

private fun openPrivacy(context: Context, state: UiState) {
    // Uses the same "privacy" key as the LegalLinks list.
    openLegal(context, state.locale, "privacy")
}

@Composable
private fun emailField(email: MutableState<String>) {
    Field(
        value = email.readEmail(),
        onChange = remember(email) {
            { value: String ->
                email.writeEmail(value)
            }
        },
        label = stringResource(R.string.field_email),
        keyboard = KeyboardType.Email,
    )
}

@Composable
private fun resetButton(
    model: AppViewModel,
    email: MutableState<String>,
    forgot: MutableState<Boolean>,
) {
    Quiet(
        text = stringResource(R.string.send_reset),
        enabled = Patterns.EMAIL_ADDRESS.matcher(email.readEmail().trim()).matches(),
        color = Stodi.navy,
        onClick = remember(model, email) {
            {
                submitReset(model, email, forgot)
            }
        },
    )
}

@Composable
private fun cancelButton(forgot: MutableState<Boolean>) {
    Quiet(
        text = stringResource(R.string.cancel),
        color = Stodi.muted,
        onClick = remember {
            {
                forgot.writeForgot(false)
            }
        },
    )
}

@Composable
fun LegalLinks(locale: String, compact: Boolean = false) {
    val context = LocalContext.current
    // Each key is passed to openLegal with the locale. List order is the display order in both
    // layouts.
    val links = listOf("privacy" to R.string.privacy, "terms" to R.string.terms, "disclaimer" to R.string.disclaimer)
    if (compact) {
        @OptIn(ExperimentalLayoutApi::class)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(14.dp)) {
            legalLinkItems(links, context, locale, this)
        }
    } else {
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
