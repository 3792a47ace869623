/*
 * Builds the account profile screen in Compose: a gradient header card with the avatar, name,
 * email and detail chips, a panel with history and a reminders switch, language choices, legal
 * links, logout and a two-step account deletion dialog. Everything shown is read from UiState, and
 * every action goes out either through AppViewModel calls or through the history and editProfile
 * navigation lambdas. The screen keeps only three pieces of local state: the deletion dialog step,
 * the typed password and whether notification permission was refused. On Android 13 and later,
 * turning reminders on first asks for POST_NOTIFICATIONS, and the launcher callback enables them
 * only if the user grants it.
 */
package id.alsavan.app.ui

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.KeyboardArrowRight
import androidx.compose.material.icons.automirrored.outlined.Logout
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.History
import androidx.compose.material.icons.outlined.NotificationsNone
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import id.alsavan.app.BuildConfig
import id.alsavan.app.R
import id.alsavan.app.feature.AppViewModel
import id.alsavan.app.feature.UiState
import id.alsavan.app.ui.theme.Stodi

/**
 * A rounded settings row with an optional icon badge, a title, an optional subtitle and a trailing
 * slot. It is clickable only when onClick is given, and it shows a default chevron only in that
 * case.
 */
@Composable
fun SettingsRow(
    title: String,
    subtitle: String? = null,
    icon: ImageVector? = null,
    tint: Color = Stodi.navy,
    trailing: (@Composable () -> Unit)? = null,
    onClick: (() -> Unit)? = null,
) {
    Row(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(18.dp))
            .then(if (onClick == null) Modifier else Modifier.clickable(onClick = onClick))
            .padding(horizontal = 14.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // With the default navy tint, the badge uses primary on primarySoft. Any other tint, for
        // example riskHigh, uses that colour on a copy of itself at 10% alpha.
        if (icon != null) {
            IconBadge(
                icon,
                tint = if (tint == Stodi.navy) Stodi.primary else tint,
                bg = if (tint == Stodi.navy) Stodi.primarySoft else tint.copy(alpha = .10f),
                size = 40.dp,
            )
        }
        Column(Modifier.weight(1f)) {
            // The title also takes the tint, so a custom tint recolours the text as well as the
            // badge.
            Text(title, color = tint, style = MaterialTheme.typography.titleSmall)
            if (subtitle != null) {
                Text(subtitle, color = Stodi.muted, style = MaterialTheme.typography.bodySmall)
            }
        }
        // trailing?.invoke() returns Unit whenever trailing is set, so the elvis branch runs only
        // when trailing is null. With onClick it shows a chevron; without onClick it shows
        // nothing. The Unit branch is there because the if must work as an expression.
        trailing?.invoke()
            ?: if (onClick != null) {
                Icon(
                    Icons.AutoMirrored.Outlined.KeyboardArrowRight,
                    null,
                    tint = Stodi.muted
                )
            } else {
                Unit
            }
    }
}

@Composable
fun ProfileScreen(
    state: UiState,
    model: AppViewModel,
    history: () -> Unit,
    editProfile: () -> Unit
) {
    val context = LocalContext.current
    // 0 = dialog closed, 1 = warning shown, 2 = password confirmation
    var deleteStep by remember { mutableIntStateOf(0) }
    // Holds the text typed at step 2. It is cleared whenever the dialog opens, is dismissed or is
    // submitted, so an old entry never reappears.
    var deletePassword by remember { mutableStateOf("") }
    // Set from the most recent permission result and shown as the reminders subtitle. Only a later
    // grant resets it to false.
    var notificationDenied by remember { mutableStateOf(false) }
    // The launcher has to be registered during composition. Its callback turns reminders on only
    // when permission is granted; a refusal never calls the model, so state.reminders and the
    // switch stay off.
    val permissionLauncher =
        rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            notificationDenied = !granted
            if (granted) model.reminders(true)
        }
    Page {
        ScreenHeader(stringResource(R.string.profile))
        // The user may be null. Name and email then fall back to empty strings, and each detail
        // chip is left out.
        val u = state.user
        // The whole card opens profile editing, in addition to the explicit edit button inside it.
        Column(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(30.dp))
                .background(
                    Brush.linearGradient(listOf(Stodi.primaryLight, Stodi.primary, Stodi.primaryDeep))
                )
                .clickable(onClick = editProfile)
                .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                UserAvatar(
                    u?.name,
                    model.avatarFile(),
                    state.avatarVersion,
                    64.dp,
                    container = Color.White,
                    content = Stodi.primary
                )
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text(
                        u?.name.orEmpty(),
                        color = Color.White,
                        style = MaterialTheme.typography.titleLarge,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                    Text(
                        u?.email.orEmpty(),
                        color = Color.White.copy(alpha = .8f),
                        style = MaterialTheme.typography.bodySmall,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
                RoundIconButton(
                    Icons.Outlined.Edit,
                    stringResource(R.string.edit_profile),
                    editProfile,
                    tint = Color.White,
                    container = Color.White.copy(alpha = .18f),
                )
            }
            val sex = stringArrayResource(R.array.sex)
            // listOfNotNull drops each missing detail. The sex value is looked up as an index with
            // getOrNull, so an out-of-range index gives null and no chip. Blank city and phone
            // values are removed by takeIf. Example: age 30, a sex index past the array end, an
            // empty city and a set phone give two chips, the age text and the phone.
            val details = listOfNotNull(
                u?.age?.let { stringResource(R.string.age_years_short, it) },
                u?.sex?.let { sex.getOrNull(it) },
                u?.city?.takeIf(String::isNotBlank),
                u?.phone?.takeIf(String::isNotBlank),
            )
            // When no detail is known, a prompt to complete the profile replaces the empty chip
            // row.
            if (details.isEmpty()) {
                Text(
                    stringResource(R.string.complete_profile),
                    color = Color.White.copy(alpha = .90f),
                    style = MaterialTheme.typography.bodySmall,
                )
            } else {
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    details.forEach { detail ->
                        Text(
                            detail,
                            color = Color.White,
                            style = MaterialTheme.typography.labelMedium,
                            modifier = Modifier
                                .clip(CircleShape)
                                .background(Color.White.copy(alpha = .16f))
                                .padding(horizontal = 12.dp, vertical = 6.dp),
                        )
                    }
                }
            }
        }
        Panel(padding = 6.dp) {
            SettingsRow(
                stringResource(R.string.history),
                stringResource(R.string.risk_trend),
                Icons.Outlined.History,
                onClick = history,
            )
            HorizontalDivider(
                Modifier.padding(horizontal = 16.dp),
                color = Stodi.line
            )
            // The subtitle appears only after a denial; otherwise the row shows the title alone.
            SettingsRow(
                stringResource(R.string.reminders),
                if (notificationDenied) stringResource(R.string.notification_denied) else null,
                icon = Icons.Outlined.NotificationsNone,
                trailing = {
                    Switch(
                        state.reminders,
                        enabled = !state.busy,
                        colors = SwitchDefaults.colors(
                            checkedThumbColor = Color.White,
                            checkedTrackColor = Stodi.primary,
                            uncheckedTrackColor = Stodi.stone,
                            uncheckedBorderColor = Stodi.line,
                        ),
                        onCheckedChange = { enabled ->
                            if (enabled && Build.VERSION.SDK_INT >= 33 &&
                                ContextCompat.checkSelfPermission(
                                    context,
                                    Manifest.permission.POST_NOTIFICATIONS,
                                ) != PackageManager.PERMISSION_GRANTED
                            ) {
                                permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                            } else {
                                model.reminders(enabled)
                            }
                        },
                    )
                },
            )
        }
        SectionTitle(stringResource(R.string.language))
        // Receives the current locale, an enabled flag that is false while busy, and
        // ProfileSetLocale(model) as the selection callback.
        LanguageChoices(state.locale, !state.busy, ProfileSetLocale(model))
        SectionTitle(stringResource(R.string.information))
        Panel(padding = 6.dp) {
            LegalLinks(state.locale)
        }
        // Logout and delete are both disabled while busy. Logout sends a single call to the model
        // with no confirmation.
        Secondary(
            stringResource(R.string.logout),
            !state.busy,
            icon = Icons.AutoMirrored.Outlined.Logout,
            onClick = { model.logout() },
        )
        // Opening the dialog at step 1 also clears any password left from an earlier attempt.
        Quiet(
            stringResource(R.string.delete_account),
            !state.busy,
            color = Stodi.riskHigh,
            onClick = {
                deleteStep = 1
                deletePassword = ""
            },
            modifier = Modifier.align(Alignment.CenterHorizontally)
        )
        Text(
            stringResource(R.string.version, BuildConfig.VERSION_NAME),
            Modifier.fillMaxWidth(),
            color = Stodi.muted,
            style = MaterialTheme.typography.bodySmall,
            textAlign = TextAlign.Center
        )
    }

    // The dialog is drawn outside Page whenever deleteStep is 1 or 2, so it sits above the
    // scrolling content.
    if (deleteStep > 0) {
        AlertDialog(
            onDismissRequest = {
                if (!state.busy) {
                    deleteStep = 0
                    deletePassword = ""
                }
            },
            confirmButton = {
                Quiet(
                    stringResource(if (deleteStep == 1) R.string.next else R.string.delete_account),
                    enabled = !state.busy && (deleteStep == 1 || deletePassword.isNotBlank()),
                    color = Stodi.riskHigh,
                    onClick = {
                        if (deleteStep == 1) {
                            deleteStep = 2
                        } else {
                            // The password goes to the model, then the local copy is cleared and
                            // the dialog closes at once, without waiting for the deletion result.
                            model.deleteAccount(deletePassword)
                            deletePassword = ""
                            deleteStep = 0
                        }
                    },
                )
            },
            dismissButton = {
                Quiet(
                    stringResource(R.string.cancel),
                    enabled = !state.busy,
                    color = Stodi.muted,
                    onClick = {
                        deleteStep = 0
                        deletePassword = ""
                    },
                )
            },
            title = deleteAccountTitle,
            text = {
                if (deleteStep == 1) {
                    Text(
                        stringResource(R.string.delete_warning),
                        color = Stodi.body,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                } else {
                    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                        Text(
                            stringResource(R.string.delete_password),
                            color = Stodi.body,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                        // password = true is passed for the password field, and each edit writes
                        // back into deletePassword, which drives the confirm button's enabled
                        // state.
                        Field(
                            deletePassword,
                            { deletePassword = it },
                            stringResource(R.string.field_password),
                            password = true
                        )
                    }
                }
            },
            shape = RoundedCornerShape(28.dp),
            containerColor = Stodi.canvas,
        )
    }
}

/*
 * Supplies a reusable title for deleting an account, drawn as a large title in Stodi.riskHigh to
 * set the action apart.
 */
internal val deleteAccountTitle: @Composable () -> Unit = { Text(
    text = stringResource(id = R.string.delete_account),
    style = MaterialTheme.typography.titleLarge,
    color = Stodi.riskHigh
  ) }
