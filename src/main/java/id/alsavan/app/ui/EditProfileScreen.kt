/*
 * Shows a form for editing the signed-in user's profile, with fields seeded from state.user and
 * kept in saveable local state until Save is pressed. Picked avatar images go straight to
 * model.setAvatar and removal goes to model.removeAvatar, independent of the form. Save sends
 * every field as a string map to model.updateProfile together with back. The birth date is chosen
 * in a dialog shown while picking is true, and only dates at least 18 years ago can be chosen.
 * toAge turns the stored ISO date into the age shown next to it.
 */
package id.alsavan.app.ui

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CalendarMonth
import androidx.compose.material.icons.outlined.Female
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.Male
import androidx.compose.material.icons.outlined.PhotoCamera
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDefaults
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SelectableDates
import androidx.compose.material3.Text
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.saveable.rememberSaveable
import id.alsavan.app.R
import id.alsavan.app.feature.AppViewModel
import id.alsavan.app.feature.UiState
import id.alsavan.app.ui.theme.Stodi
import java.time.Instant
import java.time.LocalDate
import java.time.Period
import java.time.ZoneOffset

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EditProfileScreen(state: UiState, model: AppViewModel, back: () -> Unit) {
    val me = state.user
    // Keying on me?.id keeps edits across recreation but reseeds every field when the user id
    // changes, for example from null to a loaded user; with no user each text field starts empty.
    var name by rememberSaveable(me?.id) { mutableStateOf(me?.name.orEmpty()) }
    var phone by rememberSaveable(me?.id) { mutableStateOf(me?.phone.orEmpty()) }
    var birth by rememberSaveable(me?.id) { mutableStateOf(me?.birth_date.orEmpty()) }
    // sex is nullable: null means neither card is selected, and it is sent as an empty string on
    // save.
    var sex by rememberSaveable(me?.id) { mutableStateOf(me?.sex) }
    var city by rememberSaveable(me?.id) { mutableStateOf(me?.city.orEmpty()) }
    // Plain remember rather than rememberSaveable, so an open date dialog is not restored after
    // the activity is recreated.
    var picking by remember { mutableStateOf(false) }
    // The picker yields null when the user backs out, so setAvatar runs only for an actual
    // selection.
    val imagePicker = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        uri?.let(model::setAvatar)
    }

    // A blank phone counts as valid because the field is optional; otherwise the regex allows a
    // plus only at the start and needs 6–30 digits, spaces, parentheses or hyphens, so "12345"
    // fails for length and "12+34567" fails for the inner plus even though the input filter lets
    // both through.
    val phoneOk = phone.isBlank() || Regex("^\\+?[0-9 ()-]{6,30}$").matches(phone)

    Page(bottom = 40.dp) {
        ScreenHeader(title = stringResource(R.string.edit_profile), onBack = back)

        Column(
            Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // BottomEnd places the camera badge over the lower-right edge of the avatar; the
            // avatar and the badge both open the same image-only picker.
            Box(contentAlignment = Alignment.BottomEnd) {
                UserAvatar(
                    name = name,
                    file = model.avatarFile(),
                    version = state.avatarVersion,
                    size = 112.dp,
                    modifier = Modifier
                        .border(4.dp, Color.White, CircleShape)
                        .clickable {
                            imagePicker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                        },
                )
                Box(
                    Modifier.size(38.dp).clip(CircleShape).background(Stodi.primary)
                        .border(3.dp, Color.White, CircleShape)
                        .clickable {
                            imagePicker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                        },
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(Icons.Outlined.PhotoCamera, stringResource(R.string.photo_change), Modifier.size(18.dp), Color.White)
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                Quiet(stringResource(R.string.photo_change), enabled = !state.busy) {
                    imagePicker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                }
                // The remove action shows only while avatarVersion is nonzero.
                if (state.avatarVersion != 0L) Quiet(stringResource(R.string.photo_remove), enabled = !state.busy, color = Stodi.riskHigh) {
                    model.removeAvatar()
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Outlined.Lock, null, Modifier.size(14.dp), tint = Stodi.muted)
                Text(stringResource(R.string.photo_note), color = Stodi.muted, style = MaterialTheme.typography.bodySmall)
            }
        }

        Panel(padding = 18.dp) {
            Field(
                value = name,
                onValue = { name = it.take(100) },
                label = stringResource(R.string.field_name),
                modifier = Modifier.testTag("profile_name"),
                invalid = name.isBlank(),
            )
            Field(
                value = phone,
                onValue = { v -> phone = v.filter { it.isDigit() || it in "+ ()-" }.take(30) },
                label = stringResource(R.string.field_phone),
                modifier = Modifier.testTag("profile_phone"),
                keyboard = KeyboardType.Phone,
                invalid = !phoneOk,
                optional = stringResource(R.string.optional),
            )
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(stringResource(R.string.field_birth_date), color = Stodi.ink, style = MaterialTheme.typography.labelMedium)
                Row(
                    Modifier.fillMaxWidth().clip(RoundedCornerShape(18.dp)).background(Stodi.surface)
                        .border(1.dp, Stodi.line, RoundedCornerShape(18.dp))
                        .clickable { picking = true }
                        .padding(16.dp, 16.dp)
                        .testTag("profile_birth"),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // A blank date shows the prompt in muted colour; otherwise the formatted date
                    // is followed by " · " and the age, and the age part is dropped when toAge
                    // returns null.
                    val label = if (birth.isBlank()) stringResource(R.string.choose_date) else {
                        val age = toAge(birth)
                        (displayDate(birth) + (age?.let { " \u00b7 " + stringResource(R.string.age_years_short, it) }.orEmpty()))
                    }
                    Text(label, modifier = Modifier.weight(1f), color = if (birth.isBlank()) Stodi.muted else Stodi.ink, style = MaterialTheme.typography.bodyLarge)
                    Icon(Icons.Outlined.CalendarMonth, null, tint = Stodi.primary)
                }
            }
            Text(stringResource(R.string.field_sex), color = Stodi.ink, style = MaterialTheme.typography.labelMedium)
            // The array must have at least two entries: index 0 pairs with the female icon and
            // value 0, index 1 with the male icon and value 1.
            val options = stringArrayResource(R.array.sex)
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                ChoiceCard(options[0], sex == 0, Modifier.weight(1f), Icons.Outlined.Female) { sex = 0 }
                ChoiceCard(options[1], sex == 1, Modifier.weight(1f), Icons.Outlined.Male) { sex = 1 }
            }
            Field(
                value = city,
                onValue = { city = it.take(100) },
                label = stringResource(R.string.field_city),
                modifier = Modifier.testTag("profile_city"),
                optional = stringResource(R.string.optional),
            )
        }

        Notice(stringResource(R.string.prefill_note), tone = Tone.Info)
        // Text fields are trimmed but birth is sent as is, since it only ever comes from the
        // picker in ISO form; back is passed to updateProfile rather than called here, so leaving
        // the screen is up to the model.
        Primary(
            stringResource(R.string.save),
            modifier = Modifier.testTag("profile_save"),
            enabled = name.isNotBlank() && phoneOk && !state.busy,
            loading = state.busy,
            onClick = {
                model.updateProfile(
                    mapOf(
                        "name" to name.trim(),
                        "phone" to phone.trim(),
                        "birth_date" to birth,
                        "sex" to (sex?.toString() ?: ""),
                        "city" to city.trim(),
                    ),
                    back,
                )
            },
        )
    }

    // The dialog exists only while picking is true, and every button or dismissal resets it to
    // false.
    if (picking) {
        // Latest selectable birth date: users must be at least 18
        val latestBirthDate = LocalDate.now().minusYears(18)
        // A stored birth must be ISO-8601 for LocalDate.parse; with no birth yet, the picker opens
        // 22 years before the cutoff, which is 40 years before today.
        val initialDate = birth.ifBlank { null }?.let { LocalDate.parse(it) } ?: latestBirthDate.minusYears(22)
        // DatePicker works in UTC epoch millis, so the start of the day is taken in UTC, and
        // converting back with UTC on confirm gives the same calendar day.
        val initialMillis = initialDate.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()
        // yearRange ends at the cutoff's year, but later days in that year are still blocked by
        // selectableDates.
        val datePickerState = rememberDatePickerState(
            initialSelectedDateMillis = initialMillis,
            yearRange = 1900..latestBirthDate.year,
            selectableDates = object : SelectableDates {
                // Each candidate day arrives as UTC midnight and is compared with the cutoff's UTC
                // midnight; the comparison uses <=, so the day exactly 18 years ago can be chosen.
                override fun isSelectableDate(utcTimeMillis: Long): Boolean =
                    utcTimeMillis <= latestBirthDate.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()
            },
        )
        // Tapping outside or Cancel closes the dialog without touching birth; the confirm button
        // writes birth only when a date is selected.
        DatePickerDialog(
            onDismissRequest = { picking = false },
            confirmButton = {
                Quiet(stringResource(R.string.save), onClick = {
                    datePickerState.selectedDateMillis?.let { birth = Instant.ofEpochMilli(it).atZone(ZoneOffset.UTC).toLocalDate().toString() }
                    picking = false
                })
            },
            dismissButton = { Quiet(stringResource(R.string.cancel), color = Stodi.muted, onClick = { picking = false }) },
            colors = DatePickerDefaults.colors(containerColor = Stodi.surface),
        ) {
            DatePicker(
                state = datePickerState,
                colors = DatePickerDefaults.colors(
                    containerColor = Stodi.surface,
                    selectedYearContainerColor = Stodi.primary,
                    selectedDayContainerColor = Stodi.primary,
                    todayDateBorderColor = Stodi.primary,
                ),
            )
        }
    }
}

/**
 * Period gives whole completed years, so a birth date 30 years ago tomorrow yields 29; runCatching
 * turns an unparseable string into null, which hides the age in the label.
 */
private fun toAge(date: String): Int? = runCatching { Period.between(LocalDate.parse(date), LocalDate.now()).years }.getOrNull()
