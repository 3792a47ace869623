package id.alsavan.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import id.alsavan.app.R
import id.alsavan.app.domain.ProfileDraft
import id.alsavan.app.domain.ProfileMapping
import id.alsavan.app.feature.UiState

@Composable
private fun Review(state: UiState, update: (ProfileDraft) -> Unit, edit: (Int) -> Unit) {
    val draft = state.draft

    val sexes = stringArrayResource(R.array.sex)
    val educations = stringArrayResource(R.array.education)
    val incomes = stringArrayResource(R.array.income)
    val smokings = stringArrayResource(R.array.smoking)
    val activities = stringArrayResource(R.array.activity)
    stringArrayResource(R.array.family_diabetes)
    val glucoseTypes = stringArrayResource(R.array.glucose_type)

    fun yesNo(key: String): Int =
        if (draft.answers[key] == true) R.string.yes else R.string.no

    // In quick mode, age (limited to 0..120), sex and waist can be edited above the summary.
    if (draft.quick) {
        Notice(stringResource(R.string.quick_note), false, Tone.Info)
        Panel(padding = 18.dp) {
            Field(stringResource(R.string.field_age)) {
                NumberField(draft.age, { update(draft.copy(age = it)) }, 0..120)
            }
            Select(
                stringResource(R.string.q_sex),
                sexes.toList(),
                draft.sex,
                { update(draft.copy(sex = it)) },
            )
            Field(stringResource(R.string.q_waist)) {
                NumberField(draft.waist, { update(draft.copy(waist = it)) })
            }
        }
    }

    val keys = ProfileMapping.conditionKeys
    val yesCount = keys.count { draft.answers[it] == true }

    // Education and income are stored starting at 1, so one is subtracted before lookup, while sex
    // uses its value directly. A null or out-of-range value shows as a blank entry rather than
    // failing.
    ReviewSection(
        stringResource(R.string.step_self), 0, edit,
        listOf(
            "${draft.age} ${stringResource(R.string.years)}",
            sexes.getOrElse(draft.sex ?: -1) { "" },
            educations.getOrElse((draft.education ?: 0) - 1) { "" },
            incomes.getOrElse((draft.income ?: 0) - 1) { "" },
        ),
    )
    // Waist is listed only when it is not blank, and BMI only once it has a value.
    ReviewSection(
        stringResource(R.string.step_body), 1, edit,
        listOfNotNull(
            "${draft.height} cm",
            "${draft.weight} kg",
            draft.waist?.takeIf { it.isNotBlank() }?.let { "$it cm" },
            draft.bmi?.let { "BMI ${number(it)}" },
        ),
    )
    // Smoking and activity are looked up from 0, the same way as sex.
    ReviewSection(
        stringResource(R.string.step_habits), 2, edit,
        listOf(
            smokings.getOrElse(draft.smoking ?: -1) { "" },
            activities.getOrElse(draft.activity ?: -1) { "" },
        ),
    )
    // Only keys answered true are counted, so missing and false answers both count as no.
    ReviewSection(
        stringResource(R.string.step_conditions), 3, edit,
        listOf(
            if (yesCount == 0) stringResource(R.string.all_no)
            else stringResource(R.string.answered_yes, yesCount, keys.size)
        ),
    )

    // Blank text fields are left out. Diastolic is shown with systolic rather than on its own, and
    // glucose type 3 is shown in percent while the others use mg/dL.
    val measures = listOfNotNull(
        draft.systolic?.takeIf { it.isNotBlank() }
            ?.let { "${stringResource(R.string.field_blood_pressure)} $it/${draft.diastolic}" },
        draft.heartRate?.takeIf { it.isNotBlank() }?.let { "$it bpm" },
        draft.glucoseType?.let { type ->
            "${glucoseTypes[type]} ${draft.glucose}${if (type == 3) "%" else " mg/dL"}"
        },
        draft.cholesterol?.takeIf { it.isNotBlank() }
            ?.let { "${stringResource(R.string.field_cholesterol)} $it mg/dL" },
    )
    // A dash is shown when nothing was measured, so the section is never empty.
    ReviewSection(
        stringResource(R.string.step_measure), 4, edit,
        measures.ifEmpty { listOf("–") },
    )
    Disclaimer()
}
